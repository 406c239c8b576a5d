/*
 * Gives subclasses shared behaviour: an optional move to the background on back, analytics session
 * hooks, string requests over Volley, toasts, and a dialog slot for each activity. onGet and
 * onPost build a SolletorRequest, tag it with the activity, pass the activity as error listener
 * and hand it to VolleyManager; onStop asks VolleyManager to cancel by that tag. Dialogs are shown
 * and dismissed through the main-thread Handler under a tag equal to the subclass's simple name.
 * Showing a new dialog first dismisses any dialog already held under that tag.
 */
package com.solletor.camera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.solletor.camera.R;
import com.solletor.camera.tools.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity基类对象<br>
 */
public class BaseActivity extends FragmentActivity implements Response.ErrorListener {

  /**
   * 主线程处理
   */
  private Handler mHandler = new Handler();

  /**
   * 模态窗口的标签<br>
   * 默认设置为当前页面窗口,其子类也只需继承BaseActivity使用即可<br>
   * 模态窗口标签通过获取当前子类名称进行指定<br>
   */
  private String TAG_DIALOG;

  /**
   * 设置在点击后退按钮的时候,是否在后台执行挂起,挂起保留程序活动<br>
   */
  private boolean mShouldRunInBackground = false;

  /**
   * 基础进行设置
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is set in onCreate, so the dialog methods depend on super.onCreate having run. For a
    // subclass named MainActivity, the tag is "MainActivity".
    TAG_DIALOG = getClass().getSimpleName();
  }

  /**
   * 改写返回按钮,根据传输逻辑进行处理
   */
  @Override
  public void onBackPressed() {
    if (this.mShouldRunInBackground) {
      // Passing true lets the task move back even when this activity is not its root; the activity
      // is not finished.
      this.moveTaskToBack(true);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * 是否在点击后退按钮的时候在后台执行挂起操作
   */
  public void setRunInBackEnabled(boolean enabled) {
    this.mShouldRunInBackground = enabled;
  }

  /**
   * 绑定开关判断
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the onPause call below, so the analytics library can measure each visible
    // session.
    MobclickAgent.onResume(this);
  }

  /**
   * 绑定开关判断
   */
  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * 终止程序时停止对应网络请求
   */
  @Override
  protected void onStop() {
    super.onStop();
    // Requests are tagged with this activity, so cancelling by tag targets those this page
    // started.
    VolleyManager.instance().cancel(this);
  }

  /**
   * Get请求,无任何参数的请求<br>
   * @param request_server 服务器地址
   * @param response_listener 响应回来内容
   */
  public void onGet(String request_server, Response.Listener<String> response_listener) {
    // A null params map becomes an empty map inside setParams.
    this.onGet(request_server, null, response_listener);
  }

  /**
   * GET请求
   * @param request_server 服务器地址
   * @param request_params 请求参数
   * @param response_listener 响应回来内容
   */
  public void onGet(String request_server, Map<String, String> request_params,
      Response.Listener<String> response_listener) {
    SolletorRequest get = new SolletorRequest(Request.Method.GET, request_server, response_listener, this);
    get.setParams(request_params);
    // This tag is what onStop cancels by.
    get.setTag(this);
    VolleyManager.instance().execute(get);
  }

  /**
   * POST请求
   * @param request_server 服务器地址
   * @param request_params 请求参数
   * @param response_listener 响应回来内容
   */
  public void onPost(String request_server, Map<String, String> request_params,
      Response.Listener<String> response_listener) {
    SolletorRequest post = new SolletorRequest(Request.Method.POST, request_server, response_listener, this);
    post.setParams(request_params);
    post.setTag(this);
    VolleyManager.instance().execute(post);
  }

  /**
   * 错误请求
   * @param error 错误信息
   */
  @Override
  public void onErrorResponse(VolleyError error) {
    // Every request built in onGet or onPost reports here, and each failure shows the same generic
    // toast without the error details.
    this.displayToast(R.string.app_server_error);
  }

  /**
   * 获取主线程Handler
   */
  public Handler getHandler() {
    return mHandler;
  }

  /**
   * 唤醒一个Toast显示框
   * @param stringId
   */
  public void displayToast(final int stringId) {
    Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
  }

  /**
   * 唤醒一个Toast显示框
   * @param string
   */
  public void displayToast(final CharSequence string) {
    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
  }

  /**
   * 消失指定标签模态窗口<br/>
   * ( 注意:本方法可在子线程中执行 )<br/>
   */
  public void dismissDialog() {
    // Only a fragment added under this activity's tag is found, so dialogs added some other way
    // are left alone.
    DialogFragment dialog_fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
    if (dialog_fragment != null) {
      // Posting moves the dismiss onto the main thread, which is why callers may use this method
      // from a worker thread.
      mHandler.post(new DialogRunnable(dialog_fragment, true));
    }
  }

  /**
   * 启用模态窗口<br/>
   * ( 注意:本方法可在子线程中执行 )<br/>
   */
  public void displayDialog(DialogFragment dialog) {
    this.dismissDialog();
    // The dismiss and the show are posted to the same Handler, so they run in that order: the old
    // dialog goes before the new one is added under the same tag.
    mHandler.post(new DialogRunnable(dialog, false));
  }

  /**
   * 模态窗口拥有对象
   */
  private class DialogRunnable implements Runnable {
    /**
     * The fragment to act on, and whether to dismiss it (true) or show it under TAG_DIALOG
     * (false).
     */
    private DialogFragment run_dialog;
    private boolean run_dismiss;

    public DialogRunnable(DialogFragment fragment, boolean dismiss) {
      this.run_dialog = fragment;
      this.run_dismiss = dismiss;
    }

    @Override
    public void run() {
      if (run_dismiss) {
        run_dialog.dismiss();
      } else {
        run_dialog.show(getSupportFragmentManager(), TAG_DIALOG);
      }
    }
  }

  /**
   * 服务器请求对象器
   */
  public static class SolletorRequest extends StringRequest {

    /**
     * 请求参数
     */
    private Map<String, String> params;

    public SolletorRequest(int method, String url, Response.Listener<String> listener,
        Response.ErrorListener errorListener) {
      super(method, url, listener, errorListener);
    }

    /**
     * 请求参数对应设置
     * @param p 参数列表
     */
    public void setParams(Map<String, String> p) {
      this.params = p;
      // A null map becomes an empty one, so getParams returns a map after this call.
      if (this.params == null) {
        this.params = new HashMap<String, String>();
      }
    }

    /**
     * 获取参数列表
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
      // This covers a request whose setParams was never called.
      return params != null ? params : new HashMap<String, String>();
    }

    // 设置服务器请求对应编码
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
      String data_response;
      try {
        // The body is decoded as GBK whatever charset the server declares in its headers.
        data_response = new String(response.data, "GBK");
      } catch (UnsupportedEncodingException e) {
        // If the runtime lacks GBK, this falls back to the platform default charset.
        data_response = new String(response.data);
      }
      // Cache headers are still parsed, so Volley's cache rules apply to the decoded string.
      return Response.success(data_response, HttpHeaderParser.parseCacheHeaders(response));
    }
  }
}

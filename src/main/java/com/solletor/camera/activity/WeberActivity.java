/*
 * Hosts a WebView under a WeberLayout overlay that shows loading and error states, for subclasses
 * that reach the view through getWeber. The chrome client shows the loading state once when a load
 * begins. When progress reaches 100 it hides the overlay and lets network images load, unless the
 * view client has tagged the overlay with the shared RECEIVED_ERROR marker. Tapping the error
 * overlay reloads the page. Back walks the web history before leaving, and WebView pause and
 * resume follow the activity's.
 */
package com.solletor.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solletor.camera.R;
import com.solletor.camera.activity.pay.WeberInterface;
import com.solletor.camera.activity.pay.WeberLayout;

/**
 * 网页载入界面处理<br>
 * 在子页面中若想使用,则通过继承获取WebView容器进行执行<br>
 * 网页错误状态检测,调用WeberLayout可通过程序关系旋转<br>
 * 子页面中也可使用该状态检测方法  e:使用onPrepareJsinterface方法初始化js交互
 */
public class WeberActivity extends BaseActivity {

  /**
   * 接收到了错误提示响应
   */
  private static final Object RECEIVED_ERROR = new Object();

  /**
   * 网页装载控制容器对应处理
   */
  private WebView mWeber;

  /**
   * 网页载入错误提示对应装载器
   */
  private WeberLayout mTiper;

  /**
   * 页面控件配置与初始化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to supply the ordinary_display WebView and the ordinary_tip WeberLayout that
    // onInitView looks up.
    setContentView(R.layout.activity_webview);
    onInitView();
  }

  /**
   * 初始化相对View<br/>
   */
  private void onInitView() {
    mWeber = (WebView) findViewById(R.id.ordinary_display);
    mTiper = (WeberLayout) findViewById(R.id.ordinary_tip);
    // 设置点击错误提示后连接的处理
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reloading drops progress below 100 again, so onProgressChanged resets the overlay to
        // loading and clears the error mark.
        mWeber.reload();
      }
    };
    mTiper.setErrorListener(listener);
    this.onInitWeber();
  }

  /**
   * 初始化网页阅读器<br/>
   * 设定一些网页阅读器的基础设置<br/>
   */
  private void onInitWeber() {
    // 初始化设置
    WebSettings settings = mWeber.getSettings();
    settings.setDefaultTextEncodingName("utf-8");
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setLoadWithOverviewMode(true);
    settings.setJavaScriptEnabled(true);
    // Images stay blocked until a load reaches 100 without an error, so text appears first.
    settings.setBlockNetworkImage(true);
    settings.setUseWideViewPort(true);
    // 配置js交互
    onPrepareJsinterface(mWeber);

    // 设置网页的关联
    mWeber.setWebChromeClient(new WebChromeClient() {

      // 是否已经启动加载
      private boolean mStarted;

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // mStarted makes the loading reset run once per load. For example, steps 10, 40 and 80
        // reset the overlay once, and 100 clears the flag for the next load.
        if (newProgress < 100) {
          if (!mStarted) {
            mTiper.setState(WeberLayout.STATE_LOADING);
            mTiper.setVisibility(View.VISIBLE);
            // This clears any error mark from an earlier load, so a successful reload can hide the
            // overlay.
            mTiper.setTag(null);
            mStarted = true;
          }
        } else {
          // The check compares against the marker object, so after onReceivedError the overlay
          // keeps its error state and images stay blocked even at 100.
          if (!RECEIVED_ERROR.equals(mTiper.getTag())) {
            view.getSettings().setBlockNetworkImage(false);
            mTiper.setState(0);
            mTiper.setVisibility(View.GONE);
          }
          mStarted = false;
        }
      }
    });

    // 设置网页的关联
    mWeber.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This marks the failure for onProgressChanged, which then leaves the error state showing.
        mTiper.setTag(RECEIVED_ERROR);
        mTiper.setVisibility(View.VISIBLE);
        mTiper.setState(WeberLayout.STATE_ERROR);
      }
    });

    // 监听下载
    mWeber.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
          long contentLength) {
        // 下载请求不作处理
      }

    });
  }

  /**
   * 获取网页容器
   */
  protected WebView getWeber() {
    return mWeber;
  }

  /**
   * 网页交互脚本配置,可子类重写方法进行javascript函数、方法交互设置<br/>
   * 注意覆盖方法:onPrepareJsinterface(mWeber);<br/>
   */
  protected void onPrepareJsinterface(WebView web) {
    // Exposes a WeberInterface to page scripts under the name "solletor"; a subclass that
    // overrides this method replaces it unless it calls super.
    web.addJavascriptInterface(new WeberInterface(), "solletor");
  }

  /**
   * 设置当程序挂接的时候,页面根据需求进行处理
   */
  @Override
  protected void onPause() {
    super.onPause();
    // Pauses the WebView's own processing while the activity is not in front.
    mWeber.onPause();
  }

  /**
   * 设置当程序恢复调用的时候,页面根据需求进行处理
   */
  @Override
  protected void onResume() {
    super.onResume();
    mWeber.onResume();
  }

  /**
   * 过滤回退键领,根据事务进行调整
   */
  @Override
  public void onBackPressed() {
    // Web history comes first, and only when there is no earlier page does back reach
    // BaseActivity, which may move the task to the background.
    if (mWeber.canGoBack()) {
      mWeber.goBack();
    } else {
      super.onBackPressed();
    }
  }

}

/*
 * Home screen of the app: five buttons open the camera, a manual, an external page or a scanner,
 * or show a toast, and a pager of banner images cycles on its own. Banners come from a cached JSON
 * response, which is shown at once. When that cache is stale a network fetch also runs, and a
 * successful reply replaces both the pages and the cache. Scanner results come back through
 * onActivityResult and go to a download helper, and document results open a test screen with the
 * decoded path. The pager's auto-run follows onPause and onResume, and leaving takes two back
 * presses.
 */
package com.solletor.camera.activity.launcher;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.TestingActivity;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.activity.camera.CameraActivity;
import com.solletor.camera.activity.decode.CaptureActivity;
import com.solletor.camera.activity.download.CacheStore;
import com.solletor.camera.activity.download.DownloadReceiver;
import com.solletor.camera.activity.download.ManualActivity;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.tools.EmptyTool;
import com.solletor.camera.tools.FileTool;
import com.solletor.camera.widget.RunningPager;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {

	/**
	 * Request code that routes the scanner's result to the download branch in onActivityResult.
	 */
	private static final int REQ_CAPTURE = 1100;

	/**
	 * Request code whose result is treated as a picked document Uri and decoded to a file path.
	 */
	private static final int REQ_DOCUMENT = 1110;

	/**
	 * Name of the cache slot holding the last good banner response, used by both the load and the
	 * save below.
	 */
	private static final String SHARED_FILE = "shared_file_index";

	private IndexAdapter mAdapter;

	private RunningPager mPager;

	private IconPageIndicator mIndicator;

	/**
	 * Keeps the time of the last back press for as long as this activity lives.
	 */
	private PressHelper helper_press = new PressHelper();

	/**
	 * Returns to an existing home screen: CLEAR_TOP finishes the activities above it in the task,
	 * and the caller is finished as well. A null context does nothing.
	 */
	public static void onBackHome(Activity context) {
		if (context != null) {
			Intent intent = new Intent(context, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		onInitViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CAPTURE) {
			if (resultCode == RESULT_OK) {
				String output = data.getStringExtra(ValueStore.EXTRA_RESULT);
				DownloadReceiver.DownloadHelper helper = new DownloadReceiver.DownloadHelper();
				// An empty or missing scan result ends here without starting a download.
				if (TextUtils.isEmpty(output)) {
					return;
				}
				helper.download(this, output, CacheStore.CacheDir.COMIC);
			}
		} else if (requestCode == REQ_DOCUMENT) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String  path = FileTool.acquire().decodeDocumentPath(this, uri);
				Intent intent = new Intent(this, TestingActivity.class);
				intent.putExtra(ValueStore.EXTRA_DATA, path);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onInitViews() {
		View.OnClickListener listener_action = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int viewID = v.getId();
				// Each branch matches one of the five views registered below, so other ids fall
				// through and do nothing.
				if (viewID == R.id.ordinary_check) {
					Intent intent = new Intent(IndexActivity.this, CameraActivity.class);
					startActivity(intent);
				} else if (viewID == R.id.ordinary_display) {
					displayToast(R.string.index_incomplete);
				} else if (viewID == R.id.ordinary_left) {
					Intent intent = new Intent(IndexActivity.this, ManualActivity.class);
					startActivity(intent);
				} else if (viewID == R.id.ordinary_right) {
					SolletorApplication.onIntentClient(IndexActivity.this,
							"http://wap.koudaitong.com/v2/showcase/feature?alias=16quvbysc");
				} else if (viewID == R.id.ordinary_content) {
					Intent intent = new Intent(IndexActivity.this, CaptureActivity.class);
					startActivityForResult(intent, REQ_CAPTURE);
				}
			}
		};
		findViewById(R.id.ordinary_check).setOnClickListener(listener_action);
		findViewById(R.id.ordinary_display).setOnClickListener(listener_action);
		findViewById(R.id.ordinary_left).setOnClickListener(listener_action);
		findViewById(R.id.ordinary_right).setOnClickListener(listener_action);
		findViewById(R.id.ordinary_content).setOnClickListener(listener_action);
		mAdapter = new IndexAdapter(this);
		mPager = (RunningPager) findViewById(R.id.ordinary_page);
		mPager.setAdapter(mAdapter);
		mIndicator = (IconPageIndicator) findViewById(R.id.ordinary_tip);
		mIndicator.setOnPageChangeListener(mPager.onGetPagerListener());
		mIndicator.setViewPager(mPager);
		// Cached text is applied first so banners appear without waiting; overtime then decides
		// whether to refresh from the network as well.
		CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_FILE);
		if (!TextUtils.isEmpty(data.text)) {
			onExecuteResponse(data.text);
		}
		if (data.overtime) {
			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Only a reply that yields at least one banner replaces the cache, so an empty
					// or broken reply keeps the previous one.
					if (onExecuteResponse(response)) {
						CacheTool compat = new CacheTool();
						compat.onSave(IndexActivity.this, SHARED_FILE, response);
					}
				}
			};
			final String url = "http://data.example/all/face/data.htm"
					+ "?sqlid=photo.sysimglist&img_type=banner&pagsize=6";
			onGet(url, listener);
		}
	}

	/**
	 * Turns each list entry's img_url into a page and returns true only when at least one was
	 * found. A JSON error stops parsing but keeps the entries read before it. For example, if the
	 * third of three items lacks img_url, two banners are still shown.
	 */
	private boolean onExecuteResponse(String response) {
		boolean execute = false;
		List<IndexAdapter.PagerSource> res_list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray("list");
			for (int i=0; i<array.length(); i++) {
				JSONObject one = array.getJSONObject(i);
				String img_url = one.getString("img_url");
				res_list.add(new IndexAdapter.PagerSource(img_url));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!EmptyTool.acquire().isListEmpty(res_list)) {
			mAdapter.setup(res_list);
			// Restarts auto-running and refreshes the indicator so its icons match the new page
			// count.
			mPager.onStartRunning();
			mIndicator.notifyDataSetChanged();
			execute = true;
		}
		return execute;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-run stops while the screen is hidden and starts again in onResume.
        mPager.onStopRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPager.onStartRunning();
    }

    @SuppressWarnings("deprecation")
	private boolean isCameraActive() {
    	boolean open = false;
    	try {
    		Camera camera;
    		int cameraCount = Camera.getNumberOfCameras();
    		if (cameraCount > 0) {
    			camera = Camera.open();
    			if (camera != null) {
    				Camera.Parameters params = camera.getParameters();
    				if (params == null) {
    					camera.release();
    				} else {
    					open = true;
    				}
    			}
    		}
    	} catch (Exception e) {}
		return open;
	}

	@Override
	public void onBackPressed() {
		// The first press only shows the exit hint; a second press soon after leaves.
		if (helper_press.isPressValid()) {
			super.onBackPressed();
		} else {
			displayToast(R.string.app_press_exit);
		}
	}

	private static class PressHelper {

		private long time_mark = 0;

		/**
		 * Returns false and records the time unless the last recorded press was at most 1500 ms
		 * ago. For example, a press at 10000 ms records the time and returns false, and a press at
		 * 11000 ms is 1000 ms later and returns true. Because the mark starts at 0, the first
		 * press always returns false.
		 */
		public boolean isPressValid() {
			boolean isValid = false;
			long time_current = System.currentTimeMillis();
			if (time_current - time_mark > 1500) {
				time_mark = System.currentTimeMillis();
			} else {
				isValid = true;
			}
			return isValid;
		}

	}

}

/*
 * Splash screen that shows a poster for 3600 ms, then opens the home screen and finishes. The
 * poster URL comes from a cached JSON response, refreshed from the network when stale. It is
 * handed to the poster store, which starts a background download if that image is not yet saved.
 * The screen shows whatever path the store holds when it is built, so an image still downloading
 * is not shown this time. With no saved file, a bundled default appears instead.
 */
package com.solletor.camera.activity.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.R;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.tools.ImageTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	private static final String SHARED_FILE = "shared_file_welcome";

	private FrameLayout mContainer;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frame_container);
		mContainer = (FrameLayout) findViewById(R.id.ordinary_container);
		// Handler on the main looper, so the delayed switch to home runs on the UI thread and can
		// be cancelled in onDestroy.
		mHandler = new Handler(getMainLooper());
		CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_FILE);
		if (!TextUtils.isEmpty(data.text)) {
			onExecuteResponse(data.text);
		}
		if (data.overtime) {
			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Only a reply with a usable first img_url is cached.
					if (onExecuteResponse(response)) {
						CacheTool compat = new CacheTool();
						compat.onSave(WelcomeActivity.this, SHARED_FILE, response);
					}
				}
			};
			final String url = "http://data.example/all/face/data.htm"
					+ "?sqlid=photo.sysimglist&img_type=welcome&pagsize=1";
			onGet(url, listener);
		}
		onDisplayWelcome();
	}

	/**
	 * Reads only the first list entry's img_url. A parse error or an empty list leaves url null,
	 * so it returns false without asking for any download.
	 */
	private boolean onExecuteResponse(String response) {
		String url = null;
		boolean execute = false;
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray("list");
			if (array.length() > 0) {
				url = array.getJSONObject(0).getString("img_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			WelcomeService.acquire().onLoading(this, url);
			execute = true;
		}
		return execute;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroyed splash, e.g. one recreated, opens no home screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// avoid back
	}

	private void onDisplayWelcome() {
		mContainer.removeAllViews();
		View contentView = getLayoutInflater().inflate(R.layout.activity_welcome, mContainer,
				false);
		ImageView ivLogo = (ImageView) contentView.findViewById(R.id.ordinary_image);
		WelcomeService.PosterStore store = WelcomeService.acquire();
		// Null when no path was saved or the saved file is gone, which selects the bundled
		// default.
		String path = store.onCache(this);
		if (TextUtils.isEmpty(path)) {
			ivLogo.setImageResource(R.drawable.frame_welcome_default);
		} else {
			DisplayImageOptions options = ImageTool.acquire().defaultOptionBuilder()
					.cacheOnDisk(false)
					.build();
			ImageTool.acquire().display(ImageDownloader.Scheme.FILE.wrap(path), ivLogo, options);
		}
		mContainer.addView(contentView);
		// Runs once per built layout; enterHome finishes this screen, so the splash is left only
		// this way.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				enterHome();
			}
		}, 3600);
	}

	private void enterHome() {
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

}

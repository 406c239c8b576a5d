/*
 * Downloads a poster image on the service's worker thread, writes it as a PNG into the app cache
 * and records its path in shared preferences. PosterStore is the calling side: onLoading starts
 * the service only when no file exists for the URL, and onCache reads back the recorded path if
 * that file still exists. The file name comes from the URL through compressMD5, so both sides
 * compute the same path for the same URL.
 */
package com.solletor.camera.activity.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.tools.FileTool;
import com.solletor.camera.tools.ImageTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class WelcomeService extends IntentService {

	/**
	 * Preferences file and key shared by onSavePoster, which writes the path, and
	 * PosterStore.onCache, which reads it.
	 */
	static final String SHARED_FILE = "shared_poster_file";

	static final String SHARED_PATH = "shared_poster_path";

	public WelcomeService(String name) {
		super(name);
	}

	public WelcomeService() {
		super("WelcomeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String uri = intent.getStringExtra(ValueStore.EXTRA_DATA);
		DisplayImageOptions options = ImageTool.acquire().defaultOptionBuilder()
				.cacheOnDisk(false)
				.build();
		// Synchronous loading suits the worker thread. A null bitmap ends the work with nothing
		// saved.
		Bitmap bitmap = ImageTool.acquire().loadSync(uri, options);
		if (bitmap != null) {
			onSavePoster(uri, bitmap);
		}
	}

	private void onSavePoster(String uri, Bitmap bitmap) {
		FileTool tool = FileTool.acquire();
		FileOutputStream output = null;
		try {
			String cacheFileName = SolletorApplication.cache().getCache(tool.compressMD5(uri));
			output = new FileOutputStream(new File(cacheFileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 95, output);
			// The bitmap is recycled right after compressing, so nothing may use it past this
			// point.
			bitmap.recycle();
			SharedPreferences shared = getApplicationContext()
					.getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE);
			// The path is stored only after the image is written. commit writes synchronously,
			// which suits the worker thread.
			shared.edit()
					.putString(SHARED_PATH, cacheFileName)
					.commit();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			tool.closeQuietly(output);
		}
	}

	/**
	 * Each call returns a new PosterStore, which keeps no state of its own.
	 */
	public static PosterStore acquire() {
		return new PosterStore();
	}

	public static class PosterStore {

		public void onLoading(Context context, String url) {
			String cacheFileName = SolletorApplication.cache().getCache(
					FileTool.acquire().compressMD5(url));
			File cacheFile = new File(cacheFileName);
			// An existing file for this URL means it was already saved, so a URL is fetched again
			// only after its file is gone.
			if (!cacheFile.exists()) {
				Intent intent = new Intent(context, WelcomeService.class);
				intent.putExtra(ValueStore.EXTRA_DATA, url);
				context.startService(intent);
			}
		}

		public String onCache(Context context) {
			String path = null;
			SharedPreferences shared = context.getSharedPreferences(SHARED_FILE,
					Context.MODE_PRIVATE);
			// An empty stored path, or one whose file no longer exists, makes this return null.
			String preference = shared.getString(SHARED_PATH, "");
			if (!TextUtils.isEmpty(preference)) {
				File cache = new File(preference);
				if (cache.exists()) {
					path = preference;
				}
			}
			return path;
		}

	}

}

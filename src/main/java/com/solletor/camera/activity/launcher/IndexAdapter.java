/*
 * Supplies the home pager's pages as image views, always starting with a bundled drawable followed
 * by any banners given to setup. The image loader shows bundled and remote images with separate
 * display options, and every page reports the same indicator icon.
 */
package com.solletor.camera.activity.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.R;
import com.solletor.camera.tools.ImageTool;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends PagerAdapter implements IconPagerAdapter {

	private LayoutInflater inflater;

	private List<PagerSource> pagerData;

	private DisplayImageOptions options_res;

	private DisplayImageOptions options_url;

	/**
	 * The bundled page is added here so the pager has one page before any banner arrives.
	 */
	public IndexAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		pagerData = new ArrayList<>();
		pagerData.add(new PagerSource(R.drawable.frame_index_pager));
		options_res = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();
		options_url = ImageTool.acquire().defaultOptionBuilder(R.drawable.frame_welcome_default)
				.build();
	}

	/**
	 * Replaces all banners while keeping the bundled page at position 0; an empty list leaves only
	 * that page.
	 */
	public void setup(List<PagerSource> source) {
		pagerData.clear();
		pagerData.add(new PagerSource(R.drawable.frame_index_pager));
		pagerData.addAll(source);
		notifyDataSetChanged();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.selector_index_running;
	}

	@Override
	public int getCount() {
		return pagerData.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = (ImageView) inflater.inflate(R.layout.adapter_index_image,
				container, false);
		// The list is never empty because it always holds the bundled page, so the modulo cannot
		// divide by zero.
		PagerSource source = pagerData.get(position % pagerData.size());
		// Bundled drawables are cached in memory only, while remote URLs use the shared options
		// with a placeholder image.
		if (source.isSource()) {
			ImageTool.acquire().display(source.uri, image, options_res);
		} else {
			ImageTool.acquire().display(source.uri, image, options_url);
		}
		container.addView(image);
		return image;
	}

	public static class PagerSource {

		public String uri;

		/**
		 * 1 marks a drawable resource wrapped as a drawable scheme uri, and 2 marks a remote URL.
		 */
		private int mode;

		public PagerSource(int res) {
			uri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(res));
			mode = 1;
		}

		public PagerSource(String url) {
			uri = url;
			mode = 2;
		}

		public boolean isSource() {
			return mode == 1;
		}

	}

}

/*
 * Backs the three-column item grid by binding each SourceDecor.ItemDecor's URI into an image
 * through ImageTool. A tap reports ACTION_PICK with the tapped position to the callback. Items
 * flagged by isDecorSource use memory-only caching, and the rest also cache on disk.
 */
package com.solletor.camera.activity.decoration;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solletor.camera.R;
import com.solletor.camera.tools.ImageTool;
import com.solletor.camera.widget.ConvenientAdapter;
import com.solletor.camera.widget.ConvenientListener;

public class PromptAdapter extends ConvenientAdapter<SourceDecor.ItemDecor> {

	public static final int ACTION_PICK = 1110;
	private ConvenientListener listener;
	private DisplayImageOptions options_res, options_url;
	private OnClickListener listener_click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the bound position, so a recycled view reports the item it shows now. A
			// view that was never bound has no tag and is ignored.
			Integer position = (Integer)v.getTag();
			if (position != null && listener != null) {
				listener.onStartActoin(ACTION_PICK, position);
			}
		}
	};
	
	public PromptAdapter(Context context, ConvenientListener callback) {
		super(context);
		listener = callback;
		
		ImageTool tool = ImageTool.acquire();
		DisplayImageOptions.Builder builder = tool.defaultOptionBuilder(R.drawable.frame_loading_default);
		// options_res is built before cacheOnDisk(true) is set on the shared builder, so only
		// options_url caches on disk.
		options_res = builder.cacheInMemory(true).cacheOnDisk(false).build();
		options_url = builder.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public ConvenientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View content = inflate(R.layout.adapter_frame_source, parent, false);
		ConvenientHolder<ViewWrapper> holder = new ConvenientHolder<ViewWrapper>(content);
		ViewWrapper wrapper = new ViewWrapper(content);
		wrapper.iv_source.setOnClickListener(listener_click);
		
		holder.set(wrapper);
		return holder;
	}

	@Override
	public void onBindViewHolder(ConvenientHolder holder, int position) {
		ViewWrapper wrapper = (ViewWrapper)holder.get();
		
		SourceDecor.ItemDecor item = getItem(position);
		// The choice of options depends only on isDecorSource, so the same URI gets disk caching
		// only when the item is not flagged.
		ImageTool.acquire().display(item.getDecorUri(), wrapper.iv_source, item.isDecorSource() ? options_res : options_url);
		// Read back by listener_click to find the tapped item.
		wrapper.iv_source.setTag(position);
	}

	@Override
	public int getItemCount() {
		return getDataCount();
	}

	private static class ViewWrapper {
		
		public ImageView iv_source;

		public ViewWrapper(View view) {
			iv_source = (ImageView)view.findViewById(R.id.ordinary_head);
		}
	}
}

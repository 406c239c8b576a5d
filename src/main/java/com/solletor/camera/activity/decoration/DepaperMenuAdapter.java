/*
 * Backs the horizontal menu by binding each SourceDecor.ItemMenu's mSource or mName into a label.
 * It keeps one selected entry, shown disabled in the disabled color, while the others use the
 * enable color. The selection is held both as mSelected, a position, and as current, the bound
 * view. onChange updates both, setupData clears them, and the next bind of position 0 selects the
 * first entry; clicking a label selects it and reports ACTION_MENU with its position to the
 * callback.
 */
package com.solletor.camera.activity.decoration;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletor.camera.R;
import com.solletor.camera.widget.ConvenientAdapter;
import com.solletor.camera.widget.ConvenientListener;

import java.util.List;

public class DepaperMenuAdapter extends ConvenientAdapter<SourceDecor.ItemMenu> {
	
	public static final int ACTION_MENU = 1100;
	
	private int mColorEnable, mColorDisable;
	private TextView current;
	/** The selected position; a recycled view takes its state from the position it shows. */
	private int mSelected = -1;
	private ConvenientListener listener;
	private OnClickListener listener_click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DepaperMenuAdapter.this.onChange((TextView)v);
			Integer position = (Integer)v.getTag();
			if (position != null && listener != null) {
				listener.onStartActoin(ACTION_MENU, position);
			}
		}
	};

	public DepaperMenuAdapter(Context context, ConvenientListener callback) {
		super(context);
		listener = callback;
	}

	@Override
	public void setupData(List<SourceDecor.ItemMenu> list) {
		if (current != null) {
			// New data drops the old selection and resets mSelected to -1, so binding position 0
			// picks the first entry again.
			onChange(null);
		}
		super.setupData(list);
	}

	public void setColor(int enable, int disable) {
		mColorDisable = disable;
		mColorEnable = enable;
	}
	
	@Override
	public int getItemCount() {
		return getDataCount();
	}

	@Override
	public void onBindViewHolder(ConvenientHolder holder, int position) {
		ViewWrapper wrapper = (ViewWrapper)holder.get();
		
		SourceDecor.ItemMenu item = getItem(position);
		if (item.isMenuSource()) {
			wrapper.tv_menu.setText(item.mSource);
		} else {
			wrapper.tv_menu.setText(item.mName);
		}
		// The tag must be set before onChange below, which reads the position from it.
		wrapper.tv_menu.setTag(position);
		wrapper.tv_menu.setEnabled(position != mSelected);
		// A recycled view showing the selected position becomes current, so later onChange calls
		// re-enable the view that is actually on screen.
		if (position == mSelected) current = wrapper.tv_menu;
		wrapper.tv_menu.setTextColor(wrapper.tv_menu.isEnabled() ? mColorEnable : mColorDisable);
		
		if (current == null && position == 0) {
			onChange(wrapper.tv_menu);
		}
	}

	@Override
	public ConvenientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View content = inflate(R.layout.adapter_paper_menu, parent, false);
		ConvenientHolder<ViewWrapper> holder = new ConvenientHolder<ViewWrapper>(content);
		ViewWrapper wrapper = new ViewWrapper(content);
		wrapper.tv_menu.setOnClickListener(listener_click);
		
		holder.set(wrapper);
		return holder;
	}

	private void onChange(TextView v) {
		if (current != null) {
			current.setEnabled(true);
			current.setTextColor(mColorEnable);
		}
		if (v != null) {
			v.setEnabled(false);
			v.setTextColor(mColorDisable);
		}
		current = v;
		// Passing null clears the selection to -1.
		mSelected = v != null ? (Integer) v.getTag() : -1;
	}
	
	private static class ViewWrapper {
		
		public TextView tv_menu;

		public ViewWrapper(View view) {
			tv_menu = (TextView) view.findViewById(R.id.ordinary_label);
		}
	}
}

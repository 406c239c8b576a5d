/*
 * Wraps the support ActionBar of a BaseActivity so callers can configure it without their own null
 * checks. Most public methods fetch the bar again and do nothing, or return a default, when the
 * activity has none. The class holds no state, so instance() returns a new, interchangeable object
 * each time. Titles and subtitles are written into a custom view, which getCustomView inflates and
 * installs on first use, so setTitle and setSubtitle work without a prior setCustomView. Up
 * indicators that combine an icon and a label are built by inflating a layout and rendering it
 * into a bitmap drawable.
 */
package com.component.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.component.R;

public final class ActionBarCompat {

	/**
	 * Returns a fresh object on every call; since there are no fields, any instance behaves the
	 * same.
	 */
	public static ActionBarCompat instance() {
		return new ActionBarCompat();
	}

	/**
	 * Hides the logo and the built-in title, leaving the title to the custom view that setTitle
	 * fills.
	 */
	public void setup(BaseActivity activity) {
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setDisplayUseLogoEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * Reads the theme's actionBarSize in pixels, or -1 when the theme does not define it; the
	 * value is copied out before the TypedArray is recycled.
	 */
	public int getActionBarSize(BaseActivity activity) {
		int[] attrs = new int[] { R.attr.actionBarSize };
		TypedArray array = activity.getTheme().obtainStyledAttributes(attrs);
		int size = array.getDimensionPixelSize(0, -1);
		array.recycle();
		return size;
	}

	public boolean hasActionBar(BaseActivity activity) {
		return activity.getSupportActionBar() != null;
	}

	public void setBackgroundDrawable(BaseActivity activity, Drawable drawable) {
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Resolves the resource id to a drawable and delegates; an unknown id makes the resources
	 * lookup throw.
	 */
	public void setHomeAsUpIndicator(BaseActivity activity, int id) {
		setHomeAsUpIndicator(activity, this.getDrawable(activity, id));
	}

	/**
	 * The drawable also decides whether up is shown at all, so passing null both clears the
	 * indicator and turns home-as-up off.
	 */
	public void setHomeAsUpIndicator(BaseActivity activity, Drawable drawable) {
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled((drawable != null));
			bar.setHomeAsUpIndicator(drawable);
		}
	}

	/**
	 * Icon and label are merged into one bitmap by makeHomeAsUpIndicator, so changing either later
	 * needs another call.
	 */
	public void setHomeAsUpIndicator(BaseActivity activity, int icon, int text) {
		Drawable drawable = this.getDrawable(activity, icon);
		String label = activity.getString(text);
		setHomeAsUpIndicator(activity,this.makeHomeAsUpIndicator(activity, drawable, label));
	}

	public void setHomeAsUpIndicator(BaseActivity activity, Drawable drawable, CharSequence label) {
		setHomeAsUpIndicator(activity, this.makeHomeAsUpIndicator(activity, drawable, label));
	}
	
	public void setDisplayHomeAsUpEnabled(BaseActivity activity, boolean enabled){
		ActionBar bar = activity.getSupportActionBar();
		if(bar != null){
			bar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	private Drawable getDrawable(BaseActivity activity, int id) {
		Resources resources = activity.getResources();
		return resources.getDrawable(id);
	}

	/**
	 * Fills the action_up image and action_label text of content_actionbar_up, hiding whichever
	 * part is absent, then measures, lays out and draws the view into an ARGB_8888 bitmap.
	 */
	private Drawable makeHomeAsUpIndicator(Context activity, Drawable drawable, CharSequence label) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		Resources resources = activity.getResources();

		View view = inflater.inflate(R.layout.content_actionbar_up, null);

		ImageView navigateUpImage = (ImageView) view.findViewById(R.id.action_up);
		if (drawable != null) {
			navigateUpImage.setVisibility(View.VISIBLE);
			navigateUpImage.setImageDrawable(drawable);
		} else {
			navigateUpImage.setVisibility(View.GONE);
		}

		TextView tv_label = (TextView) view.findViewById(R.id.action_label);
		if (!TextUtils.isEmpty(label)) {
			tv_label.setVisibility(View.VISIBLE);
			tv_label.setText(label);
			// With an icon beside it, only the label's left padding is zeroed so the text sits
			// against the icon; the other three paddings are kept.
			if (drawable != null) {
				tv_label.setPadding(0, tv_label.getPaddingTop(), tv_label.getPaddingRight(), tv_label.getPaddingBottom());
			}
		} else {
			tv_label.setVisibility(View.GONE);
		}

		ViewGroup.LayoutParams view_pms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(view_pms);
		// Unspecified specs let the view take its content size. The params set above replace the
		// ones lost by inflating with a null parent.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();

		// render the inflated view into a bitmap used as the indicator drawable
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// Layout must come after measure and before draw; without it the children have no
		// positions and nothing is painted into the bitmap.
		view.layout(0, 0, w, h);
		view.draw(canvas);

		// Passing resources sets the bitmap's density to the display's; bounds are set to the
		// intrinsic size so the drawable can be drawn without further sizing.
		BitmapDrawable bm_drawable = new BitmapDrawable(resources, bm);
		bm_drawable.setBounds(0, 0, bm_drawable.getIntrinsicWidth(), bm_drawable.getIntrinsicHeight());
		return bm_drawable;
	}

	public void setTitle(BaseActivity activity, int title) {
		setTitle(activity, activity.getResources().getString(title));
	}

	/**
	 * Writes into action_title of the custom view, creating that view if needed; a null or empty
	 * title hides the text view. If a caller installed its own view without action_title, nothing
	 * changes.
	 */
	public void setTitle(BaseActivity activity, CharSequence title) {
		TextView tv_title = null;
		View view = this.getCustomView(activity);
		if(view != null){
			tv_title = (TextView) view.findViewById(R.id.action_title);
		}
		if (tv_title != null) {
			tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			tv_title.setText(title);
		}
	}

	public void setSubtitle(BaseActivity activity, int subtitle) {
		setSubtitle(activity, activity.getResources().getString(subtitle));
	}

	/**
	 * Same rule as setTitle, applied to the action_subtitle view.
	 */
	public void setSubtitle(BaseActivity activity, CharSequence subtitle) {
		View view = this.getCustomView(activity);
		if(view != null){
			TextView tv_title = (TextView) view.findViewById(R.id.action_subtitle);
			if (tv_title != null) {
				tv_title.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
				tv_title.setText(subtitle);
			}
		}
	}

	/**
	 * Centers the view at its content size and delegates.
	 */
	public void setCustomView(BaseActivity activity, View view) {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		setCustomView(activity, view, params);
	}

	/**
	 * Custom display must be enabled for the view to appear; the view replaces any earlier one,
	 * including the title layout made by getCustomView.
	 */
	public void setCustomView(BaseActivity activity, View view, ActionBar.LayoutParams params) {
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowCustomEnabled(true);
			bar.setCustomView(view, params);
		}
	}

	/**
	 * Returns the bar's current custom view, or inflates content_actionbar_title, installs it
	 * centered and returns it; later calls reuse it, so title and subtitle share one view. Returns
	 * null when there is no bar.
	 */
	private View getCustomView(BaseActivity activity) {
		ActionBar bar = activity.getSupportActionBar();
		View view = null;
		if (bar != null) {
			view = bar.getCustomView();
			if (view == null) {
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 
						ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(R.layout.content_actionbar_title, null);
				bar.setDisplayShowCustomEnabled(true);
				bar.setCustomView(view, params);
			}
		}
		return view;
	}

	public void show(BaseActivity activity) {
		ActionBar ab = activity.getSupportActionBar();
		if (ab != null) {
			ab.show();
		}
	}
	
	public void hide(BaseActivity activity) {
		ActionBar ab = activity.getSupportActionBar();
		if (ab != null) {
			ab.hide();
		}
	}
	
	/**
	 * Chooses show or hide from the bar's current state.
	 */
	public void toggleVisibility(BaseActivity activity) {
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			if (!bar.isShowing()) {
				bar.show();
			} else {
				bar.hide();
			}
		}
	}
	
	/**
	 * The animation flag is set on the bar before it is shown.
	 */
	public void show(BaseActivity activity, boolean enable_animation) {
		ActionBar ab = activity.getSupportActionBar();
		if (ab != null) {
			ab.setShowHideAnimationEnabled(enable_animation);
			ab.show();
		}
	}
	
	public void hide(BaseActivity activity, boolean enable_animation) {
		ActionBar ab = activity.getSupportActionBar();
		if (ab != null) {
			ab.setShowHideAnimationEnabled(enable_animation);
			ab.hide();
		}
	}

	/**
	 * Reports false when the activity has no action bar.
	 */
	public boolean isShowing(BaseActivity activity) {
		ActionBar bar = activity.getSupportActionBar();
		return bar != null ? bar.isShowing() : false;
	}
}

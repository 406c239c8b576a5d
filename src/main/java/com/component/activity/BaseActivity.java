/*
 * Base activity that sets up the action bar on creation, sends title changes into the
 * ActionBarCompat title view, and handles the up button, back key, toasts and a tagged dialog.
 * onCreate hides the default title, sets the title from the manifest label, and installs the
 * theme's up indicator only when a parent activity is declared. Dialogs are shown and dismissed by
 * Runnables posted in order on the activity's Handler, all under one tag named after the concrete
 * class.
 */
package com.component.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Dialog fragment tag, assigned in onCreate; the dialog methods rely on it being set.
	 */
	private String TAG_DIALOG;

	private boolean mShouldRunInBackground = false;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		ActionBarCompat compater = ActionBarCompat.instance();
		if (compater.hasActionBar(this)) {
			compater.setup(this);
			setTitle(this.getLabel());
			if (getSupportParentActivityIntent() != null) {
				applyHomeAsUpIndicator();
			}
		}
		TAG_DIALOG = getClass().getSimpleName();
	}

	/**
	 * Sends every title change into the custom title view without calling the base handling; the
	 * color argument is unused.
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		ActionBarCompat.instance().setTitle(this, title);
	}

	/**
	 * Prefers the literal manifest label, then the label resource, and returns an empty string
	 * when neither is set.
	 */
	public CharSequence loadLabel(ActivityInfo info) {
		return info.nonLocalizedLabel != null ? info.nonLocalizedLabel : (info.labelRes != 0 ? getString(info.labelRes) : "");
	}

	/**
	 * If the package manager cannot find this component, the error is printed and the current
	 * title is used instead.
	 */
	public CharSequence getLabel() {
		CharSequence label;
		try {
			PackageManager pm = getPackageManager();
			ActivityInfo info = pm.getActivityInfo(this.getComponentName(), 0);
			label = this.loadLabel(info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			label = this.getTitle();
		}
		return label;
	}

	/**
	 * Reads homeAsUpIndicator from the current theme; a null result turns home-as-up off through
	 * ActionBarCompat.
	 */
	protected void applyHomeAsUpIndicator() {
		int[] attrs = new int[] { android.R.attr.homeAsUpIndicator };
		TypedArray array = this.getTheme().obtainStyledAttributes(attrs);
		Drawable drawable = array.getDrawable(0);
		ActionBarCompat.instance().setHomeAsUpIndicator(this, drawable);
		array.recycle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			this.onNavigatePressed();
			// Handled here, so the support base class does not navigate up a second time.
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// When enabled, back sends the whole task to the background instead of finishing this
		// activity.
		if (mShouldRunInBackground) {
			this.moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}

	public void setRunInBackEnabled(boolean enabled) {
		mShouldRunInBackground = enabled;
	}

	/**
	 * Lets the support up navigation run first and finishes the activity only when it reports
	 * nothing was done.
	 */
	protected void onNavigatePressed() {
		if (!this.onSupportNavigateUp()) {
			finish();
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void displayToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void displayToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void dismissDialog() {
		DialogFragment fm = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
		if (fm != null) {
			mHandler.post(new DialogRunnable(fm, true));
		}
	}

	/**
	 * Dismissal is posted before showing and the Handler runs posts in order, so the old dialog is
	 * gone before the new one is added under the same tag.
	 */
	public void displayDialog(DialogFragment fm) {
		this.dismissDialog();
		mHandler.post(new DialogRunnable(fm, false));
	}

	private class DialogRunnable implements Runnable {
		private DialogFragment run_dialog;
		private boolean run_dismiss;

		public DialogRunnable(DialogFragment dialog, boolean isDismiss) {
			run_dialog = dialog;
			run_dismiss = isDismiss;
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
}

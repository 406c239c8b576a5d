/*
 * Shows a picker of decoration items in two modes, WHICH_OX and WHICH_ER, switched by the left and
 * right tabs, and returns the chosen item's URI to the caller as the activity result. onCreate
 * wires the views and both adapters and sets the ER mode; onResume then calls onSetupAdapter. That
 * call fills the horizontal menu from SourceDecor, shows the first menu entry's items in the
 * three-column grid, and fills the advert text from a cached response, refetching it when the
 * cache reports overtime. Tapping a menu entry reloads the grid for the current mode, and tapping
 * a grid item ends the activity with that item's URI.
 */
package com.solletor.camera.activity.decoration;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.activity.download.ManualActivity;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.widget.ConvenientListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepaperActivity extends BaseActivity {

	/**
	 * Cache keys passed to CacheTool for the advert response, so each mode keeps its own cached
	 * text.
	 */
	private static final String SHARED_OX = "shared_paper_ox";
	private static final String SHARED_ER = "shared_paper_er";
	
	/**
	 * Text color of the selected menu entry in each mode, handed to the menu adapter as its
	 * disabled color.
	 */
	private static final String COLOR_OX = "#ff81511c";
	private static final String COLOR_ER = "#ffff7ae1";

	/**
	 * Current mode, either WHICH_OX or WHICH_ER. Menu clicks read it, the advert callbacks use it
	 * to drop results for the other mode, and it is sent to ManualActivity.
	 */
	private int mWhichDisplay = 0;
	private LinearLayout mTitler;
	private TextView tv_advert;
	private TextView tv_more;
	
	private DepaperMenuAdapter mDecorMenu;
	private PromptAdapter mDecorPrompt;
	/**
	 * The tab that is currently disabled, which marks it as the selected one.
	 */
	private View mSelectedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decor_paper);
		onInitViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the activity, so the menu, grid and advert are rebuilt each
		// time, and a stale cache is refetched.
		onSetupAdapter(mWhichDisplay);
	}

	private void onInitViews() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int viewID = v.getId();
						
				if (viewID == R.id.ordinary_text) {
					// The tag holds the img_desc value set by onExecuteResponse. It stays null
					// until a response with an img_name has been applied, so taps before that do
					// nothing.
					String target = (String)tv_advert.getTag();
					if (!TextUtils.isEmpty(target)) {
						SolletorApplication.onIntentClient(DepaperActivity.this, target);
					}
				} else if (viewID == R.id.ordinary_close) {
					finish();
				} else if (viewID == R.id.ordinary_image) {
					Intent intent = new Intent(DepaperActivity.this, ManualActivity.class);
					intent.putExtra(ValueStore.EXTRA_DATA, mWhichDisplay);
					startActivity(intent);
				}
			}
		};
		
		findViewById(R.id.ordinary_close).setOnClickListener(listener);
		mTitler = (LinearLayout) findViewById(R.id.ordinary_container);
		tv_advert = (TextView) findViewById(R.id.ordinary_text);
		tv_advert.setOnClickListener(listener);
		tv_more = (TextView) findViewById(R.id.ordinary_image);
		tv_more.setOnClickListener(listener);
		
		OnClickListener listener_change = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onChange(v);
				
				int viewID = v.getId();
				if (viewID == R.id.ordinary_left) {
					onSetupAdapter(ValueStore.WHICH_OX);
				} else if (viewID == R.id.ordinary_right) {
					onSetupAdapter(ValueStore.WHICH_ER);
				}
			}
		};
		
		TextView tv_left = (TextView) findViewById(R.id.ordinary_left);
		tv_left.setOnClickListener(listener_change);
		TextView tv_right = (TextView) findViewById(R.id.ordinary_right);
		tv_right.setOnClickListener(listener_change);
		// The right tab starts selected, matching the ER mode set at the end of this method.
		onChange(tv_right);
		
		RecyclerView menu = (RecyclerView) findViewById(R.id.ordinary_menu);
		onSetupMenu(menu);
		RecyclerView list = (RecyclerView) findViewById(R.id.ordinary_list);
		onSetupList(list);
		
		// Set last; onResume, which follows onCreate, then builds the ER content from this value.
		mWhichDisplay = ValueStore.WHICH_ER;
	}
	
	/**
	 * Keeps exactly one tab disabled by re-enabling the previous tab and disabling the tapped one,
	 * so the selected tab can't be tapped again.
	 */
	private void onChange(View v) {
		if (mSelectedView != null) {
			mSelectedView.setEnabled(true);
		}
		mSelectedView = v;
		mSelectedView.setEnabled(false);
	}
	
	private void onSetupMenu(RecyclerView menu) {
		mDecorMenu = new DepaperMenuAdapter(this, new ConvenientListener() {

			@Override
			public void onStartActoin(int action, int position) {
				// Entries flagged by isMenuSource look up their items by mSource, others by mName,
				// in the table of the current mode.
				SourceDecor.ItemMenu which = mDecorMenu.getItem(position);
				SourceDecor source = new SourceDecor();
				
				List<SourceDecor.ItemDecor> data = null;
				if (mWhichDisplay == ValueStore.WHICH_OX) {
					if (which.isMenuSource()) {
						data = source.getSourceOX(which.mSource);
					} else {
						data = source.getSourceOX(which.mName);
					}
				} else if (mWhichDisplay == ValueStore.WHICH_ER) {
					if (which.isMenuSource()) {
						data = source.getSourceER(which.mSource);
					} else {
						data = source.getSourceER(which.mName);
					}
				}
				
				// If mWhichDisplay matches neither mode, data stays null and is passed to
				// setupData as null.
				mDecorPrompt.setupData(data);
			}
			
		});
		
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		menu.setLayoutManager(manager);
		menu.setAdapter(mDecorMenu);
	}
	
	private void onSetupList(RecyclerView list) {
		mDecorPrompt = new PromptAdapter(this, new ConvenientListener() {

			@Override
			public void onStartActoin(int action, int position) {
				Intent data = new Intent();
				SourceDecor.ItemDecor which = mDecorPrompt.getItem(position);
				// The result Intent carries only this URI under EXTRA_RESULT, returned with
				// RESULT_OK.
				String uri = which.getDecorUri();
				data.putExtra(ValueStore.EXTRA_RESULT, uri);
				
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		GridLayoutManager manager = new GridLayoutManager(this, 3);
		list.setLayoutManager(manager);
		list.setAdapter(mDecorPrompt);
	}
	
	/**
	 * Uses mTitler, tv_more and both adapters, so it can only run after onInitViews has set them.
	 */
	private void onSetupAdapter(int which) {
		mWhichDisplay = which;
		
		if (mWhichDisplay == ValueStore.WHICH_OX) {
			mTitler.setBackgroundResource(R.color.paper_background_ox);
			tv_more.setBackgroundResource(R.color.paper_select_ox);
			
			SourceDecor source = new SourceDecor();
			mDecorMenu.setupData(source.getPaperOX());
			mDecorMenu.setColor(Color.WHITE, Color.parseColor(COLOR_OX));
			
			// When the first entry is not a source menu, the grid keeps its previous items; when
			// the menu is empty, the grid is cleared.
			if (!mDecorMenu.isDataEmpty()) {
				SourceDecor.ItemMenu menu = mDecorMenu.getItem(0);
				if (menu.isMenuSource()) {
					mDecorPrompt.setupData(source.getSourceOX(menu.mSource));
				}
			} else {
				mDecorPrompt.setupData(null);
			}
			
			// Cached text is applied first so the advert shows at once. The request below runs
			// only when the cache reports overtime, and its reply is saved only if
			// onExecuteResponse accepted it.
			CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_OX);
			if (!TextUtils.isEmpty(data.text)) {
				onExecuteResponse(data.text, ValueStore.WHICH_OX);
			}
			
			if (data.overtime) {
				Response.Listener<String> listener = new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						if (onExecuteResponse(response, ValueStore.WHICH_OX)) {
							CacheTool compat = new CacheTool();
							compat.onSave(DepaperActivity.this, SHARED_OX, response);
						}
					}
				};
				
				onGet("http://api.paperdecor.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=gghz&pagsize=1", listener);
			}
		} else if (mWhichDisplay == ValueStore.WHICH_ER) {
			mTitler.setBackgroundResource(R.color.paper_background_er);
			tv_more.setBackgroundResource(R.drawable.selector_paper_moree);
			
			SourceDecor source = new SourceDecor();
			mDecorMenu.setupData(source.getPaperER());
			mDecorMenu.setColor(Color.WHITE, Color.parseColor(COLOR_ER));
			
			if (!mDecorMenu.isDataEmpty()) {
				SourceDecor.ItemMenu menu = mDecorMenu.getItem(0);
				if (menu.isMenuSource()) {
					mDecorPrompt.setupData(source.getSourceER(menu.mSource));
				}
			} else {
				mDecorPrompt.setupData(null);
			}
			
			CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_ER);
			if (!TextUtils.isEmpty(data.text)) {
				onExecuteResponse(data.text, ValueStore.WHICH_ER);
			}
			
			if (data.overtime) {
				Response.Listener<String> listener = new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						// A reply that arrives after the user switched to OX is still cached under
						// the ER key. onExecuteResponse leaves the advert untouched in that case
						// because the mode no longer matches.
						if (onExecuteResponse(response, ValueStore.WHICH_ER)) {
							CacheTool compat = new CacheTool();
							compat.onSave(DepaperActivity.this, SHARED_ER, response);
						}
					}
				};
				
				onGet("http://api.paperdecor.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=ggtt&pagsize=1", listener);
			}
		}
	}
	
	/**
	 * Reads img_name and img_desc from the first element of the list array. Example:
	 * {"list":[{"img_name":"A","img_desc":"B"}]} shows A, tags B and returns true. An empty list
	 * or unparsable text leaves info null and returns false, so nothing is cached.
	 */
	private boolean onExecuteResponse(String response, int which) {
		boolean result = false;
		String info = null, target = null;
		JSONObject json;
		try {
			json = new JSONObject(response);
			JSONArray array = json.getJSONArray("list");
			if (array.length() > 0) {
				JSONObject item = array.getJSONObject(0);
				info = item.getString("img_name");
				target = item.getString("img_desc");
			}
		} catch (JSONException e) {
			// A parse failure is only logged; whether info was filled then decides the result.
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(info)) {
			// Keeps a reply for the other mode from overwriting the advert. The result is still
			// true, so that reply still gets cached.
			if (mWhichDisplay == which) {
				tv_advert.setText(info);
				tv_advert.setTag(target);
			}
			
			result = true;
		}
		
		return result;
	}
}

/*
 * Finishes the picture flow: it prepares the share SDK, reads the image path from the launching
 * intent and wires every button to a single click listener. An advert line is filled from cached
 * JSON first and fetched again when the cache has expired. A fetched response is written back to
 * the cache only if it yields advert text. Share buttons hand the image path to ShareTool with a
 * platform name. The other buttons open fixed addresses, open the advert's link, or go back to a
 * new camera screen.
 */
package com.solletor.camera.activity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Response;
import com.solletor.camera.DataStore.PageStore;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.tools.ShareTool;
import com.solletor.camera.tools.ShareWrap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown after a picture is taken. It shows an advert line and share buttons for the image
 * path passed as EXTRA_DATA.
 */
public class CompleteActivity extends BaseActivity {
	
	private TextView tv_advert;
	
	/**
	 * Cache name for the advert response, loaded and saved through CacheTool.
	 */
	private static final String SHARED_FILE = "shared_file_complete";
	
	/* share by third-party platform */
	private String mImagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		
	// init sdk share by third-party
		ShareSDK.initSDK(this);
		
		mImagePath = getIntent().getStringExtra(ValueStore.EXTRA_DATA);

		onInitViews();
		
	/* show cached advert; reload it when the cache is out of date */
		CacheTool.CacheData cacheData = new CacheTool().onLoad(this, SHARED_FILE);
		// Cached text shows at once even when it has expired, and a fresh response then replaces
		// it.
		if( !TextUtils.isEmpty(cacheData.text) ){						
			onExecuteResponse(cacheData.text);
		}
		if( cacheData.overtime ){
			Response.Listener<String> listener_advert = new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					// Saved only when it yields advert text, so a response that fails to parse
					// never overwrites a usable cache.
					if( onExecuteResponse(response) ){							
						CacheTool cacheTool = new CacheTool();
						cacheTool.onSave(CompleteActivity.this, SHARED_FILE, response);
					}
				}
			};
			onGet(PageStore.API_GGBC, listener_advert);
		}
		
	}
	
	/**
	 * Returns true only when text was shown. It expects an object whose "list" array has a first
	 * entry holding img_name as the shown text and img_desc as the link kept in the view's tag. An
	 * entry named A with description B shows A and tags B. An empty list or a parse error leaves
	 * the view unchanged and returns false.
	 */
	private boolean onExecuteResponse(String response){
		boolean isSuccess = false;

		String textStr = null;
		String urlStr = null;
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("list");
			final int length = array.length();
			if( length > 0 ){
				object = array.getJSONObject(0);
				
				textStr = object.getString("img_name");
				// If img_desc is missing, getString throws after the name has been read, so the
				// text still shows, with no link in the tag.
				urlStr = object.getString("img_desc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if( !TextUtils.isEmpty(textStr) ){
			tv_advert.setText(textStr);
			tv_advert.setTag(urlStr);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	private void onInitViews(){
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if( id == R.id.ordinary_text ){
					// The tag holds the link set by onExecuteResponse; it stays null until an
					// advert loads, and a tap then does nothing.
					String urlStr = (String)tv_advert.getTag();
					if( !TextUtils.isEmpty(urlStr) ){
						SolletorApplication.onIntentClient(CompleteActivity.this, urlStr);
					}
				} else if( id == R.id.ordinary_summit ){
					Intent intent_camera = new Intent(CompleteActivity.this, CameraActivity.class);
					startActivity(intent_camera);
					// Finishing means the back stack holds a new camera screen instead of this
					// one.
					finish();
				} else if( id == R.id.share_circle ){
					onStartShare(WechatMoments.NAME);
				} else if( id == R.id.share_sina ){
					onStartShare(SinaWeibo.NAME);
				} else if( id == R.id.share_qq ){
					onStartShare(QQ.NAME);
				} else if( id == R.id.share_qzone ){
					onStartShare(QZone.NAME);
				} else if( id == R.id.share_lian ){
					// These buttons open fixed addresses through the application helper and do not
					// use the image.
					SolletorApplication.onIntentClient(CompleteActivity.this, "http://www.maker.example");
				} else if( id == R.id.share_xi ){
					SolletorApplication.onIntentClient(CompleteActivity.this, "http://wap.koudaitong.com/v2/showcase/feature?alias=shopfeature1");
				} else if( id == R.id.share_wo ){
					SolletorApplication.onIntentClient(CompleteActivity.this, "http://wap.koudaitong.com/v2/showcase/feature?alias=shopfeature1");
				} else if( id == R.id.share_men ){
					SolletorApplication.onIntentClient(CompleteActivity.this, "http://weibo.com/1000000001");
				} else if( id == R.id.ordinary_label ){
					SolletorApplication.onIntentClient(CompleteActivity.this, "http://wap.koudaitong.com/v2/showcase/homepage?alias=shophome1");
				}
			}
		};
		
		findViewById(R.id.ordinary_label).setOnClickListener(listener);
		findViewById(R.id.ordinary_summit).setOnClickListener(listener);
		// Kept as a field because onExecuteResponse writes its text and tag.
		tv_advert = (TextView) findViewById(R.id.ordinary_text);
		tv_advert.setOnClickListener(listener);
		findViewById(R.id.share_circle).setOnClickListener(listener);
		findViewById(R.id.share_qq).setOnClickListener(listener);
		findViewById(R.id.share_qzone).setOnClickListener(listener);
		findViewById(R.id.share_sina).setOnClickListener(listener);
		
		findViewById(R.id.share_lian).setOnClickListener(listener);
		findViewById(R.id.share_xi).setOnClickListener(listener);
		findViewById(R.id.share_wo).setOnClickListener(listener);
		findViewById(R.id.share_men).setOnClickListener(listener);
	}

/* use third-party share image and text to others*/
	private void onStartShare(String name){
		ShareTool shareTool = new ShareTool();
		ShareWrap wrap = new ShareWrap();
		// Only the image path is filled in; the name passed in picks the target platform inside
		// ShareTool.
		wrap.image = mImagePath;
		shareTool.onIntentShare(this, wrap, name);
	}
	
}

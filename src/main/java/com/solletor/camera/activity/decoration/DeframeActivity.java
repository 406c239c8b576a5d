/*
 * Lets the user pick a frame and returns its URI through setResult. A horizontal menu picks a
 * category: fixed categories fill the three-column grid from SourceDecor, while the newest
 * category loads 50-item pages of JSON from a server. The first page and the advert line both show
 * cached text at once and call the network only when the cache reports it is out of date.
 * mCurrentNumber holds the page being shown or loaded and mIsResponsing marks a page request in
 * flight; the scroll listener reads both before asking for the next page.
 */
package com.solletor.camera.activity.decoration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.activity.launcher.IndexActivity;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.widget.ConvenientListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 边框选择界面
 */
public class DeframeActivity extends BaseActivity {

    private GridLayoutManager mFrameManager;
    private DeframeMenuAdapter mDecorMenu;
    private PromptAdapter mDecorPrompt;
    private TextView tv_advert;

    /**
     * 1-based page of the newest list; 0 marks a local category and turns scroll paging off.
     */
    private int mCurrentNumber = 1;
    private boolean mIsResponsing = false;
    /**
     * Page parameter; onLoadingNew appends it followed by the page number.
     */
    private static final String NUMBER = "&pagnum=";

    private static final String SHARED_AD = "shared_file_frame";
    private static final String SHARED_NEW = "shared_frame_new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decor_frame);
        onInitViews();
        // Runs after onInitViews because onExecuteAD writes into tv_advert.
        onGetAD();
    }

    /**
     * 初始布局
     */
    private void onInitViews() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.ordinary_text) {
                    String tag = (String) tv_advert.getTag();
                    if (!TextUtils.isEmpty(tag))
                        SolletorApplication.onIntentClient(DeframeActivity.this, tag);
                } else if (id == R.id.ordinary_close)
                    DeframeActivity.this.finish();
                else if (id == R.id.ordinary_image)
                    IndexActivity.onBackHome(DeframeActivity.this);
            }
        };
        findViewById(R.id.ordinary_image).setOnClickListener(listener);
        findViewById(R.id.ordinary_close).setOnClickListener(listener);
        tv_advert = (TextView) findViewById(R.id.ordinary_text);
        tv_advert.setOnClickListener(listener);
        RecyclerView menu = (RecyclerView) findViewById(R.id.ordinary_menu);
        onSetupMenu(menu);
        RecyclerView list = (RecyclerView) findViewById(R.id.ordinary_list);
        onSetupList(list);
        SourceDecor source = new SourceDecor();
        mDecorMenu.setupData(source.getFrameMenu());
        // Must follow onSetupList, which creates the mDecorPrompt that onGetNew fills.
        onGetNew();
    }

    private void onSetupMenu(RecyclerView menu) {
        ConvenientListener onMenuItemAction = new ConvenientListener() {
            @Override
            public void onStartActoin(int action, int position) {
                int which = mDecorMenu.getItem(position);
                // Local categories replace the grid at once; choosing the newest category restarts
                // from page 1.
                if (which != R.string.frame_zuixin) {
                    mCurrentNumber = 0;
                    SourceDecor source = new SourceDecor();
                    mDecorPrompt.setupData(source.getFrameSource(which));
                } else {
                    mCurrentNumber = 1;
                    onGetNew();
                }
            }
        };
        mDecorMenu = new DeframeMenuAdapter(this, onMenuItemAction);
        LinearLayoutManager menuManager = new LinearLayoutManager(this);
        menuManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menu.setLayoutManager(menuManager);
        menu.setAdapter(mDecorMenu);
    }

    private void onSetupList(RecyclerView list) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_decor_background);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The background bitmap is tiled in both directions behind the grid.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        list.setBackgroundDrawable(drawable);
        ConvenientListener onPromptItemAction = new ConvenientListener() {
            @Override
            public void onStartActoin(int action, int position) {
                Intent intent = new Intent();
                // The chosen item's URI becomes the result and the screen closes.
                String uri = mDecorPrompt.getItem(position).getDecorUri();
                intent.putExtra(ValueStore.EXTRA_RESULT, uri);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };
        mDecorPrompt = new PromptAdapter(this, onPromptItemAction);
        mFrameManager = new GridLayoutManager(this, 3);
        list.setLayoutManager(mFrameManager);
        list.setAdapter(mDecorPrompt);
        RecyclerView.OnScrollListener onPromptScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mCurrentNumber > 0 && !mIsResponsing) {
                        // Loads more only once the adapter holds at least 50 items and the last
                        // visible position plus 6 reaches the end. Example: 50 items with position
                        // 44 visible gives 50, so page 2 is requested.
                        if (mDecorPrompt.getItemCount() >= 50) {
                            int current = mFrameManager.findLastVisibleItemPosition() + 6;
                            if (current >= mFrameManager.getItemCount()) {
                                mCurrentNumber += 1;
                                onGetNew();
                            }
                        }
                    }
                }
            }
        };
        list.addOnScrollListener(onPromptScrollListener);
    }

    /**
     * 获取广告
     */
    private void onGetAD() {
        // Cached advert text is shown at once; the network is asked only when the cache is out of
        // date.
        CacheTool.CacheData cache = new CacheTool().onLoad(this, SHARED_AD);
        if (!TextUtils.isEmpty(cache.text))
            onExecuteAD(cache.text);
        if (cache.overtime) {
            //绑定事件
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response is cached only when it produced advert text.
                    if (onExecuteAD(response)) {
                        CacheTool cache = new CacheTool();
                        cache.onSave(DeframeActivity.this, SHARED_AD, response);
                    }
                }
            };
            //事件调用
            String url = "http://www.frames-server.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=ggxk&pagsize=1";
            onGet(url, listener);
        }
    }

    /**
     * Shows the first list entry's img_name and keeps img_desc as the tag the click listener
     * opens; returns false, leaving the view as it was, when no name is found. A missing img_desc
     * throws after the name was read, so the text still shows with a null tag that a click
     * ignores.
     */
    private boolean onExecuteAD(String response) {
        String text = null;
        String link = null;
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("list");
            if (array.length() > 0) {
                JSONObject result = array.getJSONObject(0);
                text = result.getString("img_name");
                link = result.getString("img_desc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(text)) {
            tv_advert.setText(text);
            tv_advert.setTag(link);
            return true;
        }
        return false;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Clearing the flag on error lets the scroll listener try again, on the failed page.
        mIsResponsing = false;
        // Page 1 is never lowered to 0, which would turn scroll paging off.
        if (mCurrentNumber > 1) mCurrentNumber--;
    }

    /**
     * 获取最新边框
     */
    private void onGetNew() {
        if (mCurrentNumber == 1) {
            // Page 1 starts from an empty adapter, which onExecuteNew fills only while it is empty.
            mDecorPrompt.setupData(null);
            CacheTool.CacheData cache = new CacheTool().onLoad(this, SHARED_NEW);
            if (!TextUtils.isEmpty(cache.text))
                onExecuteNew(cache.text);
            // When the cache is fresh no request is made and mIsResponsing stays false.
            if (cache.overtime)
                onLoadingNew();
        } else
            onLoadingNew();
    }

    private void onLoadingNew() {
        //绑定事件
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (onExecuteNew(response)) {
                    // Only page 1 is saved, so the cache holds the first page. A page-1 reply that
                    // finds the grid already filled from the cache is not shown but is still
                    // saved, for the next visit.
                    if (mCurrentNumber == 1) {
                        CacheTool cache = new CacheTool();
                        cache.onSave(DeframeActivity.this, SHARED_NEW, response);
                    }
                }
                // Cleared whether or not the reply parsed, so a bad page does not block later
                // scroll loads.
                mIsResponsing = false;
            }
        };
        //事件调用
        String url = "http://www.frames-server.example/all/face/data.htm?sqlid=photo.imglist&img_type=new&pagsize=50";
        // Example: page 3 appends &pagnum=3 to the fixed query.
        url += NUMBER + mCurrentNumber;
        // Set before sending, so the scroll listener does not ask again while this request is
        // open.
        mIsResponsing = true;
        onGet(url, listener);
    }

    private boolean onExecuteNew(String response) {
        List<SourceDecor.ItemDecor> items = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("list");
            // A JSON error partway through keeps the entries read before it.
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                String text = result.getString("img_url");
                items.add(new SourceDecor.ItemDecor(text));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!items.isEmpty()) {
            // Page 1 applies only to an empty adapter and replaces the data. Later pages are
            // inserted.
            if (mCurrentNumber > 1 || mDecorPrompt.isDataEmpty()) {
                if (mCurrentNumber == 1)
                    mDecorPrompt.setupData(items);
                else
                    mDecorPrompt.insertData(items);
            }
        } else
            return false;
        return true;
    }
}

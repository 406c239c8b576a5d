/*
 * Shows a paged list of downloadable items for one of three tabs and starts downloads from it.
 * Choosing a tab resets the page to 1, clears the adapter and loads. Page 1 is drawn from the
 * cached response first and fetched from the network only when the cache is overtime. Later pages
 * come from the network as the user scrolls to the end. Responses go through onExecuteResponse,
 * which fills or extends the adapter only for the tab still shown. Download completions arrive as
 * bus events and are passed to the adapter by URL.
 */
package com.solletor.camera.activity.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.activity.launcher.IndexActivity;
import com.solletor.camera.tools.BusTool;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.widget.ConvenientListener;
import com.solletor.camera.widget.HorizonIndexbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualActivity extends BaseActivity {

    /**
     * Appended to each list request with the page number, so page 3 ends the query with
     * "&pagnum=3".
     */
    private static final String NUMBER = "&pagnum=";

    /**
     * CacheTool keys holding the raw page-1 response of each tab, so a reopened tab can draw its
     * list before the network answers.
     */
    private static final String SHARED_MORE_SC = "shared_more_sc";
    private static final String SHARED_MORE_OX = "shared_more_ox";
    private static final String SHARED_MORE_ER = "shared_more_er";

    private IndexableAdapter mIndexAdapter;
    private LinearLayoutManager mIndexManager;

    private ProgressBar mProgressBar;
    private HorizonIndexbar mIndexBar;

    private TextView mCurrentSelect;

    // WHICH_SC: material list, WHICH_OX: idol list, WHICH_ER: comic list
    private int mWhichDisplay;
    /**
     * Page of the next or current request; choosing a tab resets it to 1, a scroll to the end
     * raises it and a failed request lowers it again.
     */
    private int mCurrentNumber = 1;
    /**
     * True while a page request is outstanding; the scroll listener checks it so that no further
     * page is asked for before this one answers.
     */
    private boolean mIsResponsing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demore);
        // Needed for onComplete to receive DownloadEvent posts; the matching unregister in
        // onDestroy stops the bus from calling into a finished activity.
        BusTool.getInstance().register(this);
        onInitViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusTool.getInstance().unregister(this);
    }

    private void onInitViews() {
        // Row callback: action tells which button in the row was pressed and position indexes the
        // adapter's items.
        mIndexAdapter = new IndexableAdapter(this, new ConvenientListener() {
            @Override
            public void onStartActoin(int action, int position) {
                if (action == IndexableAdapter.ACTION_DOWNLOAD) {
                    if (!isNetworkActive(ManualActivity.this)) {
                        displayToast(R.string.app_net_disable);
                    } else {
                        // Without Wi-Fi the download still starts on the active connection; the
                        // toast only warns.
                        if (!isWifiActive(ManualActivity.this)) displayToast(R.string.app_wifi_disable);
                        ManualStore.ItemManual itemManual = mIndexAdapter.getItem(position);
                        DownloadReceiver.DownloadHelper download = new DownloadReceiver.DownloadHelper();
                        // The target folder follows the tab shown at tap time; any value other
                        // than WHICH_SC or WHICH_OX falls through to COMIC.
                        CacheStore.CacheDir direction;
                        if (mWhichDisplay == ValueStore.WHICH_SC) {
                            direction = CacheStore.CacheDir.ITEM;
                        } else if (mWhichDisplay == ValueStore.WHICH_OX) {
                            direction = CacheStore.CacheDir.IDOL;
                        } else {
                            direction = CacheStore.CacheDir.COMIC;
                        }
                        download.download(ManualActivity.this, itemManual.target, direction);
                        // Marks the row as downloading and redraws it; onComplete later reports
                        // the finished URL so the adapter can update the row.
                        itemManual.loading = true;
                        mIndexAdapter.notifyDataSetChanged();
                    }
                } else if (action == IndexableAdapter.ACTION_PAY) {
                    displayToast(R.string.index_incomplete);
                } else if (action == IndexableAdapter.ACTION_BOUGHT) {
                    ManualStore.ItemManual itemManual = mIndexAdapter.getItem(position);
                    // Bought items open their link through the application helper instead of being
                    // downloaded.
                    SolletorApplication.onIntentClient(ManualActivity.this, itemManual.link);
                }
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.ordinary_head);
        mIndexBar = (HorizonIndexbar) findViewById(R.id.ordinary_line);
        mIndexBar.setChangeListener(new HorizonIndexbar.OnSectionChangeListener() {
            // The section listener does nothing; attachSection ties the bar's sections to the
            // adapter.
            @Override public void onSection(int section) {}
        });
        mIndexBar.attachSection(mIndexAdapter);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.ordinary_list);
        mIndexManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(mIndexManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging runs only when scrolling stops, no request is outstanding, at least one
                // full page of 50 is loaded, and the last visible row is within two of the end.
                // With 50 items, a last visible position of 48 gives 50 >= 50, so page 2 is
                // requested. A list under 50 items is taken as complete.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!mIsResponsing && mIndexAdapter.getItemCount() >= 50) {
                        if (mIndexManager.findLastVisibleItemPosition() + 2 >= mIndexAdapter.getItemCount()) {
                            mCurrentNumber++;
                            if (mWhichDisplay == ValueStore.WHICH_SC) {
                                onDisplaySC();
                            } else if (mWhichDisplay == ValueStore.WHICH_OX) {
                                onDisplayOX();
                            } else if (mWhichDisplay == ValueStore.WHICH_ER) {
                                onDisplayER();
                            }
                        }
                    }
                }
            }
        });
        recycler.setAdapter(mIndexAdapter);

        View.OnClickListener listener_switch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewID = v.getId();
                if (viewID == R.id.ordinary_cancel) {
                    finish();
                } else if (viewID == R.id.ordinary_label) {
                    // The label toggles the index bar between shown and gone.
                    if (mIndexBar.getVisibility() == View.GONE) {
                        mIndexBar.setVisibility(View.VISIBLE);
                    } else {
                        mIndexBar.setVisibility(View.GONE);
                    }
                } else if (viewID == R.id.ordinary_close) {
                    IndexActivity.onBackHome(ManualActivity.this);
                }
            }
        };
        findViewById(R.id.ordinary_cancel).setOnClickListener(listener_switch);
        findViewById(R.id.ordinary_label).setOnClickListener(listener_switch);
        findViewById(R.id.ordinary_close).setOnClickListener(listener_switch);

        View.OnClickListener listener_select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewID = v.getId();
                if (viewID == R.id.ordinary_left) {
                    // The left tab only shows a notice and keeps the tab that is open.
                    displayToast(R.string.index_incomplete);
                } else if (viewID == R.id.ordinary_title) {
                    // mWhichDisplay must be set before loading because onExecuteResponse drops
                    // rows for any other tab; clearing the adapter keeps rows of the previous tab
                    // out of the new list.
                    mCurrentNumber = 1;
                    mWhichDisplay = ValueStore.WHICH_OX;
                    onChangeSelect((TextView) v);
                    mIndexAdapter.setupData(null);
                    onDisplayOX();
                } else if (viewID == R.id.ordinary_right) {
                    mCurrentNumber = 1;
                    mWhichDisplay = ValueStore.WHICH_ER;
                    mIndexAdapter.setupData(null);
                    onChangeSelect((TextView) v);
                    onDisplayER();
                }
            }
        };
        TextView tv_frame = (TextView) findViewById(R.id.ordinary_left);
        tv_frame.setOnClickListener(listener_select);
        TextView tv_ox = (TextView) findViewById(R.id.ordinary_title);
        tv_ox.setOnClickListener(listener_select);
        TextView tv_er = (TextView) findViewById(R.id.ordinary_right);
        tv_er.setOnClickListener(listener_select);
        // Opens on the tab that DepaperActivity's "more" passes, the comic one when none is given.
        boolean idol = getIntent().getIntExtra(ValueStore.EXTRA_DATA, ValueStore.WHICH_ER) == ValueStore.WHICH_OX;
        (idol ? tv_ox : tv_er).performClick();
    }

    /**
     * Re-enables the previously chosen tab and disables the new one, so the open tab cannot be
     * clicked again; on the first call there is no previous tab to restore.
     */
    private void onChangeSelect(TextView tv) {
        if (mCurrentSelect != null) mCurrentSelect.setEnabled(true);
        mCurrentSelect = tv;
        mCurrentSelect.setEnabled(false);
    }

    /**
     * Called through the bus when a download finishes; the adapter matches the finished URL
     * against its rows.
     */
    @Subscribe
    public void onComplete(DownloadEvent event) {
        mIndexAdapter.onDownFinish(event.mEventUrl);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Clearing the flag lets the next scroll send a request again; page 1 is kept rather than
        // lowered to 0.
        mIsResponsing = false;
        // The failed page is asked again on the next scroll.
        if (mCurrentNumber > 1) mCurrentNumber--;
        setProgressVisiable(false);
    }

    /**
     * Page 1 shows the progress bar, draws any cached response at once, and goes to the network
     * only when the cache reports it overtime; later pages always go to the network. With a fresh
     * cache no request is sent and the parsed cache hides the progress bar.
     */
    private void onDisplaySC() {
        // Gives the adapter this tab's folder before any rows arrive.
        mIndexAdapter.onSetupDir(CacheStore.CacheDir.ITEM);
        if (mCurrentNumber == 1) {
            setProgressVisiable(true);
            CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_MORE_SC);
            if (!TextUtils.isEmpty(data.text)) onExecuteResponse(data.text, ValueStore.WHICH_SC);
            if (data.overtime) onLoadingSC();
        } else {
            onLoadingSC();
        }
    }

    /**
     * Requests page mCurrentNumber of this tab, 50 rows per page, and handles the answer in the
     * listener.
     */
    private void onLoadingSC() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mIsResponsing = false;
                // Only a non-empty, parsable page 1 is saved, so the cache holds the first page
                // alone and an empty or broken response does not replace it.
                if (onExecuteResponse(s, ValueStore.WHICH_SC) && mCurrentNumber == 1) {
                    CacheTool cache = new CacheTool();
                    cache.onSave(ManualActivity.this, SHARED_MORE_SC, s);
                }
            }
        };
        // Set before sending so the scroll listener waits for this page.
        mIsResponsing = true;
        onGet("http://www.camera-data.example/all/face/data.htm?sqlid=photo.filelist&type_big=sucai&pagsize=50"
                + NUMBER + mCurrentNumber, listener);
    }

    /**
     * Same cache-then-network flow as onDisplaySC, for the idol tab and its folder and cache key.
     */
    private void onDisplayOX() {
        mIndexAdapter.onSetupDir(CacheStore.CacheDir.IDOL);
        if (mCurrentNumber == 1) {
            setProgressVisiable(true);
            CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_MORE_OX);
            if (!TextUtils.isEmpty(data.text)) onExecuteResponse(data.text, ValueStore.WHICH_OX);
            if (data.overtime) onLoadingOX();
        } else {
            onLoadingOX();
        }
    }

    /**
     * Same request and caching as onLoadingSC, with this tab's type and cache key.
     */
    private void onLoadingOX() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mIsResponsing = false;
                if (onExecuteResponse(s, ValueStore.WHICH_OX) && mCurrentNumber == 1) {
                    CacheTool cache = new CacheTool();
                    cache.onSave(ManualActivity.this, SHARED_MORE_OX, s);
                }
            }
        };
        mIsResponsing = true;
        onGet("http://www.camera-data.example/all/face/data.htm?sqlid=photo.filelist&type_big=ouxiang&pagsize=50"
                + NUMBER + mCurrentNumber, listener);
    }

    /**
     * Same cache-then-network flow as onDisplaySC, for the comic tab and its folder and cache key.
     */
    private void onDisplayER() {
        mIndexAdapter.onSetupDir(CacheStore.CacheDir.COMIC);
        if (mCurrentNumber == 1) {
            setProgressVisiable(true);
            CacheTool.CacheData data = new CacheTool().onLoad(this, SHARED_MORE_ER);
            if (!TextUtils.isEmpty(data.text)) onExecuteResponse(data.text, ValueStore.WHICH_ER);
            if (data.overtime) onLoadingER();
        } else {
            onLoadingER();
        }
    }

    /**
     * Same request and caching as onLoadingSC, with this tab's type and cache key.
     */
    private void onLoadingER() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mIsResponsing = false;
                if (onExecuteResponse(s, ValueStore.WHICH_ER) && mCurrentNumber == 1) {
                    CacheTool cache = new CacheTool();
                    cache.onSave(ManualActivity.this, SHARED_MORE_ER, s);
                }
            }
        };
        mIsResponsing = true;
        onGet("http://www.camera-data.example/all/face/data.htm?sqlid=photo.filelist&type_big=ciyuan&pagsize=50"
                + NUMBER + mCurrentNumber, listener);
    }

    private void setProgressVisiable(boolean visiable) {
        mProgressBar.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the "list" array into rows and returns true only when at least one row was read. A
     * JSON error ends parsing at the bad entry, but rows read before it are still used. Rows for a
     * tab no longer shown are dropped, yet still count as success, so a late first page of that
     * tab is still cached. Page 1 replaces the adapter data and later pages are appended.
     */
    private boolean onExecuteResponse(String s, int which) {
        // Hidden for every response, including one that yields no rows.
        setProgressVisiable(false);
        ArrayList<ManualStore.ItemManual> list = new ArrayList<>();
        try {
            JSONArray wrapper = new JSONObject(s).getJSONArray("list");
            for (int i = 0; i < wrapper.length(); i++) {
                JSONObject result = wrapper.getJSONObject(i);
                ManualStore.ItemManual item = new ManualStore.ItemManual();
                item.image = result.getString("img_url");
                item.name = result.getString("file_name");
                item.target = result.getString("file_url");
                item.link = result.getString("file_link");
                item.count = result.getString("file_num");
                item.type = result.getString("type_small");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!list.isEmpty()) {
            if (mWhichDisplay == which) {
                if (mCurrentNumber == 1) mIndexAdapter.setupData(list);
                else mIndexAdapter.insertData(list);
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean isNetworkActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Any connected network counts as active; no active network means offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when the active, connected network is of type Wi-Fi.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

/*
 * Binds downloadable items into rows showing an image, name, count text and one of three states: a
 * finished mark, a progress bar, or an action button. The state comes first from
 * DownloadHelper.isExist on the folder given to onSetupDir, then from the item's loading flag. The
 * item's type (free, SK or ST, compared ignoring case) picks the button's label and colour and the
 * action code it sends to the listener with the row position. onDownFinish clears loading for
 * matching items so the next bind reads the state again.
 */
package com.solletor.camera.activity.download;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solletor.camera.R;
import com.solletor.camera.tools.ImageTool;
import com.solletor.camera.widget.ConvenientAdapter;
import com.solletor.camera.widget.ConvenientListener;

public class IndexableAdapter extends ConvenientAdapter<ManualStore.ItemManual> implements SectionIndexer {

    /**
     * Action codes passed to ConvenientListener.onStartActoin with the row position, one per item
     * type.
     */
    public static final int ACTION_DOWNLOAD = 2110;
    public static final int ACTION_BOUGHT = 2120;
    public static final int ACTION_PAY = 2130;

    private static final String TYPE_FREE = "free";
    private static final String TYPE_BUY = "SK";
    private static final String TYPE_PAY = "ST";

    /**
     * Folder whose markers decide the finished state; onSetupDir must set it before rows bind,
     * because isExist reads its path.
     */
    private CacheStore.CacheDir mDir;
    private ConvenientListener mIndexListener;

    private String mTailer;
    /**
     * Thirty section labels: letters in groups of five with a blank entry after each group, and Z
     * closing a final group of six.
     */
    private String[] mSections = {"A", "B", "C", "D", "E", " ", "F", "G", "H", "I", "J", " ", "K", "L", "M", "N", "O", " ",
            "P", "Q", "R", "S", "T", " ", "U", "V", "W", "X", "Y", "Z"};

    public IndexableAdapter(final Context context, final ConvenientListener listener) {
        super(context);
        this.mIndexListener = listener;
        this.mTailer = context.getString(R.string.more_adapter_count);
    }

    /**
     * Every item whose target equals url stops loading. The bind then decides between finished and
     * the button again, since the marker may not exist yet when the receiver posts its event.
     */
    public void onDownFinish(final String url) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < getDataCount(); i++) {
                final ManualStore.ItemManual item = getItem(i);
                if (url.equals(item.target)) {
                    item.loading = false;
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void onSetupDir(final CacheStore.CacheDir dir) {
        this.mDir = dir;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public ConvenientHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        final View contentView = this.inflate(R.layout.adapter_decor_more, parent, false);
        final ConvenientHolder<ViewWrapper> holder = new ConvenientHolder<>(contentView);

        final ViewWrapper wrapper = new ViewWrapper(contentView);
        // The click listener is attached once per created view, and the row is read from the
        // view's tag at click time.
        wrapper.summit.setOnClickListener(listener_summit);
        holder.set(wrapper);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ConvenientHolder holder, final int position) {
        final ManualStore.ItemManual item = getItem(position);
        // The count suffix string resource is appended to the number, so a count of 12 shows "12"
        // followed by that text.
        final String tip = item.count + mTailer;

        final ViewWrapper wrapper = (ViewWrapper) holder.get();
        ImageTool.acquire().display(item.image, wrapper.image);
        // The line view is hidden for the first row only.
        wrapper.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        wrapper.title.setText(item.name);
        wrapper.tip.setText(tip);
        // The tag is set on every bind so a recycled view reports its current position to
        // listener_summit.
        wrapper.summit.setTag(position);

        final DownloadReceiver.DownloadHelper helper = new DownloadReceiver.DownloadHelper();
        // A present marker wins over the loading flag and also resets it, so a finished item never
        // shows a progress bar.
        if (helper.isExist(item.target, mDir)) {
            item.loading = false;
            wrapper.finish.setVisibility(View.VISIBLE);
            wrapper.summit.setVisibility(View.GONE);
            wrapper.bar.setVisibility(View.GONE);
        } else {
            // 下载状态
            if (item.loading) {
                wrapper.bar.setVisibility(View.VISIBLE);
                wrapper.finish.setVisibility(View.GONE);
                wrapper.summit.setVisibility(View.GONE);
            } else {
                wrapper.bar.setVisibility(View.GONE);
                wrapper.finish.setVisibility(View.GONE);
                wrapper.summit.setVisibility(View.VISIBLE);

                // 显示类型
                if (TYPE_FREE.equalsIgnoreCase(item.type)) {
                    wrapper.summit.setText(R.string.more_adapter_free);
                    wrapper.summit.setBackgroundColor(Color.parseColor("#FFFE38D2"));
                } else if (TYPE_BUY.equalsIgnoreCase(item.type)) {
                    wrapper.summit.setText(R.string.more_adapter_buy);
                    wrapper.summit.setBackgroundColor(Color.parseColor("#FFFEB63E"));
                } else if (TYPE_PAY.equalsIgnoreCase(item.type)) {
                    wrapper.summit.setText(R.string.more_adapter_pay);
                    wrapper.summit.setBackgroundColor(Color.parseColor("#FFFF616A"));
                }
            }
        }
    }

    @Override
    public String[] getSections() {
        return mSections;
    }

    @Override   // 点击左侧索引获取当前选择条目，索引id，此处id仅做匹配，不可做真实条数计算
    public int getPositionForSection(final int sectionIndex) {
        return 0;
    }

    @Override   // 获取当前寸表条目索引id，索引id，此处id仅做匹配，不可做真实条数计算
    public int getSectionForPosition(final int position) {
        return 0;
    }

    // 条目 事件监听
    private View.OnClickListener listener_summit = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Does nothing without a listener. Each of the three types sends its own action code,
            // and any other type sends nothing.
            if (mIndexListener != null) {
                // The position comes from the tag set in onBindViewHolder.
                final Integer position = (Integer) v.getTag();
                final ManualStore.ItemManual item = getItem(position);

                // 判断目的
                if (TYPE_FREE.equalsIgnoreCase(item.type)) {
                    mIndexListener.onStartActoin(ACTION_DOWNLOAD, position);
                } else if (TYPE_BUY.equalsIgnoreCase(item.type)) {
                    mIndexListener.onStartActoin(ACTION_BOUGHT, position);
                } else if (TYPE_PAY.equalsIgnoreCase(item.type)) {
                    mIndexListener.onStartActoin(ACTION_PAY, position);
                }
            }
        }
    };

    // 索引 控件容器
    private static class ViewWrapper {

        public View line;
        public ImageView image;
        public ImageView finish;
        public TextView tip, title;
        public TextView summit;
        public ProgressBar bar;

        /**
         * Holds views found once when the row is created, so each bind skips the lookups.
         */
        public ViewWrapper(final View parent) {
            line = parent.findViewById(R.id.ordinary_line);
            image = (ImageView) parent.findViewById(R.id.ordinary_image);
            finish = (ImageView) parent.findViewById(R.id.ordinary_update);
            tip = (TextView) parent.findViewById(R.id.ordinary_tip);
            title = (TextView) parent.findViewById(R.id.ordinary_title);
            summit = (TextView) parent.findViewById(R.id.ordinary_summit);
            bar = (ProgressBar) parent.findViewById(R.id.ordinary_delete);
        }
    }
}

/*
 * Adapter for the horizontal category menu; each item is a string resource id shown as a label
 * whose tag is its position. A click goes through onChange, which moves the selected look, a
 * disabled label, from the previous view to the clicked one, and then reports the position to the
 * listener with ACTION_MENU. The first bind of position 0 while nothing is selected selects it
 * silently, without a listener call.
 */
package com.solletor.camera.activity.decoration;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletor.camera.R;
import com.solletor.camera.widget.ConvenientAdapter;
import com.solletor.camera.widget.ConvenientListener;

/**
 * 边框主菜单适配器
 */
public class DeframeMenuAdapter extends ConvenientAdapter<Integer> {

    public static final int ACTION_MENU = 1100;

    private View current;
    /** The selected position; a recycled view takes its state from the position it shows. */
    private int mSelected = -1;
    private ConvenientListener listener;
    private View.OnClickListener listener_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeframeMenuAdapter.this.onChange(v);
            Integer position = (Integer) v.getTag();
            if (position != null) {
                if (DeframeMenuAdapter.this.listener != null)
                    DeframeMenuAdapter.this.listener.onStartActoin(ACTION_MENU, position);
            }
        }
    };

    public DeframeMenuAdapter(Context context, ConvenientListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public void onBindViewHolder(ConvenientHolder holder, int position) {
        ViewWrapper wrapper = (ViewWrapper) holder.get();
        wrapper.tv_menu.setText(getItem(position).intValue());
        wrapper.tv_menu.setTag(position);
        // A disabled label marks the selection, so a recycled view now showing another position is
        // re-enabled here.
        wrapper.tv_menu.setEnabled(position != mSelected);
        // current follows the view now showing the selected position.
        if (position == mSelected) current = wrapper.tv_menu;
        if (current == null)
            if (position == 0)
                onChange(wrapper.tv_menu);
    }

    @Override
    public ConvenientHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = inflate(R.layout.adapter_frame_menu, viewGroup, false);
        ConvenientHolder<ViewWrapper> holder = new ConvenientHolder<ViewWrapper>(convertView);
        ViewWrapper wrapper = new ViewWrapper(convertView);
        wrapper.tv_menu.setOnClickListener(listener_click);
        holder.set(wrapper);
        return holder;
    }

    /**
     * 改变菜单选中状态
     */
    private void onChange(View v) {
        if (current != null)
            current.setEnabled(true);
        v.setEnabled(false);
        current = v;
        // mSelected comes from the tag set in onBindViewHolder, so a view must be bound before it
        // can be selected.
        mSelected = (Integer) v.getTag();
    }

    /**
     * 视图包裹类
     */
    private static class ViewWrapper {

        public TextView tv_menu;

        public ViewWrapper(View view) {
            tv_menu = (TextView) view.findViewById(R.id.ordinary_label);
        }
    }
}

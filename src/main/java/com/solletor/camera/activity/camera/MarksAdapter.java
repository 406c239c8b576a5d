/*
 * Feeds a list of marker icons: each row is an ImageView showing one drawable id from the list
 * that SourceDecor.getMarker() returns, read once when the adapter is built.
 */
package com.solletor.camera.activity.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solletor.camera.activity.decoration.SourceDecor;

import java.util.List;

/**
 * Rows of the camera's marker list, one icon for each drawable of SourceDecor.getMarker().
 */
public class MarksAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Integer> mMarks;

    public MarksAdapter(Context context) {
        mContext = context;
        mMarks = new SourceDecor().getMarker();
    }

    @Override
    public int getCount() {
        return mMarks.size();
    }

    /**
     * The marker's drawable id.
     */
    @Override
    public Integer getItem(int position) {
        return mMarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a marker only while the list
        // keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        // A recycled view already has its bounds setting and 8-pixel padding, so only a new one is
        // set up; the drawable is set every time because a recycled view still shows its old
        // marker.
        if (image == null) {
            image = new ImageView(mContext);
            image.setAdjustViewBounds(true);
            image.setPadding(8, 8, 8, 8);
        }
        image.setImageResource(getItem(position));
        return image;
    }
}

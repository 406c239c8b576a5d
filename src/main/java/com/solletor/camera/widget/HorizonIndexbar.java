/*
 * Draws a row of section labels spaced evenly across the view and turns horizontal touches into
 * section changes. attachSection takes the labels from a SectionIndexer. draw lays them out in
 * equal slots inside a 10dp margin on each side. onTouchEvent maps the touch x to a slot through
 * getSectionByPoint, and changeSection then asks the indexer for that section's list position and
 * reports it to the listener.
 */
package com.solletor.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

/**
 * 水平方向的Indexbar
 */
public class HorizonIndexbar extends View {

    /**偏移量*/
    private float mBarMargin;

    /**indexbar的宽高*/
    private float mBarWidth, mBarHeight;

    private OnSectionChangeListener mChangeListener;

    /**密度*/
    private float mDensity;

    /**
     * Last reported section; -1 means none has been reported yet in this gesture, so the first
     * section touched can be reported.
     */
    private int mCurrentSection = -1;

    private boolean mIsIndexing = false;

    private String [] mSections = null;

    private SectionIndexer mIndexer = null;

    public HorizonIndexbar(Context context) {
        super(context);
        onInit(context);
    }

    public HorizonIndexbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so the last nonzero bar size stays in use.
        if(w != 0 && h != 0) {
            mBarWidth = w;
            mBarHeight = h;
        }
    }

    /**初始化*/
    private void onInit(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mDensity = metrics.density;
        mBarMargin = mDensity * 10;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(mSections != null && mSections.length > 0){
            Paint textPint = new Paint();
            textPint.setColor(Color.WHITE);
            textPint.setAntiAlias(true);
            textPint.setTextSize(mDensity * 14);

            // Top of a 14dp text box centred vertically; subtracting the negative ascent in
            // drawText turns it into a baseline.
            float textY = (mBarHeight - mDensity * 14) / 2;
            // Each label gets an equal slot and is centred within it; for example, width 320 with
            // a 10 margin and 10 sections gives slots of 30.
            float avaiableWidth = (mBarWidth - mBarMargin * 2) / mSections.length;
            float textX = mBarMargin;
            for(String text : mSections){
                canvas.drawText(text, textX + (avaiableWidth - textPint.measureText(text)) / 2, textY - textPint.ascent(), textPint);
                textX = textX + avaiableWidth;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // A press inside the bar's height claims the gesture; a press outside returns
                // false, so later events of that gesture are not delivered here.
                if(event.getY() > 0 && event.getY() < mBarHeight){
                    mIsIndexing = true;
                    changeSection(getSectionByPoint(event.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mIsIndexing && event.getY() > 0 && event.getY() < mBarHeight)
                    changeSection(getSectionByPoint(event.getX()));
                // Moves are consumed even outside the bar, but only moves inside it change the
                // section.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(mIsIndexing){
                    mIsIndexing = false;
                    // Resetting lets the next gesture report the same section again.
                    mCurrentSection = -1;
                }
                return false;
        }
        return false;
    }

    /**索引发生改变*/
    private void changeSection(int sectionIndex){
        // A section is reported only when sections are attached, it differs from the last one and
        // its label is not blank.
        if(mChangeListener != null && mSections != null && mSections.length > 0 && mCurrentSection != sectionIndex && !TextUtils.isEmpty(mSections[sectionIndex].trim())){
            mCurrentSection = sectionIndex;
            // Turns the section index into the list position the indexer assigns to it, and that
            // position is what the listener receives.
            int sectionValue = mIndexer.getPositionForSection(sectionIndex);
            mChangeListener.onSection(sectionValue);
        }
    }

    /**获取当前索引的下标*/
    private int getSectionByPoint(float position){
        if(mSections == null || mSections.length == 0)
            return 0;
        if(position < mBarMargin)
            return 0;
        // Touches in the left or right margin clamp to the first or last section.
        if(position >= mBarWidth - mBarMargin)
            return mSections.length - 1;
        // With width 320, margin 10 and 10 slots of 30, x = 75 gives (75 - 10) / 30 = 2.16,
        // truncated to section 2.
        return (int) ((position - mBarMargin) / ((mBarWidth - mBarMargin * 2) / mSections.length));
    }

    /**给索引表设置显示*/
    public void attachSection(SectionIndexer indexer){
        mIndexer = indexer;
        if(mIndexer != null)
            mSections = (String[]) mIndexer.getSections();
    }

    /**设置监听*/
    public void setChangeListener(OnSectionChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**当前索引的位置监听*/
    public interface OnSectionChangeListener{
        void onSection(int position);
    }

}

/*
 * Auto-advances a ViewPager by one page every three seconds, wrapping from the last page back to
 * the first. onStartRunning and onStopRunning post or cancel a single delayed runnable on a
 * Handler. The runnable does not re-post itself; each next step is scheduled when the page
 * listener from onGetPagerListener sees scrolling become idle. That listener also records the
 * selected page and pauses auto-advance during drags, and this class does not register it itself.
 */
package com.solletor.camera.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 轮询的ViewPager
 */
public class RunningPager extends ViewPager {

    private PagerAdapter mRunAdapter;

    private Handler mHandler;

    private Runnable mRunnable;

    private int mViewHeight;

    private int mCurrentPage = 0;

    private boolean mIsRunning = false;

    /**获取用户是否在做其他操作*/
    private boolean mNotTouching = true;

    public RunningPager(Context context) {
        super(context);
        onInit();
    }

    public RunningPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mViewHeight == 0 && h != mViewHeight && w > 0){
            // Height follows a fixed 603:720 ratio of the width and is set once; a width of 720
            // gives 603, and 1080 gives 904.
            mViewHeight = w * 603 / 720;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = mViewHeight;
            setLayoutParams(params);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        mRunAdapter = adapter;
    }

    private void onInit(){
        // Bound to the constructing thread's Looper, so the runnable runs on that thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(mIsRunning && mNotTouching) {
                    int pageCount = mRunAdapter.getCount();
                    if(pageCount > 1){
                        // Wraps from the last page to page 0; with fewer than two pages nothing
                        // moves.
                        if(mCurrentPage + 1 < pageCount)
                            setCurrentItem(mCurrentPage + 1, true);
                        else
                            setCurrentItem(0, true);
                    }
                }
            }
        };
    }

    /**停止轮询*/
    public void onStopRunning(){
        mIsRunning = false;
        mHandler.removeCallbacks(mRunnable);
    }

    /**开始轮询*/
    public void onStartRunning(){
        mIsRunning = true;
        onRunnintNextpage();
    }

    private void onRunnintNextpage(){
        // Removing any pending callback first keeps at most one step scheduled.
        mHandler.removeCallbacks(mRunnable);
        if(mIsRunning && mNotTouching)
            mHandler.postDelayed(mRunnable, 3000);
    }

    public OnPageChangeListener onGetPagerListener(){
        return mPagerListener;
    }

    private OnPageChangeListener mPagerListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle turns auto-advance back on and schedules the next step; dragging or settling
            // suppresses it.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                mNotTouching = true;
                onRunnintNextpage();
            } else
                mNotTouching = false;
        }
    };

}

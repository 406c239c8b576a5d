/*
 * A FrameLayout that inflates optional error and loading views from its weber_error and
 * weber_loading attributes, each sized to fill the layout, and shows at most one of them through
 * setState. STATE_LOADING shows the loading view, STATE_ERROR shows the error view, and any other
 * value hides both. setErrorListener attaches a click listener to the error view when one was
 * inflated.
 */
package com.solletor.camera.activity.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solletor.camera.R;

public class WeberLayout extends FrameLayout {

    public static final int STATE_LOADING = 10;
    public static final int STATE_ERROR = 11;

    /**
     * Starts at 0, which matches neither constant, so a first setState(0) changes nothing and both
     * views keep their inflated visibility.
     */
    private int mCurrentState;

    private View mLoading;
    private View mError;

    public WeberLayout(Context context) {
        this(context, null);
    }

    public WeberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WeberLayout);

        // A missing attribute yields 0 and no view. The error view is added first, so the loading
        // view is drawn above it.
        int res_error = array.getResourceId(R.styleable.WeberLayout_weber_error, 0);
        if (res_error != 0) {
            mError = inflater.inflate(res_error, this, false);
            addView(mError, generateChildParams());
        }

        int res_loading = array.getResourceId(R.styleable.WeberLayout_weber_loading, 0);
        if (res_loading != 0) {
            mLoading = inflater.inflate(res_loading, this, false);
            addView(mLoading, generateChildParams());
        }
        array.recycle();
    }

    public void setState(int state) {
        // Asking for the current state again is a no-op.
        if (mCurrentState != state) {
            mCurrentState = state;
            if (mCurrentState == STATE_LOADING) {
                mError.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
            } else if (mCurrentState == STATE_ERROR) {
                mLoading.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
            } else {
                mError.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when no weber_error layout was given.
     */
    public void setErrorListener(OnClickListener listener) {
        if (mError != null) {
            mError.setOnClickListener(listener);
        }
    }

    private FrameLayout.LayoutParams generateChildParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

/*
 * Vertical drag control that inflates its own layout and resizes a top view to follow the finger.
 * It reports the distance below the finger as a 0–100 percentage. onSizeChanged records the size,
 * onTouchEvent decides whether a drag is active, and onMove moves the top view's bottom edge and
 * notifies the listener.
 */
package com.solletor.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solletor.camera.R;

/**
 * 竖着的SeekBar拖动功能
 */
public class VerticalSeekayout extends FrameLayout {

    private RelativeLayout.LayoutParams params;

    private View viewTop, viewThumb;

    private int thumbHeight, viewHeight, viewWidth;

    private boolean isTouching = false;

    private OnSeekingListener mSeekListher;

    public VerticalSeekayout(Context context) {
        this(context, null);
    }

    public VerticalSeekayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.layout_bright_seek, this);
        viewTop = view.findViewById(R.id.bright_normal);
        viewThumb = view.findViewById(R.id.bright_thumb);
        // The cast requires bright_normal's parent in the inflated layout to be a RelativeLayout;
        // these params are reused for every move.
        params = (RelativeLayout.LayoutParams) viewTop.getLayoutParams();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first size pass there is no height to map against, so touches go to the
        // default handling.
        if(viewHeight == 0)
            return super.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(action == MotionEvent.ACTION_DOWN) {
            isTouching = true;
            int y = (int) event.getY();
            onMove(y);
        } else if(action == MotionEvent.ACTION_MOVE) {
            if(isTouching) {
                // Dragging past the right edge ends the drag until the next press.
                if(event.getX() > viewWidth) {
                    isTouching = false;
                } else {
                    int y = (int) event.getY();
                    onMove(y);
                }
            }
        }
        return isTouching;
    }

    private void onMove(int y) {
        if(thumbHeight == 0)
            thumbHeight = viewThumb.getHeight();
        // Positions within half a thumb of either end are ignored rather than clamped.
        if(y >= thumbHeight / 2 && y <= viewHeight - thumbHeight / 2){
            params.height = y;
            viewTop.setLayoutParams(params);
            if(mSeekListher != null){
                // Measured from the bottom: a height of 400 and y of 100 give 300 * 100 / 400 =
                // 75, and integer division truncates any fraction.
                int pertent = (viewHeight - y) * 100 / viewHeight;
                mSeekListher.onSeek(pertent);
            }
        }
    }

    /**
     * 直线SeekBar移动监听
     */
    public void onSetSeekingListener(OnSeekingListener listener){
        mSeekListher = listener;
    }

    public interface OnSeekingListener{
        void onSeek(int progress);
    }

}

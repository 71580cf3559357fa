/*
 * Grid view that measures to its full content height and can report a finger lifted over empty
 * space, where no item sits. onMeasure widens the height spec. The empty-space report runs only
 * when an OnTouchInvalidPositionListener is set; otherwise touches go straight to GridView.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;



    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can hold, under AT_MOST, lets the grid take the full
        // height of all its rows.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener this override adds nothing.
        if( null != onTouchInvalidPositionListener ){
            if(!isEnabled()){
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            // pointToPosition returns INVALID_POSITION when the point falls on no item, such as
            // the space after the last cell.
            final int motionPosition = pointToPosition(
                    (int) event.getX(), (int) event.getY());
            if( event.getAction() == MotionEvent.ACTION_UP && motionPosition == INVALID_POSITION){
                // The base class handles the up event first so its own touch handling completes,
                // and then the listener's answer becomes the return value.
                super.onTouchEvent(event);
                return onTouchInvalidPositionListener.onTouchInvalidPosition(motionPosition);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener ){
        onTouchInvalidPositionListener = listener;
    }

    /**
     * The int passed in is a position, and from onTouchEvent it is always INVALID_POSITION.
     */
    public static interface OnTouchInvalidPositionListener{
        /**
         * @return 返回 true显示消费会该事件，否则不消费
         */
        public boolean onTouchInvalidPosition(int motionEvent);
    }

}

/*
 * Builds a date ruler inside a FrameLayout: it reads styled attributes, then creates the pop view,
 * the scrolling day scale and the fixed center marker. The marker is added second, so it draws
 * above the scale. Calls for the date range, seeking and pop placement pass through to the scale
 * or the pop view. initChatRecord must be called before the scale has any ticks to draw or handle
 * touches on.
 */
package com.ixvivex.kl.widget.chatrecord;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Description: 按照天来显示的时间刻度尺
 */
public class ChatRecordDateScrollView extends FrameLayout {

    private ChatRecordDateScaleView mDateScaleView;
    private ChatRecordCenterScaleView mCenterScaleView;
    private ChatRecordPopView mPopView;

    public ChatRecordDateScrollView(@NonNull Context context) {
        // Does not call init, so no children, pop view or background are set up.
        super(context);
    }

    public ChatRecordDateScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatRecordDateScrollView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatRecordDateScaleView);
        // The styleable is read by position: 0 background, 1 and 2 empty and full tick colors, 3
        // and 4 label color and size, 5 to 7 pop background, text color and text size, and 8
        // marker color. The size defaults are 30 and 25 px.
        Drawable scrollViewBackground = typedArray.getDrawable(0);
        int emptyLineColor = typedArray.getColor(1, Color.DKGRAY);
        int fullLineColor = typedArray.getColor(2, Color.BLUE);
        int withinSelectedLineColor = typedArray.getColor(8, Color.BLUE);

        Drawable popViewBackground = typedArray.getDrawable(5);
        int popTextColor = typedArray.getColor(6, Color.WHITE);
        float popTextSize = typedArray.getDimensionPixelSize(7, 30);
        int dateTextColor = typedArray.getColor(3, Color.BLACK);
        float dateTextSize = typedArray.getDimensionPixelSize(4, 25);

        // Recycled only after every value has been copied out.
        typedArray.recycle();

        if (null != scrollViewBackground) {
            setBackground(scrollViewBackground);
        } else {
            setBackgroundColor(Color.WHITE);
        }
        mPopView = new ChatRecordPopView();
        mPopView.init(context, popViewBackground, popTextSize, popTextColor);
        mDateScaleView = new ChatRecordDateScaleView(context);
        // The pop view is attached and the colors are set before the scale is added, so
        // mScreenWidth is ready when the first measure pass reads it.
        mDateScaleView.setPopView(mPopView);
        mDateScaleView.initData(emptyLineColor, fullLineColor, dateTextSize, dateTextColor);
        addView(mDateScaleView);

        mCenterScaleView = new ChatRecordCenterScaleView(context);
        mCenterScaleView.init(withinSelectedLineColor);
        // Added after the scale, so the marker is drawn on top of the ticks.
        addView(mCenterScaleView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            //测量孩子的宽度和高度
            measureChild(child, MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
            measuredWidth = Math.max(child.getMeasuredWidth(), measuredWidth);
            measuredHeight = Math.max(child.getMeasuredHeight(), measuredHeight);
        }
        //设置宽度和高度，孩子的宽度和高度.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 初始化日期控件
     */
    public void initChatRecord(long beginTimeInMillis, long endTimeInMillis, List<String> hasRecordDate, IScrollListener listener) {
        mDateScaleView.initData(beginTimeInMillis, endTimeInMillis, hasRecordDate, listener);
        // A new day count changes the scale width, so layout runs again to resize the container.
        requestLayout();
    }

    /**
     * 设置提示时间的位置
     */
    public void setPopWindowLocation(View parent, int x, int y, int gravity) {
        if (null != mPopView) {
            mPopView.setLocation(parent, x, y, gravity);
        }
    }

    /**
     * 跳转到某个时间戳
     */
    public void seekTo(long msgTime) {
        // Moves the selection without notifying the scroll listener.
        mDateScaleView.seekTo(msgTime);
    }

    /**
     * 取消时间弹窗
     */
    public void dismissPop() {
        if (null != mPopView && mPopView.isShowing()) {
            mPopView.dismiss();
        }
    }
}

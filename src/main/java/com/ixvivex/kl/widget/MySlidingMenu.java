/*
 * Horizontal scroll view that slides a content panel aside to reveal an extra panel on its right,
 * then snaps open or shut when the finger lifts. Children are found by the tags content_view and
 * extra_view. Until the first changed layout, measuring sets the content to screen width and sizes
 * the extra panel, either to half the screen or to its own width when the wrap-content attribute
 * is on. On finger up the scroll offset is compared with half the extra width to choose open or
 * closed, and hasScroll records the choice for setLayoutComaBack.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixvivex.ixvivex.R;

/**
 * 自定义左右侧滑
 *
 */
public class MySlidingMenu extends HorizontalScrollView {
  
    /** 
     * 屏幕宽度 
     */  
    private int mScreenWidth;
    /** 
     * 右菜单的宽度 
     */
	private int mExtraViewWidth;

    /**
     * 滑动的距离
     */
    private int mScrollWidth;
  
    /**
     * Set by the first changed layout; until then every onMeasure recomputes the widths.
     */
    private boolean once;
    /**
     * True after a release snapped the panel open; setLayoutComaBack reads it.
     */
    private boolean hasScroll = false;
    /**
     * When false, the extra panel is forced to half the screen width.
     */
    private boolean mExtraWidthWrapContent = false;

    public MySlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获得屏幕宽度
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySlidingMenu);
        // Index 0 is the first attribute of the MySlidingMenu styleable, and it defaults to false
        // when absent.
        mExtraWidthWrapContent = a.getBoolean(0, false);
        a.recycle();

    }

    /**
     * 设置子View宽高,以及自己的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!once) {
            /**
             *  按tag查找子view，计算右侧view宽度并设置content与右侧view的宽度
             */
            LinearLayout root = (LinearLayout) findViewWithTag("root");
            ViewGroup contentView = (ViewGroup) findViewWithTag("content_view");
            ViewGroup menu2 = (ViewGroup) findViewWithTag("extra_view");

            if (mExtraWidthWrapContent) {
                // A fixed width from the layout is used as is. Only WRAP_CONTENT triggers a
                // measure with unspecified specs to get the panel's natural width.
                mExtraViewWidth = menu2.getLayoutParams().width;
                if (mExtraViewWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    menu2.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mExtraViewWidth = menu2.getMeasuredWidth();
                }
            } else {
                // With a 1080-pixel screen this gives 540, and the snap threshold below becomes
                // 270.
                mExtraViewWidth = mScreenWidth / 2;
            }
            mScrollWidth = mExtraViewWidth / 2; //50% 就触发展开隐藏的view

            // 使设置content 的view宽度为手机屏幕宽度
            contentView.getLayoutParams().width = mScreenWidth;
            // In wrap-content mode the extra panel keeps its own layout width.
            if (!mExtraWidthWrapContent) {
                menu2.getLayoutParams().width = mExtraViewWidth;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 通知所有的子元素确定它们的位置 , 当前ViewGroup的布局在onLayout中确定孩子位置
     * 当前变化,layout需要重新布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only layouts that change the bounds reset the offset to 0, which hides the extra panel,
        // and stop onMeasure from recomputing the widths.
        if (changed) { //一开始不显示View 子View
            // 将菜单隐藏
            scrollTo(0, 0);

            once = true;
        }
    }

    /*
        UP事件：根据当前的scrollX与mScrollWidth作比较，若大于则显示菜单，否则隐藏
    */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // Up时，进行判断，如果显示区域大于菜单宽度一半则完全显示，否则隐藏
            case MotionEvent.ACTION_UP:
                int scrollX = getScrollX();
                // With 1080/540: scrollX 300 snaps open to 540, fully revealing the
                // extra view; 200 snaps closed to 0.
                if (scrollX > mScrollWidth) {
                    // 如果手指抬起时滑动的大于mScrollWidth，那就将View滚到mExtraViewWidth
                    this.smoothScrollTo(mExtraViewWidth, 0);
                    hasScroll = true;
                } else {
                    // 如果手指抬起时,滑动的小于mScrollWidth,那就将View还原
                    hasScroll = false;
                    this.smoothScrollTo(0, 0);
                }
                // The release is consumed here and never reaches the base class, so this snap
                // takes the place of the base handling for the release.
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Slides back to 0 only if the last release opened the panel; hasScroll itself is not changed
     * here.
     */
    public void setLayoutComaBack() {
        if (hasScroll) {
            smoothScrollTo(0, 0);
        }
    }

}

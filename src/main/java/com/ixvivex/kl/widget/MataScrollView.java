/*
 * Scroll view whose interception of drag moves can be switched off at run time, so that a child
 * keeps receiving those moves.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MataScrollView extends ScrollView {
    /**
     * True by default, which gives normal ScrollView interception until setNeedIntercept(false) is
     * called.
     */
    private boolean needIntercept = true;
    public MataScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MataScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MataScrollView(Context context) {
        super(context);
    }

    public void setNeedIntercept(boolean isNeed) {
        this.needIntercept = isNeed;
    }

    /**
     *  对事件行为进行拦截（是否拦截交由父类ViewGroup决定）
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !needIntercept) { //如果是move事件并且不需要拦截的话就不交给父类做拦截处理
            return false;
        }
        // Down, up and cancel events always reach the base logic, as do moves while interception
        // is on.
        return super.onInterceptTouchEvent(ev);
    }
}

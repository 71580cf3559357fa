/*
 * Clickable linear layout with a selector background that takes its own clicks and long presses.
 * Each click is wrapped, with its view and a join point, into a LinearLayoutSpanClickClosure and
 * handed to AspectViewClickManager. If the closure runs, it calls handleClick, which has an empty
 * body, so clicks go no further than the manager. Long presses are consumed by returning true.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LinearLayoutSpan extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Built once in the static initializer and shared by the click join points of every instance.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    private Context mContext;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LinearLayoutSpan.java", LinearLayoutSpan.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.widget.LinearLayoutSpan", "android.view.View", "v", "", "void"), 57);
    }

    public LinearLayoutSpan(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LinearLayoutSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Reports no focusable content to any container that asks through hasFocusable.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * Registers the view as its own click and long-click listener, which also makes it clickable
     * and long-clickable.
     */
    private void init() {
        this.setBackgroundResource(R.drawable.ll_gray_darkgray_selector);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    /**
     * 手指触摸动作事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸事件的处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Called when a view has been clicked.
     * 处理点击事件，经由AspectViewClickManager分发
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The order must match the casts in LinearLayoutSpanClickClosure.run.
            Object[] state = new Object[]{this, view, joinPoint};
            manager.methodAroundClick(new LinearLayoutSpanClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            // Rethrows any throwable, checked ones included, without wrapping it.
            throw sneakyThrow(ex);
        }
    }

    static final void handleClick(LinearLayoutSpan span, View view, JoinPoint joinPoint) {
    }

    /**
     * 处理长按事件
     */
    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long press as handled, so lifting the finger afterwards does
        // not also fire onClick.
        return true;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}

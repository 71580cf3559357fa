/*
 * Handles taps on the retry button of NearPersonFragment's no-data blank page. onClick wraps
 * itself, the view and a prebuilt static join point in NoDataRetryClickListenerClosure and passes
 * it to AspectViewClickManager's around-click advice. The real work in onClick_aroundBody0 runs
 * only when that advice runs the closure.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NoDataRetryClickListener implements View.OnClickListener {
    final NearPersonFragment fragment;

    NoDataRetryClickListener(NearPersonFragment nearPersonFragment) {
        fragment = nearPersonFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new NoDataRetryClickListenerClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private  static JoinPoint.StaticPart clickJoinPoint = null;

    static{
        initJoinPoints();
    }

    private  static void initJoinPoints(){
        Factory factory = new Factory("NearPersonFragment.java", NoDataRetryClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ixvivex.kl.main.fragment.NearPersonFragment$2", "android.view.View",
                "v", "", "void"), 134);
    }

    static final void onClick_aroundBody0(NoDataRetryClickListener noDataRetryClickListener, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.tv_blank_middle: //点击重新加载
                // Setting isBlank makes the next successful request show a load-succeeded toast
                // once, after which onSuccess clears the flag.
                noDataRetryClickListener.fragment.isBlank = true;
                noDataRetryClickListener.fragment.selectCondition();
                break;
        }
    }

    /**
     * Throws the caught Throwable without wrapping it, so checked exceptions from the advice leave
     * onClick unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Handles taps on the retry button of NearPersonFragment's no-location blank page. onClick does no
 * work itself: it packs the listener, the view and a join point into a closure and hands it to
 * AspectViewClickManager's around-click advice. The real work in onClick_aroundBody0 runs only
 * when that advice runs the closure. The static join point is built once in the static
 * initializer, before any click can arrive.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LocationRetryClickListener implements View.OnClickListener {

    final NearPersonFragment fragment;

    LocationRetryClickListener(NearPersonFragment nearPersonFragment) {
        fragment = nearPersonFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The order must match the casts in LocationRetryClickListenerClosure.run: listener,
            // then view, then join point.
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new LocationRetryClickListenerClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private  static JoinPoint.StaticPart clickJoinPoint = null;

    static{
        initJoinPoints();
    }

    private  static void initJoinPoints(){
        Factory factory = new Factory("NearPersonFragment.java", LocationRetryClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ixvivex.kl.main.fragment.NearPersonFragment$1", "android.view.View",
                "v", "", "void"), 121);
    }

    static final void onClick_aroundBody0(LocationRetryClickListener locationRetryClickListener, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.tv_blank_middle: //点击重新定位
                // Only the middle button reacts. The dialog text is reset to the positioning
                // message before checkLocationPermissions may show the dialog.
                if (locationRetryClickListener.fragment.dialog != null) {
                    locationRetryClickListener.fragment.dialog.setContent(locationRetryClickListener.fragment.context.getString(com.ixvivex.ixvivex.R.string.positioning));
                }
                locationRetryClickListener.fragment.checkLocationPermissions();
                break;
        }
    }

    /**
     * Throws any Throwable unchecked. Returning RuntimeException lets onClick write throw
     * rethrow(...) as a statement.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

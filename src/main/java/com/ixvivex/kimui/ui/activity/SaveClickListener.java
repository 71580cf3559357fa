/*
 * Click handler for the popup's save button that sends each click through the view-click aspect
 * first. onClick packs the listener, the view and a join point into a SaveClickListenerAjcClosure1
 * for AspectViewClickManager. When that closure runs, onClickBody dismisses the popup and saves
 * the current page's image.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SaveClickListener implements View.OnClickListener {

    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * Gives onClickBody access to the popup, pager and image list of the activity that created it.
     */
    final ImageGalleryActivity activity;

    // AspectJ 织入用的连接点描述
    private static void initJoinPoints() {
        Factory factory = new Factory("ImageGalleryActivity.java", SaveClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.activity.SaveClickListener",
                        "android.view.View", "view", "", "void"), 496);
    }

    SaveClickListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new SaveClickListenerAjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Saves using the remotePath and sourceType of the item at the pager's current position.
     */
    static final void onClickBody(SaveClickListener saveClickListener, View v, JoinPoint joinPoint) {
        saveClickListener.activity.optionsPop.dismiss();
        saveClickListener.activity.saveImageToPhone(saveClickListener.activity.imageList.get(saveClickListener.activity.vpContent.getCurrentItem()).remotePath,
                saveClickListener.activity.imageList.get(saveClickListener.activity.vpContent.getCurrentItem()).sourceType);
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

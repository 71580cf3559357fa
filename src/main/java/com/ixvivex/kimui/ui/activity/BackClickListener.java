/*
 * Routes clicks on the send view's back button through an AspectJ around advice. onClick builds a
 * join point from a static part that is prepared once, and hands a BackClickClosure to
 * AspectViewClickManager. Only when the aspect proceeds does onClickBody run. It stops the send
 * view animation, shows the record layout again and deletes the recorded file, so the user is back
 * at recording.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BackClickListener implements View.OnClickListener {

    /**
     * Built once in the static initializer and shared by every instance. Each click pairs it with
     * this listener and the view to make the runtime join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    final RecordVideoActivity activity;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("RecordVideoActivity.java", BackClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.activity.BackClickListener",
                        "android.view.View", "v", "", "void"), 263);
    }

    BackClickListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    static final void onClickBody(BackClickListener listener, View v, JoinPoint joinPoint) {
        listener.activity.sendView.stopAnim();
        listener.activity.recordLayout.setVisibility(View.VISIBLE);
        // 删除生成文件
        listener.activity.mediaUtils.deleteTargetFile();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // 点击交由切面处理，切面放行后再执行 onClickBody
            manager.methodAroundClick(new BackClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable unchanged, checked ones included, because the cast to the type variable
     * is erased. The return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

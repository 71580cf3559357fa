/*
 * Routes clicks on the send view's select button through an AspectJ around advice. onClick builds
 * a join point from the shared static part and gives a SelectClickClosure to
 * AspectViewClickManager. If the aspect proceeds, onClickBody collects the recorded file's path,
 * thumbnail and duration. It resets the record views, returns those values to the caller as the
 * activity result and finishes the activity.
 */
package com.ixvivex.kimui.ui.activity;

import android.app.Activity;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectClickListener implements View.OnClickListener {

    /**
     * Prepared once in the static initializer and shared by all instances.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    final RecordVideoActivity activity;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("RecordVideoActivity.java", SelectClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.activity.SelectClickListener",
                        "android.view.View", "v", "", "void"), 272);
    }

    SelectClickListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    static final void onClickBody(SelectClickListener listener, View v, JoinPoint joinPoint) {
        RecordVideoActivity activity = listener.activity;

        String videoPath = activity.mediaUtils.getTargetFilePath();
        String videoThumbPath = activity.mediaUtils.getVideoThumb(videoPath);
        long duration = activity.mediaUtils.getVideoDuration(videoPath);
        // Durations strictly between 500 and 1000 are raised to 1000. For example, 700 becomes
        // 1000, while 400 and 1000 stay as they are.
        if (duration > 500 && duration < 1000) {
            duration = 1000;
        }

        activity.sendView.stopAnim();
        activity.recordLayout.setVisibility(View.VISIBLE);

        // Puts the extras on the intent that started the activity and sets RESULT_OK before
        // finish, so the caller receives them.
        activity.setResult(Activity.RESULT_OK, activity.getIntent()
                .putExtra("videoThumbPath", videoThumbPath)
                .putExtra("videoPath", videoPath)
                .putExtra("duration", duration));
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // 点击交由切面处理，切面放行后再执行 onClickBody
            manager.methodAroundClick(new SelectClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows the caught Throwable unchanged, even a checked one, since the cast is erased. The
     * return type only lets onClick write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

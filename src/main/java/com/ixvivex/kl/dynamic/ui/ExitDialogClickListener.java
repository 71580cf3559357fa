/*
 * Handles the confirm button of the leave dialog in PublishDynamicActivity: it dismisses the
 * dialog and finishes the activity, dropping the typed text and the picked photos. A JoinPoint
 * static part is built once, when the class loads. Each click wraps the listener, the view and a
 * fresh JoinPoint in ExitDialogClickListener$AjcClosure1 and hands it to AspectViewClickManager,
 * which may go on to run onClick_aroundBody0.
 */
package com.ixvivex.kl.dynamic.ui;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 重写对话框退出按钮
 */
class ExitDialogClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart = null;
    final PublishDynamicActivity activity;

    static {
        initStaticPart();
    }

    // 构建 onClick 的切面连接点信息
    private static void initStaticPart() {
        Factory factory = new Factory("PublishDynamicActivity.java", ExitDialogClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.ui.ExitDialogClickListener",
                        "android.view.View", "arg0", "", "void"), 555);
    }

    ExitDialogClickListener(PublishDynamicActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(ExitDialogClickListener listener, View arg0, JoinPoint point) {
        // The dialog is dismissed before finish, so it is not left showing over an activity that
        // is closing.
        listener.activity.dialogBuilder.dismiss();
        listener.activity.finish();
    }

    // 点击先交给 AspectViewClickManager 切面处理，再执行 onClick_aroundBody0
    @Override
    public void onClick(View arg0) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, arg0);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, arg0, point};
            manager.methodAroundClick(new ExitDialogClickListener$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect or the body is rethrown as it is, not wrapped.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass out of onClick, which declares no
        // checked exceptions.
        throw (T) thrown;
    }
}

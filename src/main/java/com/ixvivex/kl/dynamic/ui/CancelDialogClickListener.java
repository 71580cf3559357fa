/*
 * Handles the cancel button of the leave dialog in PublishDynamicActivity by closing the dialog
 * and keeping the activity and its unsent input open. A JoinPoint static part is built once, when
 * the class loads. Each click then packs the listener, the view and a fresh JoinPoint into
 * CancelDialogClickListener$AjcClosure1 and passes it to AspectViewClickManager. Only
 * onClick_aroundBody0, reached through that closure, does the dismiss.
 */
package com.ixvivex.kl.dynamic.ui;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 重写对话框取消按钮
 */
class CancelDialogClickListener implements View.OnClickListener{
    private static JoinPoint.StaticPart clickStaticPart = null;
    final PublishDynamicActivity activity;

    static {
        initStaticPart();
    }

    // 构建 onClick 的切面连接点信息
    private static void initStaticPart() {
        Factory factory = new Factory("PublishDynamicActivity.java", CancelDialogClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.dynamic.ui.CancelDialogClickListener",
                        "android.view.View", "arg0", "", "void"), 563);
    }

    CancelDialogClickListener(PublishDynamicActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(CancelDialogClickListener listener, View arg0, JoinPoint point) {
        // dialogBuilder is set by dialogShowForExit before this listener is attached to the
        // dialog.
        listener.activity.dialogBuilder.dismiss();
    }

    // 点击先交给 AspectViewClickManager 切面处理，再执行 onClick_aroundBody0
    @Override
    public void onClick(View arg0) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, arg0);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, arg0, point};
            manager.methodAroundClick(new CancelDialogClickListener$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect or the body leaves onClick unchanged, without being
            // wrapped.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the type parameter lets a checked exception be thrown from a
        // method that declares none.
        throw (T) thrown;
    }
}

/*
 * Sends clicks on the ForwardDialog buttons to the Builder's positive or negative listener, but
 * hands each click to AspectViewClickManager first. onClick packs itself, the view and a fresh
 * join point into a BuilderButtonClickClosure and passes the closure to the manager. handleClick
 * runs only if something calls run on that closure. The join-point description is built once in
 * the static initializer and shared by every click.
 */
package com.ixvivex.kl.widget;

import android.content.DialogInterface;
import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

// Button click listener of ForwardDialog.Builder; clicks are routed through AspectViewClickManager
class BuilderButtonClickListener implements View.OnClickListener {

    /**
     * Read when the click happens, so listeners set on the Builder after create() still apply.
     */
    final ForwardDialog.Builder builder;
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ForwardDialog.java", BuilderButtonClickListener.class );
        clickJoinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.widget.ForwardDialog$Builder$2", "android.view.View", "v", "", "void"), 239);
    }
    /**
     * Picks the callback by button id. A missing listener, or any other view id, makes the click a
     * no-op, and nothing here dismisses the dialog.
     */
    static final void handleClick(BuilderButtonClickListener listener, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.btn_negative) {
            if (listener.builder.negativeListener != null) {
                listener.builder.negativeListener.onClick(listener.builder.dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (v.getId() == R.id.btn_positive) {
            if (listener.builder.positiveListener != null) {
                listener.builder.positiveListener.onClick(listener.builder.dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }

    }

    BuilderButtonClickListener(final ForwardDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The order must match the casts in BuilderButtonClickClosure.run.
            Object[] state = new Object[]{this, v, joinPoint};
            manager.methodAroundClick(new BuilderButtonClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            // Rethrows whatever the click path threw, checked or not, without wrapping it.
            throw sneakyThrow(ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}

/*
 * Handles the cancel button of the sync-signature dialog. onClick packs the listener, the view and
 * a join point into a PrivacySettingsActivity$1$AjcClosure1 and hands it to
 * AspectViewClickManager. The closure then calls onClick_aroundBody0, which dismisses the
 * activity's dialog. The static join-point part is built once when the class loads and is shared
 * by every click.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PrivacySettingsActivity$1 implements View.OnClickListener {
    final PrivacySettingsActivity activity;

    PrivacySettingsActivity$1(PrivacySettingsActivity activity) {
        this.activity = activity;
    }


    /**
     * Set by ajc$preClinit in the static initializer, so it is ready before the first onClick
     * passes it to makeJP.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("PrivacySettingsActivity.java", PrivacySettingsActivity$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.PrivacySettingsActivity$1", "android.view.View", "v", "", "void"), 137);
    }

    // Cancel button: only closes the dialog
    static final void onClick_aroundBody0(PrivacySettingsActivity$1 listener, View v, JoinPoint joinPoint) {
        // dialogForSynchronization creates dialogBuilder before it attaches this listener, so the
        // field is non-null by the time this runs.
        listener.activity.dialogBuilder.dismiss();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            // The dismiss happens inside the closure, so it takes effect only when
            // methodAroundClick runs that closure.
            manager.methodAroundClick(new PrivacySettingsActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow always throws, so this throw is never reached; it only lets onClick end in a
            // throw statement.
            throw rethrow(throwable);
        }

    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}

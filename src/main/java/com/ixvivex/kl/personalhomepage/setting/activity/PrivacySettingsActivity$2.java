/*
 * Handles the confirm button of the sync-signature dialog and carries the state the user chose.
 * onClick routes the click through AspectViewClickManager using a
 * PrivacySettingsActivity$2$AjcClosure1. The body then dismisses the dialog, sets the activity's
 * switch to match status, and saves the same value under IS_SYNCHRONOUS_SIGNATURE. initCodeLogic
 * reads that value back on the next onCreate.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PrivacySettingsActivity$2 implements View.OnClickListener {
    final PrivacySettingsActivity activity;
    /**
     * Target state, where true means sync on. It is fixed when dialogForSynchronization builds the
     * listener, so it is the opposite of the switch state at the moment of the tap.
     */
    final boolean status;

    PrivacySettingsActivity$2(PrivacySettingsActivity activity, boolean status) {
        this.activity = activity;
        this.status = status;
    }


    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("PrivacySettingsActivity.java", PrivacySettingsActivity$2.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.PrivacySettingsActivity$2", "android.view.View", "v", "", "void"), 121);
    }

    // Confirm button: applies the switch state and stores it
    static final void onClick_aroundBody0(PrivacySettingsActivity$2 listener, View v, JoinPoint joinPoint) {
        listener.activity.dialogBuilder.dismiss();
        // The switch and the stored preference are updated together so the screen matches what
        // initCodeLogic restores later. For example, status true opens the switch and stores true,
        // and the early return skips the close branch.
        if (listener.status) {
            listener.activity.mSynchronousSignatureSwitchButton.openSwitch();
            PreferenceUtils.setPrefBoolean(listener.activity, PreferenceModel.IS_SYNCHRONOUS_SIGNATURE, true);
            return;
        }
        listener.activity.mSynchronousSignatureSwitchButton.closeSwitch();
        PreferenceUtils.setPrefBoolean(listener.activity, PreferenceModel.IS_SYNCHRONOUS_SIGNATURE, false);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            // The apply-and-store work runs inside the closure, so it depends on methodAroundClick
            // running it.
            manager.methodAroundClick(new PrivacySettingsActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow always throws; this throw is never reached.
            throw rethrow(throwable);
        }

    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}

/*
 * Handles the exit dialog's confirm button: it closes the dialog and logs out through
 * SettingsActivity.exit. When PreferenceModel marks the health module as initialised, exit waits
 * for a SyncDataManager sync to call back, and shared PreferenceModel flags record the exit path
 * and clear the initialised state. Otherwise exit runs at once. Clicks pass through
 * AspectViewClickManager as the cancel button's do, with ExitClickListenerClosure calling back
 * into onClickBody.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kl.healthy.SyncDataManager;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.log.LogManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 退出
 **/
class ExitClickListener implements View.OnClickListener {

    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("ExitClickListener.java", ExitClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.ExitClickListener", "android.view.View", "view", "",
                        "void"), 155);
    }

    final SettingsActivity activity;

    ExitClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    static final void onClickBody(ExitClickListener listener, View view, JoinPoint joinPoint) {
        listener.activity.dialogBuilder.dismiss();

        if (PreferenceModel.IS_INIT_HEALTHY) {
            // Set before the sync starts, so the flag is already true while the sync runs.
            PreferenceModel.EXIT_METHOD = true;

            // The callback ignores result and error, so exit follows any sync outcome, but only
            // once the callback is invoked.
            SyncDataManager.getInstance().syncData(null, (result, entity, error) -> {
                PreferenceModel.EXIT_SYNC_HEALTH = true;
                LogManager.healthyLog().file("exit:------------logout--isInitHealthy:true");
                // Cleared here, so a later exit in the same process takes the direct branch
                // instead of syncing again.
                PreferenceModel.IS_INIT_HEALTHY = false;
                listener.activity.exit();
            });
        } else {
            LogManager.healthyLog().file("exit:------------logout--isInitHealthy:false");
            listener.activity.exit();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            // Same argument order that ExitClickListenerClosure.run casts back out.
            manager.methodAroundClick(new ExitClickListenerClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not, through the generic cast
            // in sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

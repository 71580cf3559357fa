/*
 * Handles the change-password response for ChangePasswordActivity. Both outcomes dismiss the
 * loading dialog and show a toast, and success then logs the user out through activity.exit. When
 * health data has been initialised, exit waits for SyncDataManager to finish syncing, after flags
 * mark the exit and the sync.
 */
package com.ixvivex.kl.registered;

import com.ixvivex.kl.healthy.SyncDataManager;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

class PasswordChangeSubscriber extends CommonSubscriber<String> {

    PasswordChangeSubscriber(final ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(ResultBean<String> t) {
        activity.loadingDialog().dismiss();
        ToastManager.getInstance().shortToast(R.string.update_succeed);
        if (PreferenceModel.IS_INIT_HEALTHY) {
            PreferenceModel.EXIT_METHOD = true;
            // exit runs in the sync callback whatever its result or throwable.
            SyncDataManager.getInstance().syncData(null, (b, dayInitialEntity, throwable) -> {
                PreferenceModel.EXIT_SYNC_HEALTH = true;
                PreferenceModel.IS_INIT_HEALTHY = false;
                activity.exit();
            });
        } else {
            activity.exit();
        }

    }

    @Override
    protected void onFailure(ApiException e) {
        activity.loadingDialog().dismiss();
        ToastManager.getInstance().shortToast(e.getMessage());
    }

    final ChangePasswordActivity activity;
}

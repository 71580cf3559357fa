/*
 * Upload callback. On success it waits 500 ms and then, on the UI thread, calls
 * activity.addUserExpCollect with the stored sourceType and the uploaded file id. A failed upload
 * leads to nothing.
 */
package com.ixvivex.kimui.ui.activity;

import com.ixvivex.kuliaobase.utils.ThreadUtils;

import ixvivex.com.kimsdk.utils.fileUtils.UploadFileCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadResultBean;

class ExpUploadCallback implements UploadFileCallback {
    final SessionActivity activity;
    final String sourceType;

    ExpUploadCallback(SessionActivity activity, String sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
    }

    @Override
    public void onSuccess(UploadResultBean resultBean) {
        ThreadUtils.runOnUIDelayed(() -> {
            activity.addUserExpCollect(sourceType, resultBean.getFileId());
        }, 500);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {

    }
}

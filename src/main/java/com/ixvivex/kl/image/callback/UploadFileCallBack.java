/*
 * Receives the result of a single-file upload; all three methods default to no-ops.
 */
package com.ixvivex.kl.image.callback;

import com.ixvivex.kl.image.upload.DataBean;

public abstract class UploadFileCallBack {

    public void next(DataBean fileId){}

    public void failed(int code, String error){}

    public void permissionDenied(){}
}

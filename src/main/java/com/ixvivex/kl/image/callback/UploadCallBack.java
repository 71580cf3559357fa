/*
 * Receives the result of a multi-file upload; every method defaults to a no-op, so subclasses
 * override only what they need.
 */
package com.ixvivex.kl.image.callback;

import com.ixvivex.kl.image.upload.DataBean;

import java.util.List;

public abstract class UploadCallBack {

    public void next(List<DataBean> fileIds){}

    public void failed(int code, String error){}

    public void permissionDenied(){}
}

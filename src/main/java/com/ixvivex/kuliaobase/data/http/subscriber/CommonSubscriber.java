/*
 * Subscriber variant that checks 403 before 401 ahead of the parent's routing and returns early
 * for both, leaving every other status to BaseCommonSubscriber.
 */
package com.ixvivex.kuliaobase.data.http.subscriber;

import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import retrofit2.Response;

public abstract class CommonSubscriber<T> extends BaseCommonSubscriber<T> {

    public CommonSubscriber() {
        super();
    }

    public CommonSubscriber(LoadProgressDialog loadingDialog) {
        super(loadingDialog);
    }

    @Override
    protected void onRequestError(ApiException e) {
        onFailure(e);
    }

    @Override
    protected void onRequestResult(Response<ResultBean<T>> response) {
        // A 403 logs the user out and a 401 shows the forbid dialog; neither reaches onSuccess or
        // onFailure.
        if (response.code() == 403) {
            Common.getCommonProxy().tokenInvalidLogout();
            return;
        } else if (response.code() == 401) {
            Common.getCommonProxy().showForbidDialog(response);
            return;
        }
        super.onRequestResult(response);
    }
}

/*
 * Base Flowable subscriber for Retrofit calls that shows an optional loading dialog on subscribe
 * and dismisses it when a response or an error arrives, then hands the response to onRequestResult
 * or the error, converted by ExceptionFactory.analysis, to onRequestError.
 */
package com.ixvivex.kuliaobase.data.http.subscriber;

import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.FlowableSubscriber;
import io.reactivex.annotations.NonNull;

import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * 网络请求和UI层的桥梁类, 做一些统一的全局异常处理
 */
public abstract class BaseSubscriber<T> implements FlowableSubscriber<Response<ResultBean<T>>> {

    private LoadProgressDialog loadingDialog;

    public BaseSubscriber() {
    }

    public BaseSubscriber(LoadProgressDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSubscribe(@NonNull Subscription s) {
        if (loadingDialog != null) {
            // Exceptions from showing or dismissing the dialog are swallowed so the request and
            // its callbacks still proceed.
            try {
                loadingDialog.show();
            } catch (Exception ignored) {
            }
        }
        // Long.MAX_VALUE asks for unbounded demand, so every emitted response is delivered.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Response<ResultBean<T>> resultBeanResponse) {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        onRequestResult(resultBeanResponse);
    }

    @Override
    public void onError(Throwable throwable) {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        onRequestError(ExceptionFactory.analysis(throwable));
    }

    /**
     * Nothing to do here, since the dialog was already dismissed in onNext.
     */
    @Override
    public void onComplete() {

    }


    protected abstract void onRequestResult(Response<ResultBean<T>> response);

    protected abstract void onRequestError(ApiException e);

}

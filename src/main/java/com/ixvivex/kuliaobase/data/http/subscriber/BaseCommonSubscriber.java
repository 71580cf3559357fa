/*
 * Turns a Retrofit response wrapped in ResultBean into onSuccess or onFailure after BaseSubscriber
 * has dismissed any loading dialog. A 2xx body is judged by its business code, 401 and 403 go to
 * the shared proxy instead of a callback, 500 and 406 error bodies are parsed for a business
 * error, and any other status becomes a request error and is logged. Stream errors reach onFailure
 * through onRequestError.
 */
package com.ixvivex.kuliaobase.data.http.subscriber;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.exception.RequestErrorException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import retrofit2.Response;

public abstract class BaseCommonSubscriber<T> extends BaseSubscriber<T> {

    public static final String SUCCESS_CODE = "000000";

    public BaseCommonSubscriber() {
        super();
    }

    public BaseCommonSubscriber(LoadProgressDialog loadingDialog) {
        super(loadingDialog);

    }

    @Override
    protected void onRequestResult(Response<ResultBean<T>> response) {
        if (response.isSuccessful()) {
            ResultBean<T> body = response.body();
            // A 2xx reply with no body is reported as a data source failure.
            if (body == null) {
                onFailure(new ApiException(new DataSourceException()));
            } else if (SUCCESS_CODE.equals(body.code)) {
                onSuccess(body);
            } else {
                onFailure(new ApiException(new Throwable(body.msg), body.code));
            }
        } else if (response.code() == 401) {
            Common.getCommonProxy().showForbidDialog(response);
        } else if (response.code() == 403) {
            Common.getCommonProxy().tokenInvalidLogout();
        } else if (response.code() == 500 || response.code() == 406) {
            if (response.errorBody() == null) {
                onFailure(ExceptionFactory.analysis(new DataSourceException()));
            } else {
                try {
                    // The error body is read as text once and decoded as a ResultBean so its msg
                    // and code reach the ApiException; an empty or unparsable body falls back to a
                    // data source failure and is logged.
                    String str = response.errorBody()
                            .string();
                    if (TextUtils.isEmpty(str)) {
                        onFailure(ExceptionFactory.analysis(new DataSourceException()));
                        log(response);
                    } else {
                        ResultBean resultBean = new Gson().fromJson(str, ResultBean.class);
                        onFailure(new ApiException(new Throwable(resultBean.msg), resultBean.code));
                    }
                } catch (Exception e) {
                    onFailure(ExceptionFactory.analysis(new DataSourceException()));
                    log(response);
                }
            }
        } else {
            //请求层面错误
            onFailure(ExceptionFactory.analysis(new RequestErrorException()));
            log(response);
        }
    }

    /**
     * Writes the request URL, method and HTTP status to the HTTP log file.
     */
    public static void log(Response response){
        String logMsg = "错误的请求-->\n\n请求的url："
                + response.raw().request().url() + "\n"
                + "请求的方式：" + response.raw().request().method() + "\n"
                + "请求的响应码：" + response.code();
        LogManager.httpLog().file(logMsg);
    }

    @Override
    protected void onRequestError(ApiException e) {
        onFailure(e);
    }


    protected abstract void onSuccess(ResultBean<T> result);

    protected abstract void onFailure(ApiException error);
}

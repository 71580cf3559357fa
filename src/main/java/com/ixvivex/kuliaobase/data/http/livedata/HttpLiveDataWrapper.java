package com.ixvivex.kuliaobase.data.http.livedata;

import android.arch.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.exception.RequestErrorException;
import com.ixvivex.kuliaobase.data.http.livedata.callback.StateCallBack;
import com.ixvivex.kuliaobase.data.http.livedata.exception.HttpCanceledException;
import com.ixvivex.kuliaobase.data.http.livedata.exception.HttpExecutedException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit 返回类型：请求在 observe* 时发出，ResultBean.data 解析成实体或列表后回调；
 * 失败（含业务码非 "000000"）回调 ApiException。StateCallBack 在请求前后收到 start/finish。
 */
public class HttpLiveDataWrapper {

    /** 让 Retrofit 接口方法可以返回 HttpLiveDataWrapper */
    public static final CallAdapter.Factory FACTORY = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != HttpLiveDataWrapper.class) {
                return null;
            }
            return new CallAdapter<ResponseBody, HttpLiveDataWrapper>() {
                @Override
                public Type responseType() {
                    return ResponseBody.class;
                }

                @Override
                public HttpLiveDataWrapper adapt(Call<ResponseBody> call) {
                    return new HttpLiveDataWrapper(call);
                }
            };
        }
    };

    private static final Gson GSON = new Gson();
    private final Call<ResponseBody> call;
    private StateCallBack stateCallBack;

    private interface Parser<T> {
        T parse(ResultBean<JsonElement> result);
    }

    HttpLiveDataWrapper(Call<ResponseBody> call) {
        this.call = call;
    }

    public HttpLiveDataWrapper setStateCallBack(StateCallBack stateCallBack) {
        this.stateCallBack = stateCallBack;
        return this;
    }

    public void observe(Observer<ResultBean> success, Observer<ApiException> failure) {
        request(result -> {
            ResultBean<Object> bean = new ResultBean<>();
            bean.code = result.code;
            bean.msg = result.msg;
            bean.token = result.token;
            bean.data = GSON.fromJson(result.data, Object.class);
            return bean;
        }, success, failure);
    }

    public <T> void observeEntity(Class<T> clz, Observer<T> success, Observer<ApiException> failure) {
        request(result -> result.data == null || result.data.isJsonNull() ? null : GSON.fromJson(result.data, clz), success, failure);
    }

    public <T> void observeList(Class<T> clz, Observer<List<T>> success, Observer<ApiException> failure) {
        request(result -> {
            List<T> list = new ArrayList<>();
            if (result.data != null && result.data.isJsonArray()) {
                for (JsonElement element : result.data.getAsJsonArray()) {
                    list.add(GSON.fromJson(element, clz));
                }
            }
            return list;
        }, success, failure);
    }

    private <T> void request(Parser<T> parser, Observer<? super T> success, Observer<ApiException> failure) {
        if (call.isExecuted()) {
            failure.onChanged(new ApiException(new HttpExecutedException()));
            return;
        }
        if (stateCallBack != null) {
            stateCallBack.start();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                finish();
                if (response.code() == 401) {
                    Common.getCommonProxy().showForbidDialog(response);
                    return;
                } else if (response.code() == 403) {
                    Common.getCommonProxy().tokenInvalidLogout();
                    return;
                }
                if (!response.isSuccessful() && response.code() != 500 && response.code() != 406) {
                    failure.onChanged(ExceptionFactory.analysis(new RequestErrorException()));
                    return;
                }
                ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                ResultBean<JsonElement> result;
                try {
                    result = parse(body == null ? null : body.string());
                } catch (Exception e) {
                    failure.onChanged(ExceptionFactory.analysis(e));
                    return;
                }
                if (result == null) {
                    failure.onChanged(ExceptionFactory.analysis(new DataSourceException()));
                } else if (!result.successful()) {
                    failure.onChanged(new ApiException(new Throwable(result.msg), result.code));
                } else {
                    T value;
                    try {
                        value = parser.parse(result);
                    } catch (Exception e) {
                        failure.onChanged(ExceptionFactory.analysis(e));
                        return;
                    }
                    success.onChanged(value);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                finish();
                failure.onChanged(c.isCanceled() ? new ApiException(new HttpCanceledException()) : ExceptionFactory.analysis(t));
            }
        });
    }

    private void finish() {
        if (stateCallBack != null) {
            stateCallBack.finish();
        }
    }

    private static ResultBean<JsonElement> parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        ResultBean<JsonElement> result = new ResultBean<>();
        result.code = object.has("code") && !object.get("code").isJsonNull() ? object.get("code").getAsString() : null;
        result.msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : "";
        result.token = object.has("token") && !object.get("token").isJsonNull() ? object.get("token").getAsString() : "";
        result.data = object.get("data");
        return result;
    }
}

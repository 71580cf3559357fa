package com.ixvivex.kuliaobase.data.http.interceptor;

import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.network.KIMTrafficManager;
import com.ixvivex.kuliaobase.network.receiver.TrafficReceiver;
import com.ixvivex.kuliaobase.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 统计请求体与响应体的字节数：主进程直接记入 KIMTrafficManager，其它进程通过 TrafficReceiver 广播
 */
public class TrafficLoadInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        long traffic = 0;
        if (request.body() != null && request.body().contentLength() > 0) {
            traffic += request.body().contentLength();
        }
        if (response.body() != null && response.body().contentLength() > 0) {
            traffic += response.body().contentLength();
        }
        if (traffic > 0 && KBaseApp.context != null) {
            if (Utils.isMainProcess()) {
                KIMTrafficManager.getInstance().saveTraffic(traffic);
            } else {
                TrafficReceiver.send(KBaseApp.context, traffic);
            }
        }
        return response;
    }
}

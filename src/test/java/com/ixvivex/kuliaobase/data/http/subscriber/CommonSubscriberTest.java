package com.ixvivex.kuliaobase.data.http.subscriber;

import android.preference.PreferenceManager;

import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.user.UserDefault;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommonSubscriberTest extends AppTestBase {

    private final List<String> proxyCalls = new ArrayList<>();

    interface Svc {
        @POST("im-act/queryPerson")
        Flowable<Response<ResultBean<Map<String, Object>>>> person(@Body Map<String, Object> body);

        @POST("im-chat/group/notice/query")
        Flowable<Response<ResultBean<Object>>> notices(@Body Map<String, Object> body);

        @POST("im-none/query")
        Flowable<Response<ResultBean<Object>>> none(@Body Map<String, Object> body);
    }

    /** What the subscriber reported: "ok <data>", "<code> <message>", or "none". */
    private <T> String call(Flowable<Response<ResultBean<T>>> request) {
        String[] out = {"none"};
        request.subscribeOn(Schedulers.io()).blockingSubscribe(new CommonSubscriber<T>() {
            @Override
            protected void onSuccess(ResultBean<T> result) {
                out[0] = "ok " + result.data;
            }

            @Override
            protected void onFailure(ApiException e) {
                out[0] = e.apiCode() + " " + e.getMessage();
            }
        });
        return out[0];
    }

    @After
    public void forgetUser() {
        UserDefault.clearMemory();
    }

    // Success, a business error code, a server 500, an unknown path each reach onSuccess/onFailure;
    // 401 (forbidden) and 403 (bad token) go only to the proxy's dialog/logout.
    @Test
    public void resultCodesAndStatusesReachTheirHandlers() {
        Store.Account user = account("13800000001", "pw123456", "甲");
        user.token = "t1";
        // the login reply is stored before the IM login sets IS_LOGIN: requests made meanwhile (a pending message's sender lookup) are signed
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(UserDefault.IS_LOGIN, false).commit();
        UserDefault.setUserInfo("{\"actNo\":\"" + user.actNo + "\",\"token\":\"t1\"}");
        Common.setCommonProxy((Common.Proxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Common.Proxy.class}, (proxy, method, args) -> {
                    proxyCalls.add(method.getName() + (args != null && args[0] instanceof Response ? ((Response<?>) args[0]).code() : ""));
                    return null;
                }));
        Svc svc = new KServiceFactory().getRetrofit().create(Svc.class);

        String ok = call(svc.person(Collections.singletonMap("actNo", user.actNo)));
        assertTrue(ok, ok.startsWith("ok ") && ok.contains("甲"));
        assertEquals("000001 缺少参数 actNo", call(svc.person(Collections.emptyMap())));
        assertTrue(call(svc.notices(Collections.singletonMap("maxId", "x"))).startsWith("500 java.lang.NumberFormatException"));
        assertEquals("0x002", call(svc.none(Collections.emptyMap())).split(" ")[0]);
        user.forbidden = "账号已被封禁";
        assertEquals("none", call(svc.person(Collections.singletonMap("actNo", user.actNo))));
        user.forbidden = null;
        user.token = null;
        assertEquals("none", call(svc.person(Collections.singletonMap("actNo", user.actNo))));
        assertEquals("[showForbidDialog401, tokenInvalidLogout]", proxyCalls.toString());
    }
}

/*
 * Declares the account security calls as a Retrofit interface: verification mode, password
 * verification, reset and change, and security questions. A nested Factory creates one proxy on
 * first use and shares it. Each method POSTs to a path under im-act and emits a Response wrapping
 * a ResultBean when subscribed.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.QueryVerifyModeModel;
import com.ixvivex.kl.personalhomepage.model.QuestionMOdel;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * queryVerifyMode posts to im-act/queryInfo, the path IMService.queryAccountByCode uses, but
 * decodes the reply as QueryVerifyModeModel. securityAdd and chkSecurityQuery take an OkHttp
 * RequestBody, which Retrofit sends unchanged without running the converter, so the caller sets
 * both its content type and bytes. securityQuery has no parameter and sends an empty POST body.
 * The four password calls and chkSecurityQuery also send headers from a map, whose null keys or
 * values make Retrofit fail the request.
 */
public interface SecurityService {


    /**
     * 查询安全设置
     */
    @POST("im-act/queryInfo")
    Flowable<Response<ResultBean<QueryVerifyModeModel>>> queryVerifyMode(@Body KDataBody kDataBody);
    /**
     * 修改验证模式
     */
    @POST("im-act/updateVerifyMode")
    Flowable<Response<ResultBean<String>>> updateVerifyMode(@Body KDataBody kDataBody);






    /**
     * 发送邮箱验证码
     */
    @POST("im-act/passwd/verifySpec")
    Flowable<Response<ResultBean<String>>> verifySpecPassword(@HeaderMap Map<String, Object> head,
                                                                 @Body KDataBody kDataBody);
    /**
     * 验证邮箱验证码
     */
    @POST("im-act/passwd/verify")
    Flowable<Response<ResultBean<String>>> verifyPassword(@HeaderMap Map<String, Object> head,
                                                          @Body KDataBody kDataBody);
    /**
     * 修改登录密码
     */
    @POST("im-act/passwd/reset")
    Flowable<Response<ResultBean<String>>> resetPassword(@HeaderMap Map<String, Object> head,
                                                         @Body KDataBody kDataBody);

    /**
     * 修改密码
     */
    @POST("im-act/passwd/update")
    Flowable<Response<ResultBean<String>>> changePassword(@HeaderMap Map<String, Object> head,
                                                          @Body KDataBody kDataBody);

    /**
     * 查询安全问题
     */
    @POST("im-act/querySecurityQuestion")
    Flowable<Response<ResultBean<QuestionMOdel>>> securityQuery();

    /**
     * 添加安全问题
     */
    @POST("im-act/setSecurityQuestion")
    Flowable<Response<ResultBean<String>>> securityAdd(@Body RequestBody kDataBody);

    /**
     * 校验安全问题
     */
    @POST("im-act/chkSecurityQuestion")
    Flowable<Response<ResultBean<QuestionMOdel>>> chkSecurityQuery(@HeaderMap Map<String, Object> head,
                                                                   @Body RequestBody kDataBody);

    /**
     * Caches the proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static SecurityService securityService;

        /**
         * Synchronized on the Factory class, so the proxy is built once.
         */
        public static synchronized SecurityService api() {
            if (securityService == null) {
                // Created through the inherited getRetrofit() on the first call.
                securityService = new Factory().getRetrofit().create(SecurityService.class);
            }
            // Returns the cached proxy.
            return securityService;
        }
    }
}

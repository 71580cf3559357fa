/*
 * Declares Retrofit HTTP endpoints: three GET calls that take query strings and two POST calls
 * that send a KDataBody. Each returns an HttpLiveDataWrapper instead of a Retrofit Call, so the
 * Retrofit instance that builds this interface needs a call adapter for that type.
 */
package com.ixvivex.kl.personalhomepage.setting.aac;

import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kuliaobase.data.http.livedata.HttpLiveDataWrapper;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VerifyCodeRepos {

    /**
     * 获取手机验证码
     *
     * @param mobileNo 手机号
     * @return HttpLiveDataWrapper
     */

    @GET("apply/verifyCode")
    HttpLiveDataWrapper getVerifyCode(@Query("mobileNo") String mobileNo);

    @GET("apply/registerCode")
    HttpLiveDataWrapper getRegisterCode(@Query("mobileNo") String mobileNo);

    /**
     * 验证验证码
     *
     * @param headerMap 请求头
     * @param verifyCode 验证码
     * @return HttpLiveDataWrapper
     */
    @GET("apply/chkVerifyCode")
    HttpLiveDataWrapper getChkVerifyCode(@HeaderMap Map<String, Object> headerMap, @Query("verifyCode") String verifyCode);


    /**
     * The paths have no leading slash, so Retrofit resolves them against the base URL's path
     * rather than the host root.
     */
    @POST("im-act/updMobileV")
    HttpLiveDataWrapper updMobileV(@Body KDataBody body);

    @POST("im-act/updMobileQ")
    HttpLiveDataWrapper updMobileQ(@Body KDataBody body);

}

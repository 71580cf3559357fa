/*
 * Declares the Retrofit GET endpoints for registration verification codes. One requests a code for
 * a mobile number. The other checks a code using headers and query parameters from the caller.
 * Both return an HttpLiveDataWrapper that callers observe.
 */
package com.ixvivex.kl.module.user.compat.inputphone.aac;

import com.ixvivex.kuliaobase.data.http.livedata.HttpLiveDataWrapper;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface InputPhoneRepos {

    String CHK_GET_REGISTER_CODE = "apply/chkRegisterCode";

    /*注册验证码*/
    @GET("apply/registerCode")
    HttpLiveDataWrapper getRegisterCode(@Query("mobileNo") String phone);

    /*检查验证码*/
    @GET(CHK_GET_REGISTER_CODE)
    HttpLiveDataWrapper getChkRegisterCode(@HeaderMap Map<String, Object> headers,
                                           @QueryMap Map<String, Object> map);
}

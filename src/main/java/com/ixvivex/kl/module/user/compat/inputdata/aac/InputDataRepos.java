/*
 * Declares the two HTTP endpoints of the profile input flow: one fetches a public key and one
 * posts the filled-in form.
 */
package com.ixvivex.kl.module.user.compat.inputdata.aac;

import com.ixvivex.kuliaobase.data.http.livedata.HttpLiveDataWrapper;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface InputDataRepos {

    @GET("apply/publicTK")
    HttpLiveDataWrapper getPublicTK();

    /**
     * The caller builds both the header map and the body map; this method adds no fields of its
     * own.
     */
    @POST("im-act/addition")
    HttpLiveDataWrapper submitData(@HeaderMap Map<String,Object> headers, @Body Map<String,Object> params);

}

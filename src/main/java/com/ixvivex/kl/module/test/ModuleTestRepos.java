/*
 * Retrofit service interface whose one call POSTs a KDataBody to mate/screen/all and returns a
 * wrapper for observing the reply.
 */
package com.ixvivex.kl.module.test;

import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kuliaobase.data.http.livedata.HttpLiveDataWrapper;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ModuleTestRepos {
    @POST("mate/screen/all")
    public HttpLiveDataWrapper screenAll(@Body KDataBody body);
}

/*
 * Declares the Retrofit endpoints used by the health view model. Each method posts a KDataBody to
 * a path under health-act or health-shoes, and the path resolves against the Retrofit base URL.
 * Each returns an HttpLiveDataWrapper that the caller observes for the reply.
 */
package com.ixvivex.kl.module.user.compat.healthdata.aac;

import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kuliaobase.data.http.livedata.HttpLiveDataWrapper;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface HealthDataRepos {

    @POST("health-act/register")
    HttpLiveDataWrapper registerHealthy(@Body KDataBody body);

    @POST("health-act/update")
    HttpLiveDataWrapper updateHealthy(@Body KDataBody body);

    @POST("health-act/binding")
    HttpLiveDataWrapper bindingHealthy(@Body KDataBody body);

    @POST("health-act/unbinding")
    HttpLiveDataWrapper unbindingHealthy(@Body KDataBody body);

    @POST("health-act/activate")
    HttpLiveDataWrapper activateHealthy(@Body KDataBody body);

    @POST("health-act/updateDeviceName")
    HttpLiveDataWrapper updateDeviceName(@Body KDataBody body);

    @POST("health-act/query")
    HttpLiveDataWrapper queryHealthy(@Body KDataBody body);

    @POST("health-shoes/sync")
    HttpLiveDataWrapper syncHealthy(@Body KDataBody body);

    /**
     * Hits the same health-shoes/sync endpoint as the overload above, but also sends every entry
     * of the map as a request header.
     */
    @POST("health-shoes/sync")
    HttpLiveDataWrapper syncHealthy(@HeaderMap Map<String, Object> map, @Body KDataBody body);

}

/*
 * Declares the health-shoe sync and the device binding, naming, registration, activation and
 * update calls as a Retrofit interface, with a nested Factory that lazily creates and caches a
 * single proxy. Callers take the proxy from Factory.api(), pass a KDataBody, and subscribe to the
 * Flowable. Each response is wrapped in Response, so the HTTP status is available alongside the
 * ResultBean.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.healthy.entity.DayStatsDataEntity;
import com.ixvivex.kl.healthy.model.HealthBinding;
import com.ixvivex.kl.healthy.model.HealthModel;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Both syncHealthy overloads post to health-shoes/sync; the second adds per-call headers from a
 * map, and Retrofit fails that request with IllegalArgumentException if the map, a header name or
 * a header value is null. Header values are sent as their toString() text.
 */
public interface HealthService {


    /**
     * 查询健康数据
     */
    @POST("health-shoes/sync")
    Flowable<Response<ResultBean<DayStatsDataEntity>>> syncHealthy(@Body KDataBody kDataBody);
    /**
     * 查询健康数据
     */
    @POST("health-shoes/sync")
    Flowable<Response<ResultBean<DayStatsDataEntity>>> syncHealthy(@HeaderMap Map<String, Object> head,@Body KDataBody kDataBody);


    /**
     * 蓝牙绑定
     */

    @POST("health-act/binding")
    Flowable<Response<ResultBean<HealthBinding>>> bindingHealthy(@Body KDataBody kDataBody);


    /**
     * 更新设备名称
     */

    @POST("health-act/updateDeviceName")
    Flowable<Response<ResultBean<HealthBinding>>> updateDeviceName(@Body KDataBody kDataBody);



    /**
     * 蓝牙解绑
     */
    @POST("health-act/unbinding")
    Flowable<Response<ResultBean<String>>> unbindingHealthy(@Body KDataBody kDataBody);
    /**
     * 查询绑定设备
     */
    @POST("health-act/query")
    Flowable<Response<ResultBean<HealthModel>>> queryHealthy(@Body KDataBody kDataBody);


    /**
     * 注册
     */

    @POST("health-act/register")
    Flowable<Response<ResultBean<String>>> registerHealthy(@Body KDataBody kDataBody);


    /**
     * 激活
     */

    @POST("health-act/activate")
    Flowable<Response<ResultBean<String>>> activateHealthy(@Body KDataBody kDataBody);

    /**
     * 更新健康信息
     */

    @POST("health-act/update")
    Flowable<Response<ResultBean<String>>> updateHealthy(@Body KDataBody kDataBody);


    /**
     * Keeps one proxy for this interface in a static field, built on first use through the
     * inherited getRetrofit().
     */
    class Factory extends KServiceFactory {
        private static HealthService healthService;
        /**
         * Locking on the Factory class keeps concurrent first calls from creating two proxies.
         */
        public static synchronized HealthService api(){
            if(healthService==null){
                // The proxy is built once; changes to the Retrofit configuration made after this
                // point do not reach it.
                healthService = new Factory().getRetrofit().create(HealthService.class);
            }
            // Every caller shares this proxy, which is usable from any thread because each method
            // call produces its own request.
            return healthService;
        }
    }
}

/*
 * Declares the matchmaking calls as a Retrofit interface: screening nearby people, querying,
 * publishing and deleting marriage info, and recording and counting profile visits. A nested
 * Factory creates one proxy on first use and returns it to every later caller. Each method POSTs
 * to a path under mate and emits a Response wrapping a ResultBean once subscribed.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.search.model.CallerAmountMOdel;
import com.ixvivex.kl.search.model.IsawModel;
import com.ixvivex.kl.search.model.MarriageInfoModel;
import com.ixvivex.kl.search.model.NearSinglePersonModel;
import com.ixvivex.kl.search.model.ReadMeModel;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * matedelete takes no parameter, so it goes out as a POST with an empty body. saveCaller writes a
 * visit record, while whoQueryMe, meQueryWho and queryCallerAmount read those records back as
 * lists or a total. matepublish, saveCaller and matedelete expect a String payload in their
 * ResultBean.
 */
public interface MateService {


    /**
     * 筛选
     */
    @POST("mate/screen/all")
    Flowable<Response<ResultBean<List<NearSinglePersonModel>>>> screenAll(@Body KDataBody kDataBody);

    /**
     * 刷新红娘信息
     */
    @POST("mate/mate/query")
    Flowable<Response<ResultBean<MarriageInfoModel>>> matequery(@Body KDataBody kDataBody);
    /**
     * 发布红娘信息
     */
    @POST("mate/mate/save")
    Flowable<Response<ResultBean<String>>> matepublish(@Body KDataBody kDataBody);
    /**
     * 删除婚姻信息
     */
    @POST("mate/mate/delete")
    Flowable<Response<ResultBean<String>>> matedelete();

    /**
     * 添加对某人的查看记录
     */
    @POST("mate/caller/saveCaller")
    Flowable<Response<ResultBean<String>>> saveCaller(@Body KDataBody kDataBody);



    /**
     * 查询谁来过我这里
     */
    @POST("mate/caller/whoQueryMe")
    Flowable<Response<ResultBean<List<ReadMeModel>>>> whoQueryMe(@Body KDataBody kDataBody);



    /**
     * 查询我去过谁这里
     */
    @POST("mate/caller/meQueryWho")
    Flowable<Response<ResultBean<List<IsawModel>>>> meQueryWho(@Body KDataBody kDataBody);


    /**
     * 总数查询
     */
    @POST("mate/caller/queryCallerAmount")
    Flowable<Response<ResultBean<CallerAmountMOdel>>> queryCallerAmount(@Body KDataBody kDataBody);




    /**
     * Caches the proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static MateService mateService;
        /**
         * Synchronized on the Factory class, so the lazy creation below runs once.
         */
        public static synchronized MateService api(){
            if(mateService==null){
                // Built from the Retrofit instance that KServiceFactory supplies.
                mateService = new Factory().getRetrofit().create(MateService.class);
            }
            // Returns the cached proxy.
            return mateService;
        }
    }
}

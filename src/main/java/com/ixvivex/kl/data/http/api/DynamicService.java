/*
 * Retrofit interface for the im-dynm endpoints: querying, adding, forwarding and deleting
 * dynamics, and adding and removing their comments and likes. Each method POSTs a KDataBody and
 * emits the raw Retrofit Response around a ResultBean as a Flowable. The two queries yield a
 * DynamicsOkhttpModel, add and forward one DynamicsBean, the comment and like adds an AddLike, and
 * the three deletes a String. Factory.api creates the implementation once and reuses it.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.dynamic.model.AddLike;
import com.ixvivex.kl.dynamic.model.DynamicsOkhttpModel;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths come from APIPath.Dynamic as compile-time constants and resolve against the base URL of
 * the Factory's Retrofit.
 */
public interface DynamicService {
        /**
         * 动态查询(全局查询)
         */
        @POST(APIPath.Dynamic.DYNM_QUERY)
        Flowable<Response<ResultBean<DynamicsOkhttpModel>>> dynmQuery(@Body KDataBody body);

        /**
         * 个人动态查询(相册)
         */
        @POST(APIPath.Dynamic.DYNM_QUERY_MINE)
        Flowable<Response<ResultBean<DynamicsOkhttpModel>>> dynmQueryMine(@Body KDataBody body);

        /**
         * 添加动态
         */
        @POST(APIPath.Dynamic.DYNM_ADD)
        Flowable<Response<ResultBean<DynamicsOkhttpModel.DynamicsBean>>> dynmAdd(@Body KDataBody body);

        /**
         * 转发动态
         */
        @POST(APIPath.Dynamic.DYNM_FWD)
        Flowable<Response<ResultBean<DynamicsOkhttpModel.DynamicsBean>>> dynmFwd(@Body KDataBody body);

        /**
         * 删除动态
         */
        @POST(APIPath.Dynamic.DYNM_DEL)
        Flowable<Response<ResultBean<String>>> dynmDel(@Body KDataBody body);

        /**
         * 添加评论
         */
        @POST(APIPath.Dynamic.DYNM_CMMT_ADD)
        Flowable<Response<ResultBean<AddLike>>> dynmCmmtAdd(@Body KDataBody body);

        /**
         * 删除评论
         */
        @POST(APIPath.Dynamic.DYNM_CMMT_DEL)
        Flowable<Response<ResultBean<String>>> dynmCmmtDel(@Body KDataBody body);

        /**
         * 添加点赞
         */
        @POST(APIPath.Dynamic.DYNM_LIKE_ADD)
        Flowable<Response<ResultBean<AddLike>>> dynmLikeAdd(@Body KDataBody body);
        /**
         * 删除点赞
         */
        @POST(APIPath.Dynamic.DYNM_LIKE_DEL)
        Flowable<Response<ResultBean<String>>> dynmLikeDel(@Body KDataBody body);


        class Factory extends KServiceFactory {
            /**
             * Null until the first api() call, then shared by every caller.
             */
            private static DynamicService service;
            public static synchronized DynamicService api() {
                if (service == null) {
                    // Only the first call builds a Factory and its Retrofit; synchronizing on the
                    // class keeps two threads from both doing so.
                    service = new Factory().getRetrofit().create(DynamicService.class);
                }
                return service;
            }
        }


}

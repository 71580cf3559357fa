/*
 * Declares the HTTP calls for sticker packs and collected stickers as a Retrofit interface, plus a
 * nested Factory that lazily builds one proxy for it. Callers get the shared proxy from
 * Factory.api(), fill a KDataBody with the request fields, and subscribe to the returned Flowable.
 * Each call POSTs that body to a relative path under im-service, which Retrofit resolves against
 * the base URL of the instance KServiceFactory supplies. Results come back wrapped in Response, so
 * the HTTP status and headers stay readable next to the decoded ResultBean.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.bean.ExpressionPackageResultBean;
import com.ixvivex.kl.expression.bean.ExpressionStoreBean;
import com.ixvivex.kl.expression.bean.MyCollectExpBean;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * queryUserExp takes no parameter, so Retrofit sends that POST with an empty body.
 * queryUserCollectExp is the one call here that adds the httpCache:true request header; what that
 * header changes is decided by the client configured behind getRetrofit().
 */
public interface ExpressionService {

    /**
     * 搜索我下载的表情包
     *
     */
    @POST("im-service/expPkg/queryDownload")
    Flowable<Response<ResultBean<List<ExpressionPackageBean>>>> queryExpressionDownloaded(@Body KDataBody kDataBody);

    /**
     * 搜索可下载表情包表情包
     *
     */
    @POST("im-service/expPkg/query")
    Flowable<Response<ResultBean<ExpressionStoreBean>>> queryExpressionStore(@Body KDataBody kDataBody);


    /**
     * 模糊查询表情包
     *
     */
    @POST("im-service/expPkg/queryLike")
    Flowable<Response<ResultBean<ExpressionPackageResultBean>>> queryExpressionByText(@Body KDataBody kDataBody);

    /**查询表情包详情
     *
     */
    @POST("im-service/expPkg/findById")
    Flowable<Response<ResultBean<ExpressionPackageBean>>> queryExpressionInfo(@Body KDataBody kDataBody);

    /**
     * 保存用户表情收藏
     *
     */
    @POST("im-service/collect/saveExp")
    Flowable<Response<ResultBean<UserExpressionResultBean>>> saveUserExp(@Body KDataBody kDataBody);
    /**
     * 保存用户表情列表
     *
     */
    @POST("im-service/expPkg/save")
    Flowable<Response<ResultBean<UserExpressionResultBean>>> saveUserExpression(@Body KDataBody kDataBody);


    /**
     * 查询用户表情列表
     *
     */
    @POST("im-service/expPkg/queryExp")
    Flowable<Response<ResultBean<UserExpressionResultBean>>> queryUserExp();



    /**
     * 查询用户表收藏列表
     *
     */
    @Headers({"httpCache:true"})
    @POST("im-service/collect/queryExp")
    Flowable<Response<ResultBean<List<MyCollectExpBean>>>> queryUserCollectExp(@Body KDataBody kDataBody);

    /**
     * 删除用户表情收藏列表
     *
     */
    @POST("im-service/collect/deleteExp")
    Flowable<Response<ResultBean<UserExpressionResultBean>>> delUserCollectExp(@Body KDataBody kDataBody);

    /**
     * 删除用户表情包
     *
     */
    @POST("im-service/expPkg/delete")
    Flowable<Response<ResultBean<UserExpressionResultBean>>> delUserExpression(@Body KDataBody kDataBody);


    /**
     * 推荐表情包
     *
     */
    @POST("im-service/expPkg/queryRecommend")
    Flowable<Response<ResultBean<List<ExpressionPackageBean>>>> queryExpressionRecommend(@Body KDataBody kDataBody);


    /**
     * Caches the proxy for this interface in a static field, and extends KServiceFactory to reach
     * its getRetrofit() method.
     */
    class Factory extends KServiceFactory {
        private static ExpressionService expressionService;
        /**
         * Synchronized on the Factory class, so two threads making the first call at the same
         * moment cannot each build a proxy; every later call still takes the lock.
         */
        public static synchronized ExpressionService api(){
            if(expressionService==null){
                // A short-lived Factory instance supplies the Retrofit object, and create()
                // returns a dynamic proxy that builds each request from the called method's
                // annotations and arguments.
                expressionService = new Factory().getRetrofit().create(ExpressionService.class);
            }
            // Later calls return this same proxy, so it stays bound to the Retrofit instance that
            // existed at the first call.
            return expressionService;
        }
    }
}

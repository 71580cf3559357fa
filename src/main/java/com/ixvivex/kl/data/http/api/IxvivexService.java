/*
 * Declares three account calls as a Retrofit interface: updating the user profile, changing the
 * account ID, and querying the ID-change count. A nested Factory creates the proxy once and
 * returns the cached instance to every caller.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.QueryIdModel;
import com.ixvivex.kl.personalhomepage.model.UserUpdateModel;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * queryID has no parameter, so Retrofit sends an empty POST body; the two update calls post a
 * KDataBody.
 */
public interface IxvivexService {

    /**
     * 更改用户信息
     */
    @POST("im-act/update")
    Flowable<Response<ResultBean<UserUpdateModel>>> updateUser(@Body KDataBody kDataBody);


    /**
     *  更改酷聊ID
     */
    @POST("im-act/updateID")
    Flowable<Response<ResultBean<String>>> updateID(@Body KDataBody kDataBody);

    /**
     *  查询修改酷聊ID次数
     */
    @POST("im-act/queryID")
    Flowable<Response<ResultBean<QueryIdModel>>> queryID();





    /**
     * Holds the single proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static IxvivexService ixvivexService;
        /**
         * The class-level lock makes the first creation happen at most once.
         */
        public static synchronized IxvivexService api() {
            if (ixvivexService == null) {
                // Created from the inherited getRetrofit() on first use.
                ixvivexService = new Factory().getRetrofit().create(IxvivexService.class);
            }
            // Returns the cached proxy.
            return ixvivexService;
        }
    }
}

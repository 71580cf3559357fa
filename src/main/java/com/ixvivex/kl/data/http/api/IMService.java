/*
 * Declares the friend, contact and account search calls as a Retrofit interface, plus friend group
 * management, with a nested Factory that caches one proxy. Callers obtain it through Factory.api()
 * and subscribe to the Flowable of Response-wrapped ResultBean values; each method POSTs to a
 * relative path under im-chat, im-act or im-cnts.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.contactlist.model.SearchFriendModel;
import com.ixvivex.kl.contactlist.model.UserInfoDetailModel;
import com.ixvivex.kl.contactlist.model.contact.AddGroupModel;
import com.ixvivex.kl.contactlist.model.contact.ContactResultModel;
import com.ixvivex.kl.contactlist.model.contact.MatchAccountModel;
import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * queryContacts and queryMatchAccount take no parameter and are sent as POSTs with an empty body;
 * queryContacts also adds the httpCache:true request header. mobileMatchAccount takes a raw Map as
 * the body, serialized by the configured converter. queryAccountByCode posts to im-act/queryInfo,
 * the same path SecurityService.queryVerifyMode uses, and decodes the reply as
 * UserInfoDetailModel, whereas that other method decodes it as QueryVerifyModeModel.
 */
public interface IMService {

    /**
     * 更新好友
     */
    @POST("im-chat/friend/update")
    Flowable<Response<ResultBean<Object>>> updateFriend(@Body KDataBody kDataBody);

    /**
     * 添加好友
     */
    @POST("im-chat/friend/add")
    Flowable<Response<ResultBean<Object>>> addFriend(@Body KDataBody kDataBody);
    /**
     * 删除好友
     */

    @POST("im-chat/friend/delete")
    Flowable<Response<ResultBean<Object>>> deleteFriend(@Body KDataBody kDataBody);

    /**
     * 根据code查询用户信息详情明细
     */
    @POST("im-act/queryInfo")
    Flowable<Response<ResultBean<UserInfoDetailModel>>> queryAccountByCode(@Body KDataBody kDataBody);


    /**
     * 根据code查询用户
     */
    @POST("im-act/queryPerson")
    Flowable<Response<ResultBean<UserInfo>>> queryPersonByCode(@Body KDataBody kDataBody);



    /**
     * 查询联系人
     */
    @Headers({"httpCache:true"})
    @POST("im-chat/queryContacts")
    Flowable<Response<ResultBean<ContactResultModel>>> queryContacts();

    /**
     * 查询通讯录匹配
     */
    @POST("im-cnts/query")
    Flowable<Response<ResultBean<List<MatchAccountModel>>>> queryMatchAccount();

    /**
     * 通讯录匹配
     */
    @POST("im-cnts/match")
    Flowable<Response<ResultBean<List<MatchAccountModel>>>> mobileMatchAccount(@Body Map KDataBody);

    /**
     * 搜索
     */
    @POST("im-act/search")
    Flowable<Response<ResultBean<SearchFriendModel>>> searchAccount(@Body KDataBody kDataBody);

    /**
     * 添加好友组
     */
    @POST("im-chat/friend/addGroup")
    Flowable<Response<ResultBean<AddGroupModel>>> addFriendGroup(@Body KDataBody kDataBody);
    /**
     * 删除好友组
     */
    @POST("im-chat/friend/deleteGroup")
    Flowable<Response<ResultBean<Object>>> deleteFriendGroup(@Body KDataBody kDataBody);
    /**
     * 更新好友组
     */
    @POST("im-chat/friend/updateGroup")
    Flowable<Response<ResultBean<Object>>> updateFriendGroup(@Body KDataBody kDataBody);



    /**
     * Caches one IMService proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static IMService service;

        /**
         * Synchronized so that concurrent first calls build the proxy once.
         */
        public static synchronized IMService api() {
            if (service == null) {
                // Builds the proxy from the Retrofit instance that KServiceFactory provides.
                service = new Factory().getRetrofit().create(IMService.class);
            }
            // Every later caller receives this same proxy.
            return service;
        }
    }
}

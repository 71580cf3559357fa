/*
 * Declares the group chat calls as a Retrofit interface: creating, updating, deleting and looking
 * up groups, group notices, and membership actions such as invite, join, approve, quit, removal
 * and role changes. A nested Factory creates the proxy on first use and hands the same one to
 * every caller. Each call POSTs a body to a relative path under im-chat/group and emits a Response
 * wrapping a ResultBean once the Flowable is subscribed.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.chatgroups.model.GroupAndMembersModel;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.contactlist.model.GroupNoticeModel;
import com.ixvivex.kl.contactlist.model.InviteGroupModel;
import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls declared with ResultBean<Object> give no payload type, so any data those responses carry
 * reaches callers as an untyped Object, and they can only read the envelope fields with certainty.
 * queryAllGroupAndMembers has no parameter and goes out as a POST with an empty body.
 * queryMultiGroupMembers takes a raw Map instead of a KDataBody, so whatever keys the caller puts
 * in it are serialized by the configured converter as the whole body. queryGroupInfoByNo and
 * queryGroupInfoForOwner reach different paths but decode into the same GroupInfoModel.
 * searchGroupAdminByNo and joinGroup both decode a list of GroupAndMemberInfoModel.GroupMember.
 */
public interface IMChatGroupService {

    /**
     * 创建群组
     */
    @POST("im-chat/group/add")
    Flowable<Response<ResultBean<GroupInfoModel>>> createGroup(@Body KDataBody kDataBody);

    /**
     * 修改群信息
     */
    @POST("im-chat/group/update")
    Flowable<Response<ResultBean<Object>>> updateGroup(@Body KDataBody kDataBody);

    /**
     * 删除群组
     */
    @POST("im-chat/group/delete")
    Flowable<Response<ResultBean<Object>>> deleteGroup(@Body KDataBody kDataBody);

    /**
     * 查询群组
     */
    @POST("im-chat/group/query")
    Flowable<Response<ResultBean<GroupAndMemberInfoModel>>> queryGroupInfo(@Body KDataBody kDataBody);

    /**
     * 查找群
     */
    @POST("im-chat/group/search")
    Flowable<Response<ResultBean<List<GroupInfoModel>>>> searchGroupByText(@Body KDataBody kDataBody);

    /**
     * 附近的群
     */
    @POST("im-chat/group/nearby")
    Flowable<Response<ResultBean<List<GroupInfoModel>>>> searchNearbyGroupByText(@Body KDataBody kDataBody);
    /**
     * 根据群号查询
     */
    @POST("im-chat/group/queryByNo")
    Flowable<Response<ResultBean<GroupInfoModel>>> queryGroupInfoByNo(@Body KDataBody kDataBody);
    /**
     * 根据群号查询
     */
    @POST("im-chat/group/queryByNoForOwner")
    Flowable<Response<ResultBean<GroupInfoModel>>> queryGroupInfoForOwner(@Body KDataBody kDataBody);

    /**
     * 根据群号查询管理员列表
     */
    @POST("im-chat/group/queryAdm")
    Flowable<Response<ResultBean<List<GroupAndMemberInfoModel.GroupMember>> >> searchGroupAdminByNo(@Body KDataBody kDataBody);

    /**
     * 查询群组通告公告
     */
    @POST("im-chat/group/notice/query")
    Flowable<Response<ResultBean<List<GroupNoticeModel>>>> queryGroupNotice(@Body KDataBody kDataBody);

    /**
     * 查询单个群组通告公告
     */
    @POST("im-chat/group/notice/queryById")
    Flowable<Response<ResultBean<GroupNoticeModel>>> queryGroupNoticeById(@Body KDataBody kDataBody);

    /**
     * 添加群通告公告
     */
    @POST("im-chat/group/notice/add")
    Flowable<Response<ResultBean<GroupNoticeModel>>> addGroupNotice(@Body KDataBody kDataBody);

    /**
     * 删除群通告公告
     */
    @POST("im-chat/group/notice/delete")
    Flowable<Response<ResultBean<Object>>> deleteGroupNotice(@Body KDataBody kDataBody);

    /**
     * 删除群组成员
     */
    @POST("im-chat/group/member/remove")
    Flowable<Response<ResultBean<Object>>> removeGroupMember(@Body KDataBody kDataBody);

    /**
     * 邀请成员加入群组
     */
    @POST("im-chat/group/member/invite")
    Flowable<Response<ResultBean<InviteGroupModel>>> inviteJoinGroup(@Body KDataBody kDataBody);

    /**
     * 直接加入群组
     */
    @POST("im-chat/group/member/join")
    Flowable<Response<ResultBean<List<GroupAndMemberInfoModel.GroupMember>> >> joinGroup(@Body KDataBody kDataBody);

    /**
     * 审批用户加入群
     */
    @POST("im-chat/group/member/approve")
    Flowable<Response<ResultBean<Object>>> approveJoinGroup(@Body KDataBody kDataBody);

    /**
     * 退出群组
     */
    @POST("im-chat/group/member/quit")
    Flowable<Response<ResultBean<Object>>> quitGroup(@Body KDataBody kDataBody);

    /**
     * 更新群组成员信息
     */
    @POST("im-chat/group/member/update")
    Flowable<Response<ResultBean<Object>>> updateGroupInfo(@Body KDataBody kDataBody);


    /**
     * 设置或取消群管理员
     */
    @POST("im-chat/group/member/updateRole")
    Flowable<Response<ResultBean<Object>>> updateRoleGroup(@Body KDataBody kDataBody);


    /**
     * 查询全部群组或群成员
     */
    @POST("im-chat/group/queryAll")
    Flowable<Response<ResultBean<GroupAndMembersModel>>> queryAllGroupAndMembers();

    /**
     * 查询多个群成员
     */
    @POST("im-chat/group/member/querys")
    Flowable<Response<ResultBean< List<GroupAndMembersModel.GroupMember>>>> queryMultiGroupMembers(@Body Map kDataBody);

    /**
     * 根据职业查找 群
     */
    @POST("im-chat/group/queryByProfession")
    Flowable<Response<ResultBean< List<GroupInfoModel>>>> queryGroupByProfession(@Body KDataBody kDataBody);


    /**
     * Stores the single proxy for this interface in a static field.
     */
    class Factory extends KServiceFactory {
        private static IMChatGroupService service;
        /**
         * The static synchronized method locks on the Factory class, so the null check and the
         * assignment below happen as one step.
         */
        public static synchronized IMChatGroupService api(){
            // On the first call the field is null and the proxy is built; afterwards this check is
            // false and no new Retrofit lookup is made.
            if(service==null){

                // getRetrofit() is called on a new Factory instance because it is inherited from
                // KServiceFactory as an instance method.
                service = new Factory().getRetrofit().create(IMChatGroupService.class);

            }
            // Returns the cached proxy shared by all callers.
            return service;
        }
    }
}

/*
 * Persists contact and chat-group data into the per-user WCDB database, and checks whether group
 * member data must be fetched from the server. Each write method opens the writable database and
 * does its work inside one transaction. In finally it ends the transaction only while the database
 * is still open, then closes the helper. The two getAllValideChatGroup overloads share
 * getCursorList and getCursorContent to turn joined rows into ChatGroupModel objects.
 * checkGroupMemberReady reads local groups on an io thread, requests members for groups whose
 * local membership is missing or carries join time 0, and stores the reply through
 * addAllChatGroupMembers, which reports back through the OperationLisener.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivex.kl.chatgroups.model.GroupAndMembersModel;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.contactlist.model.contact.ChatGroupModel;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.registered.model.GroupNoBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.ChatGroupMemberTbManager;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.FriendGroupTbManager;
import ixvivex.com.kimsdk.storage.FriendTbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.storage.StrangerTbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;

public class DbUtils {
    public static final String TAG = "DbUtils";

    /**
     * Join time that addAllChatGroups writes for the current user's membership rows.
     * checkGroupMemberReady treats a join time of 0 as a membership whose members still have to be
     * loaded from the server.
     */
    public static final long pretendJoinTime = 0;

    /**
     * Stores one chat group and its members in a single transaction and returns true only when
     * every row was written. Each member row gets the current time as its join time. A member's
     * profile goes to the stranger table only when the friends table has no row for that actId.
     * Any failed write throws, the transaction is never marked successful, and the whole batch
     * rolls back.
     */
    public static boolean addGroup(GroupInfoModel groupInfoModel, List<GroupAndMemberInfoModel.GroupMember> groupMemberList) {
        List<GroupAndMemberInfoModel.GroupMember> list = groupMemberList;
        boolean result = false;
        DbManager dm = DbManager.getInstance();
        UserDbHelper udh = dm.getUserDbHelper();
        if (udh == null) return result;
        SQLiteDatabase sd = udh.getWritableDb();
        if (sd == null) return result;
        if (!sd.isOpen()) return result;
        ChatGroupMemberTbManager cgmtm = dm.getChatGroupMemberTbManager();
        StrangerTbManager stm = dm.getStrangerTbManager();
        FriendTbManager ftm = dm.getFriendTbManager();
        sd.beginTransaction();
        try {
            ChatGroupTbManager cm = dm.getChatGroupTbManager();
            ChatGroup chatGroup = new ChatGroup(groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl);
            boolean cr = cm.addOrUpdateChatGroupOp(sd, chatGroup);
            if (!cr) {
                throw new Exception("DbUtils addGroup addChatGroup fail");
            }
            for (GroupAndMemberInfoModel.GroupMember groupMember : list) {
                boolean r1 = cgmtm.addOrUpdateChatGroupMemberOp(sd,
                            new ChatGroupMember(groupInfoModel.chatGroupNo, groupMember.actId, groupMember.remarkName,
                                    groupMember.role, System.currentTimeMillis())
                            );
                if (!r1) {
                    throw new Exception("DbUtils addGroup addChatGroupMemberOp fail");
                }
                if (ftm.getFriendOp(sd, groupMember.actId) == null) {
                    boolean r2 = stm.addOrUpdateStrangerBaseInfoOp(sd,
                            new User(groupMember.actId, groupMember.actNo, groupMember.nickName, groupMember.avatarUrl, groupMember.digest)
                            );
                    if (!r2) {
                        throw new Exception("DbUtils addGroup addStranger fail");
                    }
                }
            }
            sd.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (sd.isOpen()) {
                sd.endTransaction();
            }
            StoreHelper.printTableAll(sd, "chatGroup");
            StoreHelper.printTableAll(sd, "chatGroupMember");
            StoreHelper.printTableAll(sd, "stranger");
            StoreHelper.printTableAll(sd, "friends");
            udh.closeDb();
        }
        return result;
    }

    /**
     * 存储组及好友
     */
    public static boolean addAllContact(List<GroupModel> groupList, List<FriendModel> friendList) {
        boolean result = false;
        // Both lists null counts as nothing to store and succeeds without opening the database; a
        // single null list still clears and rewrites both tables.
        if (null == groupList && null == friendList) return true;
        Context context = KlApplication.getContext();
        long actId = UserDataManager.getActId();
        // With no application context, or no logged-in account (actId 0), there is no user
        // database to write, so the result is false.
        if (context == null || 0 == actId) return result;
        UserDbHelper helper = UserDbHelper.getInstance(context);
        SQLiteDatabase sd = helper.getWritableDb();
        if (sd == null) return result;
        if (!sd.isOpen()) return result;
        FriendGroupTbManager fgm = new FriendGroupTbManager(helper);
        FriendTbManager fm = new FriendTbManager(helper);
        sd.beginTransaction();
        try {
            // Both tables are emptied first so the lists fully replace the stored contacts; since
            // this runs inside the transaction, a later failure restores the old rows. There is no
            // catch, so an exception reaches the caller after finally has rolled back.
            fgm.clearOp(sd);
            fm.clearOp(sd);

            if (groupList != null && groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    GroupModel gm = groupList.get(i);
                    // The fourth argument is the one-based list position, so the first group gets
                    // 1 and the third gets 3, keeping the list's order.
                    fgm.addOrUpdateFriendGroupOp(sd, gm.getGroupNo(), gm.getGroupName(), i + 1);
                }
            }
            if (friendList != null && friendList.size() > 0) {
                for (int j = 0; j < friendList.size(); j++) {
                    FriendModel fm1 = friendList.get(j);
                    fm.addOrUpdateFriendOp(sd, fm1.getActId(), fm1.getActNo(), fm1.getNickName(),
                            fm1.getAvatarUrl(), fm1.getDigest(), fm1.getSignature(),
                            fm1.getRemarkName(), fm1.getGroupNo(),
                            StoreHelper.boolean2dbInt(fm1.isBlacklist()),
                            StoreHelper.boolean2dbInt(fm1.isMaskingDynamic()),
                            StoreHelper.boolean2dbInt(fm1.isNoticeFlag()));
                }
            }

            sd.setTransactionSuccessful();
            result = true;
        } finally {
            if (sd.isOpen()) {
                sd.endTransaction();
            }
            helper.closeDb();
        }
        return result;
    }

    /**
     * 存储群组
     */
    public static boolean addAllChatGroups(List<ChatGroupModel> groupList, UserInfo userInfo) {
        boolean result = true;
        // A null or empty list returns true with nothing changed, so the stored groups are not
        // purged in that case.
        if (groupList == null || groupList.size() == 0) return result;
        Context context = KlApplication.getContext();
        long actId = UserDataManager.getActId();
        if (context == null || 0 == actId) return false;
        UserDbHelper helper = UserDbHelper.getInstance(context);
        SQLiteDatabase sd = helper.getWritableDb();
        if (sd == null) return false;
        if (!sd.isOpen()) return false;
        ChatGroupTbManager cgm = new ChatGroupTbManager(helper);
        ChatGroupMemberTbManager cgmm = new ChatGroupMemberTbManager(helper);
        sd.beginTransaction();
        List<String> needDeleteGroupIds = null;
        try {
            List<String> keepGroupIds = new ArrayList<>();
            for (ChatGroupModel groupModel : groupList) {
                cgm.addOrUpdateChatGroupOp(
                        sd,
                        groupModel.getChatGroupNo(),
                        groupModel.getChatGroupName(),
                        groupModel.getAvatarUrl(),
                        1,
                        StoreHelper.boolean2dbInt(groupModel.isNoticeFlag()));
                // 将当前用户记为该群成员，加入时间为占位值
                boolean r1 = cgmm.addOrUpdateChatGroupMemberOp(sd, new ChatGroupMember(groupModel.getChatGroupNo(),
                        userInfo.getActId(), userInfo.getNickName(), groupModel.getRole(), pretendJoinTime));
                // A failed membership write aborts the loop and rolls everything back, giving
                // false. userInfo must be non-null; a null value throws inside the try and also
                // leads to false.
                if (!r1) {
                    throw new Exception("DbUtils addGroup addChatGroupMemberOp fail");
                }
                keepGroupIds.add(groupModel.getChatGroupNo());
            }
            // Stored groups missing from the list are purged. For example, with A, B and C
            // returned by getAllValideChatGroupIdsOp and a list holding A and C,
            // needDeleteGroupIds ends as [B], and B's group and member rows are deleted in this
            // same transaction.
            needDeleteGroupIds = cgm.getAllValideChatGroupIdsOp(sd);
            needDeleteGroupIds.removeAll(keepGroupIds);
            if (needDeleteGroupIds != null && needDeleteGroupIds.size() > 0) {
                // toArray fills arg in place because the array is sized exactly, so the same array
                // carries the ids into deleteChatGroupMembersOp.
                String[] arg = new String[needDeleteGroupIds.size()];
                cgm.deleteChatGroupOp(sd, needDeleteGroupIds.toArray(arg));
                cgmm.deleteChatGroupMembersOp(sd, arg);
            }
            sd.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            if (sd.isOpen()) {
                sd.endTransaction();
            }
            helper.closeDb();
        }
        // Messages and conversations of purged groups are deleted only after the transaction has
        // ended and the helper is closed.
        if (needDeleteGroupIds != null && needDeleteGroupIds.size() > 0) {
            MsgAndRecentManager.deleteMsgAndConversations(needDeleteGroupIds);
        }
        return result;
    }

    /**
     * 存储群组及成员
     */
    public static boolean addAllChatGroupAndMembers(List<GroupAndMembersModel.ChatGroup> groupList, List<GroupAndMembersModel.GroupMember> memberList) {
        boolean result = false;
        // Both lists null succeeds without touching the database. Either list alone may be null or
        // empty and is then skipped. Groups are written before members on the same open database,
        // so all rows commit or roll back together; with no catch, an exception reaches the
        // caller.
        if (null == groupList && null == memberList) return true;
        Context context = KlApplication.getContext();
        long actId = UserDataManager.getActId();
        if (context == null || 0 == actId) return result;
        UserDbHelper helper = UserDbHelper.getInstance(context);
        SQLiteDatabase sd = helper.getWritableDb();
        if (sd == null) return result;
        if (!sd.isOpen()) return result;
        ChatGroupTbManager cgtm = new ChatGroupTbManager(helper);
        ChatGroupMemberTbManager cgmtm = new ChatGroupMemberTbManager(helper);
        StrangerTbManager stm = new StrangerTbManager(helper);
        sd.beginTransaction();
        try {
            if (groupList != null && groupList.size() > 0) {
                for (GroupAndMembersModel.ChatGroup chatGroup : groupList) {
                    cgtm.addOrUpdateChatGroupOp(sd,
                            chatGroup.chatGroupNo,
                            chatGroup.chatGroupName,
                            chatGroup.avatarUrl,
                            1,
                            StoreHelper.boolean2dbInt(chatGroup.noticeFlag)
                    );
                }
            }
            if (memberList != null && memberList.size() > 0) {
                for (GroupAndMembersModel.GroupMember member : memberList) {
                    ChatGroupHelper.addGroupMemberOp(sd, cgmtm, stm, member.chatGroupNo, member.remarkName,
                            member.role, member.actId, member.actNo, member.nickName, member.avatarUrl,
                            member.digest);
                }
            }
            sd.setTransactionSuccessful();
            result = true;
        } finally {
            if (sd.isOpen()) {
                sd.endTransaction();
            }
            StoreHelper.printTableAll(sd, "chatGroup");
            StoreHelper.printTableAll(sd, "chatGroupMember");
            StoreHelper.printTableAll(sd, "stranger");
            StoreHelper.printTableAll(sd, "friends");
            helper.closeDb();
        }
        return result;
    }

    /**
     * Same as the listener overload, without a callback; only the return value carries the
     * outcome.
     */
    public static boolean addAllChatGroupMembers(List<GroupAndMembersModel.GroupMember> memberList) {
        return addAllChatGroupMembers(memberList, null);
    }

    /**
     * Reports its outcome as the return value and, when lisener is given, through lisener.result
     * on every path. A null list gives true (nothing to store), a missing user or database gives
     * false, and otherwise the transaction's result is reported. getGroupInfoAndMemberFromSrv
     * passes the server reply here.
     */
    public static boolean addAllChatGroupMembers(List<GroupAndMembersModel.GroupMember> memberList, OperationLisener lisener) {
        if (memberList == null) {
            if (lisener != null) {
                lisener.result(true);
            }
            return true;
        }
        Context context = KlApplication.getContext();
        long actId = UserDataManager.getActId();
        if (context == null || 0 == actId) {
            if (lisener != null) {
                lisener.result(false);
            }
            return false;
        }
        UserDbHelper helper = UserDbHelper.getInstance(context);
        SQLiteDatabase sd = helper.getWritableDb();
        if (sd == null || !sd.isOpen()) {
            if (lisener != null) {
                lisener.result(false);
            }
            return false;
        }
        ChatGroupMemberTbManager cgm = new ChatGroupMemberTbManager(helper);
        StrangerTbManager st = new StrangerTbManager(helper);
        boolean result = false;
        sd.beginTransaction();
        try {
            for (GroupAndMembersModel.GroupMember member : memberList) {
                ChatGroupHelper.addGroupMemberOp(sd, cgm, st, member.chatGroupNo, member.remarkName,
                        member.role, member.actId, member.actNo, member.nickName, member.avatarUrl,
                        member.digest);
            }
            sd.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (sd.isOpen()) {
                sd.endTransaction();
            }
            StoreHelper.printTable(sd, "chatGroupMember");
            StoreHelper.printTable(sd, "stranger");
            helper.closeDb();
            // The listener is told only after the transaction has ended and the helper is closed,
            // so a callback that reads the database runs after this write has finished.
            if (lisener != null) {
                lisener.result(result);
            }
        }
        return result;
    }

    /**
     * 获取所有有效群
     */
    public static List<ChatGroupModel> getAllValideChatGroup(long actId) {
        LogUtils.i("getAllValideChatGroup-- " + actId);
        DbManager dm = DbManager.getInstance();
        UserDbHelper helper = dm.getUserDbHelper();
        // Returns null when the helper or database is unavailable or the query throws, but an
        // empty list when no rows match.
        if (helper == null) return null;
        SQLiteDatabase db = helper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;
        try {
            // The WHERE clause tests a chatGroupMember column, so groups with no member row for
            // actId drop out and the left join acts as an inner join. Only groups with valide=1
            // that actId belongs to are returned, each with actId's role.
            String query = "select * from chatGroup" +
                    " left join chatGroupMember" +
                    " on chatGroup.groupId=chatGroupMember.groupId" +
                    " where chatGroup.valide=? and chatGroupMember.memberImId=?";
            // actId is bound as a string argument instead of being concatenated into the SQL.
            String[] args = {"1", "" + actId};
            Cursor cursor = db.rawQuery(query, args);
            List<ChatGroupModel> result = getCursorList(cursor);
            cursor.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.closeDb();
        }
        return null;
    }
    /**
     * Adds a role filter: isRole true keeps groups where actId's role equals role, and false keeps
     * those where it differs. role is the third bound argument in both branches, so the query and
     * args stay aligned.
     */
    public static List<ChatGroupModel> getAllValideChatGroup(long actId, String role, boolean isRole) {
        LogUtils.i("getAllValideChatGroup-- " + actId);
        DbManager dm = DbManager.getInstance();
        UserDbHelper helper = dm.getUserDbHelper();
        if (helper == null) return null;
        SQLiteDatabase db = helper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;
        try {
            String query = "select * from chatGroup" +
                    " left join chatGroupMember" +
                    " on chatGroup.groupId=chatGroupMember.groupId" +
                    " where chatGroup.valide=? and chatGroupMember.memberImId=? and " +
                    (isRole ? "chatGroupMember.role=?" : "chatGroupMember.role<>?");
            String[] args = {"1", "" + actId, role};
            Cursor cursor = db.rawQuery(query, args);
            List<ChatGroupModel> result = getCursorList(cursor);
            cursor.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.closeDb();
        }
        return null;
    }

    /**
     * Reads every remaining row. If a row throws, the rows read so far are still returned, not
     * null.
     */
    private static List<ChatGroupModel> getCursorList(Cursor cursor) {
        List<ChatGroupModel> groupModel = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ChatGroupModel group = getCursorContent(cursor);
                groupModel.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupModel;
    }

    /**
     * Builds one model from the current row by column name. select * over the join yields both
     * tables' columns, and the join condition makes groupId equal on both sides, so either match
     * works. getCursorList calls this only after moveToNext succeeded, when getCount is above
     * zero, so the null branch is not reached from there.
     */
    private static ChatGroupModel getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        } else {
            String groupNo = cursor.getString(cursor.getColumnIndex("groupId"));
            String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
            String groupAvatarUrl = cursor.getString(cursor.getColumnIndex("groupAvatarUrl"));
            int receiveMode =  cursor.getInt(cursor.getColumnIndex("receiveMode"));
            String role = cursor.getString(cursor.getColumnIndex("role"));
            return new ChatGroupModel(groupNo, groupName, groupAvatarUrl, StoreHelper.dbInt2Boolean(receiveMode), role);
        }
    }

    //检查成员是否已经准备好
    public static void checkGroupMemberReady(String groupNo, OperationLisener operationLisener) {
        // An empty id means nothing to check: the listener is told there is no server fetch and a
        // successful result, the same as the list overload's empty case.
        if (TextUtils.isEmpty(groupNo)) {
            if (operationLisener != null) {
                operationLisener.getDataFormSrv(false);
                operationLisener.result(true);
            }
            return;
        }
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupNo);
        checkGroupMemberReady(groupIds, operationLisener);
    }

    /**
     * The listener gets getDataFormSrv(true or false) first and then result. On a local-read error
     * only result(false) is sent. Callbacks run on the caller's thread for empty input and on an
     * io thread otherwise.
     */
    public static void checkGroupMemberReady(List<String> groupIds, OperationLisener operationLisener) {
        if (groupIds == null || groupIds.size() == 0) {
            if (operationLisener != null) {
                operationLisener.getDataFormSrv(false);
                operationLisener.result(true);
            }
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<GroupNoBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<GroupNoBean>> e) throws Exception {
                ChatGroupMemberTbManager tb = DbManager.getInstance().getChatGroupMemberTbManager();
                ChatGroupTbManager gm = DbManager.getInstance().getChatGroupTbManager();
                List<GroupNoBean> GroupNoBeans = new ArrayList<>();
                // A group counts as not ready only if it is stored locally with valide 1 and the
                // current user's membership row is missing or has join time 0. Unknown or invalid
                // groups are skipped, not fetched. For example, ids [A, B], where A has a real
                // join time and B's row came from addAllChatGroups, give [B].
                for (String groupNo : groupIds) {
                    ChatGroup next = gm.searchChatGroup(groupNo);
                    if (null != next && next.getValide() == 1) {
                        ChatGroupMember chatGroupMember = tb.searchChatGroupMember(groupNo, UserDataManager.getActId());
                        if (chatGroupMember == null || chatGroupMember.getJoinTime() == 0) {
                            GroupNoBeans.add(new GroupNoBean(groupNo));
                        }
                    }
                }
                // One list is emitted and onComplete is never called; the consumer acts on that
                // single list.
                e.onNext(GroupNoBeans);
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<GroupNoBean>>() {
                    @Override
                    public void accept(List<GroupNoBean> groupNoBeans) throws Exception {
                        // A non-empty list triggers one batched server request for all those
                        // groups; an empty list finishes at once with success.
                        if (groupNoBeans.size() > 0) {
                            if (operationLisener != null) {
                                operationLisener.getDataFormSrv(true);
                            }
                            getGroupInfoAndMemberFromSrv(groupNoBeans, operationLisener);
                        } else {
                            if (operationLisener != null) {
                                operationLisener.getDataFormSrv(false);
                                operationLisener.result(true);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (operationLisener != null) {
                            operationLisener.result(false);
                        }
                    }
                });
    }

    /**
     * Sends all ids in one request body under the key data. A successful reply is stored through
     * addAllChatGroupMembers, which also delivers the final lisener.result; a network or API
     * failure reports false directly.
     */
    private static void getGroupInfoAndMemberFromSrv(List<GroupNoBean> listIds, OperationLisener operationLisener) {
        Map map = new HashMap<>();
        map.put("data", listIds);
        IMChatGroupService.Factory.api().queryMultiGroupMembers(map).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<List<GroupAndMembersModel.GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupAndMembersModel.GroupMember>> data) {
                        // If data.data is null, addAllChatGroupMembers treats it as nothing to
                        // store and reports true.
                        addAllChatGroupMembers(data.data, operationLisener);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (operationLisener != null) {
                            operationLisener.result(false);
                        }
                    }
                });
    }
}

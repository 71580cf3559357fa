/*
 * Keeps the local group, group-member and stranger tables in step with group events. These events
 * are creating a group with its owner and a hint message, dissolving, quitting, deleting, adding
 * members, changing the owner, and syncing a group from the server. Each self-contained write
 * opens the user database through DbManager's UserDbHelper and runs its steps in one transaction.
 * It commits only if none of its checked steps fails, and closes the database in finally, so any
 * failure reaches the caller as false. addGroupMemberOp instead works inside a transaction its
 * caller already opened, which is how addGroupAndMembers uses it. Membership checks read locally
 * first and fall back to a server query whose result is stored through addGroupAndMembers before
 * the listener is told.
 */
package ixvivex.com.kimsdk.external;

import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.bean.GroupAndMemberInfo;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.chatcache.GroupChatTarget;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KHintMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.ChatGroupMemberTbManager;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.storage.StrangerTbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;
import ixvivex.com.kimsdk.utils.LogUtils;

public class ChatGroupHelper {

    public static final String TAG = "ChatGroupHelper";

    /**
     * Writes the group row, the creator's member row and a group-created hint message as one unit,
     * and returns true only when the transaction committed. Only the group insert and the hint
     * insert are checked for failure.
     */
    public static boolean createGroup(ChatGroupMember chatGroupMember, ChatGroup chatGroup) {
        LogUtils.fileLogd(TAG, "createGroup--" + chatGroup + "  " + "chatGroupMember:" + chatGroupMember);
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            // A false return from addChatGroupOp or a -1 from the hint insert throws, so
            // setTransactionSuccessful is skipped and endTransaction rolls back the group and
            // member rows already written through db. The exception is printed and the caller only
            // sees false.
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        // The hint is built before beginTransaction. It is sent from the member's id into the
        // group id, stamped with the current time.
        KMessage kMessage = createGroupSuccessHint(chatGroupMember.getMemberImId(), chatGroup.getGroupId());
        db.beginTransaction();
        try {
            long result;
            if (!dbManager.getChatGroupTbManager().addChatGroupOp(db, chatGroup)) {
                throw new Exception("ChatGroupHelper createGroup addChatGroup fail");
            }
            dbManager.getChatGroupMemberTbManager().addChatGroupMemberOp(db, chatGroupMember);
            // Only -1 is treated as a failed hint insert; any other returned value lets the
            // transaction commit.
            result = MsgAndRecentManager.addMsgAndAddOrUpdateConversation(kMessage, true, true);
            if (result == -1L) {
                throw new Exception("ChatGroupHelper createGroup addHintMsg fail");
            }
            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction is skipped when the handle has already been closed, but closeDb in
            // the next line runs in every case.
            if (db.isOpen()) {
                db.endTransaction();
            }
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * 构造创建群组成功的提示消息
     *
     * @param fromImId 谁创建的群，即该群的主人
     * @param groupId  群组id
     */
    private static KMessage createGroupSuccessHint(long fromImId, String groupId) {
        KHintMsgBody kHintMsgBody = new KHintMsgBody(8, "群创建成功");
        return KMessage.obtainHintMsg(2, fromImId, null, groupId, 1, null, kHintMsgBody, System.currentTimeMillis());
    }

    /**
     * 群解散
     *
     * @param valide 群的有效状态，1表示群有效
     */
    public static boolean groupBeDissloved(String groupId, int valide) {
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        ChatGroupTbManager chatGroupTbManager = dbManager.getChatGroupTbManager();
        db.beginTransaction();
        try {
            //修改群组表的有效状态
            chatGroupTbManager.updateChatGroupOp(db, groupId, chatGroupTbManager.createUpdateValideCV(valide));
            //删除群成员数据
            ChatGroupMemberTbManager chatGroupMemberTbManager = dbManager.getChatGroupMemberTbManager();
            boolean result = chatGroupMemberTbManager.deleteChatGroupMembersOp(db, groupId);
            if (!result) {
                throw new Exception("deleteGroupAndMember deleteChatGroupMembersOp fail");
            }
            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            // The table dumps run after the transaction has ended but before closeDb, on the same
            // handle, so they show the committed or rolled-back state.
            StoreHelper.printTableAll(db, "chatGroup");
            StoreHelper.printTableAll(db, "chatGroupMember");
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * 退群
     */
    public static boolean quitChatGroup(String groupId) {
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            //删除群组数据
            boolean result = dbManager.getChatGroupTbManager().deleteChatGroupOp(db, groupId);
            if (!result) {
                throw new Exception("quitChatGroup deleteChatGroupOp fail");
            }
            //删除群成员数据
            result = dbManager.getChatGroupMemberTbManager().deleteChatGroupMembersOp(db, groupId);
            if (!result) {
                throw new Exception("quitChatGroup deleteChatGroupMembersOp fail");
            }
            //删除会话表数据
            result = dbManager.getConversationTbManager().deleteConversation(groupId);
            if (!result) {
                throw new Exception("quitChatGroup deleteConversation fail");
            }
            //删除消息表数据
            result = dbManager.getMsgTbManager().deleteMsgByConversation(groupId);
            if (!result) {
                throw new Exception("quitChatGroup deleteMsgByConversation fail");
            }
            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, "chatGroup");
            StoreHelper.printTableAll(db, "chatGroupMember");
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * 删除群及群成员
     */
    public static boolean deleteGroupAndMember(String groupId) {
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            //删除群组数据
            boolean result = dbManager.getChatGroupTbManager().deleteChatGroupOp(db, groupId);
            if (!result) {
                throw new Exception("deleteGroupAndMember deleteChatGroupOp fail");
            }
            //删除群成员数据
            result = dbManager.getChatGroupMemberTbManager().deleteChatGroupMembersOp(db, groupId);
            if (!result) {
                throw new Exception("deleteGroupAndMember deleteChatGroupMembersOp fail");
            }
            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, "chatGroup");
            StoreHelper.printTableAll(db, "chatGroupMember");
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * Upserts one member row with its own transaction. It also stores the user as a stranger when
     * UserHelper.getUserLocalOp finds no local profile for imUserId. Either failure rolls back
     * both writes.
     */
    public static boolean addGroupMember(String groupId, String memberRemarkName, String memberRole, long imUserId, String imUserNo, String nickname, String avatarUrl, String digest) {
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            boolean result;
            // The join time is the current time, and searchGroupMembers orders members by this
            // value, newest first.
            ChatGroupMember chatGroupMember = new ChatGroupMember(groupId, imUserId, memberRemarkName, memberRole, System.currentTimeMillis());
            result = dbManager.getChatGroupMemberTbManager().addOrUpdateChatGroupMemberOp(db, chatGroupMember);
            if (!result) {
                throw new Exception("addGroupMember addOrUpdateChatGroupMemberOp fail");
            }
            //添加陌生人
            User user = UserHelper.getUserLocalOp(db, imUserId);
            LogUtils.logi(TAG, "addGroupMember userInfoLocal--:" + user);
            //本地不保存该用户资料的才需要添加为陌生人
            if (user == null) {
                boolean isSuccess = dbManager.getStrangerTbManager().addOrUpdateStrangerBaseInfoOp(db, new User(imUserId, imUserNo, nickname, avatarUrl, digest));
                if (!isSuccess) {
                    throw new Exception("addGroupMember addOrUpdateStrangerOp fail");
                }
            }
            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addGroupMember finally--:" + isCommit);
            StoreHelper.printTableAll(db, "chatGroup");
            StoreHelper.printTableAll(db, "chatGroupMember");
            StoreHelper.printTableAll(db, "stranger");
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * 仅限在别的事务使用
     */
    public static boolean addGroupMemberOp(SQLiteDatabase db, ChatGroupMemberTbManager chatGroupMemberTbManager, StrangerTbManager strangerTbManager, String groupId, String memberRemarkName, String memberRole, long imUserId, String imUserNo, String nickname, String avatarUrl, String digest) {
        if (db == null || chatGroupMemberTbManager == null || strangerTbManager == null) {
            return false;
        }
        if (db != null) {
            if (!db.isOpen()) {
                return false;
            }
        }
        boolean result;
        ChatGroupMember chatGroupMember = new ChatGroupMember(groupId, imUserId, memberRemarkName, memberRole, System.currentTimeMillis());
        // On this early false return, nothing has been written yet. A false from the stranger
        // step, however, comes after the member row is already in the caller's open transaction.
        result = chatGroupMemberTbManager.addOrUpdateChatGroupMemberOp(db, chatGroupMember);
        if (!result) {
            return false;
        }
        //添加陌生人
        User user = UserHelper.getUserLocalOp(db, imUserId);
        //本地不保存该用户资料的才需要添加为陌生人
        if (user == null) {
            return strangerTbManager.addOrUpdateStrangerBaseInfoOp(db, new User(imUserId, imUserNo, nickname, avatarUrl, digest));
        }
        return true;
    }

    /**
     * 更换群主
     */
    public static boolean changeGroupMaster(String groupId, long oldMasterImId, long newMasterImId) {
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        ChatGroupMemberTbManager chatGroupMemberTbManager = dbManager.getChatGroupMemberTbManager();
        db.beginTransaction();
        try {
            boolean result;
            //老群主降级
            result = chatGroupMemberTbManager.updateChatGroupMemberByContentValueOp(db, groupId, oldMasterImId, chatGroupMemberTbManager.createUpdateRoleContentValue("MEMBER"));
            if (!result) {
                throw new Exception("changeGroupMaster changeOldMasterRoleOp fail");
            }
            //新群主升级
            result = chatGroupMemberTbManager.updateChatGroupMemberByContentValueOp(db, groupId, newMasterImId, chatGroupMemberTbManager.createUpdateRoleContentValue("MASTER"));
            if (!result) {
                throw new Exception("changeGroupMaster changeNewMasterRoleOp fail");
            }
            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, "chatGroupMember");
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * 获取某个群的群成员
     */
    public static List<ChatGroupMemberBean> searchGroupMembers(String groupId) {
        LogUtils.logi("searchGroupMembers", "searchGroupMembers--------groupId:" + groupId);
        List<ChatGroupMemberBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(groupId)) {
            return list;
        }
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return list;
        }
        SQLiteDatabase db = userDbHelper.getReadableDb();
        if (db == null) {
            return list;
        }
        if (!db.isOpen()) {
            return list;
        }
        try {
            // The left joins keep members that have neither a friend nor a stranger row. Their
            // profile columns then come back null. Columns suffixed 1 come from friends and those
            // suffixed 2 from stranger; markName is read unqualified.
            Cursor cursor = db.rawQuery("select groupId,memberImId,remarkName,role,joinTime,friends.imUserId AS imUserId1,friends.imUserNo AS imUserNo1,friends.nickname AS nickname1,friends.avatarUrl AS avatarUrl1,markName,stranger.imUserId AS imUserId2,stranger.imUserNo AS imUserNo2,stranger.nickname AS nickname2,stranger.avatarUrl AS avatarUrl2 from chatGroupMember left join friends on chatGroupMember.memberImId=friends.imUserId left join stranger on chatGroupMember.memberImId=stranger.imUserId where chatGroupMember.groupId=? order by chatGroupMember.joinTime desc", new String[]{groupId});
            List<ChatGroupMemberBean> temp = getCursorList(cursor);
            list.addAll(temp);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any error during the query empties the list, so the caller gets no rows rather than
            // a partial result.
            list.clear();
        } finally {
            userDbHelper.closeDb();
        }
        return list;
    }

    /**
     * The return sits in finally. Rows mapped before an exception are still returned, and the
     * exception never reaches searchGroupMembers' catch.
     */
    private static List<ChatGroupMemberBean> getCursorList(Cursor cursor) {
        List<ChatGroupMemberBean> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(getCursorContent(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return list;
        }
    }

    /**
     * getCount is the cursor's row count, not a column count. Inside getCursorList's loop it is at
     * least one, so the null branch is not reached from there.
     */
    private static ChatGroupMemberBean getCursorContent(Cursor cursor) {
        int columnsCount = cursor.getCount();
        if (columnsCount == 0) {
            return null;
        }
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        long memberImId = cursor.getLong(cursor.getColumnIndex("memberImId"));
        String remarkName = cursor.getString(cursor.getColumnIndex("remarkName"));
        String role = cursor.getString(cursor.getColumnIndex("role"));
        long joinTime = cursor.getLong(cursor.getColumnIndex("joinTime"));

        String imUserNo1 = cursor.getString(cursor.getColumnIndex("imUserNo1"));
        String imUserNo2 = cursor.getString(cursor.getColumnIndex("imUserNo2"));
        String nickname1 = cursor.getString(cursor.getColumnIndex("nickname1"));
        String nickname2 = cursor.getString(cursor.getColumnIndex("nickname2"));
        String avatarUrl1 = cursor.getString(cursor.getColumnIndex("avatarUrl1"));
        String avatarUrl2 = cursor.getString(cursor.getColumnIndex("avatarUrl2"));
        // The member's digest is taken from the markName column.
        String digest = cursor.getString(cursor.getColumnIndex("markName"));
        // Friend values win, and stranger values only fill gaps. For example, a null friend
        // nickname with a stranger nickname "Amy" gives "Amy"; if both are null, it gives "".
        // imUserNo has no "" fallback and may stay null.
        if (TextUtils.isEmpty(imUserNo1)) {
            imUserNo1 = imUserNo2;
        }
        if (TextUtils.isEmpty(nickname1)) {
            nickname1 = nickname2;
        }
        if (TextUtils.isEmpty(avatarUrl1)) {
            avatarUrl1 = avatarUrl2;
        }
        if (TextUtils.isEmpty(nickname1)) {
            nickname1 = "";
        }
        if (TextUtils.isEmpty(avatarUrl1)) {
            avatarUrl1 = "";
        }
        if (TextUtils.isEmpty(digest)) {
            digest = "";
        }
        ChatGroupMemberBean chatGroupMemberBean = new ChatGroupMemberBean(groupId, memberImId, remarkName, role, joinTime, imUserNo1, nickname1, avatarUrl1, digest);
        return chatGroupMemberBean;
    }

    /**
     * 添加群和群成员相关信息
     */
    public static boolean addGroupAndMembers(GroupAndMemberInfo groupAndMemberInfo) {
        if (TextUtils.isEmpty(groupAndMemberInfo.getChatGroupNo())) {
            return true;
        }
        boolean isCommit = false;
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = userDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        ChatGroupMemberTbManager chatGroupMemberTbManager = dbManager.getChatGroupMemberTbManager();
        StrangerTbManager strangerTbManager = dbManager.getStrangerTbManager();
        db.beginTransaction();
        //先删除该群原有的群成员数据，再添加服务器返回的群成员，以同步服务器的数据
        try {
            // Only the group number, name and avatar are upserted here. The group's other stored
            // fields are left to addOrUpdateBaseChatGroupOp.
            boolean isSuccess = dbManager.getChatGroupTbManager().addOrUpdateBaseChatGroupOp(db, new ChatGroup(groupAndMemberInfo.getChatGroupNo(), groupAndMemberInfo.getChatGroupName(), groupAndMemberInfo.getAvatarUrl()));
            if (!isSuccess) {
                throw new Exception("ChatGroupHelper addGroupAndMembers addChatGroupOp fail");
            }

            //删除本次群的所有群成员数据
            boolean result = chatGroupMemberTbManager.deleteChatGroupMembersOp(db, groupAndMemberInfo.getChatGroupNo());
            if (!result) {
                throw new Exception("ChatGroupHelper addGroupAndMembers deleteOldGroupMembers fail");
            }
            // A null or empty member list still commits, leaving the group with no member rows at
            // all.
            List<GroupAndMemberInfo.GroupMember> memberList = groupAndMemberInfo.getMembers();
            if (memberList != null) {
                if (memberList.size() > 0) {
                    for (GroupAndMemberInfo.GroupMember member : memberList) {
                        // Each member goes through addGroupMemberOp on this same db. One failing
                        // member rolls back the whole sync, including the delete, so the old
                        // members remain.
                        result = addGroupMemberOp(db, chatGroupMemberTbManager, strangerTbManager, groupAndMemberInfo.getChatGroupNo(), member.getRemarkName(), member.getRole(), member.getActId(), member.getActNo(), member.getNickName(), member.getAvatarUrl(), member.getDigest());
                        if (!result) {
                            throw new Exception("ChatGroupHelper addGroupAndMembers addGroupMemberOp fail");
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
            isCommit = true;
        } catch (Exception e) {
            // Unlike the other writers, this catch prints nothing; the failure shows only as the
            // false return.
            isCommit = false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            userDbHelper.closeDb();
        }
        return isCommit;
    }

    /**
     * 判断该用户和当前用户是否都是该群的群成员，本地没有时从服务器获取
     */
    public static void isGroupMember(final String groupId, final long imUserId, final OperationLisener operationLisener) {
        boolean isGroupMember = isGroupMemberFromLocal(groupId, imUserId);
        boolean isMe = isGroupMemberFromLocal(groupId, ImStoreParamUtils.getPersistentUserId());
        if (isGroupMember && isMe) {
            operationLisener.result(true);
        } else {
            getGroupInfoAndMemberFromSrv(groupId, imUserId, operationLisener);
        }
    }

    /**
     * The group must exist locally with validity exactly 1 before any member row is looked up.
     * Both lookups go through the table managers' own search methods rather than a database opened
     * here.
     */
    public static boolean isGroupMemberFromLocal(final String groupId, final long imUserId) {
        DbManager dbManager = DbManager.getInstance();
        ChatGroupTbManager chatGroupTbManager = dbManager.getChatGroupTbManager();
        ChatGroup chatGroup = chatGroupTbManager.searchChatGroup(groupId);
        if (chatGroup == null) {
            return false;
        }
        if (chatGroup.getValide() != 1) {
            return false;
        }
        ChatGroupMemberTbManager chatGroupMemberTbManager = dbManager.getChatGroupMemberTbManager();
        ChatGroupMember chatGroupMember = chatGroupMemberTbManager.searchChatGroupMember(groupId, imUserId);
        return chatGroupMember != null;
    }

    /**
     * 从服务器获取群和群成员信息
     */
    public static void getGroupInfoAndMemberFromSrv(final String groupId, final long imUserId, final OperationLisener operationLisener) {
        ImsdkHttpProxy.getImsdkHttpProxy().groupQuery(groupId, new ImsdkHttpProxy.GroupQueryCallback() {
            @Override
            public void onSuccess(GroupAndMemberInfo groupAndMemberInfo) {
                // The sync runs even when no listener is given. The member lookup checks imUserId
                // and the current user, so a failed sync still reports false when both already had
                // local rows, and a successful sync reports false when either is not in the group.
                boolean isSuccess = ChatGroupHelper.addGroupAndMembers(groupAndMemberInfo);
                DbManager dbManager = DbManager.getInstance();
                ChatGroupMember chatGroupMember = dbManager.getChatGroupMemberTbManager().searchChatGroupMember(groupId, imUserId);
                ChatGroupMember meMember = dbManager.getChatGroupMemberTbManager().searchChatGroupMember(groupId, ImStoreParamUtils.getPersistentUserId());
                if (operationLisener == null) {
                    return;
                }
                // For example, when the sync committed and both rows are found, the listener
                // receives true; when the sync failed but both rows are found, it receives false.
                if (chatGroupMember == null || meMember == null) {
                    //该用户不是群成员
                    operationLisener.result(false);
                } else {
                    operationLisener.result(isSuccess);
                }
            }

            @Override
            public void onFail(String errMsg) {
                // A failed query reports false and leaves the local tables untouched.
                if (operationLisener == null) {
                    return;
                }
                operationLisener.result(false);
            }
        });
    }

    /**
     * 根据id获取群的ChatTarget
     */
    public static List<GroupChatTarget> searchGroups(String[]
                                                             groupIds) {
        List<GroupChatTarget> list = new ArrayList<>();
        if (groupIds == null) {
            return list;
        }
        LogUtils.logi(TAG, "searchGroups--------groupIds:" + groupIds.length);
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper userDbHelper = dbManager.getUserDbHelper();
        if (userDbHelper == null) {
            return list;
        }
        SQLiteDatabase db = userDbHelper.getReadableDb();
        if (db == null) {
            return list;
        }
        if (!db.isOpen()) {
            return list;
        }
        try {
            String where = StoreHelper.createSqlPlaceHolder(groupIds.length);
            String sql = "select groupId,groupName,groupAvatarUrl from chatGroup where groupId in " + where;
            // The ids are passed as bind arguments, matched one to one with the placeholders built
            // from groupIds.length.
            Cursor cursor = db.rawQuery(sql, groupIds);
            List<GroupChatTarget> temp = getTargetCursorList(cursor);
            list.addAll(temp);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A query error yields an empty list rather than a partial one.
            list.clear();
        } finally {
            userDbHelper.closeDb();
        }
        return list;
    }

    /**
     * As in getCursorList, returning from finally keeps the rows mapped before an exception and
     * swallows that exception. The count is logged either way.
     */
    private static List<GroupChatTarget> getTargetCursorList(Cursor cursor) {
        List<GroupChatTarget> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(getTargetCursorContent(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtils.logi(TAG, "List<GroupChatTarget> getTargetCursorList----" + list.size());
            return list;
        }
    }

    /**
     * A null or empty avatar becomes "", while groupName is passed on as stored, possibly null.
     */
    private static GroupChatTarget getTargetCursorContent(Cursor cursor) {
        int columnsCount = cursor.getCount();
        if (columnsCount == 0) {
            return null;
        }
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
        String avatarUrl = cursor.getString(cursor.getColumnIndex("groupAvatarUrl"));
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = "";
        }

        GroupChatTarget groupChatTarget = new GroupChatTarget(groupId, groupName, avatarUrl);
        return groupChatTarget;
    }
}

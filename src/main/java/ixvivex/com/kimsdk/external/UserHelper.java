/*
 * Looks up users in the local friend and stranger tables, refreshes them from the server, moves a
 * friend into the stranger table on deletion, and decides whether a user may send messages. Local
 * lookups query the friend table first and fall back to the stranger table, so a user present in
 * both resolves as a friend. The server path writes the fetched user into the table chosen by the
 * caller and hands it on only if that write succeeded. The legality checks compare a passed-in md5
 * with the stored one, refetch or replace the record when they differ, and otherwise judge the
 * local record with KMessageHelper.isLegalMsg, reporting 0 or 1 through a callback.
 */
package ixvivex.com.kimsdk.external;

import android.text.TextUtils;
import android.util.Pair;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.assistant.GetUserListener;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.chatcache.UserChatTarget;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.FriendTbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.storage.StrangerTbManager;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * @category 用户帮助类
 */

public class UserHelper {
    public static final String TAG = "UserHelper";

    /*********************************获取用户信息********************************/

    /**
     * 获取用户信息-服务器
     *
     * @param userNo
     * @param isFriend
     * @param getUserListener
     */
    public static void getUserInfoSrv(final String userNo, final boolean isFriend, final GetUserListener getUserListener) {
        // The result arrives asynchronously; isFriend alone picks the table to store into, and the
        // listener receives the user only when that write returned true, so both a failed fetch
        // and a failed write reach it as null.
        ImsdkHttpProxy.getImsdkHttpProxy().queryPersonByNo(userNo, new GetUserListener() {
            @Override
            public void onGetUserResult(User user) {
                if (user != null) {
                    boolean res = false;
                    if (isFriend) {
                        //更新本地好友
                        res = DbManager.getInstance().getFriendTbManager().addOrUpdateFriendBaseInfo(user);
                    } else {
                        //更新本地陌生人
                        res = DbManager.getInstance().getStrangerTbManager().addOrUpdateStrangerBaseInfo(user);
                    }
                    if (res) {
                        getUserListener.onGetUserResult(user);
                    } else {
                        getUserListener.onGetUserResult(null);
                    }
                } else {
                    getUserListener.onGetUserResult(null);
                }
            }
        });
    }

    /**
     * 获取用户信息-本地
     *
     * @param imUserId
     */
    public static Pair<Boolean, User> getUserInfoLocal(long imUserId) {
        // A null return means the user is in neither table, so callers must null-check the pair
        // itself; when it is non-null, second is never null.
        User friend = DbManager.getInstance().getFriendTbManager().getFriend(imUserId);
        if (friend != null) {
            //Pair<>里的是一个好友 first==true,second==friend好友
            return Pair.create(true, friend);
        } else {
            //如果不是好友就从陌生人中获取
            User stranger = DbManager.getInstance().getStrangerTbManager().searchStranger(imUserId);
            if (stranger != null) {
                return Pair.create(false, stranger);
            } else {
                return null;
            }
        }
    }

    public static Pair<Boolean, User> getUserInfoLocal(String userNo) {
        // A null or empty userNo returns null before any query, the same result as a user that was
        // not found.
        if (TextUtils.isEmpty(userNo)) return null;
        User friend = DbManager.getInstance().getFriendTbManager().getFriend(userNo);
        if (friend != null) {
            //first==真是你的好友;first==假是陌生人
            return Pair.create(true, friend);
        } else {
            //如果不是好友就从陌生人中获取
            User stranger = DbManager.getInstance().getStrangerTbManager().searchStranger(userNo);
            if (stranger != null) {
                return Pair.create(false, stranger);
            } else {
                return null;
            }
        }
    }

    /**
     * 从本地获取用户信息
     *
     * @param imUserId
     */
    public static User getUserLocal(long imUserId) {
        // Same friend-then-stranger order as getUserInfoLocal but without the friend flag; returns
        // null when neither table has the user.
        User friend = DbManager.getInstance().getFriendTbManager().getFriend(imUserId);
        if (friend != null) {
            return friend;
        } else {
            return DbManager.getInstance().getStrangerTbManager().searchStranger(imUserId);
        }
    }

    /**
     * 从本地获取用户信息(事务)
     *
     * @param imUserId
     */
    public static User getUserLocalOp(SQLiteDatabase db, long imUserId) {
        User user;
        // Both lookups run on the caller's handle, so they can share a transaction the caller has
        // opened; a closed or missing handle gives null.
        if (db == null || !db.isOpen())
            return null;

        user = DbManager.getInstance().getFriendTbManager().getFriendOp(db, imUserId);
        if (user != null) {
            return user;
        } else {
            return DbManager.getInstance().getStrangerTbManager().searchStrangerOp(db, imUserId);
        }
    }

    /**
     * 根据系统imUserNo获取用户信息-本地
     *
     * @param userNo
     */
    public static User getUserLocal(String userNo) {
        if (TextUtils.isEmpty(userNo)) return null;
        User friend = DbManager.getInstance().getFriendTbManager().getFriend(userNo);
        if (friend != null) {
            return friend;
        } else {
            return DbManager.getInstance().getStrangerTbManager().searchStranger(userNo);
        }
    }


    /**
     * 删除好友，同时好友要添加到陌生人的列表和删除好友对应的聊天记录和最近联系人
     *
     * @param imUserId 好友ID
     * @return true 删除成功，false 删除失败
     */
    public static boolean deleteFriend(long imUserId, boolean isDeleteMsg) {
        DbManager dbManager = DbManager.getInstance();
        UserDbHelper dbHelper = dbManager.getUserDbHelper();
        // Each missing or closed resource returns false before any table is touched.
        if (dbHelper == null) return false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        FriendTbManager friendTbManager = dbManager.getFriendTbManager();
        StrangerTbManager strangerTbManager = dbManager.getStrangerTbManager();
        // Deleting the friend and inserting the stranger share one transaction that is committed
        // only when res is true, so a failed stranger insert rolls back the delete and the user
        // stays a friend.
        db.beginTransaction();
        boolean res = false;
        try {
            User user = friendTbManager.getFriendOp(db, imUserId);
            //没有就当删除成功
            if (null == user) {
                res = true;
            } else {
                //删除好友
                boolean reDel = friendTbManager.deleteFriendOp(db, imUserId);
                if (reDel) {
                    //添加陌生人到，陌生人表中
                    res = strangerTbManager.addOrUpdateStrangerBaseInfoOp(db, user);
                }
            }
            // When deleteFriendOp returns false, res stays false and nothing is committed.
            if (res)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception forces false; because setTransactionSuccessful was not reached,
            // endTransaction rolls the changes back.
            res = false;
        } finally {
            if (db.isOpen())
                db.endTransaction();
            // The three tables are dumped through StoreHelper on every call, whatever the outcome,
            // before the helper closes the database.
            StoreHelper.printTableAll(db, "friends");
            StoreHelper.printTableAll(db, "chatGroup");
            StoreHelper.printTableAll(db, "stranger");
            dbHelper.closeDb();
        }

        //删除聊天消息
        if (isDeleteMsg)
            MsgAndRecentManager.deleteMsgAndConversation(imUserId + "");

        // The result reflects only the table move; message and conversation deletion runs after
        // the transaction, keyed by the id as a decimal string (1024 becomes "1024"), even when
        // the move failed.
        return res;
    }

    public static boolean isFriend(String uid) {
        // True only when the friend table has a record for uid; a known stranger gives false.
        return getFriend(uid) == null ? false : true;
    }

    public static User getFriend(String uid) {
        User friend = DbManager.getInstance().getFriendTbManager().getFriend(uid);
        return friend;
    }

    /*********************************用户账号合法性判断********************************/
    public static interface UserLegalCallback {
        /**
         * Within this class, 0 is sent when the user is judged blocked or could not be fetched,
         * and 1 otherwise.
         */
        void onResult(int iEvent);
    }

    //用户合法性处理接口.md5值不同时需要从服务器获取再校验.
    public static void isUserLegal(String userId, UserLegalCallback socketResponse) {
        // With no md5 to compare, a locally known user is judged straight from the stored record.
        isUserLegal(userId, null, socketResponse);
    }

    public static void isUserLegal(String userId, String md5InfoMsg, UserLegalCallback socketResponse) {
        // Passing -1 as imUserId forces the lookup by userId.
        isUserLegal(-1, userId, md5InfoMsg, socketResponse);
    }

    public static void isUserLegal(long imUserId, String userId, String md5InfoMsg, UserLegalCallback socketResponse) {
        Pair<Boolean, User> getUserRes = null;
        // Both -1 and 0 count as "no numeric id", so a call with (0, "u1") looks the user up by
        // "u1".
        if (imUserId != -1 && imUserId != 0) {
            getUserRes = getUserInfoLocal(imUserId);
        } else {
            getUserRes = getUserInfoLocal(userId);
        }

        if (getUserRes != null) {
            LogUtils.fileLogd(TAG, "onUserLegal getUserRes first: " + getUserRes.first + "  user:" + getUserRes.second);
            boolean isFriend = getUserRes.first;
            User user = getUserRes.second;
            // A server refetch happens only when md5InfoMsg is non-empty and differs from the
            // stored value; an empty md5 from the message always trusts the local record.
            String md5InfoUser = user.getMd5Info();
            // 两次md5对比有差异，则需重新拉取最新数据
            if (!TextUtils.isEmpty(md5InfoMsg) && !md5InfoMsg.equals(md5InfoUser))
                onUserLegalSrv(userId, isFriend, socketResponse);
            else {
                //处理不合法逻辑
                onUserBlackLegal(user, socketResponse);
            }
        } else {
            LogUtils.fileLogd(TAG, "onUserLegal getUserRes else ");
            // A user unknown locally is fetched with isFriend false, so the server copy lands in
            // the stranger table.
            onUserLegalSrv(userId, false, socketResponse);
        }
    }

    /**
     * Unlike the previous overload, only friends with a changed md5 go to the server; changed
     * strangers and unknown users are replaced by or stored as censusUser and judged on it without
     * any network call.
     */
    public static void isUserLegal(long imUserId, String userId, String md5InfoFromMsg, User censusUser, UserLegalCallback socketResponse) {
        Pair<Boolean, User> getUserRes = null;
        if (imUserId != -1 && imUserId != 0) {
            getUserRes = getUserInfoLocal(imUserId);
        } else {
            getUserRes = getUserInfoLocal(userId);
        }

        if (getUserRes != null) {
            LogUtils.fileLogd(TAG, "isUserLegal--- getUserRes first: " + getUserRes.first + "  user:" + getUserRes.second);
            boolean isFriend = getUserRes.first;
            User user = getUserRes.second;
            String md5InfoUser = user.getMd5Info();
            // 两次md5对比有差异，则需重新拉取最新数据
            if (!TextUtils.isEmpty(md5InfoFromMsg) && !md5InfoFromMsg.equals(md5InfoUser)) {
                // Friends are refreshed from the server so the friend table, not the stranger
                // table, receives the new data.
                if (isFriend) {
                    LogUtils.fileLogd(TAG, "isUserLegal---md5值不同 好友: " + imUserId);
                    //刷新好友数据
                    onUserLegalSrv(userId, isFriend, socketResponse);
                } else {
                    // The stranger record is overwritten with censusUser, and the cached chat
                    // target keyed by the stored user's imUserId is dropped so the earlier
                    // legality result is not reused.
                    LogUtils.fileLogd(TAG, "isUserLegal---md5值不同 陌生人: " + imUserId);

                    //陌生人直接更新
                    DbManager.getInstance().getStrangerTbManager().addOrUpdateStrangerBaseInfo(censusUser);

                    //删除会话缓存
                    ChatTargetCache.getInstance().remove(user.getImUserId() + "", 1);

                    //处理不合法逻辑
                    onUserBlackLegal(censusUser, socketResponse);
                }
            } else {
                LogUtils.fileLogd(TAG, "isUserLegal--- getUserRes md5值相同 local md5InfoUser: " + md5InfoUser);
                //处理不合法逻辑
                onUserBlackLegal(user, socketResponse);
            }
        } else {
            LogUtils.fileLogd(TAG, "isUserLegal--- getUserRes 完全陌生的人 " + imUserId);

            // A user found in neither table is stored as a stranger from censusUser before being
            // judged.
            DbManager.getInstance().getStrangerTbManager().addOrUpdateStrangerBaseInfo(censusUser);

            //处理不合法逻辑
            onUserBlackLegal(censusUser, socketResponse);
        }
    }

    /**
     * 判断账号是否合法 from 本地
     *
     * @param imUserId
     * @return true没有拉黑可以发言，false拉黑账号不能发言
     */
    public static boolean isUserLegalLocal(long imUserId) {
        // An unknown user returns false, so users missing locally count as unable to speak.
        User user = getUserLocal(imUserId);
        if (user == null) return false;
        //本地通过规则判断是否拉黑
        int legalMsg = KMessageHelper.isLegalMsg(user);
        LogUtils.fileLogd(TAG, "isUserLegalLocal legalMsg: " + legalMsg);
        // Only a result of exactly 1 means allowed; every other value returns false.
        if (legalMsg == 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断账号是否合法 from 本地
     *
     * @param userId
     * @return true没有拉黑可以发言，false拉黑账号不能发言
     */
    public static boolean isUserLegalLocal(String userId) {
        User user = getUserLocal(userId);
        if (user == null) return false;
        //本地通过规则判断是否拉黑
        int legalMsg = KMessageHelper.isLegalMsg(user);
        LogUtils.fileLogd(TAG, "isUserLegalLocal---legalMsg: " + legalMsg);
        // Same rule as the numeric overload: only 1 allows, and a missing user gives false.
        if (legalMsg == 1) {
            return true;
        }
        return false;
    }

    /**
     * 处理不合法逻辑
     *
     * @param user
     * @param socketResponse
     */
    private static void onUserBlackLegal(final User user, UserLegalCallback socketResponse) {
        LogUtils.fileLogd(TAG, "onUserBlackLegal user: " + user);
        //本地通过规则判断是否拉黑
        int legalMsg = KMessageHelper.isLegalMsg(user);
        LogUtils.fileLogd(TAG, "onUserBlackLegal legalMsg: " + legalMsg);
        // Only 0 reports blocked; any other value reports 1. So if isLegalMsg returned 2, this
        // callback would get 1 while isUserLegalLocal would return false for the same user.
        if (legalMsg == 0) {
            LogUtils.fileLogd(TAG, "将发送者拉黑了:  ");
            socketResponse.onResult(0);
        } else {
            socketResponse.onResult(1);
        }
    }

    /**
     * 获取用户账号合法性 from 服务器
     *
     * @param userId
     * @param isFriend
     * @param socketResponse
     */
    private static void onUserLegalSrv(final String userId, final boolean isFriend, final UserLegalCallback socketResponse) {
        LogUtils.logi(TAG, "onUserLegal ");
        getUserInfoSrv(userId, isFriend, new GetUserListener() {
            @Override
            public void onGetUserResult(User user) {
                LogUtils.logi(TAG, "onUserLegal user：" + user);
                // Either a failed fetch or a failed local write arrives here as null and is
                // reported as 0.
                if (user == null) {
                    LogUtils.fileLogiln("user == null userNo:  " + userId);
                    socketResponse.onResult(0);
                } else {
                    //刷新数据后需要把旧的会话缓存合法性去掉
                    ChatTargetCache.getInstance().remove(user.getImUserId() + "", 1);
                    onUserBlackLegal(user, socketResponse);
                }
            }
        });
    }

    /**
     * 查询用户信息
     *
     * @param imUserIds
     * @return
     */
    public static List<UserChatTarget> searchUsers(String[] imUserIds) {
        List<UserChatTarget> userChatTargets = new ArrayList<>();
        // A null array returns an empty list without opening the database.
        if (imUserIds == null) return userChatTargets;
        LogUtils.logi(TAG, "searchUsers--------imUserIds:" + imUserIds.length);
        UserDbHelper dbHelper = DbManager.getInstance().getUserDbHelper();
        if (dbHelper == null) return userChatTargets;
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (db == null) return userChatTargets;
        if (!db.isOpen()) return userChatTargets;
        try {
            // Only the friends table is queried, so ids that belong to strangers produce no entry;
            // the ids are bound as string arguments, one placeholder each.
            String sql = "select imUserId,imUserNo,nickname,avatarUrl,markName from friends where imUserId in " + StoreHelper.createSqlPlaceHolder(imUserIds.length);
            Cursor cursor = db.rawQuery(sql, imUserIds);
            userChatTargets.addAll(getCursorList(cursor));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the list is cleared, so a failed query yields an empty list rather
            // than partial rows.
            userChatTargets.clear();
        } finally {
            // The database is closed after every search, successful or not.
            dbHelper.closeDb();
        }
        return userChatTargets;
    }

    /**
     * 将查询到的结果集，转存到列表中
     *
     * @param cursor
     * @return
     */
    private static List<UserChatTarget> getCursorList(Cursor cursor) {
        List<UserChatTarget> userChatTargets = new ArrayList<>();
        try {
            // If reading a row throws, the loop stops and the finally block still returns the rows
            // collected so far.
            while (cursor.moveToNext()) {
                userChatTargets.add(getCursorContent(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtils.logi(TAG, "List<UserChatTarget> getCursorList----" + userChatTargets.size());
            return userChatTargets;
        }
    }

    private static UserChatTarget getCursorContent(Cursor cursor) {
        // A cursor with no rows yields null instead of a target.
        if (cursor.getCount() == 0)
            return null;
        long imUserId = cursor.getLong(cursor.getColumnIndex("imUserId"));
        String imUserNo = cursor.getString(cursor.getColumnIndex("imUserNo"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String avatarUrl = cursor.getString(cursor.getColumnIndex("avatarUrl"));
        String markName = cursor.getString(cursor.getColumnIndex("markName"));
        // Null or empty avatarUrl and markName become "", while imUserNo and nickname are passed
        // as read; note the constructor takes avatarUrl before nickname.
        if (TextUtils.isEmpty(avatarUrl)) avatarUrl = "";
        if (TextUtils.isEmpty(markName)) markName = "";
        UserChatTarget user = new UserChatTarget(imUserId, imUserNo, avatarUrl, nickname, markName);
        return user;
    }

}

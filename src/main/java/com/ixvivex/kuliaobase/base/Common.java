/*
 * Holds one static Proxy that outside code implements for navigation, settings, collection,
 * expression and notice operations this module needs. Proxy methods that take a listener report
 * their outcome through small callback interfaces: success with a result, or failure with an
 * ApiException. CollectType names the kinds of collected content, and its SerializedName labels
 * are what Gson writes and reads for each constant in place of the constant names.
 */
package com.ixvivex.kuliaobase.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import java.io.Serializable;

import retrofit2.Response;

/**
 * 本模块外可能使用到的东西，比如应用图标 跳转Activity 等东西 用书记类定义，方便添加或减少，以及隔绝主app修改的对本app的影响
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Common {
    // Null until setCommonProxy runs, so getCommonProxy callers must handle null.
    private static Proxy proxy;

    public interface Proxy {
        void toCollectActivity(Activity activity, boolean needSelect, int index);

        void toRelayMessage(Activity activity, Object msgObj, long toActId, int requestCode);

        boolean showNewMsgNotification();

        boolean isNewMsgSoundSwitched();

        boolean isNewMsgVibrateSwitched();

        boolean isRecentMessageFragmentShow(Activity activity);

        void toNoticeActivity(Activity activity, long noticeId, String actNo, String noticeTime,
                              String noticeContent, String groupNo, boolean isManagerAuthority);

        /**
         * The notice found is reported through OnQueryNewNoticeListener.onSuccess, and errors
         * through onFailure.
         */
        void queryNoticeById(String actNo, String noticeId, OnQueryNewNoticeListener listener);
        /** 去往 设置界面 */
        void toChatSettionActivity(Activity activity, String houseNumber, int requestCode);

        /**
         * The outcome is reported through listener, with the server ResultBean on success or an
         * ApiException on failure.
         */
        void addCollect(Activity activity, Common.CollectType tplType, String senderNumber, String title,
                        long actId, String body, String actNo, String iconPath, String memo, String extra, long cid,
                        long lastUpdate, String url, OnAddCollectListener listener);

        /** 去往群聊添加联系人 */
        void toAddGroupUserActivity(Activity activity, String groupId);

        /** 去往 系统消息界面 */
        void toSystemMessageActivity(Activity activity);

        void checkGroupMemberReady(String groupId, OperationLisener listener);

        /** 去往 地图 */
        void toMapActivity(FragmentActivity context, double longitude, double latitude, String address);
        /** 去往 用户详情 */
        void toUserInfoActivity(Activity activity, String actNo);
        /** 去往 表情商店 */
        void toExpStoreActivity(Activity activity, int requestCode);
        /** 去往 表情设置 */
        void toExpSettingActivity(Activity activity, int requestCode);
        /** 去往 下载后的表情详情 */
        void toExpressionInfo(Activity activity, String digest);

        void toMyCollectExpActivity(Activity activity);

        void showForbidDialog(Response response);

        void tokenInvalidLogout();

        void toImageDetail(Activity activity, String sourceType, String imageUrl, String expressionId);

        String getExpDirPath();

        UserExpressionResultBean getExpResultData();

        /** 选择@人 */
        void toSelectAtPeopleActivity(Activity activity, String groupId, int requestCode);

        /**
         * The outcome comes back through OnAddUserExpCollectListener.
         */
        void addUserExpCollect(String extention, String digest, OnAddUserExpCollectListener listener);

        /**
         * Only the implementation keeps the class set here; getMainActivity returns whatever the
         * implementation stores.
         */
        void setMainActivity(Class<?> activityClass);

        Class<?> getMainActivity();

        void setSpeakerOnOrOff(boolean speakerOn);

        boolean getSpeakerOnOrOff();

        /** 去往 群信息（群聊设置，会话类型 2） */
        default void toGroupInfoActivity(Activity activity, String groupId, OperationLisener listener) {
            // Default method that opens the chat settings screen, passing groupId as houseNumber
            // and 2 as the requestCode argument; implementations may override it.
            toChatSettionActivity(activity, groupId, 2);
        }
    }
    public interface OnQueryNewNoticeListener {
        /**
         * Carries the notice's account id and number, its content and its id.
         */
        void onSuccess(long actId, String actNo, String content, String noticeId);
        void onFailure(ApiException e);
    }
    public interface OperationLisener {
        /**
         * The implementation decides when each of these two callbacks fires, since no code here
         * calls them.
         */
        void result(boolean result);
        void getDataFormSrv(boolean isOK);
    }
    public interface OnAddCollectListener {
        /**
         * Receives the raw ResultBean with an Object payload; callers read any data from it
         * themselves.
         */
        void onSuccess(ResultBean<Object> result);
        void onFailure(ApiException e);
    }
    public interface OnAddUserExpCollectListener {
        void onSuccess(ResultBean<Object> result);
        void onFailure(ApiException e);
    }

    // Returns whatever proxy was last set, or null.
    public static Proxy getCommonProxy() {
        return proxy;
    }

    // Replaces any proxy set before; passing null clears it.
    public static void setCommonProxy(Proxy mProxy) {
        Common.proxy = mProxy;
    }

    /**
     * 类型
     */
    public enum CollectType implements Serializable {
        /** 文本 */
        @SerializedName("文本")
        TEX,
        /** 图片 */
        @SerializedName("图片")
        IMG,
        /** 链接 */
        @SerializedName("链接")
        URL,
        /** 语音 */
        @SerializedName("语音")
        VOICE,
        /** 视频 */
        @SerializedName("视频")
        VIDEO,
        /** 文件 */
        @SerializedName("文件")
        FILE
    }

}

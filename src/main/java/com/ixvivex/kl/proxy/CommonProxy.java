/*
 * Provides the base module's common interface by sending UI requests to app screens, settings
 * reads and writes to SettingsManager, and server calls to Retrofit services. Each server call
 * runs on the io scheduler and reports back on the main thread, either to the caller's listener or
 * as a toast. Relaying a chat message first converts the KMessage into a CollectBean, then hands
 * it to the share-target picker. The only state the class holds is the main-activity class stored
 * by setMainActivity.
 */
package com.ixvivex.kl.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.ixvivex.kimui.bean.ExpressionInfoBean;
import com.ixvivex.kimui.ui.activity.ExpDetailActivity;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kl.collect.activity.CollectListActivity;
import com.ixvivex.kl.collect.activity.CollectShareSelUserActivity;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.constant.ApplyLimit;
import com.ixvivex.kl.contactlist.activity.SelectAtPeopleActivity;
import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupNoticeModel;
import com.ixvivex.kl.conversationlist.activity.ChatSettingActivity;
import com.ixvivex.kl.conversationlist.activity.SystemMessageActivity;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.CollectService;
import com.ixvivex.kl.data.http.api.ExpressionService;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.expression.ExpDataManager;
import com.ixvivex.kl.expression.activity.ExpressionInfoActivity;
import com.ixvivex.kl.expression.activity.ExpressionSettingActivity;
import com.ixvivex.kl.expression.activity.ExpressionStoreActivity;
import com.ixvivex.kl.expression.activity.MyCollectExpActivity;
import com.ixvivex.kl.groupnotice.activity.GroupNoticeDetailActivity;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.model.SettingsManager;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.ForbidManager;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.data.bean.UserExpressionResultBean;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.lqr.emoji.LQREmotionKit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.assistant.GroupMemberRole;
import ixvivex.com.kimsdk.external.assistant.MessageAttrs;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;
import ixvivex.com.kimsdk.storage.DbManager;

import retrofit2.Response;

public class CommonProxy implements Common.Proxy {

    /**
     * The screen is started for a result, so the caller gets its outcome in onActivityResult under
     * the requestCode it supplied; the settings launcher below works the same way.
     */
    @Override
    public void toExpStoreActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExpressionStoreActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void toExpSettingActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExpressionSettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void toChatSettionActivity(Activity activity, String chatId, int requestCode) {
        ChatSettingActivity.start(activity, chatId, requestCode);
    }

    @Override
    public void toSystemMessageActivity(Activity activity) {
        SystemMessageActivity.start(activity);
    }

    @Override
    public String getExpDirPath() {
        return LQREmotionKit.getStickerPath();
    }

    @Override
    public UserExpressionResultBean getExpResultData() {
        return ExpDataManager.ins().getExpResultData();
    }

    @Override
    public void toCollectActivity(Activity activity, boolean isRelay, int requestCode) {
        // The isRelay flag travels to the collection list as an intent extra, and the result comes
        // back under requestCode.
        Intent intent = new Intent(activity, CollectListActivity.class).putExtra("isRelay", isRelay);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void addCollect(Activity activity, Common.CollectType type, String contentStr, String bigTxt, long bigTxtId, String videoCover, String sourceType,
            String headPortrait, String userName, String userId, long duration, long size, String fileName, Common.OnAddCollectListener listener) {
        // Builds the add-collect request body from the arguments; every field except the big-text
        // pair is always added, even when it is null or empty.
        KDataBody.Builder builder = new KDataBody.Builder();
        builder.put("type", type.name());
        builder.put("content", contentStr);
        // Only text and URL items carry bigTxt and bigTxtId; for example, an IMG or FILE collect
        // sends neither key.
        if (type == Common.CollectType.TEX || type == Common.CollectType.URL) {
            builder.put("bigTxt", bigTxt);
            builder.put("bigTxtId", bigTxtId);
        }
        builder.put("videoCover", videoCover);
        builder.put("sourceType", sourceType);
        builder.put("headPortrait", headPortrait);
        builder.put("userName", userName);
        builder.put("userId", userId);
        builder.put("duration", duration);
        builder.put("size", size);
        builder.put("fileName", fileName);
        // The request runs on the io scheduler and both callbacks run on the main thread. The
        // listener is invoked without a null check, so callers must pass one.
        CollectService.Factory.api().addCollect(builder.build()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> objectResultBean) {
                        listener.onSuccess(objectResultBean);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        listener.onFailure(e);
                    }
                });
    }

    @Override
    public void toRelayMessage(Activity activity, Object msgObj, long msgId, int requestCode) {
        // msgObj must be a KMessage; any other type fails with a ClassCastException at this cast.
        KMessage kMessage = (KMessage) msgObj;
        KMessageBody body = kMessage.msgBody();
        CollectBean collect = new CollectBean();
        // Uses the message's non-IM-chat type attribute as the source type when it is present;
        // otherwise the source type is ImageManager.MODULE_IM_CHAT.
        collect.setSourceType(kMessage.hasAttr(MessageAttrs.MSG_ATTR_NOT_IM_CHAT_TYPE)
                ? ((String) kMessage.getAttr(MessageAttrs.MSG_ATTR_NOT_IM_CHAT_TYPE)) : ImageManager.MODULE_IM_CHAT);

        // The expression check runs before the body-type checks, so an expression message is
        // always collected as TEX with the sticker URL in bigTxt, whatever its body class is.
        if (MessageUtils.isExpressionMessage(kMessage)) {
            Object attr = kMessage.getAttr(MessageAttrs.MSG_ATTR_EXPRESSION_CONTENT, "");
            // The expression attribute is a JSON string, and only its url field is kept.
            ExpressionInfoBean expressionInfoBean = new Gson().fromJson(attr.toString(), ExpressionInfoBean.class);
            collect.setVideoCover("");
            collect.setBigTxt(expressionInfoBean.url);
            collect.setType(Common.CollectType.TEX);

        } else if (body instanceof KTextMsgBody) {
            KTextMsgBody textMsgBody = (KTextMsgBody) body;
            // Plain text becomes a URL collect when Utils.isHttpUrl accepts it and a TEX collect
            // otherwise. In both cases the full text goes into bigTxt.
            if (Utils.isHttpUrl(textMsgBody.content())) {
                collect.setType(Common.CollectType.URL);
            } else {
                collect.setType(Common.CollectType.TEX);
            }
            collect.setBigTxt(textMsgBody.content());

        } else if (body instanceof KImageMsgBody) {
            KImageMsgBody imageMsgBody = (KImageMsgBody) body;
            // For images and videos the remote thumbnail and remote content URL are preferred, and
            // the local path is used only when the remote value is empty. For example, a freshly
            // sent image with no remote URL yet is collected by its local path.
            collect.setVideoCover(
                    TextUtils.isEmpty(imageMsgBody.getRemoteThumbUrl()) ? imageMsgBody.getLocalThumbPath() : imageMsgBody.getRemoteThumbUrl());
            collect.setContent(TextUtils.isEmpty(imageMsgBody.remoteUrl()) ? imageMsgBody.localPath() : imageMsgBody.remoteUrl());
            collect.setType(Common.CollectType.IMG);

        } else if (body instanceof KVideoMsgBody) {
            KVideoMsgBody videoMsgBody = (KVideoMsgBody) body;
            collect.setVideoCover(
                    TextUtils.isEmpty(videoMsgBody.remoteThumbUrl()) ? videoMsgBody.getLocalThumbPath() : videoMsgBody.remoteThumbUrl());
            collect.setContent(TextUtils.isEmpty(videoMsgBody.remoteUrl()) ? videoMsgBody.localPath() : videoMsgBody.remoteUrl());
            collect.setDuration(videoMsgBody.duration());
            collect.setSize(videoMsgBody.length());
            collect.setType(Common.CollectType.VIDEO);

        } else if (body instanceof KFileMsgBody) {
            // File collects take the remote URL only, plus the byte length and file name.
            KFileMsgBody fileMsgBody = (KFileMsgBody) body;
            collect.setContent(fileMsgBody.remoteUrl());
            collect.setSize(fileMsgBody.length());
            collect.setFileName(fileMsgBody.fileName());
            collect.setType(Common.CollectType.FILE);
        }

        // The picker receives a list because its extra is a list of collects, even though relay
        // always sends exactly one. The list is passed as Serializable, together with the original
        // msgId.
        List<CollectBean> collectList = new ArrayList<>();
        collectList.add(collect);
        Intent intent = new Intent(activity, CollectShareSelUserActivity.class).putExtra("collectList", (Serializable) collectList)
                .putExtra("msgId", msgId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean getSpeakerOnOrOff() {
        return SettingsManager.getInstance().getSettingMsgSpeaker();
    }

    @Override
    public void setSpeakerOnOrOff(boolean flag) {
        SettingsManager.getInstance().setSettingMsgSpeaker(flag);
    }

    @Override
    public void queryNoticeById(String chatGroupNo, String noticeId, Common.OnQueryNewNoticeListener listener) {
        KDataBody.Builder builder = new KDataBody.Builder();
        builder.put("chatGroupNo", chatGroupNo);
        builder.put("noticeId", noticeId);
        IMChatGroupService.Factory.api().queryGroupNoticeById(builder.build()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<GroupNoticeModel>() {
                    @Override
                    protected void onSuccess(ResultBean<GroupNoticeModel> noticeModelResultBean) {
                        // The listener is called only when the response and its data are both
                        // non-null; a successful response without data triggers neither callback.
                        if (noticeModelResultBean != null && noticeModelResultBean.data != null) {
                            GroupNoticeModel data = noticeModelResultBean.data;
                            // Unlike addCollect, both callbacks here tolerate a null listener.
                            if (listener != null) {
                                listener.onSuccess(data.noticeId, data.actNo, data.noticeTime, data.noticeContent);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                });
    }

    /**
     * The detail screen is opened from groupNo, noticeId and isOwner; the screen receives no other
     * notice fields from this method.
     */
    @Override
    public void toNoticeActivity(Activity activity, long noticeId, String actNo, String noticeTime, String noticeContent, String groupNo,
            boolean isOwner) {
        GroupNoticeDetailActivity.start(activity, groupNo, noticeId, isOwner);
    }

    @Override
    public boolean showNewMsgNotification() {
        return SettingsManager.getInstance().getSettingMsgNotification();
    }

    @Override
    public boolean isNewMsgSoundSwitched() {
        return SettingsManager.getInstance().getSettingMsgSound();
    }

    @Override
    public boolean isNewMsgVibrateSwitched() {
        return SettingsManager.getInstance().getSettingMsgVibrate();
    }

    @Override
    public void toExpressionInfo(Activity activity, String emojiId) {
        ExpressionInfoActivity.startWithExpressionId(activity, emojiId);
    }

    @Override
    public void toImageDetail(Activity activity, String sourceType, String imageUrl, String expressionId) {
        ExpDetailActivity.start(activity, sourceType, imageUrl, expressionId);
    }

    @Override
    public void toSelectAtPeopleActivity(Activity activity, String groupNo, int requestCode) {
        SelectAtPeopleActivity.start(activity, groupNo, requestCode);
    }

    @Override
    public void toUserInfoActivity(Activity activity, String actNo) {
        UserInformationActivity.start(activity, actNo);
    }

    @Override
    public void tokenInvalidLogout() {
        KlApplication.context.tokenInvalidLogout();
    }

    @Override
    @SuppressLint("CheckResult")
    public void toAddGroupUserActivity(Activity activity, String groupNo) {
        // Fetches the group info from the server first, because the later invite check needs its
        // applyLimit. If the fetch fails, the user gets a toast and the member lookup never runs.
        IMChatGroupService.Factory.api().queryGroupInfo(new KDataBody.Builder().put("chatGroupNo", groupNo).build())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<GroupAndMemberInfoModel>() {
            @Override
            protected void onSuccess(ResultBean<GroupAndMemberInfoModel> groupAndMemberInfoModelResultBean) {
                toAddGroupUserActivity(activity, groupNo, groupAndMemberInfoModelResultBean.data);
            }

            @Override
            protected void onFailure(ApiException e) {
                ToastManager.getInstance().shortToast(R.string.group_detail_get_members_failed);
            }
        });
    }

    /**
     * Loads the group's members from local storage on the io scheduler, then on the main thread
     * decides whether the current user may invite people. If allowed, it opens the contact picker
     * with the group, the current members and the non-MEMBER ids.
     */
    @SuppressLint("CheckResult")
    private void toAddGroupUserActivity(Activity activity, String groupNo, GroupAndMemberInfoModel groupAndMemberInfoModel) {
        // Flowable.create moves the ChatGroupHelper lookup off the main thread; the list is
        // emitted once and the stream then completes.
        Flowable.create(emitter -> {
            List<ChatGroupMemberBean> list = ChatGroupHelper.searchGroupMembers(groupNo);
            emitter.onNext(list);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
            List<ChatGroupMemberBean> list = ((List<ChatGroupMemberBean>) value);
            StringBuilder stringBuilder = new StringBuilder();
            // myRole stays MEMBER unless the current user turns up among the non-MEMBER entries in
            // the loop.
            String myRole = GroupMemberRole.MEMBER;
            long actId = UserDataManager.getActId();
            // Collects the IM ids of members whose role is not MEMBER into a comma-separated
            // string. For example, ids 5 (MASTER), 9 (another non-MEMBER role) and 12 (MEMBER)
            // give "5,9,", and the trim below turns that into "5,9".
            for (ChatGroupMemberBean member : list) {
                if (GroupMemberRole.MEMBER.equals(member.getRole())) {
                    continue;
                }
                if (member.getMemberImId() == actId) {
                    myRole = member.getRole();
                }
                stringBuilder.append(member.getMemberImId());
                stringBuilder.append(',');
            }
            // The length check matters: with no non-MEMBER entries, lastIndexOf returns -1, and
            // deleteCharAt(-1) would throw.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
            }
            // Inviting is allowed when the group's applyLimit is anything other than LIMIT_NONE,
            // or when the current user is the MASTER. Otherwise a toast shows instead.
            if (!ApplyLimit.LIMIT_NONE.equals(groupAndMemberInfoModel.applyLimit) || GroupMemberRole.MASTER.equals(myRole)) {
                // The picker needs the locally stored group row for the name and avatar. If no row
                // exists for groupNo, the method ends without opening anything or showing a
                // message.
                ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(groupNo);
                ChatGroup sendChatGroup = null;
                if (chatGroup != null) {
                    sendChatGroup = new ChatGroup(groupNo, chatGroup.getGroupName(), chatGroup.getGroupAvatarUrl());
                }
                if (sendChatGroup != null) {
                    // Every member's IM user number is passed, including MEMBER roles, unlike the
                    // id string built above.
                    ArrayList<String> groupMembers = new ArrayList<>();
                    for (ChatGroupMemberBean b : list) {
                        groupMembers.add(b.getImUserNo());
                    }
                    Pair<String, String> removePair = Pair.create(stringBuilder.toString(), myRole);
                    // The final argument is 1 when applyLimit is LIMIT_ADMIN and 0 for any other
                    // value.
                    SelectContactsActivity.inviteFriend2Group(activity, sendChatGroup, groupMembers, removePair.first, removePair.second,
                            ApplyLimit.LIMIT_ADMIN.equals(groupAndMemberInfoModel.applyLimit) ? 1 : 0);
                }
            } else {
                ToastManager.getInstance().shortToast(R.string.group_owner_invite);
            }
        }, throwable -> ToastManager.getInstance().shortToast(R.string.group_detail_get_members_failed));
    }

    @Override
    public void addUserExpCollect(String sourceType, String filePath, Common.OnAddUserExpCollectListener listener) {
        // Saves the image as a user expression, sending the account id as userNumber and filePath
        // as imgUrl.
        ExpressionService.Factory.api()
                .saveUserExp(new KDataBody.Builder().put("userNumber", UserDataManager.getActId()).put("imgUrl", filePath).put("sourceType", sourceType)
                        .build()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<UserExpressionResultBean>() {
            @Override
            protected void onSuccess(ResultBean<UserExpressionResultBean> data) {
                // The returned expression data is synced to local files before the listener hears
                // of success, and the listener receives null rather than the server result. The
                // listener is not null-checked.
                ExpDataManager.ins().syncExpFileToLocal(data.data);
                listener.onSuccess(null);
            }

            @Override
            protected void onFailure(ApiException e) {
                listener.onFailure(e);
            }
        });
    }

    @Override
    public void toMyCollectExpActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MyCollectExpActivity.class));
    }

    @Override
    public void toMapActivity(FragmentActivity activity, double longitude, double latitude, String locationStr) {
        // Argument order differs here: this method takes longitude first, but
        // LocationManager.showLocation is called with latitude first.
        LocationManager.getInstance().showLocation(activity, latitude, longitude, locationStr);
    }

    @Override
    public boolean isRecentMessageFragmentShow(Activity activity) {
        // The activity must be a MainActivity; any other activity fails at this cast.
        return ((MainActivity) activity).isRecentMessageFragmentShow();
    }

    /**
     * Holds the class passed to setMainActivity. It is null until setMainActivity is called, and
     * getMainActivity returns whatever was set most recently.
     */
    private Class<?> mainAcitivty;

    @Override
    public Class<?> getMainActivity() {
        return mainAcitivty;
    }

    @Override
    public void setMainActivity(Class<?> clz) {
        mainAcitivty = clz;
    }

    @Override
    public void showForbidDialog(Response resp) {
        ForbidManager.getInstance().showForbidDialog(resp);
    }

    @Override
    public void checkGroupMemberReady(String chartGroupNo, Common.OperationLisener operationLisener) {
        // Adapts the SDK's OperationLisener to the base module's listener type by forwarding both
        // callbacks unchanged. A null operationLisener is allowed, and the callbacks are then
        // dropped.
        DbUtils.checkGroupMemberReady(chartGroupNo, new OperationLisener() {
            @Override
            public void result(boolean isSuccess) {
                if (operationLisener != null) {
                    operationLisener.result(isSuccess);
                }
            }

            @Override
            public void getDataFormSrv(boolean success) {
                if (operationLisener != null) {
                    operationLisener.getDataFormSrv(success);
                }
            }
        });
    }
}

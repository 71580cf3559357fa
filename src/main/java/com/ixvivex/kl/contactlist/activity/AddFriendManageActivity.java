/*
 * Screen for two friend flows, chosen by the Handle extra: sending a friend request (APPLY) or
 * accepting a received one (AGREE). The title-bar button runs through AddFriendClickListener and
 * the friend-limit check into addFriend or getApplyFriendVerifyType. A server add is followed by a
 * local database write in addFriendLocal and then a command IM sent by sendCmdMsg, whose success
 * callback posts RefreshNewFriend and closes the screen. The group id, remark and reason are read
 * from shared fields when each step runs. The loading dialog is dismissed only by failure
 * branches, sendCmdMsg callbacks or onStop.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.model.UserInfoDetailModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.RefreshNewFriend;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.EditTextInputUtil;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.FriendInviteHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
* 描述： 添加好友
*/
public class AddFriendManageActivity extends BaseActivity {

    public static final String TAG=AddFriendManageActivity.class.getSimpleName();

    /**
     * Values of the Handle extra put by start and startAgree; handerStr holds one of them and
     * decides which layout, which remark field and which follow-up IM are used.
     */
    public static final String APPLY = "apply";
    public static final String AGREE = "agree";

    private CommonTitleBar mTitleBar;//标题栏
    private View mAddFriendRequestLayout, mAgreeFriendRequestLayout;//添加好友布局和同意好友布局
    private TextView mTxtFriendName, mTxtFriendLocation, mTxtFriendAge;//好友名称,地址,年龄
    private CircleImagView mFriendAvatar;//头像
    private EditText mEdtFriendVerityText;//好友验证信息
    private EditText mEdtMark;//添加好友时备注设置
    private RelativeLayout mFriendGroup;//申请好友时设置组
    private TextView mTxtFriendGroupResult;//结果

    private View mBtnSetGroupAgree;//同意好友时设置组
    private TextView mTxtCurrentGroupAgree;//同意好友当前组
    private EditText mEdtRemarkAgree;//同意好友申请时备注

    //组id 默认为零
    long mGroupId = 0;

    //标记 apply agree
    String handerStr;

    /**
     * Request codes told apart in onActivityResult; both group click listeners pass 0 as the last
     * argument to SelGroupActivity.start, the same value as REQUEST_CHOOSE_GROUP.
     */
    private static final int REQUEST_CHOOSE_GROUP = 0;// 选择好友组
    private static final int REQUEST_VERIFY_ANSWER = 1;//回答问题

    //好友信息
    UserInfo userInfo;
    //系统消息
    private SystemMessage systemMessage;

    /**
     * Opens the screen in APPLY mode without a request code, since only the AGREE flow sets a
     * result.
     */
    public static void start(Context context, UserInfo userInfo) {
        context.startActivity(new Intent(context, AddFriendManageActivity.class)
                .putExtra("userInfo", userInfo)
                .putExtra("Handle", APPLY));
    }

    /**
     * Opens the screen in AGREE mode for a result; the received SystemMessage is needed later by
     * addFriendReply, and a successful reply sets RESULT_OK before finishing.
     */
    public static void startAgree(Activity activity, UserInfo userInfo, SystemMessage systemMessage,
                                  int requestCode){
        activity.startActivityForResult(new Intent(activity , AddFriendManageActivity.class)
                .putExtra("userInfo" , userInfo)
                .putExtra("systemMessage" , systemMessage)
                .putExtra("Handle" , AGREE) , requestCode);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friend_manage;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mAddFriendRequestLayout = findViewById(R.id.send_friend_request_layout);
        mAgreeFriendRequestLayout = findViewById(R.id.agree_friend_request_layout);
        mTxtFriendName = findViewById(R.id.name);
        mTxtFriendAge = findViewById(R.id.age);
        mTxtFriendLocation = findViewById(R.id.location);
        mFriendAvatar = findViewById(R.id.avatar);
        mEdtFriendVerityText = findViewById(R.id.edt_verification);
        // Places the cursor after any preset text so typing appends to it; with empty text the
        // position is 0.
        mEdtFriendVerityText.setSelection(TextUtils.isEmpty(mEdtFriendVerityText.getText()) ? 0
                : mEdtFriendVerityText.getText().length());
        mEdtMark = findViewById(R.id.edt_remark);
        // Remark names are capped at 10 characters, here and in the agree-layout remark field
        // below.
        mEdtMark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mFriendGroup = findViewById(R.id.set_group);
        mTxtFriendGroupResult = findViewById(R.id.currGroup);
        mTxtFriendGroupResult.setText(getResources().getString(R.string.my_friends));
        mBtnSetGroupAgree = findViewById(R.id.set_group_agree);
        mTxtCurrentGroupAgree = findViewById(R.id.currGroup_agree);
        mTxtCurrentGroupAgree.setText(getResources().getString(R.string.my_friends));
        mEdtRemarkAgree = findViewById(R.id.edt_remark_of_agree);
        mEdtRemarkAgree.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        //输入限制
        EditTextInputUtil.setEditTextInput(mEdtFriendVerityText , 50);

        Intent intent = getIntent();
        if (intent.hasExtra("Handle")) {
            handerStr = intent.getStringExtra("Handle");
        }
        userInfo = (UserInfo) intent.getSerializableExtra("userInfo");

        // APPLY mode fills the profile views from the passed UserInfo, leaves age blank and loads
        // the avatar only when a URL exists; AGREE mode shows only the accept layout and keeps the
        // received SystemMessage for the reply.
        if (handerStr.equals(APPLY)) {
            String avatarUrl = userInfo.getAvatarUrl();
            // 申请加好友
            mTxtFriendName.setText(userInfo.getNickName());
            mTxtFriendAge.setText("");
            mTxtFriendLocation.setText(userInfo.getResidentCity());
            if (!TextUtils.isEmpty(avatarUrl)) {
                KGlide.loadAvatar(this, avatarUrl, mFriendAvatar, false);
            }
            mTitleBar.setRightText(getResources().getString(R.string.button_send));
            mAddFriendRequestLayout.setVisibility(View.VISIBLE);
            mAgreeFriendRequestLayout.setVisibility(View.GONE);
        } else if (handerStr.equals(AGREE)) {
            systemMessage = (SystemMessage) intent.getSerializableExtra("systemMessage");
            mTitleBar.setRightText(getResources().getString(R.string.done));
            mAddFriendRequestLayout.setVisibility(View.GONE);
            mAgreeFriendRequestLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are attached after handerStr and userInfo are read, since every click handler
        // uses them.
        initListeners();
    }

    private void showLoadingDialog() {
        loadingDialog().setContent(getString(R.string.issubmmiting));
        loadingDialog().show();
    }

    private void dismissLoadingDialog() {
        loadingDialog().dismiss();
    }

    private void initListeners() {
        mFriendGroup.setOnClickListener(new SelectGroupClickListener(this));
        mBtnSetGroupAgree.setOnClickListener(new SetGroupAgreeClickListener(this));
        mTitleBar.setRightClickListener(new AddFriendClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or answer screen changes nothing; data is read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CHOOSE_GROUP){
            //好友组
            String name = data.getExtras().getString("groupName");
            // The picked group is written to both the apply and agree labels, so whichever layout
            // is visible matches mGroupId.
            mGroupId = data.getExtras().getLong("groupId");
            mTxtFriendGroupResult.setText(name);
            mTxtCurrentGroupAgree.setText(name);
        }else if (requestCode == REQUEST_VERIFY_ANSWER){
            //验证信息填写问题回答
            PostApplyFriendRequest(getReason());
        }

    }

    private String getReason() {
        //获取验证信息
        String reason = mEdtFriendVerityText.getText().toString();
        // The hint text counts as no reason: if the field still equals it, an empty string is sent
        // instead.
        if (reason.equals(getResources().getString(R.string.verification_hint)))
            reason = "";
        return reason;
    }

    //获取备注名
    final String getMarkName(){
        // The remark comes from the agree layout in AGREE mode and from the apply layout
        // otherwise, matching the layout initView made visible.
        if (handerStr.equals(AGREE))
            return mEdtRemarkAgree.getText().toString();
        else
            return mEdtMark.getText().toString();
    }

    /**
     * Asks the server how the target account verifies friend requests and routes by mode. Q opens
     * FriendVerifyAnswerActivity when questions exist, and its result comes back through
     * onActivityResult to send an apply request; with an empty list it applies at once. A adds the
     * friend directly without an application, and V sends an apply request. Any other mode string
     * leads to no action.
     */
    final void getApplyFriendVerifyType() {
        // Reason and remark are captured before the network call, so the Q-without-questions, A
        // and V paths use the values from the moment of the click.
        final String finalReason = getReason();
        final String markName = getMarkName();
        KDataBody kDataBody = new KDataBody.Builder()
                .put("actNo", userInfo.getActNo())
                .build();
        IMService.Factory.api().queryAccountByCode(kDataBody)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserInfoDetailModel>(loadingDialog()) {

                    @Override
                    protected void onSuccess(ResultBean<UserInfoDetailModel> result) {
                        if (result != null && result.data != null) {
                            UserInfoDetailModel userInfo = result.data;
                            LogUtils.logi(TAG,"getApplyFriendVerifyType onSuccess--");


                            String mode = userInfo.getFriendVerifyMode();
                            List<UserInfoDetailModel.QuestionModel> questionModels = userInfo.getQuestions();
                            switch (mode) {
                                case "Q":
                                    if (questionModels.size() > 0) {
                                        //跳转至好友验证回答页面
                                        FriendVerifyAnswerActivity.start(AddFriendManageActivity.this, questionModels, REQUEST_VERIFY_ANSWER);
                                    } else {
                                        PostApplyFriendRequest(finalReason);
                                    }
                                    break;
                                case "A":
                                    PostFriendRequestWithoutApply(markName, finalReason);
                                    break;
                                case "V":
                                    PostApplyFriendRequest(finalReason);
                                    break;
                            }
                        }else{
                            // A result without data counts as failure: the dialog is dismissed and
                            // the failed-add toast shown.
                            LogUtils.logi(TAG,"getApplyFriendVerifyType onSuccess--else--");
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(R.string.fail_accept_friend);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        LogUtils.logi(TAG,"getApplyFriendVerifyType onFailure--"+e.getMessage());
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    //调用添加接口请求
    private void PostApplyFriendRequest(String finalReason) {
        // The dialog shown here stays up until sendCmdMsg's callbacks or onStop dismiss it.
        showLoadingDialog();
        addFriendApplyFriend(finalReason);
    }

    private void PostFriendRequestWithoutApply(String markName, String finalReason) {
        // Uses the target's account number from the userInfo field and the currently selected
        // mGroupId.
        addFriend(userInfo.getActNo(), markName, mGroupId, finalReason);
    }


    /**
     * Registers the friend on the server in the given group, not blacklisted and not masking
     * dynamics; remarkName is sent only when non-empty. The result is observed on an IO thread,
     * and success continues in addFriendLocal, which builds the local record from the userInfo
     * field rather than from friendActNo.
     */
    final void addFriend(String friendActNo, final String markName, final long friendGroupNo, final String reason) {
        showLoadingDialog();
        KDataBody.Builder builder = new KDataBody.Builder()
                .put("friendActNo", friendActNo)
                .put("groupNo", friendGroupNo)
                .put("isBlacklist", false)
                .put("maskingDynamic",  false);
        if(!TextUtils.isEmpty(markName)) {
            builder.put("remarkName", markName);
        }
        IMService.Factory.api().addFriend(builder.build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> result) {
                        addFriendLocal(userInfo, markName, friendGroupNo, reason);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        HttpToast.showFailureToast(e, getString(R.string.fail_accept_friend));
                    }
                });
    }

    //业务-添加本地好友,数据库操作
    @SuppressLint("CheckResult")
    private void addFriendLocal(final UserInfo userInfo, final String markName, final long friendGroupNo, final String reason){
        // Writes the friend to the local friend table on an IO thread; the stored User takes the
        // given remark and group, two false flags and 1 as its final argument.
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
            User user = new User(userInfo.getActId(), userInfo.getActNo(), userInfo.getNickName(), userInfo.getAvatarUrl(), userInfo.getDigest(),
                    userInfo.getSignature(), markName, friendGroupNo, false, false, 1);
            boolean bSuccess = DbManager.getInstance().getFriendTbManager().addOrUpdateFriend(user);
            emitter.onNext(bSuccess);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSuccess -> {
                    // Only a successful local write sends the follow-up IM: a reply in AGREE mode,
                    // or an inform message in APPLY mode, which is reached through the A verify
                    // mode. A false result ends the flow with a database-error toast.
                    if (isSuccess) {
                        if (handerStr.equals(AGREE)) {
                            //我同意对方加我 本地数据库添加成功后发送IM回复
                            addFriendReply();
                        } else if (handerStr.equals(APPLY)) {
                            //我申请 本地数据库添加成功后发送IM告知
                            addFriendInformFriend(reason);
                        }
                    } else {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastManager.getInstance().shortToast(throwable.getMessage());
                });
    }

    //同意对方添加自己的IM回复
    private void addFriendReply() {
        // Passes the received SystemMessage with true to FriendInviteHelper.dealRecAddFriendApply
        // and puts the returned message's uniqueId in the reply body, so the reply refers to that
        // application; it is sent from the own account to the applicant's actId, with no failure
        // toast.
        UserInfo mineInfo = UserDataManager.getUserinfoModel();
        SystemMessage systemMessageNew = FriendInviteHelper.dealRecAddFriendApply(systemMessage, true);
        KCmdMsgBody body = addFriendReplyBody(mineInfo, systemMessageNew.getUniqueId());
        KMessage kMessage = KMessage.obtainCmdMsg(1, mineInfo.getActId(), userInfo.getActId() + "",
                null, null, null, body);
        sendCmdMsg("addFriendReply", systemMessageNew, kMessage, getString(R.string.success_add_friend), null);
    }

    //从属性构造IM
    private KCmdMsgBody addFriendInformBody(UserInfo userInfo, String finalReason) {
        // Each body builder is filled from the profile passed in, which callers take from
        // UserDataManager, so the message carries the sender's own details, not the target's.
        return CmdBodyHelper.addFriendInform(userInfo.getActId(), userInfo.getActNo(),
                userInfo.getNickName(), userInfo.getAvatarUrl(),
                userInfo.getSignature(), userInfo.getDigest(), finalReason);
    }

    //从属性构造IM
    private KCmdMsgBody addFriendApplyBody(UserInfo userInfo, String reason) {
        return CmdBodyHelper.addFriendApply(userInfo.getActId(), userInfo.getActNo(),
                userInfo.getNickName(), userInfo.getAvatarUrl(),
                userInfo.getSignature(), userInfo.getDigest(), reason);
    }

    //构造回复消息IM
    private KCmdMsgBody addFriendReplyBody(UserInfo userInfo, String uniqueId) {
        // Passes the application's uniqueId and the constant 1 ahead of the sender's profile
        // fields.
        return CmdBodyHelper.addFriendReply(uniqueId, 1, userInfo.getActId(),
                userInfo.getActNo(),
                userInfo.getNickName(), userInfo.getAvatarUrl(),
                userInfo.getSignature(), userInfo.getDigest());
    }

    //告知对方已加好友IM
    private void addFriendInformFriend(String reason){
        LogUtils.logi(TAG,"addFriendInformFriend-----");
        UserInfo mineInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody body = addFriendInformBody(mineInfo, reason);
        KMessage kMessage = KMessage.obtainCmdMsg(1, mineInfo.getActId(), userInfo.getActId() + "",
                null, null, null, body);
        // Builds the matching system message with the current remark and group, which sendCmdMsg
        // hands to KimClient together with the command.
        SystemMessage message = SysMsgUtil.createrAddFriendInformSysMsg(kMessage, userInfo, getMarkName(), mGroupId);
        sendCmdMsg("addFriendInformFriend" ,
                message,
                kMessage, getString(R.string.success_add_friend), null);
    }

    //我申请强制验证正常申请IM
    private void addFriendApplyFriend(String reason) {
        // Used for the Q and V verify modes and after questions are answered; nothing is added
        // locally, and the toasts tell the user to wait for validation or that the request failed.
        UserInfo mineInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody body = addFriendApplyBody(mineInfo, reason);
        KMessage kMessage = KMessage.obtainCmdMsg(1, mineInfo.getActId(), userInfo.getActId() + "",
                null, null, null, body);
        SystemMessage message = SysMsgUtil.createrAddFriendApplySysMsg(kMessage, userInfo, getMarkName(), mGroupId);
        sendCmdMsg("addFriendApplyFriend", message,
                kMessage, getString(R.string.wait_validate), getString(R.string.request_fail));
    }

    /**
     * Sends a command IM as the own account, using its actNo and digest, with the system message
     * attached. On success it dismisses the dialog, toasts when a success text is given, posts
     * RefreshNewFriend with the system message on RxBus and finishes; only the addFriendReply type
     * also sets RESULT_OK for the startAgree caller. On failure the screen stays open.
     */
    private void sendCmdMsg(String type, SystemMessage systemMessageNew, KMessage cmdMessage, final String successToast, final String failureToast) {
        UserInfo mineInfo = UserDataManager.getUserinfoModel();
        KimClient.getInstance().sendCmdMessage(cmdMessage ,
                mineInfo.getActNo() ,
                mineInfo.getDigest() ,
                systemMessageNew,
                new MessageStatusCallBack(){

                    @Override
                    public void onAttach(KMessage message) {
                        LogUtils.logi("sendCmdMsg"," onAttach--"+type);
                    }

                    @Override
                    public void onSuccess(KMessage kMessage) {
                        LogUtils.logi("sendCmdMsg"," onSuccess--"+type);
                        dismissLoadingDialog();
                        if(!TextUtils.isEmpty(successToast)){
                            ToastManager.getInstance().shortToast(successToast);
                        }
                        if (type.equals("addFriendReply")) {
                            RxBus.get().post(new RefreshNewFriend(systemMessageNew));
                            AddFriendManageActivity.this.setResult(Activity.RESULT_OK);
                            AddFriendManageActivity.this.finish();
                        } else {
                            //吧请求好友吧系统消息发出去。给刷新页面那边
                            RxBus.get().post(new RefreshNewFriend(systemMessageNew));
                            AddFriendManageActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailed(KMessage kMessage, int i, String s) {
                        dismissLoadingDialog();
                        LogUtils.logi("sendCmdMsg"," onFailed--"+type);
                        if(!TextUtils.isEmpty(failureToast)){
                            ToastManager.getInstance().shortToast(failureToast);
                        }
                    }
                });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the dialog whenever the screen stops, even while a request is still running.
        dismissLoadingDialog();
    }
}

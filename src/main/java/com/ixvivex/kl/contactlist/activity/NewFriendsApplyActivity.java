package com.ixvivex.kl.contactlist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.event.RefreshNewFriend;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.FriendInviteHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

public class NewFriendsApplyActivity extends BaseActivity {


    private TextView new_friend_reply_tv;

    public static void start(Context context, SystemMessage systemMessage) {
        Intent intent = new Intent(context, NewFriendsApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("systemMessage", systemMessage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private SystemMessage systemMessage;
    private CircleImagView gircleimg_new_friend_apply;
    private TextView applyNameTv;
    private TextView locationTv;
    private TextView sexTv;
    private TextView resultTv;
    private TextView titleTv;
    private LinearLayout friendLL;
    private LinearLayout activity_new_friends_apply;
    private LinearLayout operationLL;

    @Override
    protected int layoutId() {
        return R.layout.activity_new_friends_apply;
    }

    @Override
    protected void initView() {
        gircleimg_new_friend_apply = (CircleImagView) findViewById(R.id.gircleimg_new_friend_apply);
        applyNameTv = (TextView) findViewById(R.id.applyNameTv);
        locationTv = (TextView) findViewById(R.id.locationTv);
        sexTv = (TextView) findViewById(R.id.sexTv);
        resultTv = (TextView) findViewById(R.id.resultTv);
        new_friend_reply_tv = (TextView) findViewById(R.id.new_friend_reply_tv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        friendLL = (LinearLayout) findViewById(R.id.friendLL);
        activity_new_friends_apply = (LinearLayout) findViewById(R.id.activity_new_friends_apply);
        operationLL = (LinearLayout) findViewById(R.id.operationLL);

        initData();
        initLogic();
    }

    private void initLogic() {
        activity_new_friends_apply.setBackgroundColor(Color.parseColor("#eeeeee"));
        titleTv.setText(getString(R.string.new_friend_apply));
        friendLL.setVisibility(View.VISIBLE);

        if (systemMessage.getStatus() == 2 && systemMessage.getType() == 11) {
            operationLL.setVisibility(View.VISIBLE);
            new_friend_reply_tv.setVisibility(View.VISIBLE);
        } else {
            operationLL.setVisibility(View.INVISIBLE);
            new_friend_reply_tv.setVisibility(View.INVISIBLE);
        }

        applyNameTv.setText(systemMessage.getObjectName());
        locationTv.setText("");
        sexTv.setVisibility(View.INVISIBLE);

        KGlide.loadAvatar(this, systemMessage.getObjectAvatar(), gircleimg_new_friend_apply, false);
        String reason = getReason();
        if (!TextUtils.isEmpty(reason)) {
            resultTv.setText(reason);
        } else {
            //如果是拒绝添加好友，那么加上一个拒绝附言
            if (systemMessage.getStatus() == 0 && systemMessage.getType() == 10) {
                resultTv.setText(getResources().getString(R.string.invite_be_decline_friend));
            }
        }

    }

    private String getReason() {
        return FriendInviteHelper.getVerifyInfo(JsonUtil.toJsonObject(systemMessage.getData()));

    }

    private void initData() {
        systemMessage = (SystemMessage) getIntent().getExtras().getSerializable("systemMessage");
    }

    /**
     * 拒绝
     *
     * @param view
     */
    public void refuseClick(View view) {
        if (!KIMNetWorkManager.getInstance().isActive()) {
            HttpToast.shortMessage(getString(R.string.http_network_error));
            return;
        }

        refuse(systemMessage);
    }

    public static final String TAG = "NewFriendsApplyActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                finish();
                break;
        }
    }

    /**
     * 同意
     *
     * @param view
     */
    public void agreeClick(View view) {
        AddFriendManageActivity.startAgree(this, SysMsgUtil.sysMsg2UserInfo(systemMessage), systemMessage, 2);
    }

    public void toChatClick(View view) {
        User user = UserHelper.getUserLocal(Long.parseLong(systemMessage.getObjectId()));
        if (user == null) {
            boolean recRes = DbManager.getInstance().getStrangerTbManager().addStranger(SysMsgUtil.sysMsg2Stranger(systemMessage));
            if (!recRes) {
                ToastManager.getInstance().shortToast(R.string.get_data_fail_no_click);
                return;
            }
            user = SysMsgUtil.sysMsg2Stranger(systemMessage);
        }

        LogUtils.logi(TAG, "toChatClick ----SessionActivity.start ");
        SessionActivity.start(this, 1, String.valueOf(user.getImUserId()));
    }

    public void toInfomationClick(View view) {
        LogUtils.fileLogd(TAG, "toInfomationClick systemMessage: " + systemMessage);
        UserInformationActivity.start(this, FriendInviteHelper.getRemoteUserNo(JsonUtil.toJsonObject(systemMessage.getData())));
    }

    private void showLoadingDialog() {
        loadingDialog().setContent(getString(R.string.issubmmiting));
        loadingDialog().show();
    }

    private void dismissLoadingDialog() {
        loadingDialog().dismiss();
    }

    private void refuse(SystemMessage systemMessage) {
        showLoadingDialog();

        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        SystemMessage addFriendReplySysMsg = FriendInviteHelper.dealRecAddFriendApply(systemMessage, false);
        KCmdMsgBody cmdMsgBody = CmdBodyHelper.addFriendReply(addFriendReplySysMsg.getUniqueId(), 0, userinfoModel.getActId(),
                userinfoModel.getActNo(), userinfoModel.getNickName(),
                userinfoModel.getAvatarUrl(), userinfoModel.getSignature(), userinfoModel.getDigest());
        KMessage kMessage = KMessage.obtainCmdMsg(1, userinfoModel.getActId(), systemMessage.getObjectId(),
                null, null, null, cmdMsgBody);
        KimClient.getInstance().sendCmdMessage(kMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), addFriendReplySysMsg, new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage kMessage) {
                dismissLoadingDialog();
                ToastManager.getInstance().shortToast(R.string.invite_toast_decline_friend);
                LogUtils.logi(TAG, "refuse ----onSuccess ");
                RxBus.get().post(new RefreshNewFriend(addFriendReplySysMsg));
                finish();
            }

            @Override
            public void onAttach(KMessage kMessage) {

            }

            @Override
            public void onFailed(KMessage kMessage, int errrCode, String errpr) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {

    }
}

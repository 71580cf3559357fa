/*
 * Shows one group system message and lets the user accept or refuse it. Type 4 carries a join
 * application (apply fields, approved through approveJoinGroup); type 2 carries an invitation from
 * a remote user. initView reads the SystemMessage from the intent, fills the header, and shows the
 * action row only while the status is 2. agreeClick and refuseClick start chains that mix server
 * calls, local database work on the io scheduler, and IM command messages sent through KimClient;
 * most of these chains end by setting RESULT_OK and finishing. The type field, set in setUpView,
 * chooses the branch in getUserNo and in both click handlers.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

public class ManageGroupMsgActivity extends BaseActivity {

    public static final String TAG = "ManageGroupMsgActivity";
    private CommonTitleBar mTitleBar;
    private RelativeLayout managerGroupContainer;
    private CircleImagView groupFriendCIV;
    private TextView group_applyNameTv;
    private TextView groupNameTv;
    private TextView applyTypeTv;
    private SystemMessage systemMessage;
    /**
     * Copied from the message in setUpView. Only 4 and 2 get an avatar, a title and actions; any
     * other value leaves the header partly empty and makes both buttons do nothing.
     */
    private int type;
    private LinearLayout operationLL;
    /**
     * 判断群成员是否同步完毕
     */
    private OperationLisener operationLisener = null;

    /**
     * The message travels as a Serializable extra under the key "SystemMessage", and getIntentData
     * reads it back with the same key.
     */
    public static void start(Activity activity, SystemMessage systemMessage) {
        Intent intent = new Intent(activity, ManageGroupMsgActivity.class);
        intent.putExtra("SystemMessage", systemMessage);
        activity.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_manage_group_msg;
    }

    @Override
    protected void initView() {
        managerGroupContainer = findViewById(R.id.manager_group_container);
        groupFriendCIV = findViewById(R.id.groupFriendCIV);
        group_applyNameTv = findViewById(R.id.group_applyNameTv);
        groupNameTv = findViewById(R.id.groupNameTv);
        applyTypeTv = findViewById(R.id.applyTypeTv);
        mTitleBar = findViewById(R.id.title_bar);
        operationLL = findViewById(R.id.operationLL);

        // Order matters. getIntentData must set systemMessage before setUpView dereferences it,
        // and setUpView sets type, which getUserNo and the click handlers read.
        getIntentData();
        setUpView();
        initListener();
    }

    private void initListener() {
        // The listener calls back into getUserNo on every click, so it always reflects the current
        // message and type.
        managerGroupContainer.setOnClickListener(new ManageGroupMsgActivity$1(this));
    }

    /**
     * Package-private, which lets ManageGroupMsgActivity$1 call it. It returns the applicant's
     * number for type 4, the remote user's number for type 2, and an empty string for any other
     * type.
     */
    final String getUserNo() {
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        String userNo = "";
        if (type == 4) {
            userNo = GroupSystemMessageHelper.getApplyNo(jsonObject);
        } else if (type == 2) {
            userNo = GroupSystemMessageHelper.getRemoteUserNo(jsonObject);
        }
        return userNo;
    }

    /**
     * Parses the message data once and fills the header from it. For type 4 the avatar and name
     * are the applicant's; for type 2 they are the remote user's. The group name always comes from
     * objectName.
     */
    private void setUpView() {
        type = systemMessage.getType();
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        if (type == 4) {
            KGlide.loadAvatar(this, GroupSystemMessageHelper.getApplyAvatar(jsonObject), groupFriendCIV, false);
            group_applyNameTv.setText(GroupSystemMessageHelper.getApplyName(jsonObject));
        } else if (type == 2) {
            KGlide.loadAvatar(this, GroupSystemMessageHelper.getRemoteUserAvatar(jsonObject), groupFriendCIV, false);
            group_applyNameTv.setText(GroupSystemMessageHelper.getRemoteUserName(jsonObject));
        }
        groupNameTv.setText(systemMessage.getObjectName());
        String verifyInfo = GroupSystemMessageHelper.getVerifyInfo(jsonObject);
        // tv_verify is only written when the data has verify text; otherwise it keeps whatever the
        // layout gave it.
        if (!TextUtils.isEmpty(verifyInfo)) {
            TextView tvContent = findViewById(R.id.tv_verify);
            tvContent.setText(String.format("验证信息：%s", verifyInfo));
        }
        // Runs before the type-specific titles are set, and later callbacks call it again just
        // before finishing.
        setStatusUi();
        if (type == 4) {
            applyTypeTv.setText(getString(R.string.new_group_apply_info));
            mTitleBar.setTitle(getString(R.string.new_group_apply));
        } else if (type == 2) {
            applyTypeTv.setText(getString(R.string.new_group_invite_info));
            mTitleBar.setTitle(getString(R.string.new_group_invite));
        }
    }

    /**
     * Description:在进入这个界面时，需要根据当前设置好的数据，显示出对应的UI效果
     */
    private void setStatusUi() {
        if (systemMessage.getStatus() == 2) {//待接受，则可以进行操作
            operationLL.setVisibility(View.VISIBLE);
        } else {//不是待选状态，则不允许操作
            // INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
            operationLL.setVisibility(View.INVISIBLE);
        }
    }

    private void getIntentData() {
        // The activity needs this extra. setUpView dereferences systemMessage right after this, so
        // the screen must be opened through start or with the same key.
        systemMessage = (SystemMessage) getIntent().getSerializableExtra("SystemMessage");
        LogUtils.logi(TAG, "getIntentData---systemMessage:" + systemMessage);
    }

    /**
     * Fast repeated taps and an inactive network stop the handler before any work starts. Type 4
     * first waits until the group's members are ready locally, then checks limits as an
     * application; type 2 goes straight to the invitation checks.
     */
    public void agreeClick(View view) {
        if (Utils.isFastClick()) {
            return;
        }
        if (!KIMNetWorkManager.getInstance().isActive()) {
            ToastManager.getInstance().shortToast(R.string.http_network_error);
            return;
        }
        if (type == 4) {
            checkGroupMemberAndDoNext();
        } else if (type == 2) {
            checkGroupAndAgreeNext(false);
        }
    }

    /**
     * Description:检查群成员完毕，再发消息
     */
    private void checkGroupMemberAndDoNext() {
        // Only result drives the flow: true continues to the application checks, false shows a
        // toast. getDataFormSrv is left empty.
        operationLisener = new OperationLisener() {
            @Override
            public void result(boolean result) {
                // The member check can answer after the user has left the screen. Without this
                // guard, the toast or the next database chain would run against an activity that
                // is going away.
                if (isFinishing() || isDestroyed()) { //监听已失效的问题
                    return;
                }
                if (result) {
                    checkGroupAndAgreeNext(true);
                } else {
                    ToastManager.getInstance().shortToast(R.string.get_group_member_fail);
                }
            }

            @Override
            public void getDataFormSrv(boolean getFlag) {
            }
        };
        // The group id (objectId) selects the group whose members must be ready.
        DbUtils.checkGroupMemberReady(systemMessage.getObjectId(), operationLisener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops only this activity's reference; a listener already handed to DbUtils can still be
        // called, and its own state check handles that case.
        operationLisener = null;
    }

    /**
     * Description:同意别人入群通知，需要发送命令道服务器，成功后，在发给对方
     */
    private void agreeInvite() {
        // Reached only from checkGroupAndAgreeNext, once an invitation passes the group-count
        // limit. updateStatus with 1 gives the message marked accepted, which travels with the
        // outgoing reply and the later steps.
        showLoadingDialog();
        SystemMessage sendMsg = GroupSystemMessageHelper.updateStatus(systemMessage, 1);
        JsonObject jsonObject = JsonUtil.toJsonObject(sendMsg.getData());
        int verifyType = GroupSystemMessageHelper.getVerifyType(jsonObject);
        String inviterRole = GroupSystemMessageHelper.getInviterRole(jsonObject);
        // When verifyType is 1 and the inviter role is "MEMBER", no server join happens here. Only
        // the reply goes to the inviter, and its success path sends an application to the owner
        // and managers through sendApplyMessage. Any other combination joins through the server
        // first.
        if (verifyType == 1 && "MEMBER".equals(inviterRole)) {
            sendAgreeInviteMsg(sendMsg, null, false);
        } else {
            joinGroupAny(sendMsg);
        }
    }

    /**
     * Description:发给对方同意消息
     */
    private void sendAgreeInviteMsg(SystemMessage sendMsg, List<GroupAndMemberInfoModel.GroupMember> data, boolean isInform) {
        // Builds the reply from the systemMessage field, not from sendMsg. sendMsg is only
        // attached to the send and is not read here.
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        // Passes 1 where sendInviteRefuseMessage passes 0; every other argument is built the same
        // way in both methods.
        KCmdMsgBody cmdBody = CmdBodyHelper.groupInviteReply(systemMessage.getUniqueId(), GroupSystemMessageHelper.getInviteTime(jsonObject), GroupSystemMessageHelper.getVerifyType(jsonObject),
                GroupSystemMessageHelper.getInviterRole(jsonObject), systemMessage.getObjectId(), systemMessage.getObjectName(), systemMessage.getObjectAvatar(),
                1, UserDataManager.getActId(), UserDataManager.getActNo(), UserDataManager.getNickName(), UserDataManager.getAvatarUrl());
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        // Command type 1 with one receiver string: the inviter's remote user id, turned into text
        // by concatenating it with an empty string.
        KMessage cmdMessage = KMessage.obtainCmdMsg(1, userinfoModel.getActId(),
                GroupSystemMessageHelper.getRemoteUserId(jsonObject) + "", null, null, null, cmdBody);
        KimClient.getInstance().sendCmdMessage(cmdMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), sendMsg, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {
            }

            @Override
            public void onSuccess(KMessage kMessage) {
                // isInform is true only on the path from addGroupLocal, after the server join and
                // the local save; then the group's members are told. False means the user has not
                // joined yet, so an application goes to the owner and managers instead.
                if (isInform) {
                    sendInformMessage(systemMessage, data, "");
                } else {
                    sendApplyMessage(systemMessage, jsonObject);
                }
            }

            @Override
            public void onFailed(KMessage kMessage, int errorCode, String errorMsg) {
                // On failure only the dialog closes. The activity and its buttons stay, so the
                // user can try again.
                dismissLoadingDialog();
            }
        });
    }

    private void joinGroupAny(final SystemMessage systemMessage) {

        // The parameter shadows the field. Here it is the status-1 message from agreeInvite, and
        // this same object is passed on to addGroupLocal.
        KDataBody kDataBody = new KDataBody.Builder().put("chatGroupNo", systemMessage.getObjectId())
                .put("inviteId", GroupSystemMessageHelper.getInviteCode(JsonUtil.toJsonObject(systemMessage.getData())))
                .build();
        // subscribeOn io and observeOn main let the request run off the main thread, while the
        // subscriber's dialog and toast calls run on the main thread.
        IMChatGroupService.Factory.api().joinGroup(kDataBody).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupAndMemberInfoModel.GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupAndMemberInfoModel.GroupMember>> groupMemberResultBean) {
                        LogUtils.logi(TAG, "joinGroupAnyHttp--onSuccess");
                        List<GroupAndMemberInfoModel.GroupMember> data = groupMemberResultBean.data;
                        // A null or empty member list counts as failure and ends the chain with a
                        // toast; a non-empty list goes on to the local save.
                        if (data == null || data.size() == 0) {
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(R.string.group_agree_invite_fail);
                        } else {
                            addGroupLocal(systemMessage, data);//群数据同步到本地数据库
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        HttpToast.showFailureToast(e, ManageGroupMsgActivity.this.getString(R.string.group_agree_invite_fail));
                    }
                });
    }

    /**
     * Description:将组数据，保存到本地
     */
    private void addGroupLocal(final SystemMessage systemMessage, final List<GroupAndMemberInfoModel.GroupMember> data) {
        // Builds the group record from the message's object id, name and avatar, and stores it
        // with the server's member list through DbUtils.addGroup.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                GroupInfoModel group = new GroupInfoModel();
                group.chatGroupNo = (systemMessage.getObjectId()); //群号
                group.chatGroupName = systemMessage.getObjectName(); //群名
                group.avatarUrl = systemMessage.getObjectAvatar(); //群头像url
                boolean addGroup = DbUtils.addGroup(group, data);
                e.onNext(addGroup);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {//本地数据库插入成功，将系统通知里面的消息更新status
                    DbManager.getInstance().getSystemMsgTbManager().updateSystemMsgStatus(systemMessage.getUniqueId(), systemMessage.getType(), 1);
                }
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Brings the in-memory message's status in line with the stored one
                            // before the reply goes out.
                            systemMessage.setStatus(1);
                            // Passing true makes the reply's success path send the join notice to
                            // the members in data instead of an application.
                            sendAgreeInviteMsg(systemMessage, data, true);//向服务器发送，加群成功通知
                        } else {
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception from the database steps ends here. The dialog is
                        // dismissed, since this chain started with it showing.
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Description:给本身成员发一条通知，表明已加入一个群
     */
    private void sendInformMessage(SystemMessage systemMessage, List<GroupAndMemberInfoModel.GroupMember> data, String reason) {
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        // The first id is the group id and this user's id joined by an underscore; for example,
        // group "g1" and user 42 give "g1_42". sendApplyMessage builds its creatorId the same way.
        KCmdMsgBody cmdBody = CmdBodyHelper.groupJoinApplyUnVerify(systemMessage.getObjectId() + "_" + userinfoModel.getActId(),
                systemMessage.getObjectId(), systemMessage.getObjectName(), systemMessage.getObjectAvatar(),
                -1L, reason,
                userinfoModel.getActId(), userinfoModel.getActNo(), userinfoModel.getNickName(), userinfoModel.getAvatarUrl(), userinfoModel.getDigest());
        // Command type 2: the receivers come from SysMsgUtil.getReceiver over the member list the
        // server returned, and the group id is passed as well.
        KMessage kMessage = KMessage.obtainCmdMsg(2, userinfoModel.getActId(), SysMsgUtil.getReceiver(data), null, systemMessage.getObjectId(), null, cmdBody);
        KimClient.getInstance().sendCmdMessage(kMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {
            }

            @Override
            public void onSuccess(KMessage message) {
                dismissLoadingDialog();
                LogUtils.fileLogd(TAG, "sendInformMessage-- " + String.valueOf(systemMessage));
                ToastManager.getInstance().shortToast(R.string.group_agree_invite_sucess);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                // A failure still finishes with RESULT_OK. The user has already joined on the
                // server and in the local database; only this notice did not go out.
                dismissLoadingDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Sends a join application in the user's name to the group's owner and managers. It runs after
     * an invitation reply that did not include a server join.
     */
    private void sendApplyMessage(SystemMessage currentSysMessage, JsonObject jsonObject) {
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        String groupId = currentSysMessage.getObjectId();
        String creatorId = groupId + "_" + userinfoModel.getActId();
        // sysBody is attached to the send as the local system-message record of this application.
        // It carries the inviter's remote user id in its last argument.
        SystemMessage sysBody = GroupSystemMessageHelper.joinGroupApply(groupId, currentSysMessage.getObjectName(),
                currentSysMessage.getObjectAvatar(), creatorId, 1, "", GroupSystemMessageHelper.getRemoteUserId(jsonObject));

        // 群主和管理员作为接收者
        String masterAndManager = GroupSystemMessageHelper.getMasterAndManager(jsonObject);
        List<Pair<String, String>> pairs = new ArrayList<>();
        // The comma list becomes receiver pairs with an empty second value; for example, "7,9"
        // gives (7,"") and (9,""). An empty string still yields one pair with an empty id.
        String[] ids = masterAndManager.split(",");
        for (String id : ids) {
            pairs.add(Pair.create(id, ""));
        }
        KCmdMsgBody cmdBody = CmdBodyHelper.groupJoinApplyVerify(creatorId, groupId, currentSysMessage.getObjectName(),
                currentSysMessage.getObjectAvatar(), -1L, "",
                userinfoModel.getActId(), userinfoModel.getActNo(), userinfoModel.getNickName(), userinfoModel.getAvatarUrl(), userinfoModel.getDigest());
        // Command type 3 with an empty single receiver, so delivery relies on the pair list.
        KMessage kMessage = KMessage.obtainCmdMsg(3, userinfoModel.getActId(), "", pairs, null, null, cmdBody);
        KimClient.getInstance().sendCmdMessage(kMessage, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(), sysBody, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {
                Log.i(TAG, "sendApplyMessage onAttach:" + message.toString());
            }

            @Override
            public void onSuccess(KMessage message) {
                LogUtils.logd(TAG, "sendApplyMessage onSuccess:" + message.toString());
                dismissLoadingDialog();
                ToastManager.getInstance().shortToast(R.string.wait_validate);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                // On failure the dialog closes and the activity stays open; nothing is set as a
                // result.
                dismissLoadingDialog();
                Log.i(TAG, "sendApplyMessage onFailed--");
            }
        });
    }

    /**
     * Works out on the io thread whether accepting may go ahead and encodes the answer as an
     * integer: 0 proceed, 1 already joined, 2 too many groups, 3 group full, 4 group missing or
     * invalid. Example: for an application with the applicant not yet stored as a member, 0 is
     * emitted; if the group has 500 stored members, map turns it into 3, but with 499 it stays 0
     * and groupJoinReplyHttp(true) runs.
     */
    private void checkGroupAndAgreeNext(final boolean isApply) {
        LogUtils.logi(TAG, isApply + "--isApply--checkGroupAndAgreeNext: systemMessage:" + systemMessage.toString());
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                ChatGroup group = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(systemMessage.getObjectId());
                if (isApply) {
                    // An application can only be approved into a group that exists locally and has
                    // valide equal to 1; otherwise the chain stops with code 4.
                    if (group == null || group.getValide() != 1) {//群解散,或者本地未存储
                        e.onNext(4);
                        return;
                    }
                    String data = systemMessage.getData();
                    JsonObject jsonObject = JsonUtil.toJsonObject(data);
                    long applyId = GroupSystemMessageHelper.getApplyId(jsonObject);
                    // The applicant is looked up by applyId in this group's member table; finding
                    // the applicant gives 1, meaning already joined.
                    ChatGroupMember chatGroupMember = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupMember(systemMessage.getObjectId(), applyId);
                    if (chatGroupMember == null) {
                        e.onNext(0);
                    } else {
                        e.onNext(1);
                    }
                } else {
                    // For an invitation, a stored valid group is taken to mean the user is already
                    // in it (1). No group, or an invalid one, means proceed (0).
                    if (group == null || group.getValide() != 1) {
                        e.onNext(0);
                    } else {
                        e.onNext(1);
                    }
                }
            }
        }, BackpressureStrategy.BUFFER).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Limits apply only to the proceed code 0; every other code passes through
                // unchanged.
                if (integer == 0) {
                    int max;
                    if (isApply) {
                        max = 500;
                        // The counts come from the local database, so they reflect only what has
                        // been stored there.
                        List<ChatGroupMember> list = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(systemMessage.getObjectId());
                        if (list.size() >= max) {
                            return 3;
                        }
                    } else {
                        // Example: with 100 valid groups stored the result becomes 2, and with 99
                        // it stays 0, so agreeInvite runs.
                        long count = DbManager.getInstance().getChatGroupTbManager().getAllValideChatGroupCount();
                        max = 100;
                        if (count >= max) {
                            return 2;
                        }
                    }
                }
                return integer;
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LogUtils.logi(TAG, "checkGroupAndAgreeNext: integer: " + integer);
                        if (integer == 0) {//没有超过群最大数量限制
                            if (isApply) {
                                groupJoinReplyHttp(true);
                            } else {
                                agreeInvite();
                            }
                        } else if (integer == 2) {
                            ToastManager.getInstance().shortToast(R.string.group_num_limit_hint);
                        } else if (integer == 3) {
                            ToastManager.getInstance().shortToast(R.string.group_member_limit_hint);
                        } else if (integer == 4) {
                            ToastManager.getInstance().shortToast(R.string.group_null_hint);
                        } else {
                            updateSystemMessage(systemMessage, true);
                            if (isApply) {
                                ToastManager.getInstance().shortToast(R.string.group_user_joined_hint);
                            } else {
                                ToastManager.getInstance().shortToast(R.string.group_joined_hint);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // No loading dialog was shown on this path, so an error only produces a
                        // toast.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Uses the same guards as agreeClick. Refusing needs no limit or membership checks.
     */
    public void refuseClick(View view) {
        if (Utils.isFastClick()) {
            return;
        }
        if (!KIMNetWorkManager.getInstance().isActive()) {
            ToastManager.getInstance().shortToast(R.string.http_network_error);
            return;
        }
        if (type == 4) { //发送拒绝信息
            refuseRemoteApply();
        } else if (type == 2) { //回复同意或者拒绝别人的加群邀请
            refuseRemoteInvite();
        }
    }

    /**
     * Description:拒绝别人的加群邀请
     *
     */
    private void refuseRemoteInvite() {
        sendInviteRefuseMessage();
    }

    /**
     * Sends the same reply as sendAgreeInviteMsg, but with 0 in the accept slot, status 0 on the
     * attached message, and no server call. The data JSON is parsed again for each field, which
     * gives the same values each time.
     */
    private void sendInviteRefuseMessage() {
        showLoadingDialog();
        SystemMessage sendMsg = GroupSystemMessageHelper.updateStatus(systemMessage, 0);
        KCmdMsgBody cmdBody = CmdBodyHelper.groupInviteReply(
                systemMessage.getUniqueId(),
                GroupSystemMessageHelper.getInviteTime(JsonUtil.toJsonObject(systemMessage.getData())),
                GroupSystemMessageHelper.getVerifyType(JsonUtil.toJsonObject(systemMessage.getData())),
                GroupSystemMessageHelper.getInviterRole(JsonUtil.toJsonObject(systemMessage.getData())),
                systemMessage.getObjectId(),
                systemMessage.getObjectName(),
                systemMessage.getObjectAvatar(),
                0,
                UserDataManager.getActId(),
                UserDataManager.getActNo(),
                UserDataManager.getNickName(),
                UserDataManager.getAvatarUrl());
        KMessage cmdMessage = KMessage.obtainCmdMsg(1, UserDataManager.getActId(),
                GroupSystemMessageHelper.getRemoteUserId(JsonUtil.toJsonObject(systemMessage.getData())) + "",
                null, null, null, cmdBody);
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        KimClient.getInstance().sendCmdMessage(cmdMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), sendMsg, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {
            }

            @Override
            public void onSuccess(KMessage message) {
                dismissLoadingDialog();
                LogUtils.logd(TAG, "sendInviteRefuseMessage-- " + String.valueOf(systemMessage));
                ToastManager.getInstance().shortToast(R.string.group_refuse_invite_sucess);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                // A failed send leaves the screen open, so the user can refuse again.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Description:拒绝别人的加群申请
     */
    private void refuseRemoteApply() {
        groupJoinReplyHttp(false);
    }

    /**
     * 群加入回复接口HTTP
     *
     * @param result true:同意，false:拒绝
     */
    private void groupJoinReplyHttp(final boolean result) {
        // Used for both approving (from checkGroupAndAgreeNext) and refusing (from
        // refuseRemoteApply) an application. The dialog shown here is closed by the last step of
        // either path.
        showLoadingDialog();
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());

        KDataBody kDataBody = new KDataBody.Builder()
                .put("chatGroupNo", systemMessage.getObjectId())
                .put("applyActNo", GroupSystemMessageHelper.getApplyNo(jsonObject))
                .put("applyTimestamp", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(GroupSystemMessageHelper.getApplyTime(jsonObject)))
                .put("approveResult", result)
                .put("reason", GroupSystemMessageHelper.getVerifyInfo(jsonObject))
                .build();
        IMChatGroupService.Factory.api().approveJoinGroup(kDataBody).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> objectResultBean) {
                        // An approval continues to the local member save and the notice to
                        // members. A refusal only needs the reply to the applicant.
                        if (result) {
                            saveGroupMemberLocal(systemMessage);
                        } else {
                            sendGroupJoinReplyMsg();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        LogUtils.logi(TAG, "apiCode: " + e.apiCode() + "  errormsg:" + e.getMessage());
                        dismissLoadingDialog();
                        HttpToast.showFailureToast(e, ManageGroupMsgActivity.this.getString(R.string.group_agree_apply_fail));
                        // After the failure toast, code 001114 also updates the local record. It
                        // is marked accepted only when the server's message contains "已同意"; any
                        // other text marks it refused. updateSystemMessage then closes the
                        // activity.
                        if ("001114".equals(e.apiCode())) { //已同意或者已拒绝重复调用通知;
                            if (e.getMessage().contains("已同意")) {
                                updateSystemMessage(systemMessage, true);
                            } else {
                                updateSystemMessage(systemMessage, false);
                            }
                        }
                    }

                });
    }

    /**
     * Rewrites the stored message as a join reply with the given result and -1 in the last slot,
     * where the send paths pass the user's id. On the main thread it then refreshes the buttons
     * and finishes with RESULT_OK, even when the update returned false. The parameter shadows the
     * field.
     */
    private void updateSystemMessage(final SystemMessage systemMessage, final boolean result) {
        LogUtils.logi(TAG, "updateSystemMessage systemMessage:" + systemMessage);
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                boolean succsess = DbManager.getInstance().getSystemMsgTbManager().updateSystemMsg(
                        GroupSystemMessageHelper.joinGroupReply(systemMessage, result, -1));
                e.onNext(succsess);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        LogUtils.logd(TAG, "updateSystemMessage accept:" + aBoolean);
                        setStatusUi();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, so the activity stays open.
                        LogUtils.logi(TAG, "updateSystemMessage accept" + throwable.getMessage());
                    }
                });
    }


    /**
     * Description:回复用户的加群申请
     */
    private void sendGroupJoinReplyMsg() {
        // Refusal reply to the applicant. The accept flag is false, and -1 and empty strings stand
        // where sendAgreeMessage passes the applicant's id, number, name, avatar and md5.
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        KCmdMsgBody cmdBody = CmdBodyHelper.groupJoinVerifyReply(systemMessage.getUniqueId(), GroupSystemMessageHelper.getApplyTime(jsonObject),
                systemMessage.getObjectId(), systemMessage.getObjectName(), systemMessage.getObjectAvatar(),
                UserDataManager.getActId(), GroupSystemMessageHelper.getApplyId(jsonObject), false, -1,
                "", "", "", "");
        // Command type 1 addressed to the applicant's id as the single receiver.
        KMessage kMessage = KMessage.obtainCmdMsg(1, UserDataManager.getActId(),
                GroupSystemMessageHelper.getApplyId(jsonObject) + "", null, null, null, cmdBody);
        //对方发来的申请
        SystemMessage joinGroupReply = GroupSystemMessageHelper.joinGroupReply(systemMessage, false, UserDataManager.getActId());
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        KimClient.getInstance().sendCmdMessage(kMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), joinGroupReply, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {

            }

            @Override
            public void onSuccess(KMessage message) {
                LogUtils.logd(TAG, "sendGroupJoinReplyMsg--onSuccess");
                dismissLoadingDialog();
                setStatusUi();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                // Both outcomes finish with RESULT_OK. The server had already accepted the refusal
                // before this send started.
                LogUtils.logi(TAG, "onFailed");
                dismissLoadingDialog();
                setStatusUi();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stores the approved applicant locally with the role "MEMBER", reads the group's full member
     * list back, and turns it into the comma list of receivers for the approval notice.
     */
    private void saveGroupMemberLocal(final SystemMessage systemMessage) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
                boolean isSuccess = ChatGroupHelper.addGroupMember(systemMessage.getObjectId(), "", "MEMBER",
                        GroupSystemMessageHelper.getApplyId(jsonObject), GroupSystemMessageHelper.getApplyNo(jsonObject),
                        GroupSystemMessageHelper.getApplyName(jsonObject), GroupSystemMessageHelper.getApplyAvatar(jsonObject),
                        GroupSystemMessageHelper.getApplyMd5(jsonObject));
                e.onNext(isSuccess);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).map(new Function<Boolean, List<ChatGroupMember>>() {
            @Override
            public List<ChatGroupMember> apply(Boolean isSuccess) throws Exception {
                if (isSuccess) {
                    return DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(systemMessage.getObjectId());
                }
                return null;
            }
        }).map(new Function<List<ChatGroupMember>, String>() {
            @Override
            public String apply(List<ChatGroupMember> chatGroupMembers) throws Exception {
                if (chatGroupMembers != null) {
                    // 除本人外的群成员id，以逗号分隔
                    StringBuilder actids = new StringBuilder();
                    long myActid = UserDataManager.getActId();
                    for (ChatGroupMember chatGroupMember : chatGroupMembers) {
                        if (myActid == chatGroupMember.getMemberImId()) {
                            continue;
                        }
                        actids.append(chatGroupMember.getMemberImId()).append(',');
                    }
                    actids.deleteCharAt(actids.lastIndexOf(","));
                    return actids.toString();
                } else {
                    return null;
                }
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String actIds) throws Exception {
                        // An empty receiver string is treated as a database failure and stops
                        // before any message is sent.
                        if (TextUtils.isEmpty(actIds)) {
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                        } else {//插入数据成功
                            sendAgreeMessage(systemMessage, actIds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }


    /**
     * Approval notice sent as command type 2 to the other members in accountActIds, with the group
     * id. It carries the applicant's id, number, name, avatar and md5, with true as the accept
     * flag.
     */
    private void sendAgreeMessage(SystemMessage currentsystemMessage, String accountActIds) {
        JsonObject jsonObject = JsonUtil.toJsonObject(currentsystemMessage.getData());
        KCmdMsgBody cmdBody = CmdBodyHelper.groupJoinVerifyReply(currentsystemMessage.getUniqueId(), GroupSystemMessageHelper.getApplyTime(jsonObject),
                currentsystemMessage.getObjectId(), currentsystemMessage.getObjectName(), currentsystemMessage.getObjectAvatar(),
                UserDataManager.getActId(), GroupSystemMessageHelper.getApplyId(jsonObject), true, GroupSystemMessageHelper.getApplyId(jsonObject),
                GroupSystemMessageHelper.getApplyNo(jsonObject), GroupSystemMessageHelper.getApplyName(jsonObject),
                GroupSystemMessageHelper.getApplyAvatar(jsonObject), GroupSystemMessageHelper.getApplyMd5(jsonObject));

        KMessage kMessage = KMessage.obtainCmdMsg(2, UserDataManager.getActId(), accountActIds, null, currentsystemMessage.getObjectId(), null, cmdBody);
        // The attached record is the join reply marked true with this user's id, the accepted
        // counterpart of the one in sendGroupJoinReplyMsg.
        SystemMessage joinGroupReply = GroupSystemMessageHelper.joinGroupReply(currentsystemMessage, true, UserDataManager.getActId());
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        KimClient.getInstance().sendCmdMessage(kMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), joinGroupReply, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {

            }

            @Override
            public void onSuccess(KMessage message) {
                dismissLoadingDialog();
                ToastManager.getInstance().shortToast(R.string.group_agree_apply_sucess);
                LogUtils.logd(TAG, "sendAgreeMessage--onSuccess-- " + String.valueOf(currentsystemMessage));
                setStatusUi();
                setResult(Activity.RESULT_OK);
                finish();
            }

            // Failure still finishes with RESULT_OK. The server approval and the local member save
            // have already happened by this point.
            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                LogUtils.logi(TAG, "onFailed");
                dismissLoadingDialog();
                setStatusUi();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Both helpers use BaseActivity's loadingDialog(). Showing it sets the submitting text each
     * time before display.
     */
    private void showLoadingDialog() {
        loadingDialog().setContent(getString(R.string.issubmmiting));
        loadingDialog().show();
    }

    /**
     * Paired with showLoadingDialog; the callbacks call it before a toast or before finishing.
     */
    private void dismissLoadingDialog() {
        loadingDialog().dismiss();
    }
}

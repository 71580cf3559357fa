/*
 * Drives joining a group chat from a GroupInfoModel. It first refreshes the group data by its
 * number, then checks on an IO thread that fewer than 100 valid groups are stored locally, then
 * branches on the group's apply limit. Open groups are joined on the server, saved to the local
 * database and announced to the returned members with a command message, after which the hosting
 * Activity is replaced by the group session. Groups that need admin approval fetch the admins and
 * show a reason dialog whose confirm button, SendApplyClickListener, calls back into
 * sendApplyMessage. Network and database work runs on IO threads with results delivered on the
 * main thread, and one lazily created loading dialog spans the chain until a branch ends it.
 */
package com.ixvivex.kl.contactlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel.GroupMember;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 加入群聊相关
 */
public class JoinGroupHelper {

    /**
     * This is used both as a Context and, through casts in the dialog and session code, as an
     * Activity, so callers must pass an Activity.
     */
    private Context mContext;
    /**
     * This is null until the first showLoadingDialog call creates it; the same instance is reused
     * for every later request.
     */
    private LoadProgressDialog mLoadingDialog;
    /**
     * This starts as the caller's model and is replaced by the server copy in joinGroup, so every
     * later step reads server values such as applyLimit, chatGroupName and avatarUrl.
     */
    private GroupInfoModel groupInfoModel;

    public JoinGroupHelper(Context context, GroupInfoModel groupInfoModel) {
        this.mContext = context;
        this.groupInfoModel = groupInfoModel;
    }

    /**
     * This is the entry point. With a null model it only shows a toast and sends no request;
     * otherwise the loading dialog stays up until a branch further down dismisses it.
     */
    public void joinGroup() {
        if (groupInfoModel == null) {
            ToastManager.getInstance().shortToast(R.string.get_data_fail_no_click);
            return;
        }

        showLoadingDialog();
        // The request carries only chatGroupNo. The call runs on an IO thread and its callbacks
        // run on the main thread, where toasts and dialogs are touched.
        IMChatGroupService.Factory.api()
                .queryGroupInfoByNo(new KDataBody
                        .Builder()
                        .put("chatGroupNo", groupInfoModel.chatGroupNo)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<GroupInfoModel>() {
                    @Override
                    protected void onSuccess(ResultBean<GroupInfoModel> resultBean) {
                        // The refreshed model is stored before the count check because the switch
                        // in checkGroupNumAndJoin reads applyLimit from this field.
                        groupInfoModel = resultBean.data;
                        checkGroupNumAndJoin(resultBean.data.applyLimit);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Counts the valid local groups on an IO thread, then branches on the main thread using
     * groupInfoModel.applyLimit. The error consumer shows the throwable's message and closes the
     * loading dialog.
     */
    private void checkGroupNumAndJoin(String applyLimit) {
        Flowable
                .create(new FlowableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                        // The limit check is strict: with 99 stored groups the emitter sends true
                        // and the join proceeds, while with 100 it sends false.
                        emitter.onNext(DbManager.getInstance().getChatGroupTbManager().getAllValideChatGroupCount() < 100);
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // ANY joins directly, ADMIN goes through the approval dialog and NONE
                            // refuses with a toast. The ANY and ADMIN branches keep the loading
                            // dialog up for their own requests.
                            switch (groupInfoModel.applyLimit) {
                                case "ANY":
                                    joinGroupAny();
                                    break;
                                case "ADMIN":
                                    joinGroupAdmin();
                                    break;
                                case "NONE":
                                    ToastManager.getInstance().shortToast(R.string.no_entry_group);
                                    dismissLoadingDialog();
                                    break;
                            }
                        } else {//已加入的群数量达到上限100
                            ToastManager.getInstance().shortToast(R.string.group_num_limit_hint);
                            dismissLoadingDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                        dismissLoadingDialog();
                    }
                });
    }

    //需管理员验证：获取群管理员后弹出申请理由框
    private void joinGroupAdmin() {
        // The admin list returned here becomes the set of receivers of the application sent later
        // by sendApplyMessage.
        IMChatGroupService.Factory.api()
                .searchGroupAdminByNo(new KDataBody
                        .Builder()
                        .put("chatGroupNo", groupInfoModel.chatGroupNo)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupMember>> resultBean) {
                        final List<GroupMember> members = resultBean.data;
                        // The loading dialog is closed before either outcome because the next step
                        // is a dialog that waits on the user, or a plain toast.
                        dismissLoadingDialog();
                        // A null or empty admin list leaves nobody to receive the application, so
                        // the flow stops here with a toast.
                        if (members == null || members.size() == 0) {
                            ToastManager.getInstance().shortToast(R.string.wrong_hint);
                            return;
                        }
                        addGroupReasonDialog(members, groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(mContext.getString(R.string.request_info_fail) + e.getMessage());
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Asks the server to join the group directly. A non-empty member list in the reply counts as
     * success and is passed to addGroupLocal, which later uses it as the receivers of the join
     * notice.
     */
    private void joinGroupAny() {
        IMChatGroupService.Factory.api()
                .joinGroup(new KDataBody
                        .Builder()
                        .put("chatGroupNo", groupInfoModel.chatGroupNo)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupMember>> resultBean) {
                        final List<GroupMember> data = resultBean.data;
                        // Null or empty data is treated as a failure; this check is also what
                        // gives getReceiver a non-empty list further down the chain.
                        if (data == null || data.size() == 0) {
                            ToastManager.getInstance().shortToast(R.string.wrong_hint);
                            dismissLoadingDialog();
                            return;
                        }
                        addGroupLocal(data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 添加群聊 并打开群聊界面
     */
    @SuppressLint("CheckResult")
    private void addGroupLocal(final List<GroupMember> data) {
        // DbUtils.addGroup runs on an IO thread, and its boolean result chooses between notifying
        // the members and reporting a database error on the main thread.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(DbUtils.addGroup(groupInfoModel, data));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (b) {
                            ToastManager.getInstance().shortToast(R.string.add_shield_success);
                            // An empty apply reason is passed because the open-join path asks the
                            // user for none.
                            sendInformMessage(data, "");
                        } else {
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                            dismissLoadingDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Joins the member actIds with commas and then deletes the trailing comma, so members with
     * actIds 7 and 9 give "7,9". The only caller passes the list already checked as non-empty in
     * joinGroupAny, so there is always a comma to delete.
     */
    private String getReceiver(List<GroupMember> members) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (GroupMember member : members) {
            stringBuilder.append(member.actId);
            stringBuilder.append(',');
        }
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        return stringBuilder.toString();
    }

    /**
     * Builds the join notice with the content id chatGroupNo + "_" + own actId, so group "G1" and
     * actId 42 give "G1_42". It is sent through KimClient to the comma-joined member ids along
     * with the sender's group and profile fields.
     */
    private void sendInformMessage(List<GroupMember> members, String applyReason) {
        final UserInfo userInfoModel = UserDataManager.getUserinfoModel();
        final KCmdMsgBody informMessage = CmdBodyHelper.groupJoinApplyUnVerify(
                groupInfoModel.chatGroupNo + "_" + userInfoModel.getActId(),
                groupInfoModel.chatGroupNo,
                groupInfoModel.chatGroupName,
                groupInfoModel.avatarUrl,
                -1L,
                applyReason,
                userInfoModel.getActId(),
                userInfoModel.getActNo(),
                userInfoModel.getNickName(),
                userInfoModel.getAvatarUrl(),
                userInfoModel.getDigest()
        );
        final KMessage kMessage = KMessage.obtainCmdMsg(2, userInfoModel.getActId(), getReceiver(members), null, groupInfoModel.chatGroupNo, null, informMessage);
        // Success and failure both open the group session and finish the current Activity, so the
        // user lands in the group even when the notice is not delivered; onAttach does nothing.
        KimClient.getInstance().sendCmdMessage(kMessage, userInfoModel.getActNo(), userInfoModel.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {
            }

            @Override
            public void onSuccess(KMessage kMessage) {
                SessionActivity.start((Activity) mContext, 2, groupInfoModel.chatGroupNo);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailed(KMessage kMessage, int i, String s) {
                SessionActivity.start((Activity) mContext, 2, groupInfoModel.chatGroupNo);
                ((Activity) mContext).finish();
            }
        });
    }

    /**
     * Builds the approval dialog from a shared layout. The first message line is hidden, the
     * second shows the reason prompt, and the edit field is set up as a plain-text reason box
     * prefilled with a formatted default.
     */
    private void addGroupReasonDialog(final List<GroupMember> members, String groupId, final String groupName) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_account_safe_verification, null);

        Dialog dialog = new Dialog(mContext, R.style.BGDimDialog);
        dialog.setContentView(view);
        dialog.show();
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog width is 80 percent of the display width, truncated to an int: a 1080-pixel
        // display gives 864.
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);

        TextView ensureTv = (TextView) view.findViewById(R.id.ensureTv);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);
        TextView messageTv1 = (TextView) view.findViewById(R.id.messageTv1);
        TextView messageTv = (TextView) view.findViewById(R.id.messageTv2);
        messageTv1.setVisibility(View.GONE);
        messageTv.setText(R.string.message_add_group_reason);
        EditText reasonEditText = (EditText) view.findViewById(R.id.editPwdEt);
        reasonEditText.setHint("");
        // Caps the reason at 50 characters; the formatted default below is set as the field's
        // text, not as a hint.
        reasonEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        reasonEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        //申请加入群 XXX 理由
        final String defaultReason = String.format(mContext.getResources().getString(R.string.group_apply_join_group_format), groupName);
        messageTv.setTextSize(18);
        messageTv.setPadding(0, 20, 0, 0);
        reasonEditText.setTextColor(Color.parseColor("#9a9a9a"));
        reasonEditText.setText(defaultReason);
        // Places the cursor after the default text, so typing continues from its end.
        reasonEditText.setSelection(defaultReason.length());
        // Cancel only closes the dialog. Confirm closes it and sends the application with the
        // typed text, or with defaultReason when the field is empty.
        cancelTv.setOnClickListener(new DismissDialogClickListener(this, dialog));
        ensureTv.setOnClickListener(new SendApplyClickListener(this, dialog, reasonEditText, defaultReason, members));
    }

    /**
     * This method is package-visible so SendApplyClickListener can call it. It sends one join
     * application, built by groupJoinApplyVerify, to the admins as a pair list, with an empty
     * receiver string and a SystemMessage passed alongside the command body.
     */
    final void sendApplyMessage(List<GroupMember> members, String applyReason) {
        final UserInfo userInfoModel = UserDataManager.getUserinfoModel();
        // Uses the same content id scheme as sendInformMessage, e.g. "G1_42", so both the
        // SystemMessage and the command body refer to one id per applicant and group.
        final String senderContentId = groupInfoModel.chatGroupNo + "_" + userInfoModel.getActId();
        SystemMessage message = GroupSystemMessageHelper.joinGroupApply(
                groupInfoModel.chatGroupNo,
                groupInfoModel.chatGroupName,
                groupInfoModel.avatarUrl,
                senderContentId,
                1,
                applyReason, -1L);

        List<Pair<String, String>> pairList = new ArrayList<>();
        for (GroupMember member : members) {
            // Concatenating "" with actId turns the id into a String; the second element of each
            // pair is left empty.
            pairList.add(Pair.create("" + member.actId, ""));
        }
        KCmdMsgBody cmdMsgBody = CmdBodyHelper.groupJoinApplyVerify(
                senderContentId,
                groupInfoModel.chatGroupNo,
                groupInfoModel.chatGroupName,
                groupInfoModel.avatarUrl,
                -1L,
                applyReason,
                userInfoModel.getActId(),
                userInfoModel.getActNo(),
                userInfoModel.getNickName(),
                userInfoModel.getAvatarUrl(),
                userInfoModel.getDigest()
        );
        KMessage kMessage = KMessage.obtainCmdMsg(3, userInfoModel.getActId(), "", pairList, groupInfoModel.chatGroupNo, null, cmdMsgBody);
        // Unlike sendInformMessage, neither callback navigates. Success shows a
        // wait-for-validation toast, failure shows a generic error, and the Activity stays open.
        KimClient.getInstance().sendCmdMessage(kMessage, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(), message, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {
                LogUtils.i("sendApplyMessage onAttach:" + kMessage.toString());
            }

            @Override
            public void onSuccess(KMessage kMessage) {
                LogUtils.i("sendApplyMessage onSuccess:" + kMessage.toString());
                // 请等候管理员验证
                ToastManager.getInstance().shortToast(R.string.wait_validate);
            }

            @Override
            public void onFailed(KMessage kMessage, int i, String s) {
                LogUtils.i("sendApplyMessage onFailed--");
                ToastManager.getInstance().shortToast(R.string.wrong_hint);
            }
        });
    }

    /**
     * Creates the dialog once and reuses it; the isShowing check keeps repeated calls from showing
     * it twice.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadDialogUtils.netProgressDialog(mContext, false);
        }
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    /**
     * Tolerates being called before any dialog exists or after it has already closed, which
     * matters because every failure and end branch calls it.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}

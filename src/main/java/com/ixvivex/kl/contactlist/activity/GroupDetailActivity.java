/*
 * Shows one chat group passed in through the "groupInfo" intent extra and lets the user join it.
 * initData reads the group, fills the views and decides whether the join button shows, from the
 * apply limit and a local membership lookup. A click runs joinGroup, which checks the local group
 * count and then either joins at once over HTTP (limit "ANY"), or fetches the admins and sends
 * them a reasoned request (limit "ADMIN"). A direct join stores the group locally and notifies the
 * returned members before opening the session. Database work runs on the io scheduler, results
 * come back on the main thread, and each chain is bound to the activity lifecycle.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;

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
 * 群信息界面
 */
public class GroupDetailActivity extends BaseActivity {
    public static final String TAG = "GroupDetailActivity";
    private ImageView mIvAvatar;
    private ImageView mIvQrCode;
    private TextView mTvGroupName;
    private TextView mTvGroupId;
    private TextView mTvGroupDesc;
    private RelativeLayout mRlGroupTag;
    private TextView mTvGroupTag1;
    private TextView mTvGroupTag2;
    private Button mBtnJoin;
    private TextView groupNote;

    /**
     * Set once in initData from the intent extra. Every join step reads its number, name, avatar
     * and apply limit, so joinGroup refuses to go on while it is null.
     */
    private GroupInfoModel groupInfoModel;

    public static void start(Activity activity,GroupInfoModel groupInfoModel){
        activity.startActivity(new Intent(activity, GroupDetailActivity.class).putExtra("groupInfo",groupInfoModel));
    }
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because starting an activity from a non-activity context needs a
     * task to run in.
     */
    public static void start(Context context,GroupInfoModel groupInfoModel){
        Intent intent = new Intent(context, GroupDetailActivity.class).putExtra("groupInfo",groupInfoModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView() {
        mIvAvatar = findViewById(R.id.group_avatar);
        mIvQrCode = findViewById(R.id.group_qrcode);
        mTvGroupName = findViewById(R.id.group_name);
        mTvGroupId = findViewById(R.id.group_id);
        mTvGroupDesc = findViewById(R.id.group_desc);
        mRlGroupTag = findViewById(R.id.group_tag);
        mTvGroupTag1 = findViewById(R.id.group_tag_1);
        mTvGroupTag2 = findViewById(R.id.group_tag_2);
        mBtnJoin = findViewById(R.id.btn_join);
        groupNote = findViewById(R.id.group_note);
        mBtnJoin.setOnClickListener(new JoinClickListener(this));

        // Pressing back while the loading dialog is up closes the whole screen, not just the
        // dialog, so a pending join is left to the lifecycle binding.
        if(progressDialog!=null){
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode== KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
                        finish();
                    }
                    // Returning false leaves the key unconsumed, so the dialog still handles back
                    // as well.
                    return false;
                }
            });
        }
    }

    /**
     * A limit of "NONE" means nobody may apply, so the button is hidden and the note shown
     * instead. Otherwise the local member table is queried for the current user in this group, and
     * the button is shown only if no row is found.
     */
    private void setBtnVisible() {
        if (groupInfoModel.applyLimit.equals("NONE")) {
            mBtnJoin.setVisibility(View.INVISIBLE);
            groupNote.setVisibility(View.VISIBLE);
            return;
        }
        Flowable.create(new FlowableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                // Runs on the io thread, so the database lookup stays off the main thread; the
                // boolean is true when the user is already a member.
                e.onNext(DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupMember(groupInfoModel.chatGroupNo, UserDataManager.getActId()) != null);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            mBtnJoin.setVisibility(View.INVISIBLE);
                        }else {
                            mBtnJoin.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Lookup errors are ignored, and the button keeps whatever visibility the
                    // layout gave it.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Entry point for the join button, reached through JoinClickListener once the click aspect
     * lets the click through.
     */
    final void joinGroup() {
        if (groupInfoModel == null) {
            ToastManager.getInstance().shortToast(R.string.get_data_fail_no_click);
            return;
        }

        checkGroupNumAndJoin(groupInfoModel.applyLimit);
    }

    /**
     * Counts the valid groups stored locally and only lets the user join while fewer than 100
     * exist. The apply limit then picks the path.
     */
    private void checkGroupNumAndJoin(final String applyLimit) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                long count = DbManager.getInstance().getChatGroupTbManager().getAllValideChatGroupCount();
                // Example: 99 stored groups emits true and the join goes on; 100 emits false and
                // the limit hint toast appears.
                e.onNext(count < 100L);
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            String limit = applyLimit;
                            // "NONE" and any unknown limit do nothing here; "ANY" joins directly
                            // and "ADMIN" asks an admin.
                            switch (limit) {
                                case "NONE":
                                    break;
                                case "ANY":
                                    joinGroupAnyHttp();
                                    break;
                                case "ADMIN":
                                    joinGroupAdmin();
                                    break;
                            }
                        }else {
                            ToastManager.getInstance().shortToast(R.string.group_num_limit_hint);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Asks the server to add the user to the group. The loading dialog stays up through the local
     * save and the notice, and is dismissed on each failure or at the final message callback.
     */
    private void joinGroupAnyHttp() {
        showLoadingDialogBase(R.string.issubmmiting);
        IMChatGroupService.Factory.api().joinGroup(new KDataBody.Builder().put("chatGroupNo", groupInfoModel.chatGroupNo).build())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupAndMemberInfoModel.GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupAndMemberInfoModel.GroupMember>> resultBean) {
                        final List<GroupAndMemberInfoModel.GroupMember> data = resultBean.data;
                        // A non-empty member list is required, because the local save and
                        // getReceiver both use it; an empty or null list counts as a failed join.
                        if (data != null&& !data.isEmpty()) {
                            addGroupLocal(data);
                        } else {
                            dismissLoadingDialogBase();
                            ToastManager.getInstance().shortToast(R.string.group_add_failed);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialogBase();
                        HttpToast.showFailureToast(e, getString(R.string.group_add_failed));
                    }
                });
    }

    /**
     * Saves the group and its members to the local database on the io thread. Only if that
     * succeeds are the members notified; a false result or an error dismisses the loading dialog
     * and shows a toast.
     */
    private void addGroupLocal(final List<GroupAndMemberInfoModel.GroupMember> data) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                e.onNext(DbUtils.addGroup(groupInfoModel,data));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aboolean) throws Exception {
                        if(aboolean){
                            // A direct join carries no reason, so an empty string is passed.
                            sendInformMessage(data, "");
                        }else {
                            dismissLoadingDialogBase();
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialogBase();
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Joins the member ids into one comma-separated receiver string by appending a comma after
     * each id and then deleting the last one. Example: ids 5 and 9 give "5,9," and then "5,9". The
     * list must not be empty, since lastIndexOf would return -1 and deleteCharAt would throw.
     */
    private String getReceiver(List<GroupAndMemberInfoModel.GroupMember> groupMembers){
        StringBuilder receiver = new StringBuilder();
        for(GroupAndMemberInfoModel.GroupMember groupMember : groupMembers){
            receiver.append(groupMember.actId);
            receiver.append(',');
        }
        receiver.deleteCharAt(receiver.lastIndexOf(","));
        return receiver.toString();
    }

    /**
     * Sends a join notice as a command message to every member returned by the join call. On
     * success it opens the group's session screen and closes this one. On failure it only
     * dismisses the loading dialog and closes, even though the group is already saved locally.
     */
    private void sendInformMessage(List<GroupAndMemberInfoModel.GroupMember> data,String reason) {
        final UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        // The apply id is the group number, an underscore and the user's id, for example "G1_42";
        // sendApplyMessage builds the same form.
        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.groupJoinApplyUnVerify(groupInfoModel.chatGroupNo + "_" + userinfoModel.getActId(),
                groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl, -1,
                reason, userinfoModel.getActId(), userinfoModel.getActNo(), userinfoModel.getNickName(), userinfoModel.getAvatarUrl(),userinfoModel.getDigest());
        // Type code 2 with the comma-separated receiver string from getReceiver, unlike the type 3
        // pair list used for admin requests.
        KMessage kMessage = KMessage.obtainCmdMsg(2,userinfoModel.getActId(), getReceiver(data), null, groupInfoModel.chatGroupNo, null, kCmdMsgBody);
        KimClient.getInstance().sendCmdMessage(kMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {

            }

            @Override
            public void onSuccess(KMessage kMessage) {
                dismissLoadingDialogBase();
                ToastManager.getInstance().shortToast(R.string.group_add_success);
                SessionActivity.start(GroupDetailActivity.this, 2,groupInfoModel.chatGroupNo);
                finish();
            }

            @Override
            public void onFailed(KMessage kMessage, int errorCode, String info) {

                dismissLoadingDialogBase();
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        // The extra must be present: toString is called on it before setUpViews' null check, so a
        // missing extra throws here.
        groupInfoModel = (GroupInfoModel) getIntent().getSerializableExtra("groupInfo");
        Log.i(TAG, "initData groupInfoModel:" + groupInfoModel.toString());
        LogManager.appLog().file(groupInfoModel.toString());
        setUpViews(groupInfoModel);
        setBtnVisible();
    }


    /**
     * Fetches the group's admins so the request can be addressed to them. The loading dialog is
     * dismissed before the reason dialog opens, and sendApplyMessage shows it again on confirm.
     */
    private void joinGroupAdmin() {

        showLoadingDialogBase(R.string.issubmmiting);
        IMChatGroupService.Factory.api().searchGroupAdminByNo(new KDataBody.Builder().put("chatGroupNo", groupInfoModel.chatGroupNo).build())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupAndMemberInfoModel.GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupAndMemberInfoModel.GroupMember>> listResultBean) {
                        List<GroupAndMemberInfoModel.GroupMember> data = listResultBean.data;
                        // An empty admin list means nobody could receive the request, so it is
                        // reported as a failed lookup.
                        dismissLoadingDialogBase();
                        if (data == null || data.isEmpty()) {
                            ToastManager.getInstance().shortToast(R.string.request_info_fail);
                        } else {
                            addGroupReasonDialog(data,groupInfoModel.chatGroupName);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialogBase();
                        HttpToast.showFailureToast(e, getString(R.string.request_info_fail));
                    }
                });


    }


    /**
     * Builds the reason dialog from a verification layout, reusing its password field as a
     * plain-text reason field. The guard matters because this runs after a network reply, when the
     * activity may already be finishing, and showing a dialog then would fail.
     */
    private void addGroupReasonDialog(final List<GroupAndMemberInfoModel.GroupMember> data,String groupName) {
        if(isFinishing()||isDestroyed()){
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_account_safe_verification, null);
        final Dialog dialog = new Dialog(this, R.style.BGDimDialog);
        dialog.setContentView(view);
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sets the dialog to 80% of the display width; for example, 1080 px gives 864.
        params.width = (int) (display.getWidth()*0.8);
        dialog.getWindow().setAttributes(params);

        TextView ensureTv = view.findViewById(R.id.ensureTv);
        TextView cancelTv = view.findViewById(R.id.cancelTv);
        TextView message1Tv = view.findViewById(R.id.messageTv1);
        TextView message2Tv = view.findViewById(R.id.messageTv2);
        final EditText editPwdEt = view.findViewById(R.id.editPwdEt);
        message1Tv.setVisibility(View.GONE);
        message2Tv.setText(R.string.message_add_group_reason);
        editPwdEt.setHint("");
        editPwdEt.setInputType(InputType.TYPE_CLASS_TEXT);

        // The group name is put into a default reason, which is prefilled with the cursor at its
        // end so the user can edit or accept it.
        final String defaultReason = String.format(getResources().getString(R.string.group_apply_join_group_format), groupName);
        message2Tv.setTextSize(18);
        message2Tv.setPadding(0, 20, 0, 0);
        editPwdEt.setTextColor(Color.parseColor("#9a9a9a"));
        editPwdEt.setText(defaultReason);
        editPwdEt.setSelection(defaultReason.length());

        cancelTv.setOnClickListener(new CancelClickListener(this, dialog));

        // The confirm listener gets the dialog, the field, the default reason and the admin list,
        // so it can pass a reason and the admins on to sendApplyMessage.
        ensureTv.setOnClickListener(new ConfirmClickListener(this, dialog, editPwdEt, defaultReason, data));


    }

    /**
     * Sends a join request to the admins and waits for them to approve; it shows a "wait for
     * validation" toast on success. It builds both a system message and a command message with the
     * same apply id and reason.
     */
    final void sendApplyMessage( final List<GroupAndMemberInfoModel.GroupMember> data,final String reason) {
        showLoadingDialogBase(R.string.issubmmiting);
        final UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        final String applyId = groupInfoModel.chatGroupNo + "_" + userinfoModel.getActId();
        SystemMessage systemMessage = GroupSystemMessageHelper.joinGroupApply(groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl, applyId,
                1, reason,-1);

        List<Pair<String, String>> userinfos = new ArrayList<>();
        for (GroupAndMemberInfoModel.GroupMember item:data) {
            // Each admin becomes a pair of its id as a string and an empty second value, which is
            // the receiver form used with message type 3.
            userinfos.add(Pair.create(item.actId+"",""));
        }

        KCmdMsgBody cmdMsgBody = CmdBodyHelper.groupJoinApplyVerify(applyId,
                groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl, -1,
                reason, userinfoModel.getActId(), userinfoModel.getActNo(), userinfoModel.getNickName(), userinfoModel.getAvatarUrl(),userinfoModel.getDigest());
        // The receiver string is empty because the recipients come from the pair list instead.
        KMessage cmdMesssage= KMessage.obtainCmdMsg(3,userinfoModel.getActId(), "", userinfos,groupInfoModel.chatGroupNo, null, cmdMsgBody);
        KimClient.getInstance().sendCmdMessage(cmdMesssage, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(),systemMessage, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage kMessage) {
                    Log.i(TAG, "sendApplyMessage onAttach:"+kMessage.toString());
            }

            @Override
            public void onSuccess(KMessage kMessage) {
                Log.i(TAG, "sendApplyMessage onSuccess:"+kMessage.toString());
                dismissLoadingDialogBase();
                ToastManager.getInstance().shortToast(R.string.wait_validate);
            }

            @Override
            public void onFailed(KMessage kMessage, int errorCode, String info) {
                dismissLoadingDialogBase();
                Log.i(TAG, "sendApplyMessage onFailed--");
            }
        });

    }

    /**
     * Fills the header views from the group. The city tag is cut just after its first
     * administrative suffix, and an empty city or profession hides that tag. It ends by refreshing
     * the join button.
     */
    private void setUpViews(GroupInfoModel groupInfo) {

        if (groupInfo == null) {
            return;
        }
        KGlide.loadAvatar(this, groupInfo.avatarUrl, mIvAvatar, true);
        mTvGroupName.setText(groupInfo.chatGroupName);
        mTvGroupId.setText(groupInfo.chatGroupNo);
        mTvGroupDesc.setText(groupInfo.description);

        if (!TextUtils.isEmpty(groupInfo.city)) {
            mTvGroupTag1.setVisibility(View.VISIBLE);
            String city = groupInfo.city;
            // Checks run in order, so "市" wins over later suffixes. Example: "广州市天河区" splits on
            // "市" to "广州", giving "广州市"; a city with none of the suffixes is shown unchanged.
            if (city.contains("市")) {
                city = city.split("市")[0] + "市";
                mTvGroupTag1.setText(city);
            } else if (city.contains("自治州")) {
                city = city.split("自治州")[0] + "自治州";
                mTvGroupTag1.setText(city);
            } else if (city.contains("自治区")) {
                city = city.split("自治区")[0] + "自治区";
                mTvGroupTag1.setText(city);
            } else if (city.contains("特别行政区")) {
                city = city.split("特别行政区")[0] + "特别行政区";
                mTvGroupTag1.setText(city);
            } else {
                mTvGroupTag1.setText(city);
            }

        } else {
            mTvGroupTag1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(groupInfo.profession)) {
            mTvGroupTag2.setVisibility(View.VISIBLE);
            mTvGroupTag2.setText(groupInfo.profession);
        } else {
            mTvGroupTag2.setVisibility(View.GONE);
        }

        setBtnVisible();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any loading dialog as soon as the screen stops being visible.
        dismissLoadingDialogBase();
    }
}

/*
 * Shows and edits one friend passed in as a serialized User: remark name, friend group, a
 * do-not-disturb switch and a delete button. Clicks on the activity and on the delete dialog's
 * buttons pass through AspectViewClickManager's around advice before reaching static handleClick
 * methods. Each edit goes to IMService first; only on success are the local DbManager tables and
 * the views updated. The user and dialogBuilder fields are package-visible so the dialog listeners
 * can read the friend and close the dialog; deletion ends with a command message to the friend and
 * finishing the activity.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kimui.event.DeleteConversationEvent;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.DeleteFriendByMe;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import retrofit2.Response;

/**
 * 基本资料界面
 */
public class MoreInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView infoBeizhu;
    private RelativeLayout userinfoInfo;
    private RelativeLayout userinfoGroup;
    private TextView infoGroup;
    /**
     * A closed switch goes with receive mode 1 and noticeFlag true; an open one goes with mode 0
     * and noticeFlag false.
     */
    private EaseSwitchButton forbitTalkSet;
    private Button buttonDelFriend;
    /**
     * Friend shown here, read from the "user" extra in getData; package-visible because
     * ConfirmDeleteClickListener reads its IM user number.
     */
    User user;
    private String displayName;
    /**
     * Open delete-confirmation dialog or null; set in showDelDialog and cleared by either dialog
     * button or by onStop.
     */
    NiftyDialogBuilder dialogBuilder;

    /**
     * Request code for SelGroupActivity; onActivityResult matches it before applying the chosen
     * group.
     */
    private static final int REQUEST_CHOOSE_GROUP = 0;

    @Override
    protected int layoutId() {
        return R.layout.activity_more_info;
    }

    @Override
    protected void initView() {
        infoBeizhu = (TextView)findViewById(R.id.info_beizhu);
        userinfoInfo = (RelativeLayout)findViewById(R.id.userinfo_info);
        infoGroup = (TextView)findViewById(R.id.info_group);
        userinfoGroup = (RelativeLayout)findViewById(R.id.userinfo_group);
        forbitTalkSet = (EaseSwitchButton)findViewById(R.id.forbit_talk_set);
        buttonDelFriend = (Button) findViewById(R.id.button_del_friend);
        userinfoInfo.setOnClickListener(this);
        userinfoGroup.setOnClickListener(this);
        forbitTalkSet.setOnClickListener(this);
        // Starts closed; getData then sets the switch from the user's receive mode.
        forbitTalkSet.closeSwitch();
        buttonDelFriend.setOnClickListener(this);
        // getData must come before initLogic, which reads the user it loads and hides the delete
        // button when that user is null.
        getData();
        initLogic();
    }

    /**
     * Also rerun after a remark change, so displayName and the label pick up the new mark name.
     */
    private void initLogic() {
        if (user == null) {
            buttonDelFriend.setVisibility(View.GONE);
            return;
        }
        // displayName is what showEditNameDialog prefills into the remark editor.
        displayName = UserUtils.getDisplayName(user);
        infoBeizhu.setText(UserUtils.getDisplayName(user));
    }

    private void getData(){
        user = (User) getIntent().getSerializableExtra("user");
        // A group number of 0 skips the lookup, leaving infoGroup without a tag, so the group
        // picker is then opened with 0.
        if (0 != user.getFriendGroupNo()) {
            setFriendGroupName();
        }
        // Receive mode 1 shows the switch closed; any other value opens it.
        if(user.getReceiveMode()==1){
            forbitTalkSet.closeSwitch();
        } else {
            forbitTalkSet.openSwitch();
        }
    }

    /**
     * Static join-point description for onClick, built once by ajc$preClinit from the static block
     * and passed to Factory.makeJP on each click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    /**
     * 设置好友分组的名称
     */
    private void setFriendGroupName() {
        // Reads the group from the local database on an io thread and shows it on the main thread;
        // any error falls back to the my_friends string with group number 0.
        Flowable.create(new FlowableOnSubscribe<FriendGroup>() {
            @Override
            public void subscribe(FlowableEmitter<FriendGroup> emitter) throws Exception {
                FriendGroup item = DbManager.getInstance().getFriendGroupTbManager().getFriendGroup(user.getFriendGroupNo());
                emitter.onNext(item);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FriendGroup>() {
                    @Override
                    public void accept(FriendGroup friendGroup) throws Exception {
                        setFriendGroupName(friendGroup);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //设置默认的好友分组名称
                        setFriendGroupName(getString(R.string.my_friends), 0);
                    }
                });
    }

    /**
     * 设置好友分组的名称
     *
     * @param friendGroup
     */
    private void setFriendGroupName(FriendGroup friendGroup) {
        // A null group leaves both the label text and its tag as they were.
        if (null != friendGroup) {
            setFriendGroupName(friendGroup.getFriendGroupName(), friendGroup.getFriendGroupNo());
        }
    }

    /**
     * 设置好友分组的名称
     *
     * @param groupName
     * @param groupNo
     */
    private void setFriendGroupName(String groupName, long groupNo) {
        infoGroup.setText(groupName);
        // The tag keeps the group number that handleClick parses back when opening the group
        // picker.
        infoGroup.setTag(groupNo);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        /** 点击事件交由切面统一处理 */
        try {
            // The closure carries this activity, the view and a fresh join point; the advice
            // decides whether MoreInfoActivityClickClosure.run, and through it handleClick, gets
            // called.
            AspectViewClickManager.aspectOf().methodAroundClick(new MoreInfoActivityClickClosure(new Object[] {this, v, Factory.makeJP(ajc$tjp_0, this, this, v)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow passes checked throwables from the advice through onClick unchanged, since
            // onClick cannot declare them.
            throw rethrow(throwable);
        }
    }

    /**
     * Static so the closure can call it with the activity as an argument; view ids not listed here
     * are ignored.
     */
    static final void handleClick(MoreInfoActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case com.ixvivex.kimui.R.id.back:
                activity.finish();
                break;
            case R.id.userinfo_info:
                activity.showEditNameDialog();
                break;
            case R.id.forbit_talk_set:
                // The switch flips first and updateNoticeMode then sends the new state; if the
                // server refuses, updateNoticeMode flips it back.
                if(activity.forbitTalkSet.isSwitchOpen()){
                    activity.forbitTalkSet.closeSwitch();
                } else {
                    activity.forbitTalkSet.openSwitch();
                }
                activity.updateNoticeMode();
                break;
            case R.id.userinfo_group:
                long groupNo = 0L;
                // The tag holds the Long stored by setFriendGroupName; toString and parseLong
                // recover it, and a missing or unparsable tag leaves groupNo at 0.
                if (activity.infoGroup.getTag() != null) {
                    try {
                        groupNo = Long.parseLong(activity.infoGroup.getTag().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The picked group comes back in onActivityResult under REQUEST_CHOOSE_GROUP.
                SelGroupActivity.start(activity, activity.user.getImUserNo(), groupNo, REQUEST_CHOOSE_GROUP);
                break;
            case R.id.button_del_friend:
                activity.showDelDialog();
                break;
        }
    }

    /**
     * 更新免打扰模式
     */
    private void updateNoticeMode() {
        if(user == null){
            return;
        }
        // noticeFlag is the inverse of the switch, so closing it sends true. On success the local
        // receive mode becomes 1 for a closed switch and 0 for an open one, matching how getData
        // reads it back.
        IMService.Factory.api().updateFriend(new KDataBody.Builder()
                .put("friendActNo", user.getImUserNo())
                .put("noticeFlag", !forbitTalkSet.isSwitchOpen())
                .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<Object> objectResultBean) {
                        user.setReceiveMode(!forbitTalkSet.isSwitchOpen()?1:0);
                        //更新本地用户的免打扰模式
                        DbManager.getInstance().getFriendTbManager().updateFriend(user);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        // After the error toast the switch is toggled back, so it again shows the
                        // state the server still holds.
                        ToastManager.getInstance().shortToast(apiException.getMessage());
                        if(forbitTalkSet.isSwitchOpen()){
                            forbitTalkSet.closeSwitch();
                        } else {
                            forbitTalkSet.openSwitch();
                        }
                    }
                });
    }

    /**
     * 修改用户的备注
     */
    private void showEditNameDialog() {
        final Dialog descDialog = new Dialog(this, R.style.BGDimAnimationDialog);
        View custom = View.inflate(this, R.layout.dialog_group_edit_desc, null);
        TextView title = (TextView)custom.findViewById(com.lqr.emoji.R.id.title);
        final EditText et_desc = (EditText)custom.findViewById(R.id.edt_desc);
        Button btn_cancel = (Button)custom.findViewById(com.ixvivex.kimui.R.id.btn_cancel);
        Button btn_done = (Button)custom.findViewById(R.id.btn_done);
        title.setText(R.string.group_edit_name_x);
        et_desc.setHint("");
        et_desc.setSingleLine(true);
        // Remarks are limited to 10 characters, and the field is kept to one line.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        et_desc.setFilters(filters);
        // An existing remark is prefilled with the cursor placed at its end.
        if (!TextUtils.isEmpty(displayName)) {
            et_desc.setText(displayName);
            et_desc.setSelection(displayName.length());
        }
        btn_cancel.setOnClickListener(view -> descDialog.dismiss());
        btn_done.setOnClickListener(view ->{
            String desc = et_desc.getText().toString();
            // Input that is only whitespace is sent as an empty remark; any other text is sent
            // untrimmed, so " Tom " stays " Tom ". The -1 and empty group name are unused because
            // isChangeMarkName is true.
            modifyFriendInfo(descDialog, true, TextUtils.isEmpty(et_desc.getText().toString().trim())?"":desc,-1, "");
        });
        descDialog.setContentView(custom);
        descDialog.setCanceledOnTouchOutside(true);
        descDialog.show();
        // The dialog is shown first, then its window width is set to 300 dp converted to pixels by
        // Utils.dip2px.
        WindowManager.LayoutParams params = descDialog.getWindow().getAttributes();
        params.width = Utils.dip2px(this, 300);
        descDialog.getWindow().setAttributes(params);
    }

    /**
     * 更新好友信息
     *
     * @param isChangeMarkName 根据此标识，判断更新的是好友备注还是好友分组
     */
    private void modifyFriendInfo(Dialog descDialog, final boolean isChangeMarkName, final String remarkNameNew,
                                  final long friendGroupNoNew, final String friendGroupNameNew) {
        KDataBody.Builder builder = new KDataBody.Builder().put("friendActNo", user.getImUserNo());
        // Only one field is sent besides friendActNo: remarkName for a remark change, or groupNo
        // as a decimal string for a group change, so group 42 is sent as "42".
        if (isChangeMarkName) {
            builder.put("remarkName", remarkNameNew).build();
        } else {
            builder.put("groupNo", String.valueOf(friendGroupNoNew)).build();
        }
        KDataBody body = builder.build();
        // The request is bound to this activity's lifecycle, runs on an io thread, and reports on
        // the main thread through a CommonSubscriber holding the base loading dialog.
        IMService.Factory.api()
                .updateFriend(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<Object> objectResultBean) {
                        // The local copy is changed only after the server accepts the update.
                        updateFriendLocal(descDialog, isChangeMarkName, remarkNameNew, friendGroupNoNew, friendGroupNameNew);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        // On failure the remark dialog, if one was passed, is closed before the
                        // server message is shown; a group change passes null here.
                        if(null != descDialog){
                            if(descDialog.isShowing()){
                                descDialog.dismiss();
                            }
                        }
                        ToastManager.getInstance().shortToast(apiException.getMessage());
                    }
                });
    }

    /**
     * 更新好友备注
     *
     * @param isChangeMarkName 根据此标识，判断更新的是好友备注还是好友分组
     */
    private void updateFriendLocal(Dialog descDialog, final boolean isChangeMarkName, final String markNameNew, final long friendGroupNoNew,
                                   final String friendGroupNameNew) {
        // Changes the in-memory user and writes it to the friend table on an io thread, then
        // updates the views on the main thread depending on whether the write reported success.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                //更新本地好友信息
                if (isChangeMarkName) {
                    user.setMarkName(markNameNew);
                } else {
                    user.setFriendGroupNo(friendGroupNoNew);
                }
                boolean isSuccess = DbManager.getInstance().getFriendTbManager().updateFriend(user);
                emitter.onNext(isSuccess);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (isSuccess) {
                            if (isChangeMarkName) {
                                //清除此用户的缓存
                                if (user != null) {
                                    // The cached chat target is removed under the user's id
                                    // converted to a string.
                                    ChatTargetCache.getInstance().remove(user.getImUserId() + "", 1);
                                }
                                // Rerunning initLogic refreshes displayName and the remark label
                                // from the new mark name.
                                initLogic();
                            } else {
                                // A group change puts the picked name on the label and the picked
                                // number in its tag.
                                setFriendGroupName(friendGroupNameNew, friendGroupNoNew);
                            }
                            if(null != descDialog){
                                if(descDialog.isShowing()){
                                    descDialog.dismiss();
                                }
                            }
                            // The success toast follows the dialog dismissal, and an "UPDATE_INFO"
                            // event is then posted on RxBus.
                            ToastManager.getInstance().shortToast(R.string.update_succeed);
                            //刷新消息界面
                            RxBus.get().post("UPDATE_INFO");
                        } else {
                            // A false result from the write leaves the remark dialog open and
                            // shows the database error text.
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception from the io work is reported with its own message.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * 删除联系人的弹框
     */
    private void showDelDialog(){

        // The builder is kept in dialogBuilder so the two button listeners and onStop can close
        // it; button 1 cancels and button 2 confirms.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(getString(R.string.delete_warning))
                .withMessage(R.string.is_confirm_del_friend)
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(false)
                .withButton1Text(getString(R.string.cancel))
                .withButton2Text(getString(com.ixvivex.kimui.R.string.ok)).setButton1Click(new CancelDeleteClickListener(this))
                .setButton2Click(new ConfirmDeleteClickListener(this));
        // Touching outside does not close it, so only its buttons or onStop do.
        dialogBuilder.show();
    }

    /**
     * 删除好友
     */
    final void deleteFriend(String friendActNo) {
        // The network check comes before the loading dialog, so an early return leaves no dialog
        // showing.
        if(!KIMNetWorkManager.getInstance().isActive()){
            HttpToast.shortMessage(getString(R.string.http_network_error));
            return;
        }
        showLoadingDialogBase(R.string.deleting);
        IMService.Factory.api().deleteFriend(new KDataBody.Builder().put("friendActNo", friendActNo).build())
                .map(new Function<Response<ResultBean<Object>>, Boolean>() {
                    @Override
                    public Boolean apply(Response<ResultBean<Object>> objectResponse) throws Exception {
                        // The response counts only with a 2xx status and a body whose code equals
                        // ResultBean.SUCCESS_CODE; a 500 status or a null body both throw to the
                        // error consumer. Only then is the friend removed through UserHelper on
                        // the same io thread, and its boolean passed on.
                        if (objectResponse.code() >= 200 && objectResponse.code() < 300) {
                            ResultBean<Object> t = objectResponse.body();
                            if (t == null || !ResultBean.SUCCESS_CODE.equals(t.code)) {
                                throw new Exception(new ApiException(new DataSourceException()));
                            }
                        } else {
                            throw new Exception(new ApiException(new DataSourceException()));
                        }
                        //底层删除好友
                        return UserHelper.deleteFriend(user.getImUserId(), true);
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        // On success the loading dialog stays up until sendDeleteMsg closes it and
                        // finishes the activity; the friend-list and conversation events are
                        // posted after that call returns.
                        if (isSuccess) {
                            ToastManager.getInstance().shortToast(R.string.delete_succeed);
                            sendDeleteMsg();
                            //刷新好友列表
                            RxBus.get().post(new DeleteFriendByMe());
                            //刷新消息页面
                            RxBus.get().post(new DeleteConversationEvent(user.getImUserId() + ""));
                        } else {
                            // A false local deletion closes the loading dialog and keeps the
                            // activity open; the error path below does the same.
                            dismissLoadingDialogBase();
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialogBase();
                        HttpToast.showFailureToast(ExceptionFactory.analysis(throwable));
                    }
                });
    }

    /**
     * 发送删除消息
     */
    private void sendDeleteMsg() {
        // Notifies the removed friend with a command message built from the logged-in user's act
        // id and act number, sent to the friend's IM user id as a string, then closes the loading
        // dialog and this activity.
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        KCmdMsgBody cmdBody = CmdBodyHelper.deleteFriendInform(userinfoModel.getActId(), userinfoModel.getActNo());
        KMessage cmdMsg = KMessage.obtainCmdMsg(1, userinfoModel.getActId(), user.getImUserId() + "", null, null, null, cmdBody);
        KimClient.getInstance().sendCmdMessage(cmdMsg, userinfoModel.getActNo(), userinfoModel.getDigest(), null);
        dismissLoadingDialogBase();
        finish();
    }

    @Override
    protected void onStop() {
        // Any delete dialog still set is dismissed if showing and the field cleared; the loading
        // dialog is closed after super.onStop.
        if (this.dialogBuilder != null) {
            if (this.dialogBuilder.isShowing()) {
                this.dialogBuilder.dismiss();
            }
            this.dialogBuilder = null;
        }
        super.onStop();
        dismissLoadingDialogBase();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker result changes nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CHOOSE_GROUP) { // 调用修改好友分组
            String groupName = data.getExtras().getString("groupName");
            // The picked group's id and name come from the result extras; a group change sends an
            // empty remark, which is not used, and passes no dialog.
            modifyFriendInfo(null, false, "", data.getExtras().getLong("groupId"), groupName);
        }
    }

    /**
     * Builds the static join point for onClick once, from the static block, so ajc$tjp_0 is ready
     * before any click.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MoreInfoActivity.java", MoreInfoActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.MoreInfoActivity", "android.view.View", "v", "", "void"), 180);
    }

    public static void start(Context mContext, User user) {
        // The friend travels as a Serializable extra under "user", the key getData reads back.
        Intent intent = new Intent(mContext, MoreInfoActivity.class);
        intent.putExtra("user", user);
        mContext.startActivity(intent);
    }

    /**
     * 不经声明地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable propagates as it is; the RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}

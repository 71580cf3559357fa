/*
 * Shows a chat group's admins, capped at five, and lets the user add or remove them. initView
 * finds the views, reads groupInfoModel from the intent, binds ChatAdminAdpter to
 * chatGroupAdminList, loads members from local storage and installs listeners. Adding goes through
 * GroupMembersActivity and comes back in onActivityResult; removing needs edit mode, an item tap
 * and the confirm dialog. Both paths reach andOrRemoveAdminRequest. After the server accepts,
 * andOrRemoveAdminLocal writes the role to the local table, and andOrRemoveAdminLocalNext reloads
 * both lists, refreshes the UI, sends a change notice to the members and posts a
 * GroupMemberRoleChange on RxBus.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.conversationlist.adapter.ChatAdminAdpter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.GroupMemberRoleChange;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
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
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.ChatGroupMemberTbManager;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 群聊设置管理员
 */
public class GroupSetAdminActivity extends BaseActivity {

    /**
     * Every member from the last load; sendManagerChangeNotify derives the notice's receivers from
     * it.
     */
    private List<ChatGroupMemberBean> chatGroupMemberList = new ArrayList<>();
    /**
     * The same instance is handed to the adapter in initAdapter, and the reloads clear and refill
     * it rather than reassign it; the add listener reads its size for the five-admin cap.
     */
    List<ChatGroupMemberBean> chatGroupAdminList = new ArrayList<>();

    ChatAdminAdpter adminAdpter;
    GroupInfoModel groupInfoModel;
    /**
     * When true, item taps open the removal dialog; the title bar listener toggles it and the add
     * listener clears it.
     */
    boolean mInEditMode = false;

    private ListView group_admin_list;
    private LinearLayout add_admin;
    /**
     * Holds the removal dialog while it is open; it is set in showRemoveAdminConfirmDialog and
     * reset to null by both dialog buttons and by onStop.
     */
    NiftyDialogBuilder dialogBuilder;
    CommonTitleBar title_bar;

    private TextView group_admin_num;
    /**
     * Request code whose RESULT_OK carries the member picked to become an admin.
     */
    public static final int GROUP_ADD_ADMIN = 2;


    /**
     * The extra key must match the one getIntentData reads; GroupInfoModel travels as a
     * Serializable.
     */
    public static void start(Context context, GroupInfoModel groupInfoModel) {
        Intent intent = new Intent(context, GroupSetAdminActivity.class);
        intent.putExtra("groupInfoModel", groupInfoModel);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_set_admin;
    }

    /**
     * getIntentData must run before initData, whose query uses groupInfoModel.chatGroupNo, and the
     * views must be found before initAdapter and initListener use them.
     */
    @Override
    protected void initView() {
        group_admin_num = findViewById(R.id.group_admin_num);
        group_admin_list = findViewById(R.id.group_admin_list);
        add_admin = findViewById(R.id.add_admin);
        title_bar = findViewById(R.id.title_bar);
        getIntentData();
        initAdapter();
        initData();
        initListener();
    }

    /**
     * Fills the count hint with the current admin count and the cap; e.g. three admins give the
     * values 3 and 5.
     */
    private void setViewNum() {
        if (group_admin_num != null) {
            group_admin_num.setText(getString(R.string.group_set_admin_hint, chatGroupAdminList.size(), 5));
        }
    }

    private void initListener() {
        add_admin.setOnClickListener(new GroupSetAdminActivity$1(this));

        title_bar.setRightClickListener(new GroupSetAdminActivity$2(this));

        group_admin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mInEditMode) {
                    return;
                }
                // position indexes chatGroupAdminList directly because the adapter was built on
                // that same list.
                ChatGroupMemberBean chatGroupMemberBean = chatGroupAdminList.get(position);
                showRemoveAdminConfirmDialog(chatGroupMemberBean);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case GROUP_ADD_ADMIN://设置新的群管理员
                // An OK result for this code is expected to carry the picked member under
                // "chatGroupMemberBean". It then takes the same request path, which checks the cap
                // again.
                ChatGroupMemberBean chatGroupMemberBean = (ChatGroupMemberBean) data.getSerializableExtra("chatGroupMemberBean");
                andOrRemoveAdminRequest(chatGroupMemberBean, true);
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void initAdapter() {
        adminAdpter = new ChatAdminAdpter(this, chatGroupAdminList);
        group_admin_list.setAdapter(adminAdpter);
    }

    /**
     * Button 1 cancels through GroupSetAdminActivity$5, and button 2 confirms through
     * GroupSetAdminActivity$4, which carries the item and sends the demotion. A touch outside also
     * closes the dialog; in that case dialogBuilder keeps its reference until onStop runs or the
     * next call replaces it.
     */
    private void showRemoveAdminConfirmDialog(final ChatGroupMemberBean item) {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(getString(R.string.warning))
                .withMessage(getString(R.string.group_remove_admin_warning_message))
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(true)
                .withButton1Text(getString(R.string.cancel))
                .withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new GroupSetAdminActivity$5(this))
                .setButton2Click(new GroupSetAdminActivity$4(this, item));

        dialogBuilder.show();
    }

    /**
     * Asks the server to set the member's role to MANAGER when isAdd is true, otherwise MEMBER. An
     * add is refused locally when the list already holds 5 entries. On failure the toast text
     * depends on the direction.
     */
    final void andOrRemoveAdminRequest(final ChatGroupMemberBean item, final boolean isAdd) {
        if (isAdd && chatGroupAdminList.size() >= 5) {
            ToastManager.getInstance().shortToast(R.string.group_admin_limit_hint);
            return;
        }
        // The same role string is written to the local table after the server accepts it.
        final String role = !isAdd ? "MEMBER" : "MANAGER";
        // The body holds chatGroupNo from the intent's group, actNo from the member's getImUserNo,
        // and the role. The call runs on io, and its results arrive on the main thread.
        IMChatGroupService.Factory.api()
                .updateRoleGroup(new KDataBody.Builder()
                        .put("chatGroupNo", groupInfoModel.chatGroupNo)
                        .put("actNo", item.getImUserNo())
                        .put("role", role)
                        .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> baseBean) {
                        // Local storage changes only after the server accepts, so a failed request
                        // leaves both the table and the lists as they were.
                        andOrRemoveAdminLocal(item, role, isAdd);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        HttpToast.showFailureToast(e, isAdd ? getString(R.string.group_set_admin_failed) : getString(R.string.group_cancel_admin_failed));
                    }
                });
    }

    /**
     * Writes the role to the member's local row on io and reports whether the update succeeded.
     * true moves on to the reload; false shows the same direction-specific failure text as a
     * server failure.
     */
    private void andOrRemoveAdminLocal(final ChatGroupMemberBean item, final String role, final boolean isAdd) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                ChatGroupMemberTbManager chatGroupMemberTbManager = new ChatGroupMemberTbManager(DbManager.getInstance().getUserDbHelper());
                ContentValues contentValues = chatGroupMemberTbManager.createUpdateRoleContentValue(role);
                // The row is matched by group number and getMemberImId, while the server request
                // named the member by getImUserNo.
                boolean back = chatGroupMemberTbManager.updateChatGroupMemberByContentValue(groupInfoModel.chatGroupNo, item.getMemberImId(), contentValues);
                emitter.onNext(back);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            andOrRemoveAdminLocalNext(item, isAdd);
                        } else {
                            if (isAdd) {
                                ToastManager.getInstance().shortToast(R.string.group_set_admin_failed);
                            } else {
                                ToastManager.getInstance().shortToast(R.string.group_cancel_admin_failed);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error in the database step shows its message as a toast and ends the
                        // chain.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });

    }


    /**
     * Builds two descriptions of the same change, a command body and a SystemMessage, and sends
     * them together. The receivers come from chatGroupMemberList, so this is called only after
     * that list has been reloaded.
     */
    private void sendManagerChangeNotify(boolean isAdd, long changeMemberImId, String actName) {
        UserInfo userInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody cmdMsgBody = CmdBodyHelper.groupManagerChange(isAdd, groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl, changeMemberImId, actName);
        KMessage message = KMessage.obtainCmdMsg(2, userInfo.getActId(), SysMsgUtil.getReceiver2(chatGroupMemberList), null, groupInfoModel.chatGroupNo, null, cmdMsgBody);


        // The SystemMessage takes the direction as 1 for add and 0 for remove.
        SystemMessage systemMessage = GroupSystemMessageHelper.groupManagerChange(isAdd ? 1 : 0, groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl, changeMemberImId, actName);

        // Sent with the current user's actNo and digest; only success is logged, and a failed
        // notice does not undo the role change.
        KimClient.getInstance().sendCmdMessage(message, userInfo.getActNo(), userInfo.getDigest(), systemMessage, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {

            }

            @Override
            public void onSuccess(KMessage kMessage) {
                LogUtils.i("修改管理员通知发送成功 GroupSetAdminActivity " + isAdd);
            }

            @Override
            public void onFailed(KMessage kMessage, int status, String error) {
            }
        });
    }

    /**
     * Redraws the list and the count after either reload.
     */
    private void updateUI() {
        if (adminAdpter != null) {
            adminAdpter.notifyDataSetChanged();
        }
        setViewNum();
    }

    /**
     * Reads the model put in by start; the load and every request depend on it being present.
     */
    private void getIntentData() {
        groupInfoModel = (GroupInfoModel) getIntent().getSerializableExtra("groupInfoModel");
    }

    /**
     * Loads the members from local storage. The query runs on the io thread, and the list
     * filtering runs on the main thread, where the adapter reads the lists.
     */
    private void initData() {
        // subscribeOn sits after doOnNext but still moves the query to io. The first observeOn is
        // what puts doOnNext on the main thread, and the second keeps the final consumer there.
        Flowable.create(new FlowableOnSubscribe<List<ChatGroupMemberBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ChatGroupMemberBean>> emitter) throws Exception {
                List<ChatGroupMemberBean> list = ChatGroupHelper.searchGroupMembers(groupInfoModel.chatGroupNo);
                emitter.onNext(list);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<ChatGroupMemberBean>>() {
                    @Override
                    public void accept(List<ChatGroupMemberBean> list) throws Exception {
                        // The admin list is rebuilt from scratch on each load. Only MANAGER
                        // members are kept, up to the first five in query order; e.g. seven
                        // managers leave five.
                        chatGroupAdminList.clear();
                        for (ChatGroupMemberBean member : list) {
                            if (chatGroupAdminList.size() < 5 && member.getRole().equals("MANAGER")) {
                                chatGroupAdminList.add(member);
                            }
                        }

                        // The full list is replaced in place after the admin pass, so the next
                        // notice uses the current receivers.
                        chatGroupMemberList.clear();
                        chatGroupMemberList.addAll(list);
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatGroupMemberBean>>() {
                    @Override
                    public void accept(List<ChatGroupMemberBean> list) throws Exception {
                        // Runs after doOnNext has rebuilt both lists, so the refresh sees the new
                        // data.
                        updateUI();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A load error is shown as a toast with its message, and the lists keep
                        // their previous contents.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });

    }

    /**
     * Repeats initData's load and filtering after a successful role write, then reports success.
     * The two pipelines must stay in step, including the five-admin filter.
     */
    private void andOrRemoveAdminLocalNext(final ChatGroupMemberBean item, final boolean isAdd) {
        Flowable.create(new FlowableOnSubscribe<List<ChatGroupMemberBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ChatGroupMemberBean>> emitter) throws Exception {
                List<ChatGroupMemberBean> list = ChatGroupHelper.searchGroupMembers(groupInfoModel.chatGroupNo);
                emitter.onNext(list);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<ChatGroupMemberBean>>() {
                    @Override
                    public void accept(List<ChatGroupMemberBean> list) throws Exception {
                        chatGroupAdminList.clear();
                        for (ChatGroupMemberBean member : list) {
                            if (chatGroupAdminList.size() < 5 && member.getRole().equals("MANAGER")) {
                                chatGroupAdminList.add(member);
                            }
                        }

                        chatGroupMemberList.clear();
                        chatGroupMemberList.addAll(list);
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatGroupMemberBean>>() {
                    @Override
                    public void accept(List<ChatGroupMemberBean> list) throws Exception {
                        // The refresh comes first, then the success toast, the notice to members
                        // and the RxBus event, all using the lists just reloaded.
                        updateUI();
                        if (isAdd) {
                            ToastManager.getInstance().shortToast(R.string.group_set_admin_success);
                        } else {
                            ToastManager.getInstance().shortToast(R.string.group_cancel_admin_success);
                        }
                        // The notice names the changed member by IM id and nickname.
                        sendManagerChangeNotify(isAdd, item.getMemberImId(), item.getNickname());
                        //通知群信息发生变化
                        RxBus.get().post(new GroupMemberRoleChange(groupInfoModel.chatGroupNo, 1));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });

    }

    /**
     * Closes an open removal dialog when the activity stops and clears the reference either way.
     */
    @Override
    public void onStop() {
        if (dialogBuilder != null) {
            if (dialogBuilder.isShowing()) {
                dialogBuilder.dismiss();
            }
            dialogBuilder = null;
        }
        super.onStop();
    }
}

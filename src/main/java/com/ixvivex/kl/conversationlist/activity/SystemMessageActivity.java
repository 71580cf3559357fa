/*
 * Shows the locally stored system messages (all but friend ones) and lets the user delete them or
 * accept group invitations and join requests. Database and network work runs in RxJava chains
 * subscribed on the io scheduler, with results observed on the main thread and bound to the
 * activity lifecycle. These chains read and refill the shared mMsgList that the adapter displays.
 * loadData refills it at start, on each SDK system-message callback and when the detail screen
 * reports back. Accepting a message first checks local group state in checkGroupAndAgreeNext, then
 * follows either the invite path (agreeInvite) or the apply path (agreeApply). Each path ends in a
 * command message sent through KimClient, and the loading dialog it opens is closed in the
 * callbacks further down.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.conversationlist.adapter.SystemMessageQuickAdapter;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;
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
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.assistant.SystemMessageListener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.external.systemMsg.SysMsgHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * 系统消息界面
 */

public class SystemMessageActivity extends BaseActivity {

    public static final String TAG = SystemMessageActivity.class.getSimpleName();
    private CommonTitleBar mTitleBar;
    private RecyclerView recyclerView;
    private BlankPageView blankView;
    private SystemMessageQuickAdapter mAdapter;
    /**
     * Backing list handed to the adapter. Loads, single deletes and clear-all all change this one
     * instance on the main thread and then pass it to setData again.
     */
    List<SystemMessage> mMsgList = new ArrayList<>();
    /**
     * Holds whichever confirmation dialog is open, clear-all or single delete, so the button
     * handlers and onStop can dismiss it. Both are built from NiftyDialogBuilder.getInstance.
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * Kept as a field while DbUtils.checkGroupMemberReady works; onStop drops this reference.
     */
    private OperationLisener operationLisener;
    /**
     * Position of the last item opened in the detail screen, -1 before any tap; it is only read
     * for logging when that screen reports back.
     */
    private int clickPos = -1;
    /**
     * Registered in addListener and removed in onDestroy using this same instance.
     */
    private SystemMessageListener systemMessageListener;

    /**
     * Plain launcher: the screen reads no extras, so nothing is put in the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return com.ixvivex.ixvivex.R.layout.activity_system_message;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(com.ixvivex.ixvivex.R.id.title_bar);
        blankView = findViewById(com.ixvivex.ixvivex.R.id.blankView);
        recyclerView = findViewById(com.ixvivex.kimui.R.id.recyclerView);

        // The right title button asks to clear every message; with an empty list it only logs the
        // size and returns.
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logi(TAG, "setRightClickListener mMsgList.size():" + mMsgList.size());
                if (mMsgList.size() == 0) {
                    return;
                }
                showClearAllDialog();

            }
        });

        // The adapter gets mMsgList before the first load, so updateUI, which refills that same
        // list, changes what is on screen. A one-column GridLayoutManager lays the items out as a
        // vertical list.
        mAdapter = new SystemMessageQuickAdapter();
        mAdapter.setData(mMsgList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(mAdapter);
        // loadData starts its background read first, then the adapter callbacks and the SDK
        // listener are attached. A system message arriving later triggers another full reload.
        loadData();
        initListener();
        addListener();
    }

    /**
     * All setup happens in initView; the saved state is not read here.
     */
    @Override
    protected void initData(Bundle savedState) {

    }
    /**
     * Reuses the base class loadingDialog() with the submitting text. It is opened at the start of
     * agreeInvite and agreeApply.
     */
    private void showLoadingDialog() {
        loadingDialog().setContent(getString(com.ixvivex.ixvivex.R.string.issubmmiting));
        loadingDialog().show();
    }
    private void dismissLoadingDialog() {
        loadingDialog().dismiss();
    }
    /**
     * Here button1 cancels and button2 confirms. Confirming starts clearAll, which returns as soon
     * as its background delete is scheduled, and then dismisses the dialog. Both handlers null the
     * field so onStop has nothing left to dismiss.
     */
    final void showClearAllDialog() {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);

        dialogBuilder
                .withTitle(getString(com.ixvivex.ixvivex.R.string.warning))
                .withMessage(getString(com.ixvivex.ixvivex.R.string.system_message_clear_all_message))
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(true)
                .withButton1Text(getString(com.ixvivex.ixvivex.R.string.cancel))
                .withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                                dialogBuilder = null;
                            }
                        })
                .setButton2Click(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearAll();
                                dialogBuilder.dismiss();
                                dialogBuilder = null;
                            }
                        });

        dialogBuilder.show();
    }

    /**
     * Deletes every listed message by auto id in one database call on the io thread. Only when
     * that call reports success is the fixed system conversation cleared as well. Example:
     * messages with auto ids 5, 8 and 9 give the array {"5","8","9"}.
     */
    final void clearAll() {

        // The auto ids are collected as strings for the batch delete, on the main thread. An empty
        // list gives an empty array. The title bar button never reaches here in that case.
        final String[] array = new String[mMsgList.size()];
        for (int i=0; i<mMsgList.size(); i++ ){
            array[i] =""+mMsgList.get(i).getAutoId();
        }
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {

                boolean b = DbManager.getInstance().getSystemMsgTbManager().deleteSystemMsgByAutoIds(array);
                if (b){
                    // Same fixed conversation id that delete uses; it is cleared only after the
                    // table delete succeeded.
                    MsgAndRecentManager.deleteMsgsByConversation("KuliaoSystem0007");

                }

                e.onNext(b);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // This empties the list and adapter only when the database delete
                        // succeeded.
                        if (!aBoolean) {
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.db_wrong_hint);
                            return;
                        }
                        mMsgList.clear();
                        mAdapter.setData(mMsgList);
                        ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.delete_succeed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception from the database calls ends here and only its message is
                        // shown; the list on screen stays as it was.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * The callback ignores the delivered list and reloads everything from the database. loadData
     * does its own thread switching, so the callback can run on any thread.
     */
    private void addListener() {
        systemMessageListener = new SystemMessageListener() {
            @Override
            public void onSystemMessageReceived(List<SystemMessage> list) {
                LogUtils.logi(TAG, "addListener---onSystemMessageReceived--- ");
                loadData();

            }
        };
        KimClient.getInstance().addSystemMessageListener(systemMessageListener);
    }

    /**
     * When the activity stops, this dismisses an open confirmation dialog and forgets both the
     * dialog and the pending member-check listener. A dialog dismissed here is not shown again
     * when the user comes back.
     */
    @Override
    public void onStop() {

        if (null != dialogBuilder) {
            if (dialogBuilder.isShowing()) {
                dialogBuilder.dismiss();
            }
            dialogBuilder = null;
        }

        operationLisener = null;

        super.onStop();
    }

    /**
     * Unregisters the listener instance added in addListener, so the SDK no longer triggers
     * loadData for this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KimClient.getInstance().removeSystemMessageListener(systemMessageListener);

    }

    /**
     * Wires three adapter callbacks. The action button accepts an invite or apply message, a tap
     * opens the detail screen for those same two types, and a long press offers deletion of any
     * message.
     */
    private void initListener() {

        mAdapter.setOnBtnClikListener(new SystemMessageQuickAdapter.OnBtnClikListener() {
            @Override
            public void onClick(SystemMessage systemMessage) {
                // Fast repeated taps are dropped, and nothing is attempted while the network is
                // inactive, because both accept paths reach the server.
                if (Utils.isFastClick()) {
                    return;
                }

                if (!KIMNetWorkManager.getInstance().isActive()) {
                    ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.http_network_error);
                    return;
                }

                // Type 4 first gets a member-data check and then the apply path (isApply true).
                // Type 2 goes straight to the invite path (isApply false). Other types ignore the
                // button.
                int type = systemMessage.getType();
                if (type == 4) {
                    checkGroupMemberAndDoNext(systemMessage);



                } else if (type == 2) {
                    checkGroupAndAgreeNext(systemMessage, false);

                }

            }

            @Override
            public void itemClick(View view, int position) {
                SystemMessage systemMessage = mAdapter.getItem(position);
                if (systemMessage == null) {
                    return;
                }
                LogUtils.logi(TAG, "onItemClick: " + systemMessage.toString());

                // Only types 2 and 4 have a detail screen. The position is recorded before
                // navigating.
                int type = systemMessage.getType();
                if (type != 2 && type != 4) {
                    return;
                }
                clickPos = position;

                toDetail(systemMessage);
            }

            @Override
            public void itemLongClick(View view, int position) {
                // Any message type can be offered for deletion, whatever its type.
                dialogShowForDelete(position);
            }


        });
    }

    /**
     * Asks DbUtils to prepare member data for the group id held in the message, and continues with
     * the apply checks only on success. The result callback returns early if the activity is
     * finishing or destroyed, since the follow-up touches the UI.
     */
    private void checkGroupMemberAndDoNext(SystemMessage systemMessage) {
        operationLisener = new OperationLisener() {
            @Override
            public void getDataFormSrv(boolean isSrvDataRight) {
            }

            @Override
            public void result(boolean isSuccess) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (!isSuccess) {
                    ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.get_group_member_fail);
                    return;
                }
                checkGroupAndAgreeNext(systemMessage, true);
            }
        };
        DbUtils.checkGroupMemberReady(systemMessage.getObjectId(), operationLisener);
    }

    /**
     * Passes the whole message as an extra and starts the manage screen through KIMRouter with
     * request code 0x11. When that screen reports back, the callback reloads the list from the
     * database.
     */
    private void toDetail(final SystemMessage systemMessage) {
        Intent intent = new Intent(this, ManageGroupMsgActivity.class);
        intent.putExtra("SystemMessage", systemMessage);
         KIMRouter.start(this, intent, 0x11, new RequestCallBack() {
            @Override
            public void next(Intent intent) {
                LogUtils.fileLogd(TAG, clickPos + " --toDetail-- ");
                loadData();
            }
        });
    }

    /**
     * Captures the item at the long-pressed position when the dialog opens. Unlike the clear-all
     * dialog, button1 confirms here and button2 cancels.
     */
    private void dialogShowForDelete(final int position) {
        final SystemMessage item = mAdapter.getItem(position);
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(getResources().getString(com.ixvivex.ixvivex.R.string.delete_message))
                .withMessage(getResources().getString(com.ixvivex.ixvivex.R.string.sure_del_msg) + "\n")
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text(getResources().getString(com.ixvivex.kimui.R.string.ok))
                .withButton2Text(getResources().getString(com.ixvivex.ixvivex.R.string.cancel))
                .setButton1Click(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                                // A reload replaces the message objects, so the message is found again by its auto id.
                                int current = -1;
                                // Example: the item had auto id 42 at position 3. If a reload
                                // moved it to position 1, delete(1) runs; if it is gone or the
                                // item was null, nothing is deleted.
                                for (int i = 0; item != null && i < mMsgList.size(); i++) {
                                    if (mMsgList.get(i).getAutoId() == item.getAutoId()) {
                                        current = i;
                                        break;
                                    }
                                }
                                if (current >= 0) {
                                    delete(current);
                                }
                            }
                        })
                .setButton2Click(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        })
                .show();
    }


    /**
     * Deletes one message by auto id on the io thread. isLast is computed on the main thread
     * before the background work. If the list held only this message, the whole system
     * conversation is cleared. Otherwise only the command message tied to this system message is
     * removed, and the conversation is notified that it changed.
     */
    final void delete(final int position) {
        final SystemMessage target = mMsgList.get(position);
        final boolean isLast = mMsgList.size() == 1;
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {
                // The message was taken from mMsgList on the main thread when the delete was
                // confirmed.
                boolean b = DbManager.getInstance().getSystemMsgTbManager().deleteSystemMsgByAutoId(target.getAutoId());
                // When the table delete fails, the message and conversation stores are left
                // untouched.
                if (b) {
                    if (isLast) {
                        MsgAndRecentManager.deleteMsgsByConversation("KuliaoSystem0007");

                    } else {
                        MsgAndRecentManager.deleteCmdMsgBySystemMessage(target);

                        MsgAndRecentManager.notifyConversationChanged("KuliaoSystem0007");

                    }
                }
                e.onNext(b);
                e.onComplete();

            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) {
                        if (!b) {
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.db_wrong_hint);
                            return;
                        }
                        // Removes the same message that was deleted from the database.
                        mMsgList.remove(target);
                        mAdapter.setData(mMsgList);
                        ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.delete_succeed);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Decides whether accepting may go ahead and encodes the outcome as an int: 0 go ahead, 1
     * already joined, 2 local group count limit, 3 member limit, 4 group gone. The create step and
     * the map both run on io, because subscribeOn covers the whole chain above observeOn.
     */
    private void checkGroupAndAgreeNext(final SystemMessage systemMessage, final boolean isApply) {
        LogUtils.logi(TAG, isApply + "--isApply--checkGroupAndAgreeNext: systemMessage:" + systemMessage.toString());
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) {
                // On both paths the group counts as present only when it is found locally and
                // getValide() returns 1.
                ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(systemMessage.getObjectId());
                // For an apply, the applicant id read from the message JSON is looked up among the
                // group's local members. A hit gives 1 and no hit gives 0; a missing or invalid
                // group gives 4.
                if (isApply) {
                    if (chatGroup != null && chatGroup.getValide() == 1) {
                        JsonObject data = JsonUtil.toJsonObject(systemMessage.getData());
                        long applyId = GroupSystemMessageHelper.getApplyId(data);
                        ChatGroupMember chatGroupMember = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupMember(systemMessage.getObjectId(), applyId);
                        if (chatGroupMember != null) {
                            // 用户已经加入群聊
                            e.onNext(1);
                        } else {
                            e.onNext(0);
                        }
                    } else {
                        // 群聊已经不存在，加入失败
                        e.onNext(4);
                    }
                } else {
                    // For an invite, a valid local copy of the group means this user is already in
                    // it (1); otherwise 0.
                    if (chatGroup != null && chatGroup.getValide() == 1) {
                        // 已经加入相同群聊
                        e.onNext(1);
                    } else {
                        e.onNext(0);
                    }
                }

            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Only a 0 is checked again against limits. An apply to a group with 500
                        // or more local members becomes 3, and an invite when 100 or more valid
                        // groups are stored becomes 2. Example: 499 members stays 0, while 500
                        // becomes 3.
                        if (integer == 0) {
                            if (isApply) {
                                List<ChatGroupMember> chatGroupMemberList = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(systemMessage.getObjectId());
                                if (chatGroupMemberList.size() >= 500) {
                                    return 3;
                                }
                            } else {
                                long maxCount = DbManager.getInstance().getChatGroupTbManager().getAllValideChatGroupCount(); // 群聊达到 100 个
                                if (maxCount >= 100L) {
                                    return 2;
                                }
                            }
                        }
                        return integer;
                    }
                })
                .compose(this.<Integer>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        LogUtils.logi(TAG, "checkGroupAndAgreeNext: integer: " + integer);
                        // 0 starts the matching accept flow. The else branch, reached by 1, stores
                        // the message as agreed and shows an already-joined toast. 2, 3 and 4 only
                        // show a toast.
                        if (integer == 0) {
                            if (isApply) {
                                agreeApply(systemMessage);
                            } else {
                                agreeInvite(systemMessage);
                            }
                        } else if (integer == 2) {
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_num_limit_hint);
                        } else if (integer == 3) {
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_member_limit_hint);
                        } else if (integer == 4) {
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_null_hint);
                        } else {
                            updateSystemMessage(systemMessage, true);
                            if (isApply) {
                                ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_user_joined_hint);
                            } else {
                                ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_joined_hint);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A database exception from either step lands here; no loading dialog is
                        // open yet at this point.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });

    }


    /**
     * Opens the loading dialog, then chooses by fields in the message JSON. Verify type 1 with a
     * MEMBER inviter leads to a reply to the inviter, followed by an apply to the group's owner
     * and managers. Any other combination joins over HTTP and stores the group locally.
     */
    private void agreeInvite(SystemMessage systemMessage) {

        showLoadingDialog();
        JsonObject data = JsonUtil.toJsonObject(systemMessage.getData());
        int validateType = GroupSystemMessageHelper.getVerifyType(data);
        String inviteRole = GroupSystemMessageHelper.getInviterRole(data);
        if (validateType == 1 && "MEMBER".equals(inviteRole)) {
            // The message with status 1 is what gets passed on and handed to sendCmdMessage.
            SystemMessage updatedSysMsg = GroupSystemMessageHelper.updateStatus(systemMessage, 1);
            sendAgreeInviteMsg(updatedSysMsg, null, false);
        } else {
            joinGroupAny(systemMessage);
        }
    }


    /**
     * 发送已同意入群的消息
     *
     * @param systemMessage
     * @param data
     * @param isInform      是否发送通知给群组成员
     */
    private void sendAgreeInviteMsg(final SystemMessage systemMessage, final List<GroupAndMemberInfoModel.GroupMember> data, final boolean isInform) {

        // Builds a reply with status 1 that carries the invite's unique id, time, verify type and
        // inviter role plus this user's identity. It is sent as a type 1 command to the remote
        // user id from the message JSON, together with the status-updated system message. On
        // success, isInform picks the next step: a notice to the group members after a direct
        // join, or an apply for verification.
        final JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.groupInviteReply(systemMessage.getUniqueId(), GroupSystemMessageHelper.getInviteTime(jsonObject),
                GroupSystemMessageHelper.getVerifyType(jsonObject), GroupSystemMessageHelper.getInviterRole(jsonObject), systemMessage.getObjectId(), systemMessage.getObjectName(), systemMessage.getObjectAvatar(),
                1, UserDataManager.getActId(), UserDataManager.getActNo(), UserDataManager.getNickName(), UserDataManager.getAvatarUrl());
        UserInfo userinfo = UserDataManager.getUserinfoModel();
        KMessage kMessage = KMessage.obtainCmdMsg(1, userinfo.getActId(), GroupSystemMessageHelper.getRemoteUserId(jsonObject) + "", null, null, null, kCmdMsgBody);
        KimClient.getInstance().sendCmdMessage(kMessage, userinfo.getActNo(), userinfo.getDigest(), systemMessage, new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage message) {

                if (isInform) {  // 在本地群聊创建成功，并且状态更新成功之后，才执行此消息通知，所以此处不需要再次通知状态更新
                    sendInformMessage(systemMessage, data, "");
                } else {

                    sendApplyMessage(systemMessage, jsonObject);
                }
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                // A failed send only closes the dialog; there is no toast, and no follow-up
                // message is sent.
                dismissLoadingDialog();
            }

            @Override
            public void onAttach(KMessage message) {

            }
        });
    }


    /**
     * Thin wrapper; all of the work is in joinGroupAnyHttp.
     */
    private void joinGroupAny(final SystemMessage systemMessage) {
        joinGroupAnyHttp(systemMessage);

    }

    /**
     * Posts the group id and the invite code from the message JSON to the join endpoint. A null or
     * empty member list in the response counts as a failed join. Otherwise addGroupLocal stores
     * the group with those members, and the loading dialog stays open.
     */
    private void joinGroupAnyHttp(final SystemMessage systemMessage) {

        KDataBody kDataBody = new KDataBody.Builder().put("chatGroupNo", systemMessage.getObjectId())
                .put("inviteId", GroupSystemMessageHelper.getInviteCode(JsonUtil.toJsonObject(systemMessage.getData())))
                .build();
        IMChatGroupService.Factory.api().joinGroup(kDataBody)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<List<GroupAndMemberInfoModel.GroupMember>>() {
                    @Override
                    protected void onSuccess(ResultBean<List<GroupAndMemberInfoModel.GroupMember>> model) {
                        LogUtils.logi(TAG, "joinGroupAnyHttp--onSuccess");
                        List<GroupAndMemberInfoModel.GroupMember> result = model.data;
                        if (result == null || result.size() == 0) {
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_agree_invite_fail);
                            return;
                        }
                        addGroupLocal(systemMessage, result);

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        HttpToast.showFailureToast(e, getString(com.ixvivex.ixvivex.R.string.group_agree_invite_fail));
                    }

                });
    }

    /*
    邀请我的 在我进群的情况下，同意邀请
     */
    private void addGroupLocal(final SystemMessage systemMessage, final List<GroupAndMemberInfoModel.GroupMember> data) {

        // Builds a GroupInfoModel from the group id, name and avatar stored in the message and
        // saves it, with the member list from the server, through DbUtils.addGroup.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {
                GroupInfoModel groupInfo = new GroupInfoModel();
                groupInfo.chatGroupNo = systemMessage.getObjectId();
                groupInfo.chatGroupName = systemMessage.getObjectName();
                groupInfo.avatarUrl = systemMessage.getObjectAvatar();
                boolean result = DbUtils.addGroup(groupInfo, data);
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {

                            DbManager.getInstance().getSystemMsgTbManager().updateSystemMsgStatus(systemMessage.getUniqueId(), systemMessage.getType(), 1);


                        }
                    }
                })
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        // After the local insert, the reply is sent with isInform true, so the
                        // member list from the server is reused to address the join notice.
                        if (result) {

                            SystemMessage updatedSysMsg = GroupSystemMessageHelper.updateStatus(systemMessage, 1);

                            sendAgreeInviteMsg(updatedSysMsg, data, true); // 插入成功后，执行消息通知，并且更新系统消息状态

                        } else {
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.db_wrong_hint);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });

    }


    /**
     * 发送不需要验证就入群的通知消息
     *
     * @param systemMessage
     * @param allMember     群成员信息(如果提示就不用填写)
     * @param notice        通知消息(如果上面的参数有填写参数,就可以不用填写)@AccidLong,以","分隔
     */
    private void sendInformMessage(final SystemMessage systemMessage, List<GroupAndMemberInfoModel.GroupMember> allMember, String notice) {
        // Sends a type 2 command targeted at the group id and addressed to receivers that
        // SysMsgUtil builds from the member list. The unique id joins the group id and this user's
        // act id with an underscore: group G7 and act id 1001 give "G7_1001". The only call passes
        // an empty notice together with the member list.
        final UserInfo userinfo = UserDataManager.getUserinfoModel();

        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.groupJoinApplyUnVerify(systemMessage.getObjectId() + "_" + userinfo.getActId(), systemMessage.getObjectId(),
                systemMessage.getObjectName(), systemMessage.getObjectAvatar(), -1L, notice, userinfo.getActId(), userinfo.getActNo(),
                userinfo.getNickName(), userinfo.getAvatarUrl(), userinfo.getDigest());
        KMessage kMessage = KMessage.obtainCmdMsg(2, userinfo.getActId(), SysMsgUtil.getReceiver(allMember), null, systemMessage.getObjectId(), null, kCmdMsgBody);

        KimClient.getInstance().sendCmdMessage(kMessage, userinfo.getActNo(), userinfo.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage message) {

                // Success and failure both close the dialog and refresh the adapter; only success
                // shows a toast.
                dismissLoadingDialog();

                ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_agree_invite_sucess);
                // 更新消息状态
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                dismissLoadingDialog();

                // 更新消息状态
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAttach(KMessage message) {

            }
        });

    }

    /**
     * 发送需要验证就入群的申请消息
     *
     * @param systemMessage
     * @param data          验证消息
     */
    private void sendApplyMessage(final SystemMessage systemMessage, JsonObject data) {

        // Sends an apply for a group that needs verification. applyNo is built as in
        // sendInformMessage: the group id, an underscore and this user's act id. applyMsg is the
        // system message record handed to sendCmdMessage with the command.
        UserInfo userinfo = UserDataManager.getUserinfoModel();
        // groupId_applyId
        String uniqueId = systemMessage.getObjectId();
        String applyNo = uniqueId + "_" + userinfo.getActId();
        SystemMessage applyMsg =  GroupSystemMessageHelper.joinGroupApply(systemMessage.getObjectId(), systemMessage.getObjectName(), systemMessage.getObjectAvatar(),
                applyNo, 1, "", GroupSystemMessageHelper.getRemoteUserId(data));
        // The owner and manager ids come from the message JSON as one comma-separated string. Each
        // id becomes a Pair with an empty second value, and the type 3 command goes to that list
        // instead of a single receiver. Example: "11,12" gives two pairs, while an empty string
        // gives one pair with an empty id, since split returns one empty element.
        String masterManager = GroupSystemMessageHelper.getMasterAndManager(data);
        List<Pair<String, String>> objectList = new ArrayList<>();
        //指定群主或管理员的id
        for (String tmp : masterManager.split(",")) {
            objectList.add(Pair.create(tmp, ""));
        }

        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.groupJoinApplyVerify(applyNo, systemMessage.getObjectId(), systemMessage.getObjectName()
                , systemMessage.getObjectAvatar(), -1L, "", userinfo.getActId(), userinfo.getActNo(), userinfo.getNickName(), userinfo.getAvatarUrl(), userinfo.getDigest());

        KMessage kMessage = KMessage.obtainCmdMsg(3, userinfo.getActId(), "", objectList, null, null, kCmdMsgBody);

        KimClient.getInstance().sendCmdMessage(kMessage, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(), applyMsg, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {
                Log.i(TAG, "sendApplyMessage onAttach:" + message.toString());
            }

            @Override
            public void onSuccess(KMessage message) {
                Log.i(TAG, "sendApplyMessage onSuccess:" + message.toString());
                dismissLoadingDialog();
                ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.wait_validate);

                // Reloads from the database so the list shows whatever the send stored.
                loadData();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {
                // Failure closes the dialog and is only logged.
                dismissLoadingDialog();
                Log.i(TAG, "sendApplyMessage onFailed--");
            }
        });
    }


    /**
     * Approves an applicant on the server. The request carries the group id, the applicant number,
     * the apply time and the verify text as the reason. The apply time is reformatted with pattern
     * yyyyMMddHHmmssSSS in the default time zone: 17 digits of year, month, day, hour, minute,
     * second and milliseconds.
     */
    private void agreeApply(final SystemMessage systemMessage) {

        showLoadingDialog();

        JsonObject data = JsonUtil.toJsonObject(systemMessage.getData());
        KDataBody kDataBody = new KDataBody.Builder().put("chatGroupNo", systemMessage.getObjectId())
                .put("applyActNo", GroupSystemMessageHelper.getApplyNo(data))
                .put("applyTimestamp",new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Long.valueOf(GroupSystemMessageHelper.getApplyTime(data))))
                .put("approveResult", true)
                .put("reason",GroupSystemMessageHelper.getVerifyInfo(data))
                .build();


        IMChatGroupService.Factory.api().approveJoinGroup(kDataBody)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    // Every successful response goes on to saveGroupMemberLocal, which keeps the
                    // loading dialog open until the agree message is sent.
                    @Override
                    protected void onSuccess(ResultBean<Object> model) {

                        boolean result = true;
                        if (result) {

                            saveGroupMemberLocal(systemMessage);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // Any failure closes the dialog and shows a toast. For api code 001114 the
                        // message is also stored locally: as agreed when the error text contains
                        // the checked phrase, and as not agreed otherwise.
                        dismissLoadingDialog();
                        LogUtils.logi(TAG, "apiCode: " + e.apiCode() + "  errormsg:" + e.getMessage());
                        HttpToast.showFailureToast(e, getString(com.ixvivex.ixvivex.R.string.group_agree_apply_fail));
                        // 重复同意申请或者成员已经存在群聊中(更新消息状态)
                        if ("001114".equals(e.apiCode())) {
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
     * Stores the reply form of the message built by joinGroupReply with the agree flag. It passes
     * -1 in the slot where sendAgreeMessage passes this user's act id. The adapter is refreshed
     * whether or not the write succeeded, and errors are only logged.
     */
    private void updateSystemMessage(final SystemMessage systemMessage, final boolean isAgree) {
        LogUtils.logi(TAG, "updateSystemMessage systemMessage:" + systemMessage);
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {

                boolean result = DbManager.getInstance().getSystemMsgTbManager().updateSystemMsg(
                        GroupSystemMessageHelper.joinGroupReply(systemMessage, isAgree, -1L)
                );
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSucess) {
                        LogUtils.logi(TAG, "updateSystemMessage accept:" + isSucess);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.logi(TAG, "updateSystemMessage accept" + throwable.getMessage());

                    }
                });

    }

    /**
     * 更新本地群聊和群成员信息,同意后获取群成员信息，发送同意消息
     *
     * @param systemMessage
     */
    private void saveGroupMemberLocal(final SystemMessage systemMessage) {
        // Runs three steps on the io thread. First it inserts the applicant into the group as a
        // MEMBER, using the applicant id, number, name, avatar and md5 from the message JSON. Then
        // it reads back all local members of the group and joins their ids into one
        // comma-separated receiver string.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {
                JsonObject data = JsonUtil.toJsonObject(systemMessage.getData());

                boolean isSuccess = ChatGroupHelper.addGroupMember(systemMessage.getObjectId(), "", "MEMBER",
                        GroupSystemMessageHelper.getApplyId(data), GroupSystemMessageHelper.getApplyNo(data), GroupSystemMessageHelper.getApplyName(data), GroupSystemMessageHelper.getApplyAvatar(data), GroupSystemMessageHelper.getApplyMd5(data));
                e.onNext(isSuccess);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<Boolean, List<ChatGroupMember>>() {
                    @Override
                    public List<ChatGroupMember> apply(Boolean isSuccess) {
                        // A failed insert is passed on as an empty list. The next step turns it into
                        // an empty string, so the subscriber shows the database error toast.
                        if (isSuccess) {
                            return DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(systemMessage.getObjectId());
                        }
                        return new ArrayList<>();
                    }
                })
                .map(new Function<List<ChatGroupMember>, String>() {
                    @Override
                    public String apply(List<ChatGroupMember> chatGroupMemberList) {
                        if (!chatGroupMemberList.isEmpty()) {

                            StringBuilder sb = new StringBuilder();
                            // This user's own id is skipped and the trailing comma is removed.
                            // Example: members 10, 11 and 12 with self 11 give "10,12".
                            long selfImId = UserDataManager.getActId();
                            for (ChatGroupMember chatGroupMember : chatGroupMemberList) {
                                if (selfImId == chatGroupMember.getMemberImId()) {
                                    continue;
                                } else {
                                    sb.append(chatGroupMember.getMemberImId());
                                    sb.append(',');
                                }
                            }
                            sb.deleteCharAt(sb.lastIndexOf(","));
                            return sb.toString();
                        }
                        return "";
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String groupMember) {

                        // An empty string means the insert failed or no members were found, so the
                        // dialog closes with the database error toast. Otherwise the agree message
                        // goes to the remaining members.
                        if (TextUtils.isEmpty(groupMember)) {
                            dismissLoadingDialog();
                            ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.db_wrong_hint);
                            return;
                        }
                        sendAgreeMessage(systemMessage, groupMember);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }


    /**
     * 更新消息状态，根据验证结果发送消息
     *
     * @param systemMessage
     * @param memberImId
     */
    private void sendAgreeMessage(final SystemMessage systemMessage, final String memberImId) {
        // Builds a verify reply that marks the apply as approved by this user and carries the
        // applicant's id, number, name, avatar and md5. It is sent as a type 2 command to the
        // member id string within the group. The system message sent with it is the agreed form
        // that joinGroupReply makes with this user's act id.
        JsonObject data = JsonUtil.toJsonObject(systemMessage.getData());

        KCmdMsgBody kCmdMsgBody = CmdBodyHelper.groupJoinVerifyReply(systemMessage.getUniqueId(), GroupSystemMessageHelper.getApplyTime(data), systemMessage.getObjectId(),
                systemMessage.getObjectName(), systemMessage.getObjectAvatar(), UserDataManager.getActId(), GroupSystemMessageHelper.getApplyId(data),
                true, GroupSystemMessageHelper.getApplyId(data), GroupSystemMessageHelper.getApplyNo(data), GroupSystemMessageHelper.getApplyName(data),
                GroupSystemMessageHelper.getApplyAvatar(data), GroupSystemMessageHelper.getApplyMd5(data));

        KMessage kMessage = KMessage.obtainCmdMsg(2, UserDataManager.getActId(), memberImId, null, systemMessage.getObjectId(), null, kCmdMsgBody);

        final SystemMessage updatedSysMsg = GroupSystemMessageHelper.joinGroupReply(systemMessage, true, UserDataManager.getActId());
        UserInfo userinfo = UserDataManager.getUserinfoModel();
        KimClient.getInstance().sendCmdMessage(kMessage, userinfo.getActNo(), userinfo.getDigest(), updatedSysMsg, new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage message) {
                // Success and failure both close the dialog and refresh the adapter; only success
                // shows a toast.
                dismissLoadingDialog();

                ToastManager.getInstance().shortToast(com.ixvivex.ixvivex.R.string.group_agree_apply_sucess);

                LogUtils.logi(TAG, "onSuccess");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errorMsg) {

                dismissLoadingDialog();
                LogUtils.logi(TAG, "onFailed");
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onAttach(KMessage message) {

            }
        });
    }

    /**
     * Marks all non-friend system messages read and then reads them back, both on io, and hands
     * the list to updateUI on the main thread. Because the marking runs first, the rows are
     * fetched after it.
     */
    private void loadData() {
        Flowable.create(new FlowableOnSubscribe<List<SystemMessage>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SystemMessage>> e) {
                SysMsgHelper.setAllSysMsgButFriendRead();
                List<SystemMessage> messages = SysMsgHelper.searchAllSysMsgButFriend();
                e.onNext(messages);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.<List<SystemMessage>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SystemMessage>>() {
                    @Override
                    public void accept(List<SystemMessage> messages) {
                        updateUI(messages);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * A non-empty result hides the blank page and replaces the list contents in place. mMsgList
     * keeps its identity, so the adapter and the other methods still point at the same list.
     */
    private void updateUI(List<SystemMessage> list) {
        // An empty result shows the blank page and empties the list and adapter.
        if (!list.isEmpty()) {
            blankView.setVisibility(View.GONE);

            mMsgList.clear();
            mMsgList.addAll(list);

            mAdapter.setData(mMsgList);
        } else {
            blankView.setVisibility(View.VISIBLE);
            mMsgList.clear();
            mAdapter.setData(mMsgList);
        }
    }
}

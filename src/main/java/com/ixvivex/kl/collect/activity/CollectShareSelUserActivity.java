/*
 * Lets the user pick friends or chat groups as recipients for one or more collected items, then
 * sends each item to each recipient as an instant message. getData reads friend groups, friends
 * and chat groups from the local database on an IO thread and fills resList, the list the adapter
 * displays. The header button and row clicks lead to a ForwardDialog confirmation. The first
 * sendMsg overload then shows a blocking progress dialog and checks that group member data is
 * ready. The second overload builds and sends the messages off the main thread and, when the send
 * pass succeeds, returns RESULT_OK.
 */
package com.ixvivex.kl.collect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kimui.event.RefreshMsgEvent;
import com.ixvivex.kimui.util.MessageUtils;
import com.ixvivex.kl.collect.adapter.FriendItemAdapter;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.collect.bean.SelFriendBean;
import com.ixvivex.kl.collect.bean.SelGroupBean;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.widget.ForwardDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * Description: CollectShareSelUserActivity 选择发送收藏的用户
 */
public class CollectShareSelUserActivity extends BaseActivity {

    /**
     * Header button with two roles: it shows the current mode or the selected count, and it either
     * switches mode or starts sending.
     */
    private TextView tvSel;
    private FriendItemAdapter friendItemAdapter;
    /**
     * Replaced in initData with the intent extra. Each entry is sent once to every chosen
     * recipient.
     */
    private List<CollectBean> collectList = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place, never reassigned.
     */
    private List<MultiItemEntity> resList = new ArrayList<>();
    /**
     * When true, tapping a row opens the confirmation dialog at once. When false, taps build up a
     * multi-selection in the adapter.
     */
    private boolean isSingle = true;
    /**
     * A value of -1 means no source message. A non-negative id makes TEX items reuse the stored
     * message's text and attributes.
     */
    private long msgId = -1L;

    /**
     * Passes -1 so that text items are built from the collected text rather than from a stored
     * message.
     */
    public static void start(Activity activity, ArrayList<CollectBean> collectBeans) {
        CollectShareSelUserActivity.start(activity, collectBeans, -1L);
    }
    public static void start(Activity activity, ArrayList<CollectBean> collectBeans, long msgId) {
        Intent intent = new Intent(activity, CollectShareSelUserActivity.class);
        intent.putExtra("collectList", collectBeans);
        intent.putExtra("msgId", msgId);
        // Started for a result. The caller gets RESULT_OK only after the send pass succeeds.
        activity.startActivityForResult(intent, 0x201);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_collect_share_sel_user;
    }

    @Override
    protected void initView() {
        findViewById(R.id.rl_top_left_back).setOnClickListener(v -> onBackPressed());
        tvSel = (TextView) findViewById(R.id.tvSel);
        // With nothing selected, a tap flips the mode and tells the adapter to redraw. With a
        // selection, it confirms sending to all of it. For example, in multi mode with 3 rows
        // picked, the label reads 发送(3) and a tap opens the dialog for those 3.
        tvSel.setOnClickListener(v -> {
            if (friendItemAdapter.getSelFriendList().size() <= 0) {
                isSingle = !isSingle;
                tvSel.setText(isSingle ? "单选" : "多选");
                friendItemAdapter.notifyDataSource(isSingle);
            } else {
                new ForwardDialog.Builder(CollectShareSelUserActivity.this).setUserList(friendItemAdapter.getSelFriendList()).setSingleMsgMsgId(msgId)
                        .setCollectList(collectList)
                        .setNegativeButton((dialog, which) -> dialog.dismiss()).setPositiveButton((dialog, which) -> {
                    dialog.dismiss();
                    sendMsg(friendItemAdapter.getSelFriendList());
                }).create().show();
            }

        });
        RecyclerView rvContent = (RecyclerView) findViewById(R.id.rvContent);
        friendItemAdapter = new FriendItemAdapter(resList);
        // In single mode the clicked bean alone becomes the recipient list. In multi mode only the
        // label is refreshed from the adapter's current selection count.
        friendItemAdapter.setOnItemClickListener(friendBean -> {
            if (isSingle) {
                tvSel.setText("单选");
                List<SelFriendBean> userList = new ArrayList<>();
                userList.add(friendBean);
                new ForwardDialog.Builder(CollectShareSelUserActivity.this).setUserList(userList).setSingleMsgMsgId(msgId)
                        .setCollectList(collectList)
                        .setNegativeButton((dialog, which) -> dialog.dismiss()).setPositiveButton((dialog, which) -> {
                    dialog.dismiss();
                    sendMsg(userList);
                }).create().show();
            } else {
                // Example: deselecting the last picked row gives 0, which puts the label back to
                // the multi-select text instead of 发送(0).
                int selSize = friendItemAdapter.getSelFriendList().size();
                if (selSize <= 0) {
                    tvSel.setText("多选");
                } else {
                    tvSel.setText(String.format("发送(%s)", selSize));
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(friendItemAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before any send, because both collectList and msgId are read later in sendMsg.
        collectList = (List<CollectBean>) getIntent().getSerializableExtra("collectList");
        msgId = getIntent().getLongExtra("msgId", -1L);
        getData();
    }

    @SuppressLint("CheckResult")
    private void getData() {
        // Reads the database on the IO scheduler and delivers the built list on the main thread.
        // The subscriber assumes friendItemAdapter was already created in initView.
        Flowable.create((FlowableOnSubscribe<List<MultiItemEntity>>) emitter -> {
            List<MultiItemEntity> resList = new ArrayList<>();

            List<FriendGroup> allGroups = DbManager.getInstance().getFriendGroupTbManager().getAllGroups();
            List<User> friendList = DbManager.getInstance().getFriendTbManager().getFriends();
            List<ChatGroup> allValideChatGroup = DbManager.getInstance().getChatGroupTbManager().getAllValideChatGroup();
            long myId = UserDataManager.getActId();
            // Every friend is checked against every friend group, and only friends whose group
            // number matches join that group. The current account is skipped. The total work is
            // groups × friends.
            for (FriendGroup group : allGroups) {
                SelGroupBean groupBean = new SelGroupBean(group.getFriendGroupNo(), group.getFriendGroupName());
                for (User friend : friendList) {
                    if (friend.getImUserId() == myId)
                        continue;
                    SelFriendBean friendBean = new SelFriendBean();
                    friendBean.setImUserId(friend.getImUserId());
                    friendBean.setImUserNo(friend.getImUserNo());
                    friendBean.setNickname(friend.getNickname());
                    friendBean.setAvatarUrl(friend.getAvatarUrl());
                    friendBean.setSignature(friend.getSignature());
                    friendBean.setMd5Info(friend.getMd5Info());
                    friendBean.setFriendGroupNo(friend.getFriendGroupNo());
                    friendBean.setMarkName(friend.getMarkName());
                    if (friend.getFriendGroupNo() == group.getFriendGroupNo()) {
                        groupBean.addSubItem(friendBean);
                    }
                }
                // A group is added even when no friend matched it, so empty groups still show as
                // headers.
                resList.add(groupBean);
            }

            // Final section holding the chat groups. Its beans carry a groupId and no user id, and
            // that non-empty groupId is what later marks them as group-chat recipients.
            SelGroupBean groupBean = new SelGroupBean();
            groupBean.setGroupName("我的群组");
            for (ChatGroup chatGroup : allValideChatGroup) {
                SelFriendBean friendBean = new SelFriendBean();
                friendBean.setGroupId(chatGroup.getGroupId());
                friendBean.setGroupName(chatGroup.getGroupName());
                friendBean.setAvatarUrl(chatGroup.getGroupAvatarUrl());
                groupBean.addSubItem(friendBean);
            }
            resList.add(groupBean);

            emitter.onNext(resList);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Refilled in place because the adapter keeps a reference to this exact list.
                    resList.clear();
                    resList.addAll(list);
                    friendItemAdapter.notifyDataSetChanged();
                }, throwable -> {

                });
    }

    /**
     * Kept in a field and set to null in onStop.
     */
    private OperationLisener operationLisener;
    /**
     * Collects the group ids of the chosen group recipients and asks DbUtils to make their member
     * data ready. On success it moves on to the sending overload; on failure it closes the
     * progress dialog and shows a toast.
     */
    private void checkGroupMemberAndDoNext(List<SelFriendBean> userList, LoadProgressDialog dialog) {
        List<String> groupIds = new ArrayList<>();
        for (SelFriendBean friend : userList) {
            String groupId = friend.getGroupId();
            // 1: single chat, 2: group chat
            int chatType = TextUtils.isEmpty(groupId) ? 1 : 2;
            if (chatType == 2) {
                groupIds.add(groupId);
            }
        }
        operationLisener = new OperationLisener() {
            @Override
            public void result(boolean success) {
                // Stops here if the callback arrives after the activity has begun to close, so no
                // dialog or send work touches a dead screen.
                if (isFinishing() || isDestroyed())
                    return;
                if (!success) {
                    dialog.dismiss();
                    ToastManager.getInstance().shortToast(R.string.get_group_member_fail);
                    return;
                }
                // Keeps the same progress dialog, which the sending overload closes when it
                // finishes.
                sendMsg(userList, dialog);
            }

            @Override
            public void getDataFormSrv(boolean isFromSrv) {
            }
        };
        DbUtils.checkGroupMemberReady(groupIds, operationLisener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        operationLisener = null;
    }

    @SuppressLint("CheckResult")
    private void sendMsg(List<SelFriendBean> userList) {
        // Checked before the dialog is shown, so an offline tap only shows a toast and leaves the
        // selection as it is.
        if (!KIMNetWorkManager.getInstance().isActive()) {
            ToastManager.getInstance().shortToast(R.string.http_network_error);
            return;
        }
        LoadProgressDialog loadProgressDialog = loadingDialog();
        loadProgressDialog.setContent(getString(R.string.sending));
        // Not cancelable, so the user cannot dismiss the dialog while the member check and sending
        // are still running.
        loadProgressDialog.setCancelable(false);
        loadProgressDialog.setCanceledOnTouchOutside(false);
        loadProgressDialog.show();
        checkGroupMemberAndDoNext(userList, loadProgressDialog);
    }

    private void sendMsg(List<SelFriendBean> userList, LoadProgressDialog dialog) {
        // Sends one message per pair of collected item and recipient, so 2 items to 3 recipients
        // means 6 sends. The emitted value counts the pairs that were skipped.
        Flowable.create((FlowableOnSubscribe<Integer>) emitter -> {
            int errorSendSize = 0;
            try {
                for (CollectBean collectBean : collectList) {
                    for (SelFriendBean friendBean : userList) {
                        String groupId = friendBean.getGroupId();
                        // 1: single chat, 2: group chat
                        int chatType = TextUtils.isEmpty(groupId) ? 1 : 2;
                        // For a friend this user id is the conversation. For a group it is
                        // replaced below by the group's member ids.
                        String conversationId = String.valueOf(friendBean.getImUserId());
                        if (chatType == 2) {
                            StringBuilder groupMemberIdBuilder = new StringBuilder();
                            List<ChatGroupMember> groupMember = DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(groupId);
                            //群成员Id（不含自己）以英文逗号隔开
                            for (int i=0;i<groupMember.size();i++) {
                                ChatGroupMember member = groupMember.get(i);
                                // Leaves out the current account. For example, members 5, 7 and 9
                                // with own id 7 give "5,9".
                                if (member.getMemberImId()!=UserDataManager.getActId()){
                                    if (groupMemberIdBuilder.length() > 0)
                                        groupMemberIdBuilder.append(',');
                                    groupMemberIdBuilder.append(member.getMemberImId());
                                }
                            }
                            conversationId = groupMemberIdBuilder.toString();
                        }
                        // An empty id means the group holds only the current user. The pair is
                        // counted as skipped and nothing is sent.
                        if (conversationId.isEmpty()){
                            errorSendSize++;
                            continue;
                        }
                        switch (collectBean.getType()) {
                            case TEX:
                                // Without a source message id, the collected text is sent. With
                                // one, the stored message's text is copied into a new body for
                                // this recipient.
                                if (msgId < 0L) {
                                    sendMessage(chatType, new KTextMsgBody(collectBean.getBigTxt()), conversationId, groupId);
                                } else {
                                    KMessage message = MessageUtils.loadMessageByMsgId(msgId);
                                    KTextMsgBody msgBody = new KTextMsgBody(((KTextMsgBody) message.msgBody()).content());
                                    //消息发送给不同的会话
                                    KMessage sendMsg;
                                    if (chatType == 1) {
                                        sendMsg = KMessage.obtainSendMsg(chatType, UserDataManager.getActId(), conversationId, "", msgBody);
                                    } else {
                                        sendMsg = KMessage.obtainSendMsg(chatType, UserDataManager.getActId(), conversationId, groupId, msgBody);
                                    }
                                    // Copies the source message's attributes so the forwarded copy
                                    // carries the same extra data.
                                    sendMsg.setAttrs(message.getAttrs());
                                    sendMsgAllUser(sendMsg);
                                }
                                break;
                            case VIDEO:
                                sendMessage(chatType, new KVideoMsgBody(collectBean.getVideoCover(), collectBean.getContent(), collectBean.getSize(), collectBean.getDuration()), conversationId, groupId);
                                break;
                            case IMG:
                                // Built only from the remote URLs of the collected item, with the
                                // item's source type attached as an attribute below.
                                KImageMsgBody imageMsgBody = new KImageMsgBody();
                                imageMsgBody.setRemoteUrl(collectBean.getContent());
                                imageMsgBody.setRemoteThumbUrl(collectBean.getVideoCover());
                                KMessage sendMsg;
                                if (chatType == 1) {
                                    sendMsg = KMessage.obtainSendMsg(chatType, UserDataManager.getActId(), conversationId, "", imageMsgBody);
                                } else {
                                    sendMsg = KMessage.obtainSendMsg(chatType, UserDataManager.getActId(), conversationId, groupId, imageMsgBody);
                                }
                                sendMsg.setAttrs("attr_friend_not_im_chat_type", collectBean.getSourceType());
                                sendMsgAllUser(sendMsg);
                                break;
                            case URL:
                                sendMessage(chatType, new KTextMsgBody(collectBean.getBigTxt()), conversationId, groupId);
                                break;
                            case FILE:
                                sendMessage(chatType, new KFileMsgBody(collectBean.getContent(), collectBean.getSize(), collectBean.getFileName()), conversationId, groupId);
                                break;
                        }
                    }
                }
                // Fails only when every pair was skipped. For example, 1 item to 2 groups that
                // each hold only the user gives 2 == 1×2. The errorSendSize > 0 guard means an
                // empty collectList (0 == 0) does not count as a failure.
                if (errorSendSize > 0 && errorSendSize == collectList.size() * userList.size())
                    emitter.onError(new Throwable("所选群只有自己不能发消息"));
            } catch (Exception e) {
                emitter.onError(e);
            }
            // The subscriber uses this count to tell the user that groups with no other members
            // were filtered out.
            emitter.onNext(errorSendSize);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Partial skips still count as success: the toast appears, then the screen
                    // closes with RESULT_OK.
                    if (integer > 0) {
                        ToastManager.getInstance().shortToast("已帮您过滤空成员群");
                    }
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    // On failure the activity stays open with its selection intact and shows the
                    // error message.
                    dialog.dismiss();
                    ToastManager.getInstance().shortToast(throwable.getMessage());
                });
    }

    /**
     * Single chat sends an empty group id. Group chat sends the groupId along with the
     * comma-separated member ids used as the conversation id.
     */
    private void sendMessage(int chatType, KMessageBody messageBody, String conversationId, String groupId) {
        KMessage sendMsg;
        if (chatType == 1) {
            sendMsg = KMessage.obtainSendMsg(chatType, UserDataManager.getActId(), conversationId, "", messageBody);
        } else {
            sendMsg = KMessage.obtainSendMsg(chatType, UserDataManager.getActId(), conversationId, groupId, messageBody);
        }
        sendMsgAllUser(sendMsg);
    }

    /**
     * Hands the message to KimClient with the account number and digest and returns without
     * waiting. The send pass therefore counts as done once every message is handed over, whatever
     * each delivery's outcome.
     */
    private void sendMsgAllUser(KMessage message) {
        KimClient.getInstance().sendMessage(message, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(),false, new MessageStatusCallBack() {
            @Override
            public void onAttach(KMessage message) {
            }

            @Override
            public void onSuccess(KMessage message) {
                // Posts a refresh event for the message's conversation so that other screens
                // update.
                RxBus.get().post(new RefreshMsgEvent(message.conversationId()));
            }

            @Override
            public void onFailed(KMessage message, int errorCode, String errMessage) {
            }
        });
    }
}

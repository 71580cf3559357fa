/*
 * Shows a chat group's members, read from local storage and grouped by first letter, in one of
 * three modes the caller picks: view all members, pick an ordinary member to make admin, or pick a
 * new owner. initView reads the intent, stores the current user's id and sets the title, then
 * initAdapter loads members on an io thread, builds the list rows and per-letter counts, and
 * learns the current user's role from their own row. Removing members and transferring ownership
 * both call the server first, then change the local database, then send an IM command message, and
 * each step runs only after the one before it succeeds. Results go back to the caller through
 * setResult.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.ixvivex.kimui.event.KickedOutEvent;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.GroupMemberRoleChange;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kl.widget.sortlistview.SortListView;
import com.ixvivex.kl.widget.sortlistview.SortModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.DbManager;

public class GroupMembersActivity extends BaseActivity implements SortListView.OnItemClickedListener {

    /**
     * Mode values the caller passes to start as type; the rest of the class compares mType against
     * the literal numbers 0, 1 and 2.
     */
    public static final int TYPE_ALL_MEMBERS = 0;
    public static final int TYPE_SET_ADMIN = 1;
    public static final int TYPE_TRANSFER_GROUP = 2;

    /**
     * 打开群成员页面
     *
     * @param activity
     */
    public static void start(Activity activity, GroupInfoModel searchActivityDataModel, int type, int requestCode) {
        // The extra keys "groupInfoModel" and "type" must match the ones getIntentData reads; the
        // requestCode lets the caller pick out the result this screen sets with setResult.
        Intent intent = new Intent(activity, GroupMembersActivity.class);
        intent.putExtra("groupInfoModel", searchActivityDataModel);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    private CommonTitleBar mTitleBar;
    SortListView mSortListView;
    View mTransferStatement;
    private ImageView mBtnTransferClose;
    private LoadProgressDialog mDialog;

    /**
     * Every member from the last load, including rows hidden in the current mode; it is passed to
     * SysMsgUtil.getReceiver2 when a command message is built.
     */
    private List<ChatGroupMemberBean> chatGroupMemberList = new ArrayList<>();

    /**
     * 显示类型
     * 0：所有人（群聊详情查看所有成员时）
     * 1：只显示普通群成员（群主选择设置管理员时）
     * 2：显示除群主外的所有人（群主选择转让群时）
     */
    int mType = 1;

    /**
     * Stays "MEMBER" until initAdapter finds the current user's row with another role, so the
     * delete action in the title bar is off until the first load completes.
     */
    String myRole = "MEMBER";
    /**
     * True while list taps select rows for removal instead of opening a page; it is only entered
     * in mode 0.
     */
    boolean mListInEditMode = false;
    /**
     * Compared with each member's getMemberImId in initAdapter to find the current user's own row.
     */
    private long actIdMe;//我的actId

    private GroupInfoModel groupInfoModel;
    NiftyDialogBuilder dialogBuilder;
    NiftyDialogBuilder dialogBuilder1;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_members;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mSortListView = findViewById(R.id.sort_listview);
        mTransferStatement = findViewById(R.id.statement_layout);
        mBtnTransferClose = findViewById(R.id.close_button);

        // getIntentData must run before the mode check below, or the field default of 1 would pick
        // the title; initData must run before initAdapter, which compares rows against actIdMe.
        getIntentData();
        initData();
        if (mType == 1) {
            /**
             * 群聊详情（群主）设置管理员入口
             */
            mTitleBar.setTitle(R.string.group_set_admin);
        } else if (mType == 2) {
            /**
             * 群聊详情（群主）转让群聊
             */
            mTitleBar.setTitle(R.string.group_adminpowerfragment);
            // The transfer notice is shown only in mode 2, and the close button hides it again.
            mTransferStatement.setVisibility(View.VISIBLE);
        } else if (mType == 0) {
            /**
             * 群聊详情 查看所有成员
             */
            mTitleBar.setTitle(R.string.groups_nums);
        }
        // The load is asynchronous, so listeners are registered before any rows arrive.
        initAdapter();
        initListener();
    }

    private void initData() {
        // Read once when the screen is built; a later account change does not update it.
        actIdMe = UserDataManager.getActId();
    }

    /**
     * 根据编辑状态设置标题栏右侧文字
     */
    final void setTitleBarRight() {
        // The right-hand text exists only in mode 0 for owners and admins; in edit mode it carries
        // the selected count, so with 3 rows selected the formatted delete string gets 3.
        if (mType != 0)
            return;
        if (myRole.equals("MEMBER"))
            return;
        if (mListInEditMode) {
            mTitleBar.setRightText(getString(R.string.group_member_delete, mSortListView.getSelectedData().size()));
        } else {
            mTitleBar.setRightText(R.string.group_member_dialog_delete_member);
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Row taps come back to onItemClicked below.
        mSortListView.setItemClickedListener(this);
        mBtnTransferClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTransferStatement.setVisibility(View.GONE);
            }
        });

        // The first tap enters edit mode; later taps, with at least one row selected, open the
        // delete confirmation. Only a successful deletion leaves edit mode.
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType != 0)
                    return;
                if (myRole.equals("MEMBER"))
                    return;
                if (mListInEditMode) {
                    // Nothing happens with an empty list or an empty selection, so the dialog
                    // never opens with nothing to remove.
                    if (mSortListView.getItemCount() == 0) return;
                    if (mSortListView.getSelectedData() != null && mSortListView.getSelectedData().size() == 0)
                        return;
                    showDeleteDialog();
                } else {
                    mListInEditMode = !mListInEditMode;
                    // The second argument tells the list whether the current user is the owner.
                    mSortListView.setInEditMode(mListInEditMode, "MASTER".equals(myRole));
                    setTitleBarRight();
                }
            }
        });
    }

    final void showDeleteDialog() {
        // Kept in a field so onStop can dismiss it; each button sets it back to null after
        // dismissing.
        dialogBuilder1 = NiftyDialogBuilder.getInstance(GroupMembersActivity.this);
        dialogBuilder1.withTitle("").withMessage(getString(R.string.group_member_delete_message))
                .withEffect(Effectstype.FadeIn).isCancelableOnTouchOutside(true)
                .withButton1Text(getString(R.string.cancel)).withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder1.dismiss();
                        dialogBuilder1 = null;
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder1.dismiss();
                        dialogBuilder1 = null;
                        // Removal starts only after the user confirms.
                        batchDelete();
                    }
                });
        dialogBuilder1.show();
    }

    /**
     * 群主点击批量删除
     */
    final void batchDelete() {
        // Builds three collections from the selected rows: actNos for the server request, member
        // ids as strings for the database delete and the kick message, and an id-to-nickname map
        // for that message. For example, selecting ids 11 and 12 gives selectIdArr {"11", "12"}
        // and two map entries keyed "11" and "12".
        Iterator<Map.Entry<Integer, SortModel>> iterator = mSortListView.getSelectedData().entrySet().iterator();
        List<String> actNoList = new ArrayList<>();
        List<String> selectIdList = new ArrayList<>();
        String[] selectIdArr;
        HashMap<String, String> hashMap = new HashMap<>();

        while (iterator.hasNext()) {
            Map.Entry<Integer, SortModel> next = iterator.next();
            SortModel member = next.getValue();
            actNoList.add(member.getImUserNo());
            selectIdList.add("" + member.getImUserId());
            hashMap.put("" + member.getImUserId(), member.getNickName());
        }
        selectIdArr = selectIdList.toArray(new String[selectIdList.size()]);

        // The server removes the members first, and the local rows are deleted only on success; on
        // failure a toast is shown and edit mode and the selection stay as they were.
        IMChatGroupService.Factory.api().removeGroupMember(
                new KDataBody.Builder()
                        .put("chatGroupNo", groupInfoModel.chatGroupNo)
                        .put("actNo", actNoList)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> response) {
                        batchDeleteByDB(selectIdArr, selectIdList, hashMap);
                    }

                    @Override
                    protected void onFailure(ApiException exception) {
                        HttpToast.showFailureToast(exception);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void batchDeleteByDB(String[] selectIdArr, List<String> selectIdList, HashMap<String, String> hashMap) {
        // The database delete runs on an io thread and emits its boolean result to the main
        // thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(DbManager.getInstance().getChatGroupMemberTbManager().
                        deleteChatGroupMember(GroupMembersActivity.this.groupInfoModel.chatGroupNo, selectIdArr));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // On success the kick message is sent, edit mode ends, the list is
                        // reloaded from the database so removed rows disappear, and RESULT_OK
                        // tells the caller the membership changed. A false result or an error only
                        // shows a toast, though the server has already removed the members.
                        if (aBoolean != null && aBoolean) {
                            // Runs before initAdapter, and initAdapter reloads asynchronously, so
                            // the receivers come from the previous load, which still includes the
                            // removed members.
                            sendRemoveGroupMemberMessage(selectIdList, hashMap);
                            mListInEditMode = false;
                            mSortListView.setInEditMode(mListInEditMode, "MASTER".equals(myRole));
                            setTitleBarRight();
                            initAdapter();
                            ToastManager.getInstance().longToast(R.string.delete_succeed);
                            setResult(Activity.RESULT_OK);
                        } else {
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                });
    }

    private void sendRemoveGroupMemberMessage(List<String> selectIdList, HashMap<String, String> nickNames) {
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        // The kick body carries the group number, the sender's actId, the removed ids and their
        // nicknames.
        KCmdMsgBody cmdBody = CmdBodyHelper.groupKick(this.groupInfoModel.chatGroupNo, userinfoModel.getActId(), selectIdList, nickNames);
        KMessage cmdMessage = KMessage.obtainCmdMsg(
                2
                , userinfoModel.getActId(),
                SysMsgUtil.getReceiver2(chatGroupMemberList)
                , null
                , this.groupInfoModel.chatGroupNo, null, cmdBody);
        // On success a KickedOutEvent for this group is posted on RxBus; a failure is only logged,
        // and the server and database changes stay.
        KimClient.getInstance().sendCmdMessage(cmdMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage message) {
                LogUtils.i("sendRemoveGroupMemberMessage---onSuccess--");
                //通知群成员已被移除
                RxBus.get().post(new KickedOutEvent(GroupMembersActivity.this.groupInfoModel.chatGroupNo));
            }

            @Override
            public void onFailed(KMessage message, int code, final String reason) {
                LogUtils.i("sendRemoveGroupMemberMessage---onFailed--" + code + "  reason:" + reason);
            }

            @Override
            public void onAttach(KMessage message) {
            }
        });
    }

    /**
     * 加载群成员并按首字母分组显示
     */
    private void initAdapter() {
        // Members are read from the IM storage on an io thread; the map step below also runs there
        // before results move to the main thread.
        Flowable.create(new FlowableOnSubscribe<List<ChatGroupMemberBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ChatGroupMemberBean>> e) throws Exception {
                List<ChatGroupMemberBean> chatGroupMembers = ChatGroupHelper.searchGroupMembers(groupInfoModel.chatGroupNo);
                e.onNext(chatGroupMembers);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<List<ChatGroupMemberBean>, Pair<List<SortModel>, Map<String, Integer>>>() {
                    @Override
                    public Pair<List<SortModel>, Map<String, Integer>> apply(List<ChatGroupMemberBean> chatGroupMemberBeanList) throws Exception {

                        //缓存群成员列表
                        chatGroupMemberList.clear();
                        // Refills the cache in place so code that already holds this list sees the
                        // new members.
                        chatGroupMemberList.addAll(chatGroupMemberBeanList);

                        List<SortModel> sortModels = new ArrayList<>();
                        Map<String, Integer> letterIndexes = new HashMap<>();
                        for (ChatGroupMemberBean chatGroupMember : chatGroupMemberBeanList) {
                            long actId = chatGroupMember.getMemberImId();
                            String groupDisplayName = UserUtils.getGroupDisplayName(chatGroupMember.getNickname(), chatGroupMember.getMarkName(), chatGroupMember.getGroupRemarkName());
                            SortModel sortModel = new SortModel();
                            sortModel.setImUserId(actId);
                            sortModel.setImUserNo(chatGroupMember.getImUserNo());
                            sortModel.setAvatar(chatGroupMember.getAvatarUrl());
                            sortModel.setName(groupDisplayName);
                            sortModel.setNickName(chatGroupMember.getNickname());
                            sortModel.setChatGroupMemberBean(chatGroupMember);

                            String letter;
                            String role = chatGroupMember.getRole();
                            // MEMBER rows are sorted by the first letter of their display name;
                            // every other role, including an unknown one, goes under "@" so owner
                            // and admins form their own section. The current user's role is
                            // recorded only from this branch, so a plain member keeps the default.
                            if ("MEMBER".equals(role)) {
                                letter = mSortListView.getLetter(groupDisplayName);
                                sortModel.setSortLetters(letter);
                            } else {
                                letter = "@";
                                sortModel.setSortLetters(letter);
                                if (actIdMe == actId) {
                                    myRole = role;
                                }
                            }
                            // Owner is 1, admin is 2, and member or any other role is 3.
                            sortModel.setIdentity(getIdentity(role));
                            // Mode 1 hides every "@" row so only ordinary members can be picked,
                            // and mode 2 hides only the owner. For a group with an owner, one
                            // admin and three members, mode 0 shows 5 rows with "@" counted as 2,
                            // mode 2 shows 4, and mode 1 shows 3.
                            boolean isHide = (mType == 1 && letter.equals("@")) || (mType == 2 && sortModel.getIdentity() == 1);
                            if (!isHide) {
                                sortModels.add(sortModel);
                                // Counts the visible rows under each letter; hidden rows are not
                                // counted.
                                letterIndexes.put(letter, letterIndexes.get(letter) == null ? 1 : (letterIndexes.get(letter) + 1));
                            }
                        }

                        return Pair.create(sortModels, letterIndexes);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<List<SortModel>, Map<String, Integer>>>() {
                    @Override
                    public void accept(Pair<List<SortModel>, Map<String, Integer>> listMapPair) throws Exception {
                        // The title bar is refreshed after the data is set because myRole may have
                        // changed during the load.
                        mSortListView.setData(listMapPair.first, listMapPair.second);
                        setTitleBarRight();
                    }
                }, new Consumer<Throwable>() {
                    // Load errors are ignored, and the list keeps what it showed before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private int getIdentity(String role) {
        // A null role fails every check and keeps 3.
        int identity = 3;
        if ("MASTER".equals(role)) {
            identity = 1;
        } else if ("MANAGER".equals(role)) {
            identity = 2;
        } else if ("MEMBER".equals(role)) {
            identity = 3;
        }

        return identity;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        groupInfoModel = (GroupInfoModel) intent.getSerializableExtra("groupInfoModel");
        // A missing type extra gives 0, the view-all mode.
        mType = intent.getIntExtra("type", 0);
    }


    @Override
    public void onItemClicked(int index, SortModel sortModel) {
        // In edit mode a tap toggles selection instead of navigating: the owner can select anyone
        // but the owner, and an admin can select only ordinary members. The title count is
        // refreshed after every tap, even when nothing changed.
        if (mListInEditMode) {
            if ("MASTER".equals(myRole)) {
                if (sortModel.getIdentity() != 1) {
                    mSortListView.onItemClicked(index);
                }
            } else if ("MANAGER".equals(myRole)) {
                if (sortModel.getIdentity() == 3) {
                    mSortListView.onItemClicked(index);
                }
            }
            setTitleBarRight();
            return;
        }
        // Outside edit mode the mode decides the action: return the member for admin setup,
        // confirm a transfer, or open the member's profile.
        if (mType == 1) {
            gotoSetAdmin(sortModel.getChatGroupMemberBean());
        } else if (mType == 2) {
            showTransferDialog(sortModel.getChatGroupMemberBean());
        } else if (mType == 0) {
            gotoPersonalDetail(sortModel.getImUserNo());
        }
    }

    private void gotoPersonalDetail(String imUserNo) {
        UserInformationActivity.start(this, imUserNo);
    }

    private void showTransferDialog(final ChatGroupMemberBean chatGroupMemberBean) {
        // Kept in a field so onStop can dismiss it.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(getString(R.string.warning)).withMessage(getString(R.string.group_transfer_warning))
                .withEffect(Effectstype.FadeIn).isCancelableOnTouchOutside(true)
                .withButton1Text(getString(R.string.cancel)).withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        dialogBuilder = null;
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is asynchronous, so the dialog closes while it is still
                        // running.
                        doTransferMaster(chatGroupMemberBean);
                        dialogBuilder.dismiss();
                        dialogBuilder = null;
                    }
                });
        dialogBuilder.show();
    }

    @Override
    protected void onStop() {
        // Both confirmation dialogs are dismissed and cleared when the screen stops, so a button
        // tapped after returning cannot act on a stale builder.
        if (dialogBuilder != null) {
            if (dialogBuilder.isShowing()) {
                dialogBuilder.dismiss();
            }
            dialogBuilder = null;
        }
        if (dialogBuilder1 != null) {
            if (dialogBuilder1.isShowing()) {
                dialogBuilder1.dismiss();
            }
            dialogBuilder1 = null;
        }
        super.onStop();
    }

    final void doTransferMaster(final ChatGroupMemberBean chatGroupMemberBean) {
        // The server makes the chosen member's actNo MASTER; the local database changes only on
        // success, and a failure only shows a toast.
        IMChatGroupService.Factory.api().updateRoleGroup(
                new KDataBody.Builder()
                        .put("chatGroupNo", groupInfoModel.chatGroupNo)
                        .put("actNo", chatGroupMemberBean.getImUserNo())
                        .put("role", "MASTER")
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> response) {
                        doTransferMasterByDB(chatGroupMemberBean);
                    }

                    @Override
                    protected void onFailure(ApiException exception) {
                        HttpToast.showFailureToast(exception);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void doTransferMasterByDB(ChatGroupMemberBean chatGroupMemberBean) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Passes the current user's actId as the old owner and the chosen member's id as
                // the new one; the boolean result decides between the message and the error toast.
                e.onNext(ChatGroupHelper.changeGroupMaster(groupInfoModel.chatGroupNo
                        , UserDataManager.getActId(), chatGroupMemberBean.getMemberImId()));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean != null && aBoolean) {
                        // The success toast is shown as soon as the message is queued, before the
                        // send callback reports back.
                        sendTransferMasterMsg(chatGroupMemberBean);
                        ToastManager.getInstance().shortToast(R.string.group_assignment_success);
                    } else {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                }, throwable -> {
                    ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                });
    }

    private void sendTransferMasterMsg(ChatGroupMemberBean chatGroupMemberBean) {
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        //cmd message
        KCmdMsgBody cmdBody = CmdBodyHelper.groupMasterChange(groupInfoModel.chatGroupNo,
                groupInfoModel.chatGroupName,
                groupInfoModel.avatarUrl,
                userinfoModel.getActId(),
                chatGroupMemberBean.getMemberImId(),
                UserDataManager.getNickName(),
                chatGroupMemberBean.getNickname());
        // Addressed like the kick message, to the receivers built from the cached full member
        // list.
        KMessage cmdMessage = KMessage.obtainCmdMsg(2,
                userinfoModel.getActId(),
                SysMsgUtil.getReceiver2(chatGroupMemberList)
                , null
                , groupInfoModel.chatGroupNo, null, cmdBody);

        //system message
        SystemMessage systemMessage = GroupSystemMessageHelper.groupMasterChange(groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName,
                groupInfoModel.avatarUrl, userinfoModel.getActId(), chatGroupMemberBean.getMemberImId(), chatGroupMemberBean.getNickname());
        // This overload also carries the system message built above. Only a successful send closes
        // the screen through gotoGroupMaster; a failure is only logged and the screen stays open,
        // though the server and database already show the new owner.
        KimClient.getInstance().sendCmdMessage(cmdMessage,
                userinfoModel.getActNo(), userinfoModel.getDigest(),
                systemMessage, new MessageStatusCallBack() {
                    @Override
                    public void onSuccess(KMessage message) {
                        LogUtils.i("sendTransferMasterMsg---onSuccess--");
                        gotoGroupMaster();
                    }

                    @Override
                    public void onFailed(KMessage message, int arg1, String arg2) {
                        LogUtils.i("sendTransferMasterMsg---onFailed--");
                    }

                    @Override
                    public void onAttach(KMessage message) {
                    }
                });
    }

    private void gotoGroupMaster() {
        // Posts a role change for this group on RxBus, returns RESULT_OK with an empty intent, and
        // closes the screen.
        RxBus.get().post(new GroupMemberRoleChange(groupInfoModel.chatGroupNo, 2));
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private void gotoSetAdmin(ChatGroupMemberBean chatGroupMemberBean) {
        // Makes no server or database change; it only returns the chosen member bean under
        // "chatGroupMemberBean" and closes the screen.
        Intent intent = new Intent();
        intent.putExtra("chatGroupMemberBean", chatGroupMemberBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

/*
 * Lets the user pick friends from the locally stored contact list, shown under their friend
 * groups, and then acts on the picks according to the select action carried in the launching
 * intent. Callers start it through inviteFriend2Group or selectContact2MassInfo, which put the
 * action and its extras into the intent. initView reads those extras, sets up the title bar,
 * builds the list adapter, loads contacts off the main thread and wires the click handlers. In the
 * group-invite flow the title-bar button fetches an invite code from the server and then sends a
 * group-invite command message; in the group-assistant flow it toggles select-all, and the bottom
 * button passes the chosen ids and names to CreateMassInfoActivity. The list adapter holds the
 * selection state, and every count, label and the avatar strip is read back from it.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kl.chatassistant.activity.CreateMassInfoActivity;
import com.ixvivex.kl.contactlist.adapter.SelectContactsGridViewAdapter;
import com.ixvivex.kl.contactlist.adapter.SelectContactsListAdapter;
import com.ixvivex.kl.contactlist.model.InviteGroupModel;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.MultipleShowDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

/**
 * 描述: 用于选择联系人的页面; 根据select_action判断使用的场景
 * 目前包含两个场景：
 * 1.群聊邀请新成员
 * 2.群助手选择接收消息成员的列表
 */

public class SelectContactsActivity extends BaseActivity {

    /**
     * Log tag used by loadContacts for its result and error logs.
     */
    public static final String TAG = SelectContactsActivity.class.getSimpleName();

    private static final String GROUP_ID_EXTRA = "group_id";
    // 群助手最多选择100个接收人
    private static final int GROUP_ASSISTANT_NUM_MAX = 100;
    /**
     * Extra keys shared by the static starters and initExtraData; a key changed on one side only
     * would make initExtraData read null or defaults.
     */
    private static final String GROUP_MEMBERS_NO_EXTRA = "group_members_no";
    private static final String SELECT_ACTION_EXTRA = "select_action";
    private static final String MASS_INFO_EXTRA = "mass_info";
    private static final String SELECTED_CONTACTS_ID_MAP_EXTRA = "selected_contacts_id_map";

    /**
     * Sent as a Serializable intent extra. Only GROUP_INVITE and GROUP_ASSISTANT get their own
     * branches here; the other values fall to the default cases. SINGLE_CONTACT is also the
     * fallback when the intent carries no action.
     */
    private enum SelectAction {
        //群聊邀请
        GROUP_INVITE,
        //发送
        SEND,
        //单个联系人
        SINGLE_CONTACT,
        //群助手
        GROUP_ASSISTANT
    }

    private RecyclerView mListView;
    private GridView mGridView;
    private CommonTitleBar mTitleBar;
    private TextView nextTv;
    private LinearLayout nextLL;
    private HorizontalScrollView mScrollView;

    /**
     * Filled in place by loadContacts. The same list object is given to SelectContactsListAdapter
     * in initAdapter, and notifyDataSetChanged follows each refill.
     */
    private List<MultiItemEntity> resList = new ArrayList<>();
    private SelectContactsGridViewAdapter gridAdapter;
    private SelectContactsListAdapter contactsAdapter;
    /**
     * Selected friends as last read by updateSelectedView for the avatar strip.
     */
    private List<FriendModel> imgUriLists;

    /**
     * Member numbers passed to the adapter's setDisableIDList. The group-invite flow replaces this
     * list with the intent extra.
     */
    private ArrayList<String> groupMembersNo = new ArrayList<>();
    private SelectAction selectAction = SelectAction.SINGLE_CONTACT;
    private String massInfoStr = null;
    // 选择联系人模型成功后已选择的联系人
    private HashMap<Long, String> selectedContactsId = new HashMap<>();

    /**
     * Group-invite data read from the intent and used to build the invite command body. chatGroup
     * must be set before the invite button is tapped, because its group id is dereferenced.
     */
    private ChatGroup chatGroup;
    private String masterAndManager;
    private String roleMe;
    private int verifyType;

    @Override
    protected int layoutId() {
        return R.layout.activity_select_contacts;
    }

    /**
     * Extras are read by initExtraData, which initView calls, rather than here.
     */
    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.expls_select_contact);
        mTitleBar = (CommonTitleBar) findViewById(R.id.title_bar_select_contacts);
        mGridView = (GridView) findViewById(R.id.grid_select_contacts);
        nextTv = (TextView) findViewById(R.id.next_step_tv);
        nextLL = (LinearLayout) findViewById(R.id.next_step_ll);
        mScrollView = (HorizontalScrollView) findViewById(R.id.hscrollveiw);

        // Order matters. initExtraData sets selectAction and groupMembersNo, which setupView and
        // initAdapter depend on. The adapter must exist before loadContacts, whose callback
        // notifies it. Because loading is asynchronous, the first updateSelectedView runs with
        // nothing selected and hides the strip.
        initExtraData();
        setupView();
        initAdapter();
        loadContacts();
        updateSelectedView();
        initListener();
    }

    private void initListener() {
        // What the right title-bar button does depends on selectAction. SEND and SINGLE_CONTACT do
        // nothing.
        mTitleBar.setRightClickListener(view -> {
            switch (selectAction) {
                case GROUP_INVITE:
                    invitingFriendsJoinGroup();
                    break;
                case GROUP_ASSISTANT:
                    // If there are no friends to choose, a toast is shown and the selection is
                    // left unchanged.
                    if(contactsAdapter.getChildItemSize() == 0) {
                        ToastManager.getInstance().shortToast(R.string.please_add_friend);
                        return;
                    }

                    // Toggles between all and none. For example, with 5 friends and 3 selected,
                    // all become selected and the label becomes cancel; pressing again clears all
                    // and restores check_all. The 100-receiver cap is not checked here; the
                    // next-step button checks it.
                    if(selectedCount() == contactsAdapter.getChildItemSize()) {
                        mTitleBar.setRightText(getString(R.string.check_all));
                        contactsAdapter.selectAll(false);
                    } else {
                        mTitleBar.setRightText(getString(R.string.cancel));
                        contactsAdapter.selectAll(true);
                    }

                    // Refreshes the avatar strip after the bulk change.
                    updateSelectedView();
                    break;
                default:
                    break;
            }
        });

        // Bottom button, made visible by setupView in the group-assistant flow. It validates the
        // selection and hands it on.
        nextLL.setOnClickListener((View v) -> {

            if(selectedCount() <= 0) {
                ToastManager.getInstance().shortToast(R.string.please_add_contact);
                return;
            }

            List<FriendModel> friendModels = selectedContactList();
            // Applies the 100-receiver cap. With 101 selected, a toast is shown and the page stays
            // open.
            if(friendModels.size()  > GROUP_ASSISTANT_NUM_MAX) {
                ToastManager.getInstance().shortToast(R.string.send_info_max_limit);
                return;
            }

            // Maps actId to a display name, using the remark name when it is non-empty and the
            // nickname otherwise. Entries with the same actId overwrite each other.
            HashMap<Long, String> contacts = new HashMap<>();

            for(FriendModel friendModel : friendModels) {
                if(!TextUtils.isEmpty(friendModel.getRemarkName())) {
                    contacts.put(friendModel.getActId(), friendModel.getRemarkName());
                } else {
                    contacts.put(friendModel.getActId(), friendModel.getNickName());
                }
            }
            // Closes this page, then opens the composer with the chosen receivers and the
            // mass-message text this page was started with.
            finish();
            CreateMassInfoActivity.start(this, contacts, massInfoStr);
        });
    }

    /**
     * Read from the adapter on each call, so it always matches the adapter's current selection.
     */
    private int selectedCount() {
        return contactsAdapter.getSelectedList().size();
    }

    /**
     * 获取接受方列表，id为接收成员的userId(actId)，name则传空字符串
     * @param memberModels 选择的朋友列表
     * @return 根据选择的朋友列表生成接收方列表
     */
    private List<Pair<String,String>> getBatchReceiver(List<FriendModel> memberModels) {

        // Keeps the order of the input. For example, actIds 42 and 57 give ("42","") and
        // ("57","").
        List<Pair<String,String>> batchReceiver = new ArrayList<>();
        for(FriendModel memberModel : memberModels) {
            batchReceiver.add(Pair.create(memberModel.getActId()+"", ""));
        }
        return batchReceiver;
    }

    /**
     * 获取邀请码后邀请群成员
     */
    private void invitingFriendsJoinGroup() {
        // The invite needs between 1 and 10 selected friends; otherwise a toast is shown and
        // nothing is sent.
        List<FriendModel> friendModels = contactsAdapter.getSelectedList();
        int inviteNum = friendModels.size();
        if (inviteNum == 0) {
            // "请选择要邀请的朋友"
            ToastManager.getInstance().shortToast(R.string.invite_join_group_member_null);
            return;
        } else if (inviteNum > 10) {
            // "最多只能邀请10个朋友"
            ToastManager.getInstance().shortToast(R.string.invite_join_group_member_limit);
            return;
        }

        // The server request identifies invitees by actNo, not actId.
        List<String> actNoList = new ArrayList<>();
        for (FriendModel friendModel : friendModels) {
            actNoList.add(friendModel.getActNo());
        }

        // Requests an invite code for the group. The call runs on the io scheduler, delivers
        // results on the main thread, is tied to this activity's lifecycle through
        // bindToLifecycle, and shows a loading dialog while it is pending.
        IMChatGroupService.Factory.api()
                .inviteJoinGroup(new KDataBody.Builder()
                        .put("chatGroupNo", chatGroup.getGroupId())
                        .put("invitedActNo", actNoList).build())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<InviteGroupModel>(loadingDialog(getString(R.string.invite_ing))) {
                    @Override
                    protected void onSuccess(ResultBean<InviteGroupModel> bean) {
                        // A response with no data counts as failure (else branch). Otherwise the
                        // invite code goes into the command body together with the group details
                        // and the current user's profile.
                        if(bean != null && bean.data != null) {
                            String inviteCode = bean.data.getInviteId();
                            UserInfo userinfoModel = UserDataManager.getUserinfoModel();
                            // Command number built from the group id and the sender's actId, e.g.
                            // group "g1" and actId 7 give "g1_7".
                            String cmdMsgNo = chatGroup.getGroupId() + "_" + userinfoModel.getActId();
                            KCmdMsgBody kCmdMsgBody = CmdBodyHelper.groupInvite(cmdMsgNo,
                                    chatGroup.getGroupId(),
                                    chatGroup.getGroupName(),
                                    chatGroup.getGroupAvatarUrl(),
                                    masterAndManager,
                                    verifyType,
                                    userinfoModel.getActId(),
                                    userinfoModel.getActNo(),
                                    userinfoModel.getNickName(),
                                    userinfoModel.getAvatarUrl(),
                                    roleMe,
                                    inviteCode);
                            KMessage message;
                            // One invitee is addressed with a single receiver id string; two or
                            // more use the receiver list from getBatchReceiver.
                            if(inviteNum == 1) {
                                // 单个接收方
                                message = KMessage.obtainCmdMsg(1,
                                        userinfoModel.getActId(),
                                        friendModels.get(0).getActId() + "",
                                        null,
                                        null,
                                        null,
                                        kCmdMsgBody);
                            } else {
                                // 批量邀请
                                message = KMessage.obtainCmdMsg(3,
                                        userinfoModel.getActId(),
                                        null,
                                        getBatchReceiver(friendModels),
                                        null,
                                        null,
                                        kCmdMsgBody);
                            }
                            // Sent with the current user's actNo and digest. Success and failure
                            // both close the page; only success shows a toast.
                            KimClient.getInstance().sendCmdMessage(message, userinfoModel.getActNo(), userinfoModel.getDigest(), new MessageStatusCallBack() {
                                @Override
                                public void onSuccess(KMessage message) {
                                    ToastManager.getInstance().shortToast(R.string.group_invite_success);
                                    finish();
                                }

                                @Override
                                public void onFailed(KMessage message, int i, String s) {
                                    finish();
                                }

                                @Override
                                public void onAttach(KMessage message) {

                                }
                            });
                        } else {
                            // The server answered but returned no bean or no data, so the page
                            // stays open for a retry.
                            ToastManager.getInstance().shortToast(getString(R.string.get_invite_code_fail));
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // A request error shows a failure toast with the invite-code message as
                        // fallback text; the page stays open.
                        HttpToast.showFailureToast(e, getString(R.string.get_invite_code_fail));
                    }
                });
    }

    /**
     * 从数据库中加载好友联系人列表
     */
    @SuppressLint("CheckResult")
    private void loadContacts() {
        // Builds the grouped list from the local database on the io scheduler and emits it once
        // before completing.
        Flowable.create((FlowableEmitter<List<MultiItemEntity>> emitter) -> {
            List<FriendGroup> friendGroups = DbManager.getInstance().getFriendGroupTbManager().getAllGroups();
            List<User> friends = DbManager.getInstance().getFriendTbManager().getFriends();
            List<MultiItemEntity> multiItemEntityList = new ArrayList<>();
            // The current user's id, used to leave the user out of the list.
            long myActId = UserDataManager.getActId();
            // Each friend group becomes one GroupModel. Every friend is tested against every
            // group, so the work is groups times friends. A friend whose group number matches no
            // group appears nowhere, and a group with no matches is still added with size 0.
            for(FriendGroup friendGroup : friendGroups) {
                GroupModel groupModel = new GroupModel(friendGroup.getFriendGroupNo(), friendGroup.getFriendGroupName());
                int subItemSize = 0;
                for(User friend : friends) {
                    if(friend.getImUserId() == myActId) {
                        continue;
                    } else {
                        FriendModel friendModel = new FriendModel();
                        friendModel.setActId(friend.getImUserId());
                        friendModel.setActNo(friend.getImUserNo());
                        friendModel.setNickName(friend.getNickname());
                        friendModel.setAvatarUrl(friend.getAvatarUrl());
                        friendModel.setSignature(friend.getSignature());
                        friendModel.setDigest(friend.getMd5Info());
                        friendModel.setGroupNo(friend.getFriendGroupNo());
                        friendModel.setRemarkName(friend.getMarkName());

                        if(friend.getFriendGroupNo() == friendGroup.getFriendGroupNo()) {
                            groupModel.addSubItem(friendModel);
                            subItemSize = subItemSize + 1;
                        }
                    }
                }

                // The number of friends matched into this group.
                groupModel.setSubSize(subItemSize);
                multiItemEntityList.add(groupModel);
            }

            emitter.onNext(multiItemEntityList);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MultiItemEntity>>() {
                    @Override
                    public void accept(List<MultiItemEntity> multiItemEntities) throws Exception {
                        // Runs on the main thread: replaces the list contents, refreshes the
                        // adapter, then applies the preselection. Preselection must wait until
                        // now, because the preselected ids are matched against the loaded models.
                        Log.i(TAG, "loadContacts accept--size: " + multiItemEntities.size());
                        resList.clear();
                        resList.addAll(multiItemEntities);
                        contactsAdapter.notifyDataSetChanged();
                        initSelectedContacts();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the list stays empty.
                        Log.e(TAG, "loadContacts failed", throwable);
                    }
                });
    }

    /**
     * Sets the title-bar text for the flow. Only the group-assistant flow shows the bottom button;
     * other actions set no right text.
     */
    private void setupView() {
        switch (selectAction) {
            case GROUP_INVITE:
                mTitleBar.setRightText(getString(R.string.select_contact_invitation));
                break;
            case GROUP_ASSISTANT:
                mTitleBar.setRightText(R.string.select_contact_select_all);
                nextLL.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
    }

    private void initAdapter() {
        // Multi-select list over resList. Ids in groupMembersNo are handed to the adapter as
        // disabled.
        contactsAdapter = new SelectContactsListAdapter(resList);
        contactsAdapter.setDisableIDList(groupMembersNo);
        contactsAdapter.setMultiSelect(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(contactsAdapter);

        contactsAdapter.setOnItemClickListener(new SelectContactsListAdapter.OnItemClickListener() {

            @Override
            public void onChildItemClick(FriendModel friendModel, boolean isSelected) {
                switch (selectAction) {
                    case GROUP_INVITE:
                        contactsAdapter.setItemSelectState(friendModel, !friendModel.isSelected());
                        int selectNum = selectedCount();
                        if(selectNum == 0) {
                            mTitleBar.setRightText(getString(R.string.select_contact_invitation));
                        } else {
                            mTitleBar.setRightText(getString(R.string.select_contact_invitation2, selectNum));
                        }
                        break;
                    case GROUP_ASSISTANT:
                        // An already selected item can always be deselected; a new one is added
                        // only while fewer than 100 are selected. At 100 the dialog is shown and
                        // the selection is unchanged, but updateSelectedView still runs because
                        // the break only leaves the switch.
                        if(isSelected || selectedCount() < GROUP_ASSISTANT_NUM_MAX) {
                            contactsAdapter.setItemSelectState(friendModel, !friendModel.isSelected());
                        } else {
                            showMaxLimitDialog();
                            break;
                        }

                        int selectNum2 = selectedCount();
                        // When the page was opened with preselected contacts, the bottom button
                        // shows done_select_num; otherwise it shows next_step for zero and
                        // receive_message_num for a count. In both cases the right text is cancel
                        // only when every friend is selected.
                        if(selectedContactsId != null && !selectedContactsId.isEmpty()) {
                            mTitleBar.setRightText(selectNum2 == contactsAdapter.getChildItemSize() ?
                                    R.string.cancel :
                                    R.string.check_all);
                            nextTv.setText(getString(R.string.done_select_num, selectNum2));
                            break;
                        }

                        if(selectNum2 == 0) {
                            nextTv.setText(getString(R.string.next_step));
                            mTitleBar.setRightText(R.string.check_all);
                        } else {
                            nextTv.setText(getString(R.string.receive_message_num, selectNum2));
                            mTitleBar.setRightText(selectNum2 == contactsAdapter.getChildItemSize() ?
                                    R.string.cancel :
                                    R.string.check_all);
                        }
                        break;
                    default:
                        break;
                }
                updateSelectedView();

            }

            @Override
            public void onItemLongClick(int position, GroupModel groupModel) {

            }

            @Override
            public void OnSelectDataChanged() {
                int selectNum = selectedCount();
                updateSelectedView();
                if (selectAction == SelectAction.GROUP_ASSISTANT) {
                    if(selectedContactsId != null && !selectedContactsId.isEmpty()) {
                        mTitleBar.setRightText(selectNum == contactsAdapter.getChildItemSize() ?
                                R.string.cancel :
                                R.string.check_all);
                        nextTv.setText(getString(R.string.done_select_num, selectNum));
                        return;
                    }
                    if(selectNum == 0) {
                        nextTv.setText(getString(R.string.next_step));
                        mTitleBar.setRightText(R.string.check_all);
                    } else {
                        nextTv.setText(getString(R.string.receive_message_num, selectNum));
                        mTitleBar.setRightText(selectNum == contactsAdapter.getChildItemSize() ?
                                R.string.cancel :
                                R.string.check_all);
                    }
                }
            }
        });
    }

    /**
     * Lays out one row of avatars that scrolls horizontally. Each entry takes 70dp of grid width
     * with 66dp columns. For example, 3 selected at density 2.0 give a width of 420 px, columns of
     * 132 px and 3 columns. The horizontal spacing of 7 is in raw pixels.
     */
    private void updateSelectedView() {
        mScrollView.setVisibility(View.VISIBLE);
        imgUriLists = selectedContactList();
        int pcselectSize = imgUriLists.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth = (int) (70 * pcselectSize * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth((int) (66 * density));
        mGridView.setHorizontalSpacing(7);
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(pcselectSize);

        // The grid adapter is created on the first call and only notified after that.
        if (gridAdapter == null) {
            gridAdapter = new SelectContactsGridViewAdapter(this, imgUriLists);
            mGridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }

        // The strip is hidden when nothing is selected.
        mScrollView.setVisibility(pcselectSize > 0 ? View.VISIBLE : View.GONE);
    }

    private List<FriendModel> selectedContactList() {
        // Returns an empty list while contactsAdapter has not been created yet.
        return contactsAdapter == null ? new ArrayList<>() : contactsAdapter.getSelectedList();
    }

    // 群聊邀请进入页面
    public static void inviteFriend2Group(Context context,
                                          ChatGroup group,
                                          ArrayList<String> groupMembersNo,
                                          String masterAndManager,
                                          String roleMe,
                                          int joinType) {
        // Extra keys such as "chatGroup", "masterAndManager", "roleMe" and "verifyType" are string
        // literals that must match the ones read in initExtraData.
        Intent intent = new Intent(context, SelectContactsActivity.class);
        intent.putExtra(SELECT_ACTION_EXTRA, SelectAction.GROUP_INVITE);
        intent.putExtra("chatGroup", group);
        intent.putStringArrayListExtra(GROUP_MEMBERS_NO_EXTRA, groupMembersNo);
        intent.putExtra("masterAndManager", masterAndManager);
        intent.putExtra("roleMe", roleMe);
        intent.putExtra("verifyType", joinType);
        context.startActivity(intent);
    }

    // 群助手进入页面
    public static void selectContact2MassInfo(Activity context) {
        // Opens the group-assistant flow with no preselected contacts and no message text.
        selectContact2MassInfo(context, null, null);
    }

    public static void selectContact2MassInfo(Activity context,
                                              HashMap<Long, String> selectedContactsEntityList,
                                              String massInfoStr) {
        // Null arguments are left out of the intent, so initExtraData reads null and
        // initSelectedContacts does nothing.
        Intent intent = new Intent(context, SelectContactsActivity.class);
        intent.putExtra(SELECT_ACTION_EXTRA, SelectAction.GROUP_ASSISTANT);
        if(selectedContactsEntityList != null) {
            intent.putExtra(SELECTED_CONTACTS_ID_MAP_EXTRA, selectedContactsEntityList);
        }
        if(massInfoStr != null) {
            intent.putExtra(MASS_INFO_EXTRA, massInfoStr);
        }
        context.startActivity(intent);
    }

    /**
     * Runs before any view setup. It returns early and keeps the field defaults when there is no
     * intent.
     */
    private void initExtraData() {

        Intent intent = getIntent();
        if(intent == null) return;

        // A missing action falls back to SINGLE_CONTACT.
        selectAction = (SelectAction)intent.getSerializableExtra(SELECT_ACTION_EXTRA);
        if(selectAction == null) {
            selectAction = SelectAction.SINGLE_CONTACT;
        }
        switch (selectAction) {
            case GROUP_INVITE:
                chatGroup = (ChatGroup) intent.getSerializableExtra("chatGroup");
                groupMembersNo = intent.getStringArrayListExtra(GROUP_MEMBERS_NO_EXTRA);
                masterAndManager = intent.getStringExtra("masterAndManager");
                roleMe = intent.getStringExtra("roleMe");
                // verifyType falls back to 1 when the extra is absent.
                verifyType = intent.getIntExtra("verifyType", 1);
                break;
            case GROUP_ASSISTANT:
                massInfoStr = intent.getStringExtra(MASS_INFO_EXTRA);
                // Becomes null when the extra is absent; each later use checks for null before
                // reading it.
                selectedContactsId = (HashMap<Long, String>) intent.getSerializableExtra(SELECTED_CONTACTS_ID_MAP_EXTRA);
                break;
            default:
                break;
        }
    }

    /**
     * Marks as selected every loaded friend whose actId is a key in selectedContactsId. Keys with
     * no matching friend are ignored. It must run after loadContacts has filled resList.
     */
    private void initSelectedContacts() {
        if(selectedContactsId == null || selectedContactsId.isEmpty()) return;

        for(MultiItemEntity multiItemEntity : resList) {
            // The cast holds because loadContacts adds only GroupModel entries; groups without sub
            // items are skipped.
            List<FriendModel> friendModels = ((GroupModel)multiItemEntity).getSubItems();
            if(friendModels == null) continue;

            for(FriendModel friendModel : friendModels) {
                if(selectedContactsId.containsKey(friendModel.getActId())) {
                    contactsAdapter.setItemSelectState(friendModel, true);
                }
            }
        }

        // Sets the same bottom-button and title labels as the click handlers, so the restored
        // selection is shown right away.
        if(selectAction == SelectAction.GROUP_ASSISTANT) {
            int selectNum = selectedCount();
            if(selectedContactsId != null && !selectedContactsId.isEmpty()) {
                mTitleBar.setRightText(selectNum == contactsAdapter.getChildItemSize() ?
                        R.string.cancel :
                        R.string.check_all);
                nextTv.setText(getString(R.string.done_select_num, selectNum));
                return;
            }
            if(selectNum == 0) {
                nextTv.setText(getString(R.string.next_step));
                mTitleBar.setRightText(R.string.check_all);
            } else {
                nextTv.setText(getString(R.string.receive_message_num, selectNum));
                mTitleBar.setRightText(selectNum == contactsAdapter.getChildItemSize() ?
                        R.string.cancel :
                        R.string.check_all);
            }
        }
    }

    private void showMaxLimitDialog() {
        // Shown when a new pick would exceed the 100-receiver cap; the message is the same
        // send_info_max_limit text used by the next-step check.
        MultipleShowDialog.developingDialog(this, getString(R.string.send_info_max_limit));
    }
}

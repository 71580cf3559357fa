package com.ixvivex.kl.contactlist.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.contactlist.activity.AddFriendsActivity;
import com.ixvivex.kl.contactlist.activity.AddressBookFriendActivity;
import com.ixvivex.kl.contactlist.activity.AllGroupsActivity;
import com.ixvivex.kl.contactlist.activity.ContactSearchActivity;
import com.ixvivex.kl.contactlist.activity.NewFriendsMsgActivity;
import com.ixvivex.kl.contactlist.adapter.ContactFriendItemAdapter;
import com.ixvivex.kl.contactlist.model.contact.AddGroupModel;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.DeleteFriendByMe;
import com.ixvivex.kl.event.RefreshNewFriend;
import com.ixvivex.kl.event.RefreshNewFriendRead;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectPermissionManager;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.ContactListener;
import ixvivex.com.kimsdk.external.assistant.FriendInfoListener;
import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.SysMsgHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.LogUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Contacts tab: a header of entry rows followed by friend groups and their friends, rebuilt from
 * the local database whenever SDK callbacks or bus events report a change.
 */
public class ContactListFragment extends BaseFragment implements View.OnClickListener {

    private static final JoinPoint.StaticPart ONCLICK_JOIN_POINT;
    private static final JoinPoint.StaticPart ADDRESS_BOOK_JOIN_POINT;

    // 点击与权限切面的连接点
    static {
        Factory factory = new Factory("ContactListFragment.java", ContactListFragment.class);
        // The modifier strings "1" and "4" are the Java bit values for public and protected,
        // matching onClick and AddressBook.
        ONCLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.fragment.ContactListFragment",
                        "android.view.View", "v", "", "void"), 337);
        ADDRESS_BOOK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "AddressBook", "com.ixvivex.kl.contactlist.fragment.ContactListFragment", "",
                        "", "", "void"), 361);
    }

    private LinearLayout llSearch, llNewFriend, llChatGroup, llAddressBook;

    private TextView tvUnReadFriendMsg;

    private TextView tvUnReadChatGroupMsg, tvAddressBookMsg;

    private ContactFriendItemAdapter friendItemAdapter;

    /**
     * This is the very list handed to the adapter. Later code mutates it in place and then
     * notifies, so it must stay the same instance. After every load, index 0 holds the device
     * group.
     */
    private List<MultiItemEntity> resList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Used only by the duplicate-name check in the edit dialog. Each load puts the -1 device entry
     * in it first, so that name is refused as well.
     */
    private List<GroupModel> groupNameList = Collections.synchronizedList(new ArrayList<GroupModel>());

    private Dialog dialog;

    AlertDialog alertDialog;
    AlertDialog alertDialogs;

    private OnNewFriendReqCountListener onNewFriendReqCountListener;
    private TwinklingRefreshLayout refreshLayout;

    public static ContactListFragment newInstance() {
        return new ContactListFragment();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_contact_list;
    }

    @Override
    protected void initView(View view) {

        // The top-right button is handled here directly rather than through onClick.
        view.findViewById(R.id.rl_top_right_edit).setOnClickListener(v -> {
            ToActivityUtil.toActivity(getActivity(),AddFriendsActivity.class);
        });

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(new SinaRefreshView(getActivity()));
        refreshLayout.setEnableLoadmore(false);

        RecyclerView rvContent = view.findViewById(R.id.rvContent);

        // The header rows use this fragment as their click listener, so their clicks go through
        // the click aspect.
        View viewHeader = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_header, null);
        llSearch = viewHeader.findViewById(R.id.llSearch);
        llNewFriend = viewHeader.findViewById(R.id.llNewFriend);
        tvUnReadFriendMsg = viewHeader.findViewById(R.id.tvUnReadFriendMsg);
        llChatGroup = viewHeader.findViewById(R.id.llChatGroup);
        tvUnReadChatGroupMsg = viewHeader.findViewById(R.id.tvUnReadChatGroupMsg);
        llAddressBook = viewHeader.findViewById(R.id.llAddressBook);
        tvAddressBookMsg = viewHeader.findViewById(R.id.tvAddressBookMsg);

        llSearch.setOnClickListener(this);
        llNewFriend.setOnClickListener(this);
        tvUnReadFriendMsg.setOnClickListener(this);
        llChatGroup.setOnClickListener(this);
        tvUnReadChatGroupMsg.setOnClickListener(this);
        llAddressBook.setOnClickListener(this);
        tvAddressBookMsg.setOnClickListener(this);

        friendItemAdapter = new ContactFriendItemAdapter(resList);
        friendItemAdapter.addHeaderView(viewHeader);
        friendItemAdapter.setOnItemClickListener(new ContactFriendItemAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(int position, GroupModel groupModel) {
                if (getContext() == null) return;
                // -1 marks the device group, which has no long-press actions.
                if (groupModel.getGroupNo() == -1) {
                    return;
                }
                // Group 0 offers only "add group". Rename and delete are never offered for it.
                if (groupModel.getGroupNo() == 0) {
                    alertDialog = new AlertDialog.Builder(getContext())
                            .setItems(new String[]{getResources().getString(R.string.add_new_fenzu)}, (dialog, which) -> {
                                showEditGroupDialog(R.string.add_new_group_title, true, 0, 0);
                            }).setCancelable(true).create();
                    alertDialog.show();
                } else {
                    alertDialogs = new AlertDialog.Builder(getContext())
                            .setItems(new String[]{getResources().getString(R.string.update_group_name),
                                    getResources().getString(R.string.delete_fenzu),
                                    getResources().getString(R.string.add_new_fenzu)}, (dialog, which) -> {
                                switch (which) {
                                    case 0:
                                        showEditGroupDialog(R.string.update_group_name, false, position, (int) groupModel.getGroupNo());
                                        break;
                                    case 1:
                                        // Only an empty group may be deleted. A group that still
                                        // has friends just gets a toast.
                                        if (groupModel != null && groupModel.getSubItems() != null && groupModel.getSubItems().size() > 0) {
                                            ToastManager.getInstance().shortToast(getResources().getString(R.string.cannot_be_delete));
                                        } else {
                                            deleteFriendGroup((int) groupModel.getGroupNo());
                                        }
                                        break;
                                    case 2:
                                        showEditGroupDialog(R.string.add_new_group_title, true, 0, (int) groupModel.getGroupNo());
                                        break;
                                }
                            }).setCancelable(true).create();
                    alertDialogs.show();
                }
            }

            @Override
            public void onChildItemClick(FriendModel friendModel) {
                SessionActivity.start(ContactListFragment.this.getActivity(), 1, String.valueOf(friendModel.getActId()));
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContent.setAdapter(friendItemAdapter);

        // The badge is loaded once here. After that it is refreshed only by SDK callbacks and bus
        // events.
        updateUnReadFriendNum();
        addContactListener();
        addRxbus();
    }

    /**
     * 更新UI接受广播
     */
    @SuppressLint("CheckResult")
    private void addRxbus() {
        // 接收新朋友消息RefreshNewFriend
        RxBus.get().toObservable(RefreshNewFriend.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshNewFriend -> {

                    // These subscriptions have empty error handlers. An error ends the
                    // subscription silently, and after that no further events of this type reach
                    // the fragment.
                    SystemMessage msg = refreshNewFriend.getSystemMessage();
                    int type = msg.getType();
                    int status = msg.getStatus();
                    // Type and status only decide whether the event is logged. The reload below
                    // runs for every event.
                    if (type == 10 || type == 11) {
                        if (status == 1) {
                            LogUtils.logi("addRxbus 联系人列表", "systemMessageUpdate: " + msg.toString());
                        }
                    }
                    getContactData();
                }, throwable -> {
                });

        //接收删除好友的时候发出的广播DeleteFriendByMe
        RxBus.get().toObservable(DeleteFriendByMe.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshNewFriend -> {
                    LogUtils.logi("addRxbus" + " " + "联系人列表", "DeleteFriendByMe ");
                    getContactData();
                }, throwable -> {
                });

        //接听好友资料更新和拉黑用的广播通知 改状态
        RxBus.get().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flag -> {
                    // Any other string posted on the bus is ignored.
                    if ("UPDATE_INFO".equals(flag) || "ADD_SHIELD".equals(flag) || "REMOVE_SHIELD".equals(flag)) {
                        LogUtils.logi("addRxbus" + " " + "联系人列表", flag);
                        getContactData();
                    }
                }, throwable -> {
                });

        //接听好友请求 通过 拒绝 新朋友 删除uread通知
        RxBus.get().toObservable(RefreshNewFriendRead.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshNewFriend -> {
                    updateUnReadFriendNum();
                }, throwable -> {
                });
    }

    /**
     * 好友状态改变接口
     */
    private void addContactListener() {
        KimClient.getInstance().addContactListener(mContactListener);
        KimClient.getInstance().addFriendInfoListeners(mFriendInfoListener);
    }

    /**
     * 更新请求列表小红点
     */
    @SuppressLint("CheckResult")
    private void updateUnReadFriendNum() {
        // 获取到未读的数量

        Flowable.create(emitter -> {
            // The count has to arrive as a Long, because the consumer casts it. A failed cast ends
            // in the empty error handler and leaves the badge unchanged.
            emitter.onNext(SysMsgHelper.searchAllNewFriendMsgNum());
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {

                    // The host is notified first, then the header badge is updated.
                    if(onNewFriendReqCountListener!=null){
                        onNewFriendReqCountListener.onNewFriendReqCount((Long)o);
                    }
                    updateViewFriendNum((Long)o);
                }, throwable -> {
                });

    }

    private void updateViewFriendNum(long unReadNum) {
        LogUtils.logi("updateViewFriendNum--- ", unReadNum + " ");
        // Zero or a negative count hides the badge with INVISIBLE, so it keeps its layout space.
        // Counts above 99 are capped; for example, 150 shows "99+".
        if (unReadNum > 0) {
            tvUnReadFriendMsg.setText(unReadNum > 99 ? "99+" : String.valueOf(unReadNum));
            tvUnReadFriendMsg.setVisibility(View.VISIBLE);
        } else {
            tvUnReadFriendMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 联系人状态改变监听
     */
    private final ContactListener mContactListener = new ContactListener() {
        @Override
        public boolean onFriendApply(SystemMessage systemMessage) {
            // 未读好友
            updateUnReadFriendNum();
            return false;
        }

        @Override
        public boolean onFriendApplyFailed(SystemMessage systemMessage) {
            // 添加好友失败
            updateUnReadFriendNum();
            return false;
        }

        @Override
        public boolean onFriendApplyPassed(SystemMessage systemMessage) {
            // 新朋友请求通过
            updateUnReadFriendNum();
            // A passed or added friend changes both the pending count and the friend list, so both
            // are refreshed. A deletion only reloads the list.
            getContactData();
            return false;
        }

        @Override
        public boolean onFriendAdded(SystemMessage systemMessage) {
            // 新朋友已添加
            updateUnReadFriendNum();
            getContactData();
            return false;
        }

        @Override
        public boolean onFriendDeleted(long fromId) {
            // 刪除好友
            getContactData();

            return false;
        }
    };

    /**
     * 接听好友资料修改接口
     */
    private final FriendInfoListener mFriendInfoListener = new FriendInfoListener() {
        @Override
        public void onFriendInfoChange(long friendId) {
            getContactData();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {

        refreshLayout.startRefresh();
        // Pull-to-refresh reloads the list from the local database only; nothing is requested from
        // the server here.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                ContactListFragment.this.getContactData();
            }
        });

    }

    /**
     * The real click handling, reached only through OnClickClosure when the click aspect proceeds.
     */
    static final void onClickBody(ContactListFragment fragment, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.rl_top_right_edit:
                ToActivityUtil.toActivity(fragment.getActivity(),AddFriendsActivity.class);
                break;
            case R.id.llSearch:
                ToActivityUtil.toActivity(fragment.getActivity(),ContactSearchActivity.class);
                break;
            case R.id.llNewFriend:
                fragment.startActivity(new Intent(fragment.getActivity(), NewFriendsMsgActivity.class));
                break;
            case R.id.llChatGroup:
                // This is the only entry guarded against rapid repeated taps.
                if (!Utils.isFastClick())
                    fragment.startActivity(new Intent(fragment.getActivity(), AllGroupsActivity.class));
                break;
            case R.id.llAddressBook:
                fragment.AddressBook();
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ONCLICK_JOIN_POINT, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The element order, fragment then view then join point, must match the indices read
            // in OnClickClosure.run.
            Object[] args = {this, v, joinPoint};
            // The click aspect decides whether onClickBody runs at all. Anything it throws is
            // rethrown unchanged.
            manager.methodAroundClick(new OnClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void addressBookBody(ContactListFragment fragment, JoinPoint joinPoint) {
        fragment.startActivity(new Intent(fragment.getActivity(), AddressBookFriendActivity.class));
    }

    /**
     * The screen is opened in addressBookBody, which runs only if the permission aspect lets the
     * call through.
     */
    @RequestPermission(permissions = Manifest.permission_group.CONTACTS)
    protected void AddressBook(){
        try {
            JoinPoint joinPoint = Factory.makeJP(ADDRESS_BOOK_JOIN_POINT, this, this);
            AspectPermissionManager manager = AspectPermissionManager.aspectOf();
            // The element order, fragment then join point, must match the indices read in
            // AddressBookClosure.run.
            Object[] args = {this, joinPoint};
            manager.processMethod(new AddressBookClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * 将受检异常原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass through
        // without being declared or wrapped. The method never returns normally; writing "throw
        // rethrow(...)" satisfies the compiler's flow check.
        throw (T) thrown;
    }


    /**
     * 获取联系人列表
     */
    @SuppressLint("CheckResult")
    private void getContactData() {

        // Rebuilds the whole group list on an io thread. bindToLifecycle drops the result once the
        // fragment's lifecycle has ended.
        Flowable.create(new FlowableOnSubscribe<List<MultiItemEntity>>() {
            @Override
            public void subscribe(FlowableEmitter<List<MultiItemEntity>> emitter) throws Exception {

                List<MultiItemEntity> entityList = new ArrayList<>();

                // groupNameList is rebuilt here as a side effect of every load, starting with the
                // -1 device entry.
                groupNameList.clear();
                groupNameList.add(new GroupModel(-1, "我的设备"));

                // If a database read throws, the groups built so far are still emitted. That may
                // be none, which leaves only the device group in the list.
                try {

                    List<User> tempFriends = DbManager.getInstance().getFriendTbManager().getFriends();

                    List<FriendGroup> friendGroups = DbManager.getInstance().getFriendGroupTbManager().getAllGroups();

                    // Groups keep database order, and friends are matched to them by group number,
                    // so the cost is groups × friends. A friend whose group number matches no
                    // group is not shown. The user's own account is always skipped.
                    for (FriendGroup group : friendGroups) {
                        GroupModel groupModel = new GroupModel(group.getFriendGroupNo(), group.getFriendGroupName());
                        groupNameList.add(groupModel);
                        for (User friend : tempFriends) {
                            if (friend.getFriendGroupNo() == group.getFriendGroupNo() && friend.getImUserId() != UserDataManager.getActId()) {
                                FriendModel friendModel = new FriendModel();
                                friendModel.setActId(friend.getImUserId());
                                friendModel.setActNo(friend.getImUserNo());
                                friendModel.setAvatarUrl(friend.getAvatarUrl());
                                friendModel.setBlacklist(friend.isBlacklist());
                                friendModel.setGroupNo(friend.getFriendGroupNo());
                                friendModel.setNickName(friend.getNickname());
                                friendModel.setRemarkName(friend.getMarkName());
                                friendModel.setSignature(friend.getSignature());
                                friendModel.setDigest(friend.getMd5Info());
                                groupModel.addSubItem(friendModel);
                            }
                        }

                        entityList.add(groupModel);
                    }

                } catch (Exception e) {

                }

                emitter.onNext(entityList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .doOnNext(multiItemEntities -> {
                    // This runs before observeOn, so resList is cleared and refilled on the io
                    // thread. The adapter is notified only afterwards, on the main thread. The
                    // device group is always inserted first.
                    resList.clear();
                    resList.add(getDeviceGroupData());
                    resList.addAll(multiItemEntities);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(multiItemEntities -> {
                    // By the time the result arrives the view may be gone; in that case nothing is
                    // touched.
                    if (refreshLayout == null) {
                        return;
                    }
                    refreshLayout.finishRefreshing();
                    friendItemAdapter.notifyDataSetChanged();
                }, throwable -> {
                    if (refreshLayout == null) {
                        return;
                    }
                    refreshLayout.finishRefreshing();
                });
    }

    /**
     * A group holding a single entry built from the device model name and the time of this reload.
     */
    private MultiItemEntity getDeviceGroupData() {
        GroupModel groupModel = new GroupModel(-1, "我的设备");
        List<FriendModel> friendModelList = new ArrayList<>();
        FriendModel friendModel = new FriendModel(groupModel.getGroupNo(), DeviceUtils.getModel(), TimeUtils.getNowString());
        friendModelList.add(friendModel);
        groupModel.setSubItems(friendModelList);
        return groupModel;
    }

    /**
     * 新增分组
     */
    private void addFriendGroup(final String groupName) {

        // On success, the new group is appended locally and written to the database instead of
        // reloading. Any exception along the way falls back to a full reload.
        IMService.Factory.api()
                .addFriendGroup(new KDataBody.Builder()
                        .put("groupName", groupName)
                        .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<AddGroupModel>() {
                    @Override
                    protected void onSuccess(ResultBean<AddGroupModel> result) {
                        try {
                            GroupModel groupModel = new GroupModel();
                            groupModel.setGroupNo(result.data.groupNo);
                            groupModel.setGroupName(result.data.groupName);
                            // The new group is appended after all existing groups.
                            resList.add(groupModel);
                            groupNameList.add(groupModel);
                            friendItemAdapter.notifyDataSetChanged();
                            ToastManager.getInstance().shortToast(R.string.add_fenzu_success);
                            DbManager.getInstance().getFriendGroupTbManager().addFriendGroup(new FriendGroup(groupModel.getGroupNo(), groupModel.getGroupName(), 0));
                        } catch (Exception e) {
                            getContactData();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 更新分组
     */
    private void updateFriendGroup(final int position, final int groupNo, final String updateGroupName) {
        // Only the server is changed first. The local model, the name list and the database are
        // updated only on success.
        IMService.Factory.api()
                .updateFriendGroup(new KDataBody.Builder()
                        .put("groupNo", groupNo)
                        .put("groupName", updateGroupName)
                        .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> result) {
                        ((GroupModel) resList.get(position - 1)).setGroupName(updateGroupName);
                        // The entry is removed and then re-added, so it moves to the end of
                        // groupNameList. Order there is irrelevant to the duplicate check.
                        updateGroupNameList(groupNo, updateGroupName);
                        friendItemAdapter.notifyItemChanged(position);
                        ToastManager.getInstance().shortToast(R.string.update_group_name_success);

                        ContentValues values = new ContentValues();
                        values.put("friendGroupName", updateGroupName);
                        DbManager.getInstance().getFriendGroupTbManager().updateGroup(groupNo, values);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /**
     * 删除某组
     */
    final void deleteFriendGroup(final int groupNo) {
        // The server deletes first. On success, the group's friends are moved to group 0 in the
        // database before the group row is removed, so no friend is left pointing at a deleted
        // group. Both in-memory lists then drop the group. The menu offers this only for empty
        // groups.
        IMService.Factory.api()
                .deleteFriendGroup(new KDataBody.Builder()
                        .put("groupNo", groupNo)
                        .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> result) {
                        //0分组不可能删除
                        //修改好友到0 并删除本地缓存分组
                        DbManager.getInstance().getFriendTbManager().updateFriend(groupNo, 0L);
                        DbManager.getInstance().getFriendGroupTbManager().deleteGroup(groupNo);
                        deleteGroupNameList(groupNo);
                        deleteGroupById(groupNo);
                        ToastManager.getInstance().shortToast(R.string.delete_fenzu_success);

                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }


    /**
     * 删除某组
     */
    private void deleteGroupById(final int groupNo) {
        try {
            // Every top-level entry is assumed to be a GroupModel. A failed cast or any other
            // error falls back to a full reload. Breaking right after the remove stops the loop
            // from continuing over a changed list.
            for (MultiItemEntity entity : resList) {
                GroupModel model1 = (GroupModel) entity;
                if (model1.getGroupNo() == groupNo) {
                    resList.remove(entity);
                    friendItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            getContactData();
        }
    }

    /**
     * 删除分组名称集合
     */

    private void deleteGroupNameList(final int groupNo) {
        try {
            // Removes only the first entry with that number. If nothing matches, the list is left
            // unchanged.
            Iterator<GroupModel> iterator = groupNameList.iterator();
            while (iterator.hasNext()) {
                GroupModel groupModel = iterator.next();
                if (groupModel.getGroupNo() == groupNo) {
                    iterator.remove();
                    break;
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 更新分组名称集合
     */
    private void updateGroupNameList(int groupNo, String groupName) {

        LogManager.i("updateGroupNameList=");
        try {
            // Replaces the entry by removing it and appending a new one. If no entry matches, the
            // new one is simply added.
            Iterator<GroupModel> iterator = groupNameList.iterator();
            while (iterator.hasNext()) {
                GroupModel groupModel = iterator.next();
                if (groupModel.getGroupNo() == groupNo) {
                    iterator.remove();
                    break;
                }
            }
        } catch (Exception e) {

        }

        GroupModel groupModel = new GroupModel();
        groupModel.setGroupNo(groupNo);
        groupModel.setGroupName(groupName);
        groupNameList.add(groupModel);
    }

    /**
     * editText is the string resource for the title, and isAdd chooses add versus rename. position
     * and groupNo matter only for rename; the add path ignores them.
     */
    final void showEditGroupDialog(int editText, final boolean isAdd, final int position, final int groupNo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_groupname, null);
        dialog = new Dialog(getContext(), R.style.BGDimDialog);
        dialog.setContentView(view);
        dialog.show();

        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog is 80% of the display width.
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);

        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
        TextView ensureTv = view.findViewById(R.id.ensureTv);
        TextView cancelTv = view.findViewById(R.id.cancelTv);
        EditText editPwdEt = view.findViewById(R.id.editPwdEt);
        editPwdEt.setSingleLine();
        TextView messageTv1 = view.findViewById(R.id.messageTv1);
        messageTv1.setText(getResources().getString(editText));

        // The input row height is one sixth of the dialog width minus 70dp. For example, a 1080 px
        // display at density 3 gives (864 − 210) / 6 = 109 px.
        int height = (int) (((int) (d.getWidth() * 0.8) - ConvertUtils.dp2px(70)) / 6);

        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams((int) (d.getWidth() * 0.8), height);
        p1.setMargins(0, ConvertUtils.dp2px(17), 0, 0);

        linearLayout.setPadding(ConvertUtils.dp2px(25), 0, ConvertUtils.dp2px(25), 0);
        linearLayout.setLayoutParams(p1);

        cancelTv.setOnClickListener((View) -> {
            dialog.dismiss();
        });

        ensureTv.setOnClickListener((View) -> {
            // Emptiness and duplicates are judged on the trimmed text, while the untrimmed field
            // text is what gets passed on.
            if (TextUtils.isEmpty(editPwdEt.getText().toString().trim())) {
                ToastManager.getInstance().shortToast("分组名称不能为空");
            } else {
                //需要判断名字是否重复
                boolean isReapTing = false;
                // This is an exact, case-sensitive match against every known name, including the
                // group being renamed. Renaming a group to its current name is therefore refused.
                for (int i = 0; i < groupNameList.size(); i++) {
                    if (groupNameList.get(i).getGroupName().equals(editPwdEt.getText().toString().trim())) {
                        isReapTing = true;
                        break;
                    }
                }
                if (isReapTing) {
                    ToastManager.getInstance().shortToast("分组名称不能重复");
                    return;
                }
                // The dialog closes before the request is made. A server failure only shows a
                // toast.
                dialog.dismiss();
                if (isAdd) {
                    addFriendGroup(editPwdEt.getText().toString());
                } else {
                    updateFriendGroup(position, groupNo, editPwdEt.getText().toString());
                }
            }
        });
    }

    protected void lazyLoad() {

    }

    public void setOnNewFriendReqCountListener(OnNewFriendReqCountListener onNewFriendReqCountListener) {
        this.onNewFriendReqCountListener = onNewFriendReqCountListener;
    }

    public interface OnNewFriendReqCountListener {
        void onNewFriendReqCount(long num);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called on both hide and show. Any open dialog is dismissed in either case.
        super.onHiddenChanged(hidden);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (alertDialogs != null) {
            alertDialogs.dismiss();
        }
    }
}

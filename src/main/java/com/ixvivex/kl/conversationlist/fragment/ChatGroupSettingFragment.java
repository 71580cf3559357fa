/*
 * Drives a group chat's settings screen. initData reads the group id and title flag, and queryInfo
 * loads the group from the server, keeping it in mGroupChatSettingModel and the local SDK store;
 * queryGroupMemverFromLocal then reads the members back to fill the preview and decide whether the
 * current user is owner. Clicks on the screen's views and on the rename and quit dialogs pass
 * through AspectViewClickManager as AspectJ closures before a static handleClick does the work.
 * Edits go to IMChatGroupService and, on success, update the model, local database and views.
 * Quitting or dissolving removes the group on the server and locally, posts an RxBus event,
 * messages the loaded members and finishes the host activity.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.event.DissolveGroupEvent;
import com.ixvivex.kimui.event.QuitGroupEvent;
import com.ixvivex.kimui.event.RefreshGroupInfoEvent;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.conversationlist.activity.ChatBgSettingActivity;
import com.ixvivex.kl.conversationlist.activity.ChatRecordActivity;
import com.ixvivex.kl.conversationlist.activity.GroupMembersActivity;
import com.ixvivex.kl.conversationlist.activity.OwnerPrivilegeActivity;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.GroupMemberRoleChange;
import com.ixvivex.kl.event.RefreshApplyLimit;
import com.ixvivex.kl.groupnotice.activity.GroupNoticeActivity;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.utils.EditTextInputUtil;
import com.ixvivex.kl.utils.HintTextWatcher;
import com.ixvivex.kl.utils.KeyboardUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.picture.KIMPictureSelector;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ixvivex.com.kimsdk.bean.GroupAndMemberInfo;
import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 用于群聊详情
 */
public class ChatGroupSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by getMasterAndManagerAndRoleMe.
     */
    private static final String TAG = "ChatGroupSettingsFragment";

    /**
     * A static description of this class's onClick execution, built once during class
     * initialisation. onClick combines it with the current target and view into a per-click
     * JoinPoint.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        ajc$preClinit();
    }

    /**
     * Runs from the static initialiser, so onClickJoinPoint is set before any onClick can run. The
     * Factory records this class and the onClick signature for the join point.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ChatGroupSettingFragment.java", ChatGroupSettingFragment.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment", "android.view.View", "v", "", "void"), 656);
    }

    /**
     * Package-private so the quit-or-dissolve confirm listener can read it. It is reset to false
     * and recomputed from the current user's member row each time setGroupMemders runs. It gates
     * the avatar, name and public-switch edits and chooses dissolve over quit.
     */
    boolean mIsOwner = false;
    /**
     * Set when the current user's member row has the role MANAGER, and recomputed together with
     * mIsOwner.
     */
    private boolean mIsAdmin = false;
    private TextView groupKeywordTv;
    private EaseSwitchButton btnShieldMessage;

    private TextView mTvGroupName;
    private TextView mTvGroupId;
    private ImageView mIvGroupQrCode;
    private TextView mTvMemberCount;

    private CircleImagView mIvMember1;
    private CircleImagView mIvMember2;
    private CircleImagView mIvMember3;
    private TextView mTvMember1;
    private TextView mTvMember2;
    private TextView mTvMember3;

    private ImageButton mBtnAddMember;
    private View mBtnAllMembers;

    private TextView mTvGroupDesc;
    private ImageButton mBtnGroupDesc;

    private View mOwnerPrivilege;
    private TextView mTvOwnerPrivilege;
    private View mGroupNotice;

    private EaseSwitchButton mBtnPublic;
    private TextView mTvPublic;

    private View mChatRecord;
    private View mChatBg;
    private View mSuggestion;
    private Button mBtnDismissOrQuit;
    private View mGroupTag;
    private TextView mTvGroupTag1;
    private TextView mTvGroupTag2;
    private ImageView mIvAvatar;
    private TextView mTvChangeAvatar;

    /**
     * The QR bitmap produced asynchronously by showQRCode. It is null until that chain delivers,
     * and the QR dialog shows whatever it holds at the moment it opens.
     */
    private Bitmap mBmpQrCode;

    private CommonTitleBar titleBar;
    private LinearLayout group_info_container;
    private LinearLayout group_all_container;
    /**
     * Request codes handed to KIMRouter when opening the privilege and member-list screens. Each
     * screen's RequestCallBack reloads data when it returns.
     */
    private static final int GO_PRIVILEGE_REQUEST_CODE = 16;
    private static final int DELETE_MEMBERS_REQUEST_CODE = 32;
    /**
     * The quit-or-dissolve confirmation dialog, shared with its two button listeners, which
     * dismiss it and set it back to null. onStop does the same, so any code reading this field
     * must allow null.
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * The trimmed name typed into the rename dialog. Its done-button listener writes it just
     * before validating.
     */
    String mTmpName;
    /**
     * The description typed into the description dialog. It is kept in a field because the update
     * request's success callback reads it later to refresh the view and the model.
     */
    private String mTmpDesc;
    private String mTmpAvatarUrl = "";
    /**
     * The server copy of the group, null until queryInfo's response is mapped. handleClick returns
     * early while it is null. The edit, quit, dissolve and dialog methods reached from handleClick
     * dereference it without checking again.
     */
    private GroupInfoModel mGroupChatSettingModel;
    /**
     * The group id from the fragment arguments, used for the server query, local lookups, the QR
     * text and the chat-record and notice screens.
     */
    private String groupId;
    private String mGroupId;
    /**
     * The value of the "flag" argument; only 1 changes the title bar.
     */
    private int flag;

    /**
     * Packs the group id under "groupId" and the flag under "flag". initData reads the same keys,
     * so the two must change together.
     */
    public static ChatGroupSettingFragment newInstance(String chatTo, int flag) {

        ChatGroupSettingFragment fragment = new ChatGroupSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", chatTo);
        bundle.putInt("flag", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_chat_group_setting;
    }

    /**
     * Members read from the local database; setGroupMemders sorts this list in place by role. It
     * is null until the first local query completes. The add-member path checks for that, and the
     * same list supplies the receivers of the quit, dissolve and info-change command messages.
     */
    private List<ChatGroupMemberBean> chatGroupMemberList;

    @Override
    protected void initView(View view) {

        // Looks up every view and registers this fragment as the click listener for each
        // interactive one, so all of those clicks reach handleClick through onClick.
        titleBar = view.findViewById(R.id.title_bar);
        mTvChangeAvatar = view.findViewById(R.id.change_group_avatar);
        mIvAvatar = view.findViewById(R.id.group_avatar);
        mTvGroupName = view.findViewById(R.id.group_name);
        mTvGroupId = view.findViewById(R.id.group_id);
        mIvGroupQrCode = view.findViewById(R.id.group_qrcode);
        mTvMemberCount = view.findViewById(R.id.group_member_count);
        mIvMember1 = view.findViewById(R.id.group_member_1_avatar);
        mIvMember2 = view.findViewById(R.id.group_member_2_avatar);
        mIvMember3 = view.findViewById(R.id.group_member_3_avatar);

        mTvMember1 = view.findViewById(R.id.group_member_1_name);
        mTvMember2 = view.findViewById(R.id.group_member_2_name);
        mTvMember3 = view.findViewById(R.id.group_member_3_name);

        mBtnAddMember = view.findViewById(R.id.btn_group_member_add);
        mBtnAllMembers = view.findViewById(R.id.member_count);

        mTvGroupDesc = view.findViewById(R.id.group_desc);
        mBtnGroupDesc = view.findViewById(R.id.btn_group_brief_edit);

        mOwnerPrivilege = view.findViewById(R.id.owner_privilege);
        mTvOwnerPrivilege = view.findViewById(R.id.txt_owner_privilege);
        mGroupNotice = view.findViewById(R.id.group_notice);

        mBtnPublic = view.findViewById(R.id.btn_group_is_public);
        mTvPublic = view.findViewById(R.id.txt_group_public);

        mChatRecord = view.findViewById(R.id.group_message_record);
        mChatBg = view.findViewById(R.id.group_chat_bg);
        mSuggestion = view.findViewById(R.id.group_suggestion);
        mGroupTag = view.findViewById(R.id.group_tag);
        mTvGroupTag1 = view.findViewById(R.id.group_tag_1);
        mTvGroupTag2 = view.findViewById(R.id.group_tag_2);
        mBtnDismissOrQuit = view.findViewById(R.id.btn_dismissorquit_group);

        group_info_container = view.findViewById(R.id.group_info_container);
        group_all_container = view.findViewById(R.id.group_all_container);

        groupKeywordTv = view.findViewById(R.id.group_keyword);
        btnShieldMessage = view.findViewById(R.id.btn_chat_shiled);
        btnShieldMessage.setOnClickListener(this);
        // The switch starts closed. setupView sets its real position from the server's noticeFlag
        // once the group has loaded.
        btnShieldMessage.closeSwitch();

        mTvGroupName.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        mIvGroupQrCode.setOnClickListener(this);
        mBtnAddMember.setOnClickListener(this);
        mBtnAllMembers.setOnClickListener(this);
        mBtnGroupDesc.setOnClickListener(this);
        mOwnerPrivilege.setOnClickListener(this);
        mGroupNotice.setOnClickListener(this);
        mBtnPublic.setOnClickListener(this);
        mChatRecord.setOnClickListener(this);
        mChatBg.setOnClickListener(this);
        mSuggestion.setOnClickListener(this);
        mBtnDismissOrQuit.setOnClickListener(this);

        // handleClick's cases for these three member avatars do nothing.
        mIvMember1.setOnClickListener(this);
        mIvMember2.setOnClickListener(this);
        mIvMember3.setOnClickListener(this);
    }

    /**
     * Shows the city and profession tags, hiding each one whose value is empty. The city is cut
     * after the first match among 市, 自治州, 自治区 and 特别行政区, tried in that order. Example: "广州市天河区"
     * splits on 市 into "广州" and "天河区", giving the tag "广州市". A city containing none of these is
     * shown whole.
     */
    private void setupTag(GroupInfoModel groupInfoModel) {
        if (!TextUtils.isEmpty(groupInfoModel.city)) {
            mTvGroupTag1.setVisibility(View.VISIBLE);
            String city = groupInfoModel.city;

            String[] split;
            if (city.contains("市")) {
                split = city.split("市");
                mTvGroupTag1.setText(split[0] + "市");
            } else if (city.contains("自治州")) {
                split = city.split("自治州");
                mTvGroupTag1.setText(split[0] + "自治州");
            } else if (city.contains("自治区")) {
                split = city.split("自治区");
                mTvGroupTag1.setText(split[0] + "自治区");
            } else if (city.contains("特别行政区")) {
                split = city.split("特别行政区");
                mTvGroupTag1.setText(split[0] + "特别行政区");
            } else {
                mTvGroupTag1.setText(city);
            }

        } else {
            mTvGroupTag1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(groupInfoModel.profession)) {
            mTvGroupTag2.setVisibility(View.VISIBLE);
            mTvGroupTag2.setText(groupInfoModel.profession);
        } else {
            mTvGroupTag2.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the server query and the QR encoding as two independent async chains; either can
     * finish first.
     */
    private void loadGroup() {
        queryInfo();
        showQRCode();
    }

    /**
     * 获取云端的群资料
     */
    @SuppressLint("CheckResult")
    private void queryInfo() {
        // Fetches the group from the server. This chain dismisses the loading dialog shown here
        // only on error; on success the dialog stays up until queryGroupMemverFromLocal finishes.
        // The map and doOnNext steps run before the switch to the main thread, and the subscriber
        // runs on the main thread.
        showLoadingDialog();
        IMChatGroupService.Factory.api().queryGroupInfo(new KDataBody.Builder()
                .put("chatGroupNo", groupId)
                .build())
                .compose(bindToLifecycle())
                .map(response -> {
                    // Only 2xx responses are parsed. A missing body becomes an ApiException around
                    // DataSourceException. A body whose code is not SUCCESS_CODE becomes an
                    // ApiException carrying the server's msg and code. Both reach the error
                    // callback below.
                    if (response.code() >= 200 && response.code() < 300) {
                        ResultBean<GroupAndMemberInfoModel> body = response.body();
                        if (body == null) {
                            throw new ApiException(new DataSourceException());
                        }
                        if (!ResultBean.SUCCESS_CODE.equals(body.code)) {
                            throw new ApiException(new Throwable(body.msg), body.code);
                        }
                        GroupAndMemberInfoModel data = body.data;
                        if (data != null) {
                            GroupAndMemberInfo info = new GroupAndMemberInfo();
                            info.setChatGroupNo(data.chatGroupNo);
                            info.setChatGroupName(data.chatGroupName);
                            info.setAvatarUrl(data.avatarUrl);

                            List<GroupAndMemberInfo.GroupMember> list = new ArrayList<>();
                            // Copies each server member into the SDK's GroupMember type, in the
                            // server's order, for the local store.
                            for (GroupAndMemberInfoModel.GroupMember m : data.members) {
                                GroupAndMemberInfo.GroupMember member = new GroupAndMemberInfo.GroupMember(
                                        m.actId,
                                        m.actNo,
                                        m.nickName,
                                        m.avatarUrl,
                                        m.digest,
                                        m.role,
                                        m.remarkName
                                );
                                list.add(member);
                            }
                            info.setMembers(list);

                            // The screen model is rebuilt here, off the main thread, before the
                            // subscriber reads it to set up the views. Each load replaces any
                            // applyLimit that a RefreshApplyLimit event had set.
                            mGroupChatSettingModel = new GroupInfoModel();
                            mGroupChatSettingModel.chatGroupNo = data.chatGroupNo;
                            mGroupChatSettingModel.chatGroupName = data.chatGroupName;
                            mGroupChatSettingModel.avatarUrl = data.avatarUrl;
                            mGroupChatSettingModel.profession = data.profession;
                            mGroupChatSettingModel.keyWord = data.keyWord;
                            mGroupChatSettingModel.isPublic = data.isPublic;
                            mGroupChatSettingModel.applyLimit = data.applyLimit;
                            mGroupChatSettingModel.description = data.description;
                            mGroupChatSettingModel.lat = data.lat;
                            mGroupChatSettingModel.lng = data.lng;
                            mGroupChatSettingModel.location = data.location;
                            mGroupChatSettingModel.city = data.city;
                            mGroupChatSettingModel.noticeFlag = data.noticeFlag;

                            return info;
                        }
                    }
                    return null;
                })
                .doOnNext(info -> {
                    // The local store is written before the subscriber runs, so the local member
                    // query started from the subscriber reads the freshly stored members.
                    if (info != null) {
                        // 添加或更新云信息
                        ChatGroupHelper.addGroupAndMembers(info);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (info != null) {
                        setupView(this.mGroupChatSettingModel);
                        // Members are shown from the local database rather than from info, so the
                        // role-change and member-screen reloads use the same path.
                        queryGroupMemverFromLocal();
                    }
                }, e -> {
                    // The failure toast uses the analysed exception with a fixed fallback text.
                    // The loading dialog is dismissed only while the host activity is still alive.
                    HttpToast.showFailureToast(ExceptionFactory.analysis(e), "群资料查找失败");
                    if (!isFinished()) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 查询本地数据库群成员信息
     */
    @SuppressLint("CheckResult")
    private void queryGroupMemverFromLocal() {
        // Reads the group's members from the local database on the io thread and renders them on
        // the main thread. It is called after queryInfo, on each GroupMemberRoleChange event and
        // when the member-list screen returns. Each success replaces chatGroupMemberList and
        // recomputes the owner and admin flags.
        Flowable.create((FlowableOnSubscribe<List<ChatGroupMemberBean>>) emitter -> {
            List<ChatGroupMemberBean> list = ChatGroupHelper.searchGroupMembers(groupId);
            emitter.onNext(list);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatGroupMemberList -> {
                    // The list is stored before setGroupMemders sorts it in place, so this field
                    // also ends up in role order.
                    ChatGroupSettingFragment.this.chatGroupMemberList = chatGroupMemberList;
                    setGroupMemders(ChatGroupSettingFragment.this.chatGroupMemberList);
                    if (!isFinished()) {
                        dismissLoadingDialog();
                    }
                }, e -> {
                    ToastManager.getInstance().shortToast(getString(R.string.dbwrong_hint));
                    if (!isFinished()) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 数值越小，越靠前
     * 1 - MASTER
     * 2 - MANAGER
     * 3 - MEMBER
     */
    private int getRoleSortNum(String role) {
        // Any role that is not exactly MASTER or MANAGER falls into rank 3, so unknown roles sort
        // last together with ordinary members.
        switch (role) {
            case "MASTER":
                return 1;
            case "MANAGER":
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders the member count, up to three member previews and the owner-only controls, and
     * recomputes mIsOwner and mIsAdmin. It returns without changes when the host activity is gone.
     * Example: roles MEMBER, MASTER, MANAGER, MEMBER sort to MASTER, MANAGER, MEMBER, MEMBER; the
     * count reads "4/500" and the first three fill the preview slots.
     */
    private void setGroupMemders(List<ChatGroupMemberBean> memberBeans) {
        if (isFinished()) {
            return;
        }

        // Both flags are cleared first, so a user whose role was lowered loses the owner controls
        // on reload.
        mIsOwner = false;
        mIsAdmin = false;
        long actId = UserDataManager.getActId();
        int size = memberBeans.size();
        // The 500 shown here is the same cap handleClick enforces before opening the invite
        // screen.
        mTvMemberCount.setText(size + "/500");

        CircleImagView[] iMembers = {mIvMember1, mIvMember2, mIvMember3};
        TextView[] tvMembers = {mTvMember1, mTvMember2, mTvMember3};
        // All three slots are hidden first, so a group with fewer than three members shows only as
        // many slots as it has members.
        for (int i = 0; i < iMembers.length; i++) {
            iMembers[i].setVisibility(View.GONE);
            tvMembers[i].setVisibility(View.GONE);
        }

        // sort members
        Collections.sort(memberBeans, new Comparator<ChatGroupMemberBean>() {
            @Override
            public int compare(ChatGroupMemberBean p1, ChatGroupMemberBean p2) {
                // Ranks run from 1 to 3, so the subtraction cannot overflow. Collections.sort is
                // stable, so members of equal rank keep their database order.
                int p1No = getRoleSortNum(p1.getRole());
                int p2No = getRoleSortNum(p2.getRole());
                return p1No - p2No;
            }
        });

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ChatGroupMemberBean b = memberBeans.get(i);

                // 群主或管理员的权限判断
                String role = b.getRole();
                // Only the row whose IM id equals the signed-in account's id can set the flags;
                // every other row is only rendered.
                if (b.getMemberImId() == actId) {
                    if ("MASTER".equals(role)) {
                        mIsOwner = true;
                    } else if ("MANAGER".equals(role)) {
                        mIsAdmin = true;
                    }
                }

                // Indices 0 to 2 fill the preview slots, which after sorting favour the owner and
                // managers. A member whose IM id is -1 keeps its slot hidden, although its name
                // text is still set.
                if (i <= 2) {
                    // avatar
                    if (b.getMemberImId() != -1) {
                        iMembers[i].setVisibility(View.VISIBLE);
                        tvMembers[i].setVisibility(View.VISIBLE);
                        KGlide.loadAvatar(this.getActivity(), b.getAvatarUrl(), iMembers[i], false);
                    }
                    // 用户昵称 备注 群备注
                    String markName = UserUtils.getGroupDisplayName(b.getNickname(), b.getMarkName(), b.getGroupRemarkName());
                    tvMembers[i].setText(markName);
                }
            }
            // Owner-only controls follow mIsOwner. Owners get the description edit button, the
            // privilege row and the public switch. Everyone else sees the public or private label
            // in place of the switch.
            group_all_container.setVisibility(View.VISIBLE);
            mBtnGroupDesc.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);//编辑群简介
            mOwnerPrivilege.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
            mTvOwnerPrivilege.setText(mIsOwner ? R.string.group_owner_power : R.string.group_admin_power); //群主权限
            mBtnPublic.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
            mTvPublic.setVisibility(mIsOwner ? View.GONE : View.VISIBLE);
            // The label needs the server model; before that model exists, the label keeps its
            // previous text.
            if (mGroupChatSettingModel != null) {
                boolean publicVertify = mGroupChatSettingModel.isPublic;
                mTvPublic.setText(publicVertify ? R.string.public_group : R.string.private_group);
            }

            // The same button dissolves for the owner and quits for everyone else. The confirm
            // dialog and its listener make the same choice from mIsOwner.
            mBtnDismissOrQuit.setText(mIsOwner ? R.string.dismiss_groups : R.string.out_groups);
        } else {
            // An empty member list hides the whole settings container.
            group_all_container.setVisibility(View.GONE);
        }

        if (mIsOwner) {
            mTvChangeAvatar.setVisibility(View.VISIBLE);//修改头像
        } else {
            mTvChangeAvatar.setVisibility(View.GONE);//修改头像
        }
    }

    /**
     * Treats a fragment with no activity as finished, so async callbacks skip their UI work and
     * dialog dismissal after detach.
     */
    private boolean isFinished() {
        if ((getActivity() == null)) {
            return true;
        }
        return getActivity().isFinishing() || getActivity().isDestroyed();
    }

    /**
     * 设置【公开群】按钮状态
     */
    private void setBtnPublicSwitch(boolean publicVertify) {
        // Only moves the switch; callers keep mGroupChatSettingModel.isPublic in step themselves.
        if (publicVertify) {
            mBtnPublic.openSwitch();
        } else {
            mBtnPublic.closeSwitch();
        }
    }

    /**
     * Encodes "IM-G" followed by the group id as a 115 dp square QR bitmap on the io thread. The
     * result is cached in mBmpQrCode for the QR dialog and shown as the thumbnail when it is not
     * null.
     */
    @SuppressLint("CheckResult")
    private void showQRCode() {
        String text = "IM-G" + groupId;
        Flowable.create((FlowableOnSubscribe<Bitmap>) emitter -> {
            int width = Utils.dip2px(getActivity(), 115f);
            int height = Utils.dip2px(getActivity(), 115f);
            Bitmap bmp = QRUtils.encodeQRCode(text, width, height);
            emitter.onNext(bmp);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bmp -> {
                    mBmpQrCode = bmp;
                    if (bmp != null) {
                        mIvGroupQrCode.setImageBitmap(bmp);
                    }
                }, e -> ToastManager.getInstance().shortToast(getString(R.string.wrong_after_recognise)));
    }

    /**
     * 设置界面
     */
    private void setupView(GroupInfoModel groupInfoModel) {
        // Fills the header views from the server model, then stores the server's noticeFlag as the
        // local receive mode. true gives mode 1 and a closed shield switch; false gives mode 0 and
        // an open switch. The local ChatGroup for groupId is dereferenced without a check, so that
        // row must already exist.
        setupName(groupInfoModel.chatGroupName);
        mTvGroupId.setText(groupInfoModel.chatGroupNo);
        groupKeywordTv.setText(groupInfoModel.keyWord);
        setupDesc(groupInfoModel.description);
        setupAvatar(groupInfoModel.avatarUrl);
        setBtnPublicSwitch(groupInfoModel.isPublic);
        setupTag(groupInfoModel);

        // 保存群是否接受信息在本地
        ChatGroupTbManager chatGroupTbManager = DbManager.getInstance().getChatGroupTbManager();
        ChatGroup chatGroup = chatGroupTbManager.searchChatGroup(groupId);
        chatGroup.setReceiveMode(groupInfoModel.noticeFlag ? 1 : 0);
        chatGroupTbManager.updateChatGroup(chatGroup);

        if (chatGroup.getReceiveMode() == 1) {
            btnShieldMessage.closeSwitch();
        } else {
            btnShieldMessage.openSwitch();
        }
    }

    private void setupDesc(String desc) {
        // An empty description leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(desc)) {
            mTvGroupDesc.setText(desc);
        }
    }

    private void setupAvatar(String avatarUrl) {
        // An empty URL keeps the current avatar image.
        if (!TextUtils.isEmpty(avatarUrl)) {
            KGlide.loadAvatar(this.getActivity(), avatarUrl, mIvAvatar, true);
        }
    }

    private void setupName(String chatGroupName) {
        mTvGroupName.setText(chatGroupName);
    }

    /**
     * Reads the arguments written by newInstance, then starts loading, registers the RxBus
     * listeners and sets the title. Without arguments, groupId stays null and flag stays 0, and
     * the load still runs.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            flag = getArguments().getInt("flag");//flag 为 1 时，显示群详情标题
        }
        loadGroup();
        addRxbus();
        setBarTitle();
    }

    /**
     * 设置页面标题
     */
    private void setBarTitle() {
        if (flag == 1) {
            titleBar.setTitle(R.string.group_detail_title);
        }
    }

    /**
     * Registers two RxBus listeners bound to the fragment's lifecycle. Each call adds a new pair
     * of subscriptions, and gotoPrivilege's return callback calls this method again.
     */
    private void addRxbus() {
        // 群成员权限变更监听
        RxBus.get().toObservable(GroupMemberRoleChange.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupMemberRoleChange>() {
                    @Override
                    public void accept(GroupMemberRoleChange groupMemberRoleChange) throws Exception {
                        // A role change only reloads members from the local database; it does not
                        // query the server.
                        queryGroupMemverFromLocal();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
        // 申请群 设置变更监听
        RxBus.get().toObservable(RefreshApplyLimit.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefreshApplyLimit>() {
                    @Override
                    public void accept(RefreshApplyLimit refreshApplyLimit) throws Exception {
                        // The new applyLimit is applied only once the group has loaded and only
                        // when the event's group id matches; otherwise the case goes to the error
                        // file log. applyLimit decides whether non-owners may invite and which
                        // verify type the invite screen receives.
                        if (mGroupChatSettingModel == null) {
                            LogUtils.errorFileLog("群申请设置失败 mGroupChatSettingModel == null");
                            return;
                        }
                        if (!mGroupChatSettingModel.chatGroupNo.equals(refreshApplyLimit.getGroupId())) {
                            LogUtils.errorFileLog("群申请设置失败 mGroupChatSettingModel.chatGroupNo: " + mGroupChatSettingModel.chatGroupNo
                                    + " refreshApplyLimit.getGroupId(): " + refreshApplyLimit.getGroupId());
                            return;
                        }
                        mGroupChatSettingModel.applyLimit = refreshApplyLimit.getApplyLimit();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Does the work of onClick once AspectViewClickManager runs the closure. Every click,
     * including the shield switch, is ignored until mGroupChatSettingModel is loaded. Avatar, name
     * and public-switch edits also require mIsOwner. The member avatars and the suggestion row do
     * nothing.
     */
    static final void handleClick(ChatGroupSettingFragment fragment, View v, JoinPoint point) {
        if (fragment.mGroupChatSettingModel == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.group_avatar:
                if (fragment.mIsOwner) {
                    fragment.changeAvatar();
                }
                break;
            case R.id.group_name:
                if (fragment.mIsOwner) {
                    fragment.showChangeNameDialog();
                }
                break;
            case R.id.group_qrcode:
                fragment.showGroupQrCodeDialog();
                break;
            case R.id.member_count:
                fragment.gotoAllMembers();
                break;
            case R.id.group_member_1_avatar:
                break;
            case R.id.group_member_2_avatar:
                break;
            case R.id.group_member_3_avatar:
                break;
            case R.id.btn_group_member_add:
                if (fragment.mGroupChatSettingModel == null) {
                    return;
                }
                // Inviting needs the local member list, because the invite screen receives the
                // current members' numbers, the owner and manager ids and the user's own role.
                if (fragment.chatGroupMemberList == null || fragment.chatGroupMemberList.size() == 0) {
                    return;
                }
                // An applyLimit of "NONE" lets only the owner invite.
                if ("NONE".equals(fragment.mGroupChatSettingModel.applyLimit) && !fragment.mIsOwner) {
                    ToastManager.getInstance().shortToast(R.string.group_owner_invite);
                    return;
                }
                // The cap is inclusive: with 500 members the invite is refused, and with 499 it
                // opens, assuming the other checks pass.
                if (fragment.chatGroupMemberList.size() >= 500) {
                    ToastManager.getInstance().shortToast(R.string.group_member_limit_hint);
                    return;
                }

                Pair<String, String> ss = fragment.getMasterAndManagerAndRoleMe();
                // ss.first carries the comma-separated owner and manager ids and ss.second the
                // user's own role. getVertifyType adds 1 when applyLimit is ADMIN and 0 otherwise.
                SelectContactsActivity.inviteFriend2Group(
                        fragment.getActivity(),
                        new ChatGroup(fragment.mGroupChatSettingModel.chatGroupNo, fragment.mGroupChatSettingModel.chatGroupName, fragment.mGroupChatSettingModel.avatarUrl),
                        fragment.getGroupMembersNo(),
                        ss.first,
                        ss.second,
                        fragment.getVertifyType());
                break;
            case R.id.btn_group_brief_edit:
                fragment.showDescDialog();
                break;
            case R.id.owner_privilege:
                fragment.gotoPrivilege();
                break;
            case R.id.group_notice:
                // The notice screen opens from the group id alone and is not gated by ownership.
                GroupNoticeActivity.start(fragment.getActivity(), fragment.groupId);
                break;
            case R.id.btn_group_is_public:
                if (fragment.mIsOwner) {
                    fragment.updatePublicInt();
                }
                break;
            case R.id.group_message_record:
                fragment.gotoChatRecord();
                break;
            case R.id.group_chat_bg:
                ChatBgSettingActivity.start(fragment.requireActivity(), String.valueOf(fragment.groupId), 2);
                break;
            case R.id.group_suggestion:
                break;
            case R.id.btn_dismissorquit_group:
                fragment.showQuitOrDismissGroupDialog();
                break;
            case R.id.btn_chat_shiled: {
                // The switch is flipped before the request so that updateNoticeMode can read the
                // new position. updateNoticeMode flips it back if the request fails.
                if (fragment.btnShieldMessage.isSwitchOpen()) {
                    fragment.btnShieldMessage.closeSwitch();
                } else {
                    fragment.btnShieldMessage.openSwitch();
                }
                fragment.updateNoticeMode();
                break;
            }
            default:
                break;
        }
    }

    // 点击事件经由 AspectViewClickManager 分发到 handleClick
    @Override
    public void onClick(View v) {
        // The closure's state array order (fragment, then view, then join point) must match the
        // casts in ChatGroupSettingFragment$AjcClosure1.run.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);

        try {
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, v, point};
            manager.methodAroundClick((new ChatGroupSettingFragment$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            // rethrow lets checked exceptions from the advice propagate unchanged instead of
            // wrapping them.
            throw rethrow(e);
        }
    }

    /**
     * 更新公开群或非公开群设置
     */
    private void updatePublicInt() {
        // Requests the opposite of the switch's current position; the switch itself moves only
        // when the request succeeds. Example: an open switch sends isPublic false.
        if (mBtnPublic.isSwitchOpen()) {
            updateGroupHttp("", false, false);
        } else {
            updateGroupHttp("", true, false);
        }
    }

    /**
     * Edits the group description in a dialog. 50 is passed to EditTextInputUtil, and the done
     * button also rejects trimmed-empty text and lengths over 50 by clearing the field and showing
     * a red hint. Valid text is stored in mTmpDesc, the dialog closes and the update is sent.
     */
    private void showDescDialog() {
        Dialog descDialog = new Dialog(this.getActivity(), R.style.BGDimAnimationDialog);
        View descView = View.inflate(this.getActivity(), R.layout.dialog_group_edit_desc, null);
        EditText edtDesc = descView.findViewById(R.id.edt_desc);
        Button btnCancel = descView.findViewById(R.id.btn_cancel);
        Button btnModify = descView.findViewById(R.id.btn_done);
        // Prefills the current description with the cursor placed at its end.
        if (!TextUtils.isEmpty(mGroupChatSettingModel.description)) {
            edtDesc.setText(mGroupChatSettingModel.description);
            edtDesc.setSelection(mGroupChatSettingModel.description.length());
        }
        EditTextInputUtil.setEditTextInput(edtDesc, 50);
        btnCancel.setOnClickListener(v -> descDialog.dismiss());
        btnModify.setOnClickListener(v -> {
            mTmpDesc = edtDesc.getText().toString().trim();
            if (TextUtils.isEmpty(mTmpDesc)) {
                edtDesc.setText("");
                edtDesc.setHint(R.string.group_des_empty);
                edtDesc.setHintTextColor(Color.RED);
            } else {
                if (edtDesc.length() > 50) {
                    edtDesc.setText("");
                    edtDesc.setHint(R.string.group_des_too_long);
                    edtDesc.setHintTextColor(Color.RED);
                    return;
                }
                descDialog.dismiss();
                if ((getView() != null) && (getContext() != null)) {
                    KeyboardUtils.hide(getContext(), getView());
                    // The request is posted 500 ms later on the fragment's view, after the
                    // keyboard has been asked to hide. Without a view or context it is sent at
                    // once.
                    getView().postDelayed(() -> {
                        modifyGroupDescInfo();
                    }, 500);
                } else {
                    modifyGroupDescInfo();
                }
            }
        });
        descDialog.setContentView(descView);
        descDialog.setCanceledOnTouchOutside(true);
        descDialog.show();
        // After show, the dialog window is set to 300 dp wide.
        WindowManager.LayoutParams lp = descDialog.getWindow().getAttributes();
        int width = Utils.dip2px(getActivity(), 300);
        lp.width = width;
        descDialog.getWindow().setAttributes(lp);
    }

    /**
     * 修改群简介
     */
    private void modifyGroupDescInfo() {
        // Sends mTmpDesc as the new description. The current isPublic is passed but not sent,
        // because isUpdateDes is true.
        updateGroupHttp(mTmpDesc, mGroupChatSettingModel.isPublic, true);
    }

    /**
     * Reuses the description dialog layout for renaming. The title changes, a LengthFilter caps
     * input at 15 characters, and the field starts with the name shown on screen rather than the
     * model's. Cancel and done use the listener classes $6 and $7, which both receive this dialog
     * so they can close it.
     */
    private void showChangeNameDialog() {
        if (!mIsOwner) {
            return;
        }
        Dialog descDialog = new Dialog(this.getActivity(), R.style.BGDimAnimationDialog);
        View descView = View.inflate(this.getActivity(), R.layout.dialog_group_edit_desc, null);
        TextView tvTitle = descView.findViewById(R.id.title);
        tvTitle.setText(R.string.group_name_2);
        EditText edtName = descView.findViewById(R.id.edt_desc);
        edtName.setHint("");
        edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        Button btnCancel = descView.findViewById(R.id.btn_cancel);
        Button btnModify = descView.findViewById(R.id.btn_done);
        CharSequence groupName = mTvGroupName.getText();
        if (!TextUtils.isEmpty(groupName)) {
            edtName.setText(groupName);
            edtName.setSelection(groupName.length());
        }

        edtName.addTextChangedListener(new HintTextWatcher(edtName, ""));
        btnCancel.setOnClickListener(new ChatGroupSettingFragment$6(this, descDialog));
        btnModify.setOnClickListener(new ChatGroupSettingFragment$7(this, edtName, descDialog));
        descDialog.setContentView(descView);
        descDialog.setCanceledOnTouchOutside(true);
        descDialog.show();
        WindowManager.LayoutParams lp = descDialog.getWindow().getAttributes();
        int width = Utils.dip2px(getActivity(), 300);
        lp.width = width;
        descDialog.getWindow().setAttributes(lp);
    }

    /**
     * 进行更改群名称和头像操作，目前只用到头像
     */
    private void changeAvatar() {
        pickHeadPhoto();
    }

    /**
     * 选择头像
     */
    private void pickHeadPhoto() {
        // Opens a single-image gallery with camera, a 1:1 crop and compression. onActivityResult
        // checks the request code 188 and takes the first item's compressed path.
        KIMPictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(true)// 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .setOutputCameraPath(KimUIFileHelper.ins().getCameraOutPath())
                .compressSavePath(KimUIFileHelper.ins().getCameraCompressOutPath())
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音 true or false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult code
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 188) {
            // 图片、视频、音频选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first item's compressed path is uploaded; the original path is only logged.
            if (selectList != null && selectList.size() > 0) {
                String compressPath = selectList.get(0).getCompressPath(); // 压缩路径
                String resPath = selectList.get(0).getPath(); // 原图路径
                LogUtils.i("onActivityResult --getCompressPath: " + compressPath);
                LogUtils.i("onActivityResult --getPath: " + resPath);
                uploadGroupAvatar(compressPath);
            }
        }
    }

    /**
     * Passes the picked file and "im-group" to ImageManager, turning the upload callback into a
     * Flowable through $8. The returned fileId is sent as the new avatar with an empty name, so
     * only the avatar changes. An upload failure toasts the callback's message.
     */
    @SuppressLint("CheckResult")
    private void uploadGroupAvatar(String compressPath) {
        Flowable.create((FlowableOnSubscribe<String>) emitter -> ImageManager.getInstance().upload("im-group", compressPath, new ChatGroupSettingFragment$8(this, emitter)), BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileId -> {
                    updateGroupHttp("", fileId);
                }, e -> ToastManager.getInstance().shortToast(e.getMessage()));
    }

    /**
     * 更新群简介或公开群设置
     *
     * @param description 群简介
     * @param isPublic    是否公开群
     * @param isUpdateDes true 时更新群简介，否则更新公开群设置
     */
    private void updateGroupHttp(String description, boolean isPublic, boolean isUpdateDes) {
        // Sends exactly one of the two fields: the description when isUpdateDes is true, otherwise
        // isPublic. On success the view and model are updated for that field only, from mTmpDesc
        // or the isPublic argument. On failure the model is unchanged and a toast shows the
        // reason.
        KDataBody.Builder dataBody = new KDataBody.Builder();
        dataBody.put("chatGroupNo", mGroupChatSettingModel.chatGroupNo);
        if (isUpdateDes) {
            dataBody.put("description", description);
        } else {
            dataBody.put("isPublic", isPublic);
        }
        IMChatGroupService.Factory.api().updateGroup(dataBody.build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> bean) {
                        if (isUpdateDes) {
                            setupDesc(mTmpDesc);
                            mGroupChatSettingModel.description = mTmpDesc;
                        } else {
                            setBtnPublicSwitch(isPublic);
                            mGroupChatSettingModel.isPublic = isPublic;
                        }
                        ToastManager.getInstance().shortToast(R.string.group_modify_info_success);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        HttpToast.showFailureToast(e, getString(R.string.group_modify_info_fail));
                    }
                });
    }

    /**
     * 更改名称和头像
     *
     * @param newName   可为空
     * @param avatarUrl 可为空
     */
    @SuppressLint("CheckResult")
    final void updateGroupHttp(String newName, String avatarUrl) {
        // Renames the group or changes its avatar. An empty argument is left out of both the
        // request and the local ChatGroup copy, which starts from the model's current name and
        // avatar. $7 passes a name with an empty URL; uploadGroupAvatar passes an empty name with
        // a file id. Only a true result from the local table update changes the model and sends
        // the change message.
        KDataBody.Builder dataBody = new KDataBody.Builder();
        dataBody.put("chatGroupNo", mGroupChatSettingModel.chatGroupNo);

        ChatGroup chatGroup = new ChatGroup(mGroupChatSettingModel.chatGroupNo,
                mGroupChatSettingModel.chatGroupName,
                mGroupChatSettingModel.avatarUrl);

        if (!TextUtils.isEmpty(avatarUrl)) {
            dataBody.put("avatarUrl", avatarUrl);
            chatGroup.setGroupAvatarUrl(avatarUrl);
        }

        if (!TextUtils.isEmpty(newName)) {
            dataBody.put("chatGroupName", newName);
            chatGroup.setGroupName(newName);
        }

        IMChatGroupService.Factory.api().updateGroup(dataBody.build())
                .map(response -> {
                    // A non-2xx status fails with a network-error text. A missing body is not
                    // treated as an error, and a body reporting failure becomes an ApiException
                    // with its msg and code.
                    if (!(response.code() >= 200 && response.code() < 300)) {
                        throw new Exception(getString(R.string.Network_error));
                    }
                    ResultBean<?> body = response.body();
                    if (body != null && !body.successful()) {
                        throw new ApiException(new Throwable(body.msg), body.code);
                    }
                    ChatGroupTbManager chatGroupTbManager = DbManager.getInstance().getChatGroupTbManager();
                    // The local table update runs inside the map, before the switch to the main
                    // thread. Its boolean result picks the subscriber's branch.
                    return chatGroupTbManager.updateChatGroup(
                            chatGroup.getGroupId(),
                            chatGroupTbManager.createUpdateBaseInfo(
                                    chatGroup.getGroupName(),
                                    chatGroup.getGroupAvatarUrl()));
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    if (b) {
                        ChatTargetCache.getInstance().remove(groupId, 2);
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            // Model fields change only for non-empty arguments, mirroring what was
                            // sent.
                            mGroupChatSettingModel.avatarUrl = avatarUrl;
                        }
                        if (!TextUtils.isEmpty(newName)) {
                            mGroupChatSettingModel.chatGroupName = newName;
                        }
                        // The visible name or avatar changes once this command message send
                        // completes, whether or not it succeeds.
                        sendGroupInfoChangeMessage(chatGroup, newName, avatarUrl);
                    } else {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                }, e -> HttpToast.showFailureToast(ExceptionFactory.analysis(e)));
    }

    /**
     * Sends a group-info command message to the members in chatGroupMemberList. The change-type
     * attribute and the UI refresh both depend on whether groupNameNew is empty. Empty means "url"
     * and an avatar reload; otherwise it means "name", a new title and a RefreshGroupInfoEvent.
     * Example: a call with both a name and a URL is labelled "name", and only the name view is
     * updated.
     */
    private void sendGroupInfoChangeMessage(ChatGroup chatGroup, String groupNameNew, String avatarUrlNew) {
        UserInfo userInfo = UserDataManager.getUserinfoModel();

        KCmdMsgBody body = CmdBodyHelper.changeGroupInfo(chatGroup);
        KMessage rMsg = KMessage.obtainCmdMsg(2,
                userInfo.getActId(),
                SysMsgUtil.getReceiver2(chatGroupMemberList),
                null,
                mGroupChatSettingModel.chatGroupNo,
                null,
                body
        );
        rMsg.setAttrs("attr_group_change_type", TextUtils.isEmpty(groupNameNew) ? "url" : "name");

        KimClient.getInstance().sendCmdMessage(rMsg, userInfo.getActNo(), userInfo.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage m) {
                ToastManager.getInstance().shortToast(R.string.update_succeed);
                if (TextUtils.isEmpty(groupNameNew)) {
                    setupAvatar(avatarUrlNew);
                } else {
                    setupName(groupNameNew);
                    // 通知刷新群信息
                    RxBus.get().post(new RefreshGroupInfoEvent(chatGroup.getGroupId(), groupNameNew));
                }
            }

            @Override
            public void onFailed(KMessage m, int retCode, String desc) {
                if (!TextUtils.isEmpty(desc)) {
                    ToastManager.getInstance().shortToast(desc);
                }
                if (TextUtils.isEmpty(groupNameNew)) {
                    setupAvatar(avatarUrlNew);
                } else {
                    setupName(groupNameNew);
                    RxBus.get().post(new RefreshGroupInfoEvent(chatGroup.getGroupId(), groupNameNew));
                }
            }

            @Override
            public void onAttach(KMessage m) {

            }
        });
    }

    /**
     * 查看所有群成员
     */
    private void gotoAllMembers() {
        // Opens the member list with the model and type 0. When that screen returns, members are
        // reloaded from the local database only, not from the server.
        Intent intent = new Intent(requireContext(), GroupMembersActivity.class);
        intent.putExtra("groupInfoModel", mGroupChatSettingModel);
        intent.putExtra("type", 0);
        KIMRouter.start(requireActivity(), intent, DELETE_MEMBERS_REQUEST_CODE, new RequestCallBack() {
            @Override
            public void next(Intent data) {
                queryGroupMemverFromLocal();
            }
        });
    }


    /**
     * 显示删除或退群对话框
     */
    private void showQuitOrDismissGroupDialog() {
        // Builds the confirmation dialog and keeps it in dialogBuilder so its listeners and onStop
        // can close it. The message is chosen from mIsOwner when the dialog opens. Button 1 is
        // cancel ($13) and button 2 is confirm ($12); $12 checks ownership again at click time.
        dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder
                .withTitle(getString(R.string.warning))
                .withMessage(mIsOwner ? getString(R.string.is_sure_delete_group) : getString(R.string.is_sure_exit_group))
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(false)
                .withButton1Text(getString(R.string.cancel))
                .withButton2Text(getString(R.string.ok))
                .setButton1Click(new ChatGroupSettingFragment$13(this))
                .setButton2Click(new ChatGroupSettingFragment$12(this));
        dialogBuilder.show();
    }

    @Override
    public void onStop() {
        // Closes a showing confirmation dialog when the fragment stops and drops the reference.
        // The next showQuitOrDismissGroupDialog call fetches the builder again.
        if (dialogBuilder != null) {
            if (dialogBuilder.isShowing()) {
                dialogBuilder.dismiss();
            }
            dialogBuilder = null;
        }
        super.onStop();
    }

    /**
     * 退群
     */
    @SuppressLint("CheckResult")
    final void quitGroup() {
        // Asks the server to remove the user from the group, then removes the group locally.
        // localQuitChatGroup switches to the main thread itself for the local delete's result.
        IMChatGroupService.Factory.api().quitGroup(new KDataBody.Builder()
                .put("chatGroupNo", mGroupChatSettingModel.chatGroupNo)
                .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> bean) {
                        localQuitChatGroup(mGroupChatSettingModel.chatGroupNo);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        HttpToast.showFailureToast(e);
                    }
                });
    }

    /**
     * Deletes the group from the local store on the io thread; the groupId parameter here is the
     * model's chatGroupNo, not the field. Only a true result posts QuitGroupEvent and sends the
     * quit command. A false result shows the database error toast, and the screen stays open.
     */
    private void localQuitChatGroup(String groupId) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                boolean b = ChatGroupHelper.quitChatGroup(groupId);
                emitter.onNext(b);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (b) {
                            RxBus.get().post(new QuitGroupEvent(mGroupChatSettingModel.chatGroupNo));
                            sendQuitGroupMessage();
                        } else {
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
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
     * 群用户退出群聊信令
     */
    private void sendQuitGroupMessage() {
        // Tells the members in chatGroupMemberList that the user has left. The host activity
        // finishes whether the send succeeds or fails; only success shows a toast.
        UserInfo userInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody body = CmdBodyHelper.groupQuit(mGroupChatSettingModel.chatGroupNo, userInfo.getActId(), userInfo.getNickName());
        KMessage rMsg = KMessage.obtainCmdMsg(2, userInfo.getActId(), SysMsgUtil.getReceiver2(chatGroupMemberList), null, mGroupChatSettingModel.chatGroupNo, null, body);
        KimClient.getInstance().sendCmdMessage(rMsg, userInfo.getActNo(), userInfo.getDigest(), new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage m) {
                ToastManager.getInstance().shortToast(R.string.group_quit_success);
                finishing();
            }

            @Override
            public void onFailed(KMessage m, int retCode, String desc) {
                finishing();
            }

            @Override
            public void onAttach(KMessage m) {

            }
        });
    }

    /**
     * 关闭界面
     */
    private void finishing() {
        // Does nothing once the fragment has no activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 群主解散群聊，并删除本地群信息
     */
    @SuppressLint("CheckResult")
    final void dismissGroup() {
        // Unlike the other requests here, this chain has no lifecycle binding.
        IMChatGroupService.Factory.api().deleteGroup(new KDataBody.Builder()
                .put("chatGroupNo", mGroupChatSettingModel.chatGroupNo)
                .build())
                .map(response -> {
                    // Dissolves the group on the server, then deletes it locally in the same map
                    // step, using the same helper as quitting. A non-2xx status fails with a
                    // network-error text and a failing body fails with its msg and code. A missing
                    // body counts as success.
                    if (!(response.code() >= 200 && response.code() < 300)) {
                        throw new Exception(getString(R.string.Network_error));
                    }
                    ResultBean<?> body = response.body();
                    if (body != null && !body.successful()) {
                        throw new ApiException(new Throwable(body.msg), body.code);
                    }
                    return ChatGroupHelper.quitChatGroup(mGroupChatSettingModel.chatGroupNo);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // Only a successful local delete posts DissolveGroupEvent and notifies
                    // members. Otherwise the screen stays open with a database error toast.
                    if (b) {
                        RxBus.get().post(new DissolveGroupEvent(mGroupChatSettingModel.chatGroupNo));
                        sendDismissGroupMessage();

                    } else {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                }, e -> HttpToast.showFailureToast(ExceptionFactory.analysis(e)));
    }

    /**
     * Works like sendQuitGroupMessage, but builds a dissolve command carrying the group's name and
     * also passes a SystemMessage to the send call. The activity finishes on both success and
     * failure.
     */
    private void sendDismissGroupMessage() {
        UserInfo userInfo = UserDataManager.getUserinfoModel();
        KCmdMsgBody body = CmdBodyHelper.groupDissolve(mGroupChatSettingModel.chatGroupNo, mGroupChatSettingModel.chatGroupName, userInfo.getActId());
        KMessage rMsg = KMessage.obtainCmdMsg(2, userInfo.getActId(), SysMsgUtil.getReceiver2(chatGroupMemberList), null, mGroupChatSettingModel.chatGroupNo, null, body);
        SystemMessage systemMessage = GroupSystemMessageHelper.groupDissolve(mGroupChatSettingModel.chatGroupNo, mGroupChatSettingModel.chatGroupName, userInfo.getActId());
        KimClient.getInstance().sendCmdMessage(rMsg, userInfo.getActNo(), userInfo.getDigest(), systemMessage, new MessageStatusCallBack() {
            @Override
            public void onSuccess(KMessage m) {
                LogUtils.i("sendDismissGroupMessage---onSuccess");
                ToastManager.getInstance().shortToast(R.string.group_delete_success);
                finishing();
            }

            @Override
            public void onFailed(KMessage m, int retCode, String desc) {
                LogUtils.i("sendDismissGroupMessage---onFailed");
                finishing();
            }

            @Override
            public void onAttach(KMessage m) {

            }
        });
    }

    /**
     * 跳转到群权限 页面
     */
    private void gotoPrivilege() {
        // Opens the privilege screen with the current model. On return the whole load runs again:
        // the server query, the QR code, another pair of RxBus listeners and the title.
        Intent intent = new Intent(getActivity(), OwnerPrivilegeActivity.class);
        intent.putExtra("groupInfoModel", mGroupChatSettingModel);
        KIMRouter.start(requireActivity(), intent, GO_PRIVILEGE_REQUEST_CODE, new RequestCallBack() {
            @Override
            public void next(Intent data) {
                loadGroup();
                addRxbus();
                setBarTitle();
            }
        });
    }

    /**
     * 获取群成员编号列表
     */
    private ArrayList<String> getGroupMembersNo() {
        // Collects each member's IM user number in chatGroupMemberList's role-sorted order. The
        // list must be non-null, which handleClick checks before calling.
        int size = chatGroupMemberList.size();
        ArrayList<String> sb = new ArrayList<>(size);
        for (ChatGroupMemberBean g : chatGroupMemberList) {
            sb.add(g.getImUserNo());
        }
        return sb;
    }

    /**
     * 群主和管理员的ID（逗号分隔）及当前用户在群中的角色
     */
    private Pair<String, String> getMasterAndManagerAndRoleMe() {
        // Example: members MASTER id 7, MANAGER id 9 and MEMBER id 12, with the user being id 9,
        // give ("7,9", "MANAGER"), because the MEMBER row is skipped. A user who is neither owner
        // nor manager keeps "MEMBER". A list with no owner or managers yields an empty string.
        StringBuilder sb = new StringBuilder();
        String roleMe = "MEMBER";
        long actId = UserDataManager.getActId();
        for (ChatGroupMemberBean g : chatGroupMemberList) {
            // 跳过普通成员
            if ("MEMBER".equals(g.getRole())) {
                Log.i(TAG, "getMasterAndManagerAndRoleMe: equals");
                continue;
            }
            // 我在群列表中的角色
            if (g.getMemberImId() == actId) {
                roleMe = g.getRole();
            }
            sb.append(g.getMemberImId());
            sb.append(',');
        }
        // deleteCharAt removes only the final comma, keeping the separators between ids.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return Pair.create(sb.toString(), roleMe);
    }

    /**
     * 获取入群需要验证信息
     */
    private int getVertifyType() {
        // Only an applyLimit of "ADMIN" gives 1; "NONE", any other value and null all give 0.
        int vertifyType = 0;
        if ("ADMIN".equals(mGroupChatSettingModel.applyLimit)) {
            // 管理员审核
            vertifyType = 1;
        } else {
            vertifyType = 0;
        }
        return vertifyType;
    }

    /**
     * Reuses the personal QR card layout for the group: the gender icon is hidden, the group name
     * and id go into the nickname and username fields, and the cached mBmpQrCode is the code. The
     * card is four fifths of the screen width, with the integer division done first; 1080 px gives
     * 1080 / 5 * 4 = 864.
     */
    private void showGroupQrCodeDialog() {
        final Dialog dialog = new Dialog(this.getActivity(), R.style.BGDimDialog);
        View qrCodeView = View.inflate(this.getActivity(), R.layout.my_qrcode, null);
        LinearLayout qrLL = qrCodeView.findViewById(R.id.qrLL);
        int screenW = Utils.getScreenDispaly(getActivity())[0];
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(screenW / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        qrLL.setLayoutParams(lps);
        TextView tvTitle = qrCodeView.findViewById(R.id.title);
        ImageView ivQrCode = qrCodeView.findViewById(R.id.codebg);
        ImageView ivSex = qrCodeView.findViewById(R.id.user_gender);
        CircleImagView ivAvatar = qrCodeView.findViewById(R.id.myPhoto);
        TextView tvGroupName = qrCodeView.findViewById(R.id.nickname);
        TextView tvGroupId = qrCodeView.findViewById(R.id.username);
        TextView tvMessage = qrCodeView.findViewById(R.id.message);

        tvTitle.setText(R.string.ixvivex_qr_code_card_group);
        KGlide.loadAvatar(getActivity(), mGroupChatSettingModel.avatarUrl, ivAvatar, true);
        tvGroupName.setText(mGroupChatSettingModel.chatGroupName);//群名称
        tvGroupId.setText(groupId);//群号
        ivQrCode.setImageBitmap(mBmpQrCode);
        ivSex.setVisibility(View.GONE);
        tvMessage.setText(R.string.qrcode_hint_group); //扫描二维码加入到群聊

        dialog.setContentView(qrCodeView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 聊天记录
     */
    private void gotoChatRecord() {
        // Starts the record screen for groupId without waiting for a result.
        Intent i = new Intent(getActivity(), ChatRecordActivity.class);
        i.putExtra("chatType", 2);
        i.putExtra("toChatUsername", groupId);
        startActivity(i);
    }

    /**
     * Sends noticeFlag as the opposite of the shield switch, which handleClick has already
     * flipped. An open switch sends false, matching setupView's mapping of false to an open
     * switch. On success, the local group row gets receive mode 1 for a closed switch and 0 for an
     * open one. On failure it toasts and flips the switch back.
     */
    @SuppressLint("CheckResult")
    private void updateNoticeMode() {
        // 调用更新接口设置
        IMChatGroupService.Factory.api()
                .updateGroupInfo(new KDataBody.Builder()
                        .put("chatGroupNo", groupId)
                        .put("noticeFlag", !btnShieldMessage.isSwitchOpen())// 取反当前开关状态
                        .build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>(loadingDialog("正在设置...")) {
                    @Override
                    protected void onSuccess(ResultBean<Object> bean) {
                        // 修改本地群信息
                        ChatGroupTbManager chatGroupTbManager = DbManager.getInstance().getChatGroupTbManager();
                        ChatGroup chatGroup = chatGroupTbManager.searchChatGroup(groupId);
                        chatGroup.setReceiveMode(!btnShieldMessage.isSwitchOpen() ? 1 : 0);
                        chatGroupTbManager.updateChatGroup(chatGroup);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // 失败时恢复开关状态
                        ToastManager.getInstance().shortToast(e.getMessage());
                        if (btnShieldMessage.isSwitchOpen()) {
                            btnShieldMessage.closeSwitch();
                        } else {
                            btnShieldMessage.openSwitch();
                        }
                    }
                });
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Rethrows any Throwable unchecked: T is inferred as RuntimeException at the call site, so
     * checked exceptions pass without being declared or wrapped. It never returns normally; the
     * return type only lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}

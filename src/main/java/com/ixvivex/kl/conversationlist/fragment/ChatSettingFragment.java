/*
 * Shows chat settings for one contact picked by the userId argument: avatar and name, a
 * message-shield switch, chat background, chat record, and a button that adds or deletes the
 * friend. onResume reloads the user from local storage, which sets mIsFriend and user and
 * refreshes the views; the click handlers depend on those fields. Every click passes through the
 * AspectViewClickManager aspect via ChatSettingFragmentClickClosure before performClick dispatches
 * on the view id. Deleting a friend runs in order: confirm dialog, server call, local database
 * delete, then a command message and two RxBus events.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivex.kimui.event.DeleteConversationEvent;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.activity.AddFriendManageActivity;
import com.ixvivex.kl.conversationlist.activity.ChatBgSettingActivity;
import com.ixvivex.kl.conversationlist.activity.ChatRecordActivity;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.DeleteFriendByMe;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseFragment;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChatSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key shared by newInstance and initData.
     */
    private static final String USER_ID = "userId";
    private static JoinPoint.StaticPart clickJoinPoint = null;
    /**
     * -1 means no id was passed; while it stays -1, performClick refuses to open the add-friend
     * page.
     */
    private long userId = -1;
    private CircleImagView avatarView;
    private String mFriendName;
    private String mFriendAvatar;
    private TextView nickNameView;
    private EaseSwitchButton btnShieldMessage;
    private Button mBtnAddOrDelete;
    private ProgressDialog mProgressDialog;
    /**
     * Set from the local lookup in getUserInfo; it chooses between the delete and add paths of the
     * friend button, and between the friend and stranger tables in updateNoticeMode.
     */
    private boolean mIsFriend = false;

    /**
     * Null until getUserInfo delivers a user; while it is null, the avatar click, notice updates
     * and the delete dialog do nothing.
     */
    User user;
    /**
     * The open confirm dialog; set by showDelInfo and cleared by either dialog button listener or
     * by onStop.
     */
    NiftyDialogBuilder dialogBuilder;

    static {
        initJoinPoints();
    }

    // Static join point describing onClick for the click aspect.
    private static void initJoinPoints() {
        Factory factory = new Factory("ChatSettingFragment.java", ChatSettingFragment.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.ChatSettingFragment",
                        "android.view.View", "v", "", "void"), 171);
    }

    /**
     * Creates the fragment with the user id stored in its arguments, which initData reads back
     * later.
     */
    public static ChatSettingFragment newInstance(long userId) {
        ChatSettingFragment fragment = new ChatSettingFragment();
        Bundle args = new Bundle();
        args.putLong(USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_chat_setting;
    }

    @Override
    protected void initView(View view) {
        avatarView = view.findViewById(R.id.friend_avatar);
        avatarView.setOnClickListener(this);
        nickNameView = view.findViewById(R.id.friend_name);
        mBtnAddOrDelete = view.findViewById(R.id.btn_delete_friend);
        mBtnAddOrDelete.setOnClickListener(this);
        view.findViewById(R.id.btn_chat_bg).setOnClickListener(this);
        view.findViewById(R.id.btn_chat_record).setOnClickListener(this);
        btnShieldMessage = view.findViewById(R.id.btn_chat_shiled);
        btnShieldMessage.setOnClickListener(this);
        // The switch starts closed until updateFriendView sets it from the user's receive mode.
        btnShieldMessage.closeSwitch();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments, userId keeps -1.
        if (getArguments() != null) {
            this.userId = getArguments().getLong(USER_ID);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the friend state and receive mode reflect what is stored
        // each time the fragment returns to the foreground.
        getUserInfo();
    }

    @SuppressLint("CheckResult")
    private void getUserInfo() {
        // Reads the local user on an io thread and delivers it on the main thread; bindToLifecycle
        // ties the subscription to the fragment's lifecycle. The pair's first value is the friend
        // flag and its second is the user.
        Flowable.create(new FlowableOnSubscribe<Pair<Boolean, User>>() {
            @Override
            public void subscribe(FlowableEmitter<Pair<Boolean, User>> e) throws Exception {
                e.onNext(UserHelper.getUserInfoLocal(userId));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // A null pair only shows a toast and leaves the previous mIsFriend and user in
                    // place.
                    if (pair != null) {
                        mIsFriend = pair.first;
                        user = pair.second;
                        updateAddOrDeleteView();
                        updateFriendView(user);
                    } else {
                        ToastManager.getInstance().shortToast(" this local user is null");
                    }
                }, throwable -> ToastManager.getInstance().shortToast("loadAvatar local friend failed"));
    }

    private void updateFriendView(User user) {
        // Skips the update once the fragment is detached, since the avatar load needs the
        // activity.
        if (getActivity() == null) {
            return;
        }
        nickNameView.setText(UserUtils.getDisplayName(user));
        KGlide.loadAvatar(getActivity(), user.getAvatarUrl(), avatarView, false);
        // Receive mode 1 shows the switch closed and any other value shows it open, matching
        // updateNoticeMode, which stores 1 when the switch is closed and 0 when it is open.
        if (user.getReceiveMode() == 1) {
            btnShieldMessage.closeSwitch();
        } else {
            btnShieldMessage.openSwitch();
        }
    }

    private void updateAddOrDeleteView() {
        // The button becomes visible only after the friend state is known; its label follows
        // mIsFriend.
        mBtnAddOrDelete.setVisibility(View.VISIBLE);
        mBtnAddOrDelete.setText(mIsFriend ? getResources().getString(R.string.delete_friend_button) : getResources().getString(R.string.add_friend_button));
    }

    /**
     * Does the actual click work. It is called from ChatSettingFragmentClickClosure.run with the
     * fragment captured in onClick; the join point is not read here.
     */
    static final void performClick(ChatSettingFragment fragment, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.btn_delete_friend:
                // Friends get a confirm dialog. Non-friends are sent to the add-friend page, which
                // needs both a real id and a loaded user, and then this activity is closed.
                if (fragment.mIsFriend) {
                    fragment.showDelInfo();
                } else {
                    UserInfo userInfo;
                    if (fragment.userId == -1 || fragment.user == null) {
                        return;
                    } else {
                        userInfo = UserUtils.user2UserInfo(fragment.user);
                    }
                    AddFriendManageActivity.start(fragment.getActivity(), userInfo);
                    fragment.getActivity().finish();
                }
                break;
            case R.id.btn_chat_bg:
                ChatBgSettingActivity.start(fragment.requireActivity(), String.valueOf(fragment.userId), 1);
                break;
            case R.id.btn_chat_shiled:
                // The switch is flipped first, and then updateNoticeMode reads its new position to
                // compute the value to save.
                if (fragment.btnShieldMessage.isSwitchOpen()) {
                    fragment.btnShieldMessage.closeSwitch();
                } else {
                    fragment.btnShieldMessage.openSwitch();
                }
                fragment.updateNoticeMode();
                break;
            case R.id.btn_chat_record:
                fragment.gotoChatRecord();
                break;
            case R.id.friend_avatar:
                if (fragment.user == null) {
                    return;
                }
                UserInformationActivity.start(fragment.getActivity(), fragment.user.getImUserNo());
                break;
            default:
                break;
        }
    }

    // Routes the click through the AspectViewClickManager aspect, which runs performClick.
    @Override
    public void onClick(View v) {
        // Captures this, the view and the join point for ChatSettingFragmentClickClosure, whose
        // run reads them by index 0, 1 and 2; any throwable from the aspect is rethrown unchanged.
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new ChatSettingFragmentClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void updateNoticeMode() {
        if (user == null) {
            return;
        }
        // Friends are updated on the server first and locally only on success; strangers are saved
        // straight to the local stranger table.
        if (mIsFriend) {
            // noticeFlag is true when the switch is closed. For example, an open switch sends
            // false and, on success, stores receive mode 0.
            IMService.Factory.api().updateFriend(new KDataBody.Builder()
                    .put("friendActNo", user.getImUserNo())
                    .put("noticeFlag", !btnShieldMessage.isSwitchOpen())
                    .build())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<Object>(loadingDialog("正在设置...")) {
                        @Override
                        protected void onSuccess(ResultBean<Object> model) {
                            user.setReceiveMode(!btnShieldMessage.isSwitchOpen() ? 1 : 0);
                            DbManager.getInstance()
                                    .getFriendTbManager()
                                    .updateFriend(user);
                        }

                        @Override
                        protected void onFailure(ApiException e) {
                            ToastManager.getInstance().shortToast(e.getMessage());
                            // On failure the switch is flipped back, undoing the toggle made in
                            // performClick, so it matches the unchanged stored value.
                            if (btnShieldMessage.isSwitchOpen()) {
                                btnShieldMessage.closeSwitch();
                            } else {
                                btnShieldMessage.openSwitch();
                            }
                        }
                    });
        } else {
            user.setReceiveMode(!btnShieldMessage.isSwitchOpen() ? 1 : 0);
            DbManager.getInstance().getStrangerTbManager().updateStranger(user);
        }
    }

    private void showDelInfo() {
        if (getActivity() == null) {
            return;
        }
        if (user == null) {
            return;
        }
        // Each of the two buttons receives this fragment so it can reach dialogBuilder, user and
        // deleteFriend.
        dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder.withTitle(getString(R.string.delete_warning))
                .withMessage(R.string.is_confirm_del_friend)
                .withEffect(Effectstype.FadeIn)
                .isCancelableOnTouchOutside(false)
                .withButton1Text(getString(R.string.cancel))
                .withButton2Text(getString(com.ixvivex.kimui.R.string.ok))
                .setButton1Click(new CancelClickListener(this))
                .setButton2Click(new DeleteFriendClickListener(this));
        dialogBuilder.show();
    }

    /**
     * Called from DeleteFriendClickListener. The local delete runs only if the server call
     * succeeds; otherwise a failure toast is shown.
     */
    final void deleteFriend(String imUserNo) {
        IMService.Factory.api().deleteFriend(new KDataBody.Builder().put("friendActNo", imUserNo).build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<Object>() {
                    @Override
                    protected void onSuccess(ResultBean<Object> model) {
                        deleteFriendByDB();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        HttpToast.showFailureToast(e);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void deleteFriendByDB() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(UserHelper.deleteFriend(userId, true));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // A null or false result counts as failure, and no message or events are
                        // sent.
                        if (result == null || !result) {
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                        } else {
                            ToastManager.getInstance().shortToast(R.string.delete_succeed);
                            // On success the other side is told by a command message, and then
                            // listeners get a friend-deleted event and a conversation-deleted
                            // event keyed by the id as a string.
                            sendDeleteMsg();
                            RxBus.get().post(new DeleteFriendByMe());
                            RxBus.get().post(new DeleteConversationEvent(userId + ""));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastManager.getInstance().shortToast(R.string.db_wrong_hint);
                    }
                });
    }

    private void sendDeleteMsg() {
        // Builds the command message from the logged-in user's id, number and digest, addressed to
        // userId as text.
        UserInfo currUser = UserDataManager.getUserinfoModel();
        KCmdMsgBody msgBody = CmdBodyHelper.deleteFriendInform(currUser.getActId(), currUser.getActNo());
        KMessage message = KMessage.obtainCmdMsg(1, currUser.getActId(), userId + "", null, null, null, msgBody);
        KimClient.getInstance().sendCmdMessage(message, currUser.getActNo(), currUser.getDigest(), null);
    }

    private void gotoChatRecord() {
        Intent intent = new Intent(getActivity(), ChatRecordActivity.class);
        // Uses the same chat type 1 that the background page receives; the record page gets the
        // user id as text.
        intent.putExtra("chatType", 1);
        intent.putExtra("toChatUsername", userId + "");
        startActivity(intent);
    }

    @Override
    public void onStop() {
        // Closes any open confirm dialog before stopping and drops the reference, leaving
        // dialogBuilder null just as after a button click.
        if (dialogBuilder != null) {
            if (dialogBuilder.isShowing())
                dialogBuilder.dismiss();
            dialogBuilder = null;
        }
        super.onStop();
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

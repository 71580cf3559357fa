/*
 * Profile screen for one account, named by the actNo extra, showing either the signed-in user's
 * own profile or another user's. onCreate reads the extras, binds views and listeners, and
 * subscribes to RxBus and the IM contact listener; each onResume reloads the profile from local
 * data, the UserInfo extra or queryPersonByCode, and initUserInfo fills the views. For other
 * users, showButtonByUser checks friendship on an io thread and toggles the bottom buttons. The
 * listeners UserInformationActivity$3 to $7 read the package-visible fields userInfo, context,
 * imgUrls and friend.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.event.RefreshNewFriend;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;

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
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.assistant.ContactListener;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.FriendInviteHelper;
import ixvivex.com.kimsdk.utils.JsonUtil;

/**
 * 用户信息
 */
public class UserInformationActivity extends KLActivity {

    private RelativeLayout mRlTopRightEdit;
    private RelativeLayout rlTopRightMore;
    private ImageView mPhoto;
    private ImageView mImgDetailsBg;
    private TextView mMyinfoNickname;
    private TextView mTvUserAge;
    private TextView mTvAutograph;
    private TextView mTvSex;
    private TextView mTvBirthday;
    private TextView mTvWhatjob;
    private TextView mTvLivingcity;
    private LinearLayout ll_bottom_marriage_detail;
    private LinearLayout marriage_bt_sendMessage;
    private LinearLayout marriage_bt_addFriend;

    /**
     * Account being shown; compared with ownActNo to tell one's own profile from another user's.
     */
    private String actNo;
    private String ownActNo;
    /**
     * Profile currently displayed, package-visible for the click listeners; replaced by each
     * initData or successful getUserInfo.
     */
    UserInfo userInfo;
    /**
     * Profile from the userInfo extra; when set, initData uses it instead of a network request.
     */
    private UserInfo intentUserInfo;
    Context context;
    /**
     * Avatar list for the image pager; null until initUserInfo rebuilds it with one entry.
     */
    List<String> imgUrls;
    /**
     * Result of the last showButtonByUser lookup, written on an io thread; null when actNo is not
     * a friend.
     */
    User friend;
    private UserContactListener userContactListener;

    /**
     * With only the account number, initData fetches another user's profile from the server.
     */
    public static void start(Context context, String actNo) {
        context.startActivity(new Intent(context, UserInformationActivity.class).putExtra("actNo", actNo));
    }

    /**
     * Also passes a serializable UserInfo, so initData can show another user's profile without a
     * request.
     */
    public static void start(Context context, String actNo,UserInfo userInfo) {
        context.startActivity(new Intent(context, UserInformationActivity.class)
                .putExtra("actNo", actNo).putExtra("userInfo",userInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        context = this;
        // Both account numbers must be read before initView, which compares them to decide whether
        // the edit button shows.
        ownActNo = UserDataManager.getActNo();
        actNo = getIntent().getStringExtra("actNo");
        if (getIntent().hasExtra("userInfo")) {
            intentUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        }
        // Views are bound before initListener attaches listeners to them, and both before any
        // subscription can call showButtonByUser.
        initView();
        initListener();
        addRxBus();
        addContactListener();
    }

    private void addContactListener() {
        // Registered once per onCreate and paired with removeContactListener in onDestroy.
        userContactListener = new UserContactListener();
        KimClient.getInstance().addContactListener(userContactListener);
    }

    private void removeContactListener() {
        if (userContactListener != null) {
            KimClient.getInstance().removeContactListener(userContactListener);
        }
    }

    private void addRxBus() {
        RxBus.get().toObservable(RefreshNewFriend.class)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefreshNewFriend>() {
                    @Override
                    public void accept(RefreshNewFriend refreshNewFriend) throws Exception {
                        SystemMessage message = refreshNewFriend.getSystemMessage();
                        // Only system messages of type 10 or 11 whose remote user number equals
                        // actNo refresh the buttons; all others are ignored.
                        if (message.getType() == 10 || message.getType() == 11) {
                            if (FriendInviteHelper.getRemoteUserNo(JsonUtil.toJsonObject(message.getData())).equals(actNo)) {
                                showButtonByUser();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed here; without an error consumer RxJava would pass them
                    // to its global error handler.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        RxBus.get().toObservable(String.class)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Profile edits and shield changes re-fetch from the server even for one's own
                    // profile, where initData would read local data.
                    if ("UPDATE_INFO".equals(s) || "ADD_SHIELD".equals(s) || "REMOVE_SHIELD".equals(s)) {
                        LogUtils.i("=========actNo===" + actNo);
                        getUserInfo(actNo);
                    }
                }, throwable -> {
                });
    }

    private void initView() {
        mRlTopRightEdit = findViewById(R.id.rl_top_right_edit);
        rlTopRightMore = findViewById(R.id.rl_top_right_more);
        mPhoto = findViewById(R.id.photo);
        mImgDetailsBg = findViewById(R.id.img_details_bg);
        mMyinfoNickname = findViewById(R.id.myinfo_nickname);
        mTvUserAge = findViewById(R.id.tv_user_age);
        mTvAutograph = findViewById(R.id.tv_autograph);
        mTvSex = findViewById(R.id.tv_sex);
        mTvBirthday = findViewById(R.id.tv_birthday);
        mTvWhatjob = findViewById(R.id.tv_whatjob);
        mTvLivingcity = findViewById(R.id.tv_livingcity);
        ll_bottom_marriage_detail = findViewById(R.id.ll_bottom_marriage_detail);
        marriage_bt_addFriend = findViewById(R.id.marriage_bt_addFriend);
        marriage_bt_sendMessage = findViewById(R.id.marriage_bt_sendMessage);
        // The edit button shows only on one's own profile.
        if (ownActNo.equals(actNo)) {
            mRlTopRightEdit.setVisibility(View.VISIBLE);
        } else {
            mRlTopRightEdit.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mRlTopRightEdit.setOnClickListener(new UserInformationActivity$3(this));
        rlTopRightMore.setOnClickListener(new UserInformationActivity$4(this));
        marriage_bt_sendMessage.setOnClickListener(new UserInformationActivity$5(this));
        marriage_bt_addFriend.setOnClickListener(new UserInformationActivity$6(this));
        mPhoto.setOnClickListener(new UserInformationActivity$7(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the edit screen; skipped when
        // either account number is missing.
        if (ownActNo != null && actNo != null) {
            initData();
        }

    }

    @Override
    protected void onDestroy() {
        removeContactListener();
        super.onDestroy();
    }

    private void initData() {
        if (ownActNo.equals(actNo)) { //查看自己 直接
            userInfo = UserDataManager.getUserinfoModel(); //自己的基本信息
            initUserInfo();
        } else if (!ownActNo.equals(actNo)) { //查看别人 传过来的为UserInfo 就不需要再次网络请求
            if (intentUserInfo != null) {//不为空
                // The extra is reused on each resume, so no request is made for it.
                userInfo = intentUserInfo;
                initUserInfo();
            } else { //为空说明不是UserInfo  需要网络请求
                getUserInfo(actNo);
            }

        }

    }

    private void initUserInfo() {
        // Guards against results arriving after the activity has begun finishing, since this also
        // runs from getUserInfo's asynchronous callback.
        if (this.isFinishing() || this.isDestroyed() || this.getSupportFragmentManager() == null || this.getSupportFragmentManager().isDestroyed()) {
            return;
        }
        // A null profile, for example a successful response with no data, shows a failure toast
        // instead of filling the views.
        if (this.userInfo == null) {
            ToastManager.getInstance().shortToast(getString(R.string.get_info_failed));
            return;
        }
        if (mPhoto == null) {
            return;
        }
        // The avatar is circle-cropped, while the background loads the same image uncropped; each
        // has its own placeholder and error drawable.
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
        RequestOptions options1 = new RequestOptions().placeholder(R.drawable.detailinfobg).error(R.drawable.detailinfobg);
        ImageManager.getInstance().net()
                .setImageId(userInfo.getAvatarUrl())
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setOption(options)
                .load(this, mPhoto, null);

        // A new list on each call, so the pager gets exactly one URL, the current avatar.
        imgUrls = new ArrayList<>();
        imgUrls.add(userInfo.getAvatarUrl());

        ImageManager.getInstance().net()
                .setImageId(userInfo.getAvatarUrl())
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setOption(options1)
                .load(this, mImgDetailsBg, null);
        mMyinfoNickname.setText(getName(userInfo));

        // If the age is an int, String.valueOf matters: setText with an int would read it as a
        // string resource id.
        String age = String.valueOf(Utils.getAgeByDateString(userInfo.getBirthdate()));
        mTvUserAge.setText(age);

        mTvAutograph.setText(userInfo.getSignature());
        mTvBirthday.setText(userInfo.getBirthdate());
        mTvWhatjob.setText(userInfo.getOccupation());
        mTvLivingcity.setText(userInfo.getResidentCity());

        // Any sex value other than "M" takes the second branch; setBounds is needed because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the bounds
        // already set.
        if (userInfo.getSex().equals("M")) {
            mTvSex.setText("男");
            Drawable nav_man = getResources().getDrawable(R.drawable.icon_man);
            nav_man.setBounds(0, 0, nav_man.getMinimumWidth(), nav_man.getMinimumHeight());
            mTvUserAge.setCompoundDrawables(nav_man, null, null, null);
            mTvUserAge.setBackground(getResources().getDrawable(R.drawable.shape_near_person_item_man));

        } else {
            mTvSex.setText("女");
            Drawable nav_woman = getResources().getDrawable(R.drawable.icon_woman);
            nav_woman.setBounds(0, 0, nav_woman.getMinimumWidth(), nav_woman.getMinimumHeight());
            mTvUserAge.setCompoundDrawables(nav_woman, null, null, null);
            mTvUserAge.setBackground(getResources().getDrawable(R.drawable.shape_near_person_item_woman));
        }

        // One's own profile hides the bottom bar and the more button; others show the bar and let
        // showButtonByUser pick the buttons.
        if (ownActNo.equals(actNo)) {
            ll_bottom_marriage_detail.setVisibility(View.GONE);
            rlTopRightMore.setVisibility(View.GONE);
        } else {
            ll_bottom_marriage_detail.setVisibility(View.VISIBLE);
            showButtonByUser();
        }
    }

    /**
     * 获取好友状态并切换底部按钮
     */
    private void showButtonByUser() {

        // UserHelper.getFriend runs on an io thread and stores its result in friend, which the
        // more and send-message listeners read later; the Boolean is handled on the main thread.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                friend = UserHelper.getFriend(actNo);
                // Emits exactly one value and then completes, so the BUFFER strategy never holds
                // more than one item.
                emitter.onNext(friend != null);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isFriend) throws Exception {
                        // Send message is shown either way; a friend gets the more button, a
                        // non-friend the add-friend button.
                        marriage_bt_sendMessage.setVisibility(View.VISIBLE);
                        if (isFriend) {
                            rlTopRightMore.setVisibility(View.VISIBLE);
                            marriage_bt_addFriend.setVisibility(View.GONE);
                        } else {
                            rlTopRightMore.setVisibility(View.GONE);
                            marriage_bt_addFriend.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.errorFileLog(throwable);
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Requests the profile for the given account, bound to the activity lifecycle through
     * bindToLifecycle; on success initUserInfo redraws with bean.data, which may be null.
     */
    private void getUserInfo(String actNo) {
        IMService.Factory.api().queryPersonByCode(new KDataBody.Builder().put("actNo", actNo).build())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserInfo>() {
                    @Override
                    protected void onSuccess(ResultBean<UserInfo> bean) {
                        userInfo = bean.data;
                        initUserInfo();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure only the message is toasted; any profile already shown stays
                        // on screen.
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });

    }

    /**
     * Builds the title: a mark name on the profile wins, else the friend's mark name from
     * UserHelper, each followed by the nickname in parentheses; with neither, the plain nickname.
     * For example, mark name "Bo" and nickname "Bob" give "Bo(Bob)".
     */
    public String getName(UserInfo userInfo) {
        String nickname = userInfo.getNickName();
        String markname = userInfo.getMarkName();
        String mfriendName;
        if (UserHelper.getFriend(actNo) == null) {
            mfriendName = "";
        } else {
            mfriendName = UserHelper.getFriend(actNo).getMarkName();
        }
        if (StringUtils.isEmpty(markname)) {
            if (!StringUtils.isEmpty(mfriendName)) {
                nickname = mfriendName + "(" + nickname + ")";
            }
        } else {
            nickname = markname + "(" + nickname + ")";
        }
        return nickname;
    }

    /**
     * Every friend-state change except a new application and a failed one re-runs the friendship
     * check so the bottom buttons stay current; each callback returns false. showButtonByUser
     * switches to the main thread itself, so these callbacks need not run there.
     */
    private class UserContactListener implements ContactListener {

        @Override
        public boolean onFriendApply(SystemMessage systemMessage) {
            return false;
        }

        @Override
        public boolean onFriendApplyPassed(SystemMessage systemMessage) {
            showButtonByUser();
            return false;
        }

        @Override
        public boolean onFriendAdded(SystemMessage systemMessage) {
            showButtonByUser();
            return false;
        }

        @Override
        public boolean onFriendDeleted(long userId) {
            showButtonByUser();
            return false;
        }

        @Override
        public boolean onFriendApplyFailed(SystemMessage systemMessage) {
            return false;
        }
    }
}

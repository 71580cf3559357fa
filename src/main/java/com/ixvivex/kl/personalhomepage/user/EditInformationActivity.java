/*
 * Lets the signed-in user edit their profile: nickname, signature, sex, birthday, occupation, city
 * and avatar, all first loaded from the cached user-info JSON. Each click passes through the
 * AspectViewClickManager around advice before a static body opens a picker dialog or starts a
 * submit. Submit sends only the fields that differ from the loaded snapshot; if an avatar was
 * picked it is uploaded first and its fileId is added to the request. On success the cached info
 * and the local friend row are refreshed and friends get a command message about the change. When
 * signature sync is on and the signature changed, a text dynamic is also posted and friends are
 * told about it before the screen closes.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.DynamicService;
import com.ixvivex.kl.data.http.api.IxvivexService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.dynamic.model.DynamicsOkhttpModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.personalhomepage.model.UserUpdateModel;
import com.ixvivex.kl.search.model.RegionJsonBean;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.ImageSelector;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.RegionUtils;
import com.ixvivex.kl.widget.ChangeBirthDialog;
import com.ixvivex.kl.widget.CustomListDialog;
import com.ixvivex.kl.widget.SelectJobDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EditInformationActivity extends KLActivity implements View.OnClickListener {

    private TextView mTvEditBack;
    private TextView mSubmit;
    private ImageView mImgEditInformationIcon;
    private ImageView mImageIconBg;
    private EditText mEtNickname;
    private EditText mEtSdf;
    private TextView mTvSex;
    private TextView mTvBirthday;
    private TextView mTvWhatjob;
    private TextView mTvLivingcity;

    /**
     * Passed to the image selector as the most images that can be picked.
     */
    private int maxSelectNum = 1;
    /**
     * Handed to the selector so the earlier pick shows as selected; onActivityResult replaces it.
     */
    private List<LocalMedia> mPhotos = new ArrayList<>();

    /**
     * Kept in dash-separated form; showTimeDialog splits it to set the dialog's start date.
     */
    private String birthday = "1990-1-1";

    private String userinfostr;
    private UserInfo userInfo;

    /**
     * Signature-sync preference, read once in initData; doNext uses it to decide whether to post a
     * dynamic.
     */
    private boolean isOpen;

    //服务器参数
    private String birthdate = "";
    private String residentCity = "";
    private String nickName = "";
    /**
     * Server code "M" or "F"; Update recomputes it from the sex label before building the request.
     */
    private String sex = "M";
    private String signature = "";
    private String occupation = "";

    /**
     * Local compressed path of the picked avatar; while it is empty Update skips the upload.
     */
    private String mAvatarUrl = "";

    /**
     * Codes from the last region pick; 0 means that level was not chosen. cityCode and
     * locationCode are passed back so the picker reopens on them.
     */
    private int provinceCode = 0;
    private int cityCode = 0;
    private int locationCode = 0;

    /**
     * Index into R.array.sex_array that CustomListDialog opens on: 0 for male, 1 for female.
     */
    private int selectPosition = 0;
    /**
     * Starts at -1 before any pick; this value and childrenSelect are passed back so
     * SelectJobDialog reopens on the last choice.
     */
    private int bgPositionCategorySelect = -1; //选择的大职业
    private int childrenSelect = 0; //具体职业条目选择

    /**
     * Snapshot of the loaded profile; Update compares against it so only changed fields are sent,
     * and doNext uses signaturesp to detect a new signature.
     */
    private String actNo;
    private String avatarUrlsp;
    private String nickNamesp;
    private String signaturesp;
    private String sexsp;
    private String birthdatesp;
    private String occupationsp;
    private String residentCitysp;
    /**
     * IM client used to send the dynamic-change command to friends.
     */
    private KimClient instance;

    private Context context;

    public static ExecutorService uploadThread = Executors.newFixedThreadPool(5);
    /**
     * Local paths that ImageUpload sends; cleared and refilled on each picker result.
     */
    List<String> filePaths = new ArrayList<>(); //上传路径集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information);
        context = this;

        // Views must be bound first because initData writes the loaded values into them.
        initView();
        initData();
    }

    private void initView() {
        mTvEditBack = findViewById(R.id.tv_edit_back);
        mSubmit = findViewById(R.id.submit);
        mImgEditInformationIcon = findViewById(R.id.img_edit_information_icon);
        mImageIconBg = findViewById(R.id.image_icon_bg);
        mEtNickname = findViewById(R.id.et_nickname);
        mEtSdf = findViewById(R.id.et_sdf);
        mTvSex = findViewById(R.id.tv_sex);
        mTvBirthday = findViewById(R.id.tv_birthday);
        mTvWhatjob = findViewById(R.id.tv_whatjob);
        mTvLivingcity = findViewById(R.id.tv_livingcity);

        mTvEditBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mImgEditInformationIcon.setOnClickListener(this);
        mTvSex.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        mTvWhatjob.setOnClickListener(this);
        mTvLivingcity.setOnClickListener(this);

        mEtNickname.requestFocus();
        mEtNickname.setCursorVisible(true);
    }

    private void initData() {
        instance=KimClient.getInstance();
        userinfostr = UserDataManager.getUserinfo();
        // The cached user info must parse to a non-null UserInfo, since every getter below runs on
        // it.
        userInfo = JSONObject.parseObject(userinfostr, UserInfo.class);
        isOpen = PreferenceUtils.getPrefBoolean(context, PreferenceModel.IS_SYNCHRONOUS_SIGNATURE, false);
        
        actNo = userInfo.getActNo();
        avatarUrlsp = userInfo.getAvatarUrl();
        nickNamesp = userInfo.getNickName();
        signaturesp = userInfo.getSignature();
        sexsp = userInfo.getSex();
        birthdatesp = userInfo.getBirthdate();
        occupationsp = userInfo.getOccupation();
        residentCitysp = userInfo.getResidentCity();

        // Circular crop, with the default avatar shown both while loading and when loading fails.
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);

        // The same avatar id is loaded into both the icon and the background view; the type string
        // is a format template whose two %s slots are filled by the image manager.
        ImageManager.getInstance().net().setOption(options)
                .setType("https://im.app.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setImageId(avatarUrlsp)
                .load(this, mImgEditInformationIcon, null);

        ImageManager.getInstance().net().setOption(options)
                .setType("https://im.app.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setImageId(avatarUrlsp)
                .load(this, mImageIconBg, null);

        // getNickName and getSignature must be non-null here; empty values leave the fields blank.
        if (!nickNamesp.isEmpty())
            mEtNickname.setText(nickNamesp);
        if (!signaturesp.isEmpty())
            mEtSdf.setText(signaturesp);
        // Any code other than "M" is shown as female.
        if (sexsp.equals("M"))
            mTvSex.setText("男");
        else
            mTvSex.setText("女");
        mTvBirthday.setText(birthdatesp);
        mTvWhatjob.setText(occupationsp);
        mTvLivingcity.setText(residentCitysp);
    }


    /**
     * Static join-point descriptor for onClick, built once in the static initializer and reused
     * for each click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        // Records the signature of onClick(View) so each call can build a JoinPoint from it.
        Factory factory = new Factory("EditInformationActivity.java", EditInformationActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.user.EditInformationActivity", "android.view.View", "v", "", "void"), 209);
    }

    /**
     * 点击事件交由 AspectViewClickManager 切面处理后再执行 onClick_aroundBody0
     */
    @Override
    public void onClick(View view) {
        try {
            // Each click gets its own JoinPoint carrying this activity and the clicked view.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager aspectViewClickManager = AspectViewClickManager.aspectOf();
            // The order must match the casts in EditInformationActivity$AjcClosure1.run: activity,
            // view, join point.
            Object[] state = {this, view, joinPoint};
            // The click manager's advice decides whether to proceed; proceeding runs the closure,
            // which calls onClick_aroundBody0.
            aspectViewClickManager.methodAroundClick(new EditInformationActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows whatever the advice threw unchanged, so checked exceptions pass through
            // even though onClick declares none.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Static and given the activity explicitly because the closure calls it; ids not listed here
     * are ignored.
     */
    static final void onClick_aroundBody0(EditInformationActivity editInformationActivity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.img_edit_information_icon:
                // The picked image comes back through onActivityResult under
                // PictureConfig.CHOOSE_REQUEST.
                ImageSelector.showEditInformation(editInformationActivity, editInformationActivity.maxSelectNum, true, editInformationActivity.mPhotos);
                break;
            case R.id.submit:
                editInformationActivity.Update();
                break;
            case R.id.tv_birthday:
                // Copies the shown date so the dialog opens on it.
                editInformationActivity.birthday = editInformationActivity.mTvBirthday.getText().toString();
                editInformationActivity.showTimeDialog();
                break;
            case R.id.tv_edit_back:
                editInformationActivity.finish();
                break;
            case R.id.tv_livingcity:
                editInformationActivity.selectArea();
                break;
            case R.id.tv_sex:
                // Passes the shown label so the dialog preselects the current sex.
                editInformationActivity.showSex(editInformationActivity.mTvSex.getText().toString());
                break;
            case R.id.tv_whatjob:
                editInformationActivity.showJob();
                break;
        }
    }

    /**
     * 更新用户个人信息
     */
    public void Update() {
        birthdate = mTvBirthday.getText().toString();
        residentCity = mTvLivingcity.getText().toString();
        // Trimmed, then passed through AppUtils.replaceBlank before the empty check and the
        // comparison.
        nickName = AppUtils.replaceBlank(mEtNickname.getText().toString().trim());
        signature = AppUtils.replaceBlank(mEtSdf.getText().toString().trim());
        occupation = mTvWhatjob.getText().toString();
        String sex = mTvSex.getText().toString();
        // An empty nickname stops the submit before any dialog or request.
        if (StringUtils.isEmpty(nickName)) {
            ToastManager.getInstance().shortToast(getString(R.string.no_write_name));
            return;
        }
        // Any label other than "男" becomes "F", overriding whatever showSex stored.
        if (sex.equals("男")) {
            this.sex = "M";
        } else {
            this.sex = "F";
        }
        // Holds only changed keys. For example, if only the nickname went from "A" to "B", the map
        // is {nickName: "B"}.
        Map<String, Object> map = new HashMap<>();
        if (!this.sex.equals(sexsp))
            map.put("sex", this.sex);
        if (!birthdate.equals(birthdatesp))
            map.put("birthdate", birthdate);
        if (!residentCity.equals(residentCitysp))
            map.put("residentCity", residentCity);
        if (!occupation.equals(occupationsp))
            map.put("occupation", occupation);
        if (!nickName.equals(nickNamesp))
            map.put("nickName", nickName);
        if (!signature.equals(signaturesp)){
            map.put("signature", signature);
        }

        // The dialog cannot be cancelled; each branch below dismisses it, either directly or in
        // the request and upload callbacks.
        loadingDialog().setCancelable(false);
        showLoadingDialogBase("正在修改中…");
        // With no new avatar and no changed field, the screen closes without any request.
        if (StringUtils.isEmpty(mAvatarUrl)) {
            if (map.size() != 0){
                postUpdateUser(map);
            }else{
                dismissLoadingDialogBase();
                finish();
            }

        } else {
            // A picked avatar needs the network; the update is posted even with an empty map
            // because avatarUrl is added after the upload.
            if (hasNet()){
                ImageUpload(map);
            }else{
                dismissLoadingDialogBase();
            }

        }
    }
    /**
     * Shows the network-error toast when offline and returns the connection state.
     */
    private boolean hasNet(){
        boolean hasNet= NetworkUtils.isConnected();
        if (!hasNet){
            ToastManager.getInstance().netWorkError();
        }
        return hasNet;
    }

    /**
     * 修改签名生成广播
     */

    private void postDynmAdd() {
        // A text dynamic whose content is the new signature, with an empty refUrl list.
        KDataBody body = new KDataBody.Builder()
                .put("contentType", "TEXT")
                .put("content", signature)
                .put("refUrl", new ArrayList<>())
                .build();
        // The request is tied to the activity lifecycle, runs on the io scheduler and delivers
        // results on the main thread.
        DynamicService.Factory.api()
                .dynmAdd(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DynamicsOkhttpModel.DynamicsBean>() {
                    @Override
                    protected void onSuccess(ResultBean<DynamicsOkhttpModel.DynamicsBean> result) {
                        // This path posts the new dynamic on RxBus as well as the "UPDATE_INFO"
                        // event.
                        RxBus.get().post(result.data);
                        RxBus.get().post("UPDATE_INFO");
                        //传送离线通知
                        Flowable.create(new FlowableOnSubscribe<List<User>>() {
                            @Override
                            public void subscribe(FlowableEmitter<List<User>> e) throws Exception {
                                List<User> friends = DbManager.getInstance().getFriendTbManager().getFriends();
                                e.onNext(friends);
                                e.onComplete();
                            }
                        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<User>>() {
                                    @SuppressLint("CheckResult")
                                    @Override
                                    public void accept(List<User> users) throws Exception {
                                        long id = result.data.getDynamicId();
                                        List<Pair<String, String>> list = new ArrayList<>();
                                        // Skips the user's own entry; each recipient is an
                                        // (imUserId, "") pair.
                                        for (User user : users) {
                                            if (user.getImUserId() != UserDataManager.getActId())
                                                list.add(Pair.create(user.getImUserId()+"",""));
                                        }
                                        KCmdMsgBody cmdMsgBody = CmdBodyHelper.dynamicChange(1, id);
                                        KMessage message = KMessage.obtainCmdMsg(3, UserDataManager.getActId(), null, list, null, null, cmdMsgBody);
                                        // Sent with the account number and digest; the callbacks
                                        // only log.
                                        instance.sendCmdMessage(message, UserDataManager.getActNo(), UserDataManager.getUserinfoModel().getDigest(), new MessageStatusCallBack() {
                                            @Override
                                            public void onAttach(KMessage message) {
                                                LogUtils.i("====onAttach====");
                                            }
                                            @Override
                                            public void onSuccess(KMessage message) {
                                                LogUtils.i("====onSuccess====");
                                            }
                                            @Override
                                            public void onFailed(KMessage message, int i, String s) {
                                                LogUtils.i("====onFailed====");
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    // Errors from the friend query are ignored.
                                    @Override
                                    public void accept(Throwable t) throws Exception {

                                    }
                                });
                        // Runs right after the friend query is scheduled, without waiting for it.
                        ToastManager.getInstance().shortToast(R.string.update_succeed);
                        finish();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // On failure the screen stays open; postUpdateUser has already dismissed
                        // the loading dialog.
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }


    /**
     * 上传图片
     *
     * @param params 待提交的用户信息，上传成功后加入头像地址
     */
    public void ImageUpload(Map<String, Object> params) {
        for (String file : filePaths){
            LogUtils.i(file);
        }

        // Uploads every path in filePaths under the avatar module.
        ImageManager.getInstance().upload(ImageManager.MODULE_IM_AVATAR, filePaths, new UploadCallBack() {
            @Override
            public void next(List<DataBean> list) {
                // If there are several results the last fileId wins; an empty list gives "".
                String artUrl = "";
                for (DataBean dataBean : list) {
                    artUrl = dataBean.fileId;
                }
                // Changes the caller's map in place, so the request also carries avatarUrl.
                params.put("avatarUrl", artUrl);
                postUpdateUser(params);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                dismissLoadingDialogBase();
                ToastManager.getInstance().shortToast("上传失败");
            }
        });

    }


    /**
     * 更新用户个人信息
     */
    private void postUpdateUser(Map<String, Object> params) {
        // The change map becomes the body's data.
        KDataBody body = new KDataBody.Builder()
                .setData(params)
                .build();
        IxvivexService.Factory.api()
                .updateUser(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<UserUpdateModel>() {
                    @Override
                    protected void onSuccess(ResultBean<UserUpdateModel> result) {
                        dismissLoadingDialogBase();
                        LogUtils.i(JSON.toJSONString(result.data, true));
                        //更新个人的典籍信息
                        UserDataManager.UpdateUserinfo(result.data);
                        // Rebuilds the user's own row in the local friend table from the returned
                        // name, avatar, digest and signature.
                        User user = new User(userInfo.getActId(), userInfo.getActNo(), result.data.getNickName(),
                                result.data.getAvatarUrl(),
                                result.data.getDigest(),
                                result.data.getSignature(),
                                "", 0l, false, false,1);
                        DbManager.getInstance().getFriendTbManager().updateFriend(user);

                        // Passes the sync preference along so doNext runs after the friends have
                        // been told.
                        notifyFriendMyInfo(isOpen);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialogBase();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });

    }

    private void doNext(boolean isOpen){
        // For example, with sync on and the signature changed from "" to "hi", postDynmAdd runs
        // and itself posts "UPDATE_INFO" and closes the screen on success.
        if (isOpen&&!StringUtils.isEmpty(signature)&&!signature.equals(signaturesp)){
            postDynmAdd();
        }else{
            RxBus.get().post("UPDATE_INFO");
            ToastManager.getInstance().shortToast(R.string.update_succeed);
            finish();
        }
    }

    /**
     * 给好友通知个人信息改变
     * @param isOpen 是否同步签名
     */
    @SuppressLint("CheckResult")
    private void notifyFriendMyInfo(boolean isOpen){
        // Runs on the io scheduler and collects an (imUserId, "") pair for each friend returned by
        // getFriendsAccept.
        Flowable.create(new FlowableOnSubscribe<List<Pair<String,String>>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Pair<String, String>>> e) throws Exception {
                List<Pair<String,String>> list = new ArrayList<>();
                List<User> users = DbManager.getInstance().getFriendTbManager().getFriendsAccept(UserDataManager.getActId());
                for (User user : users) {
                    list.add(Pair.create(user.getImUserId()+"",""));
                }
                e.onNext(list);
            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<List<Pair<String, String>>, Boolean>() {
                    @Override
                    public Boolean apply(List<Pair<String, String>> pairs) throws Exception {
                        // Sends only when there are recipients, using the cached info that
                        // postUpdateUser has just refreshed.
                        if (!pairs.isEmpty()){
                            UserInfo userinfoModel = UserDataManager.getUserinfoModel();
                            KCmdMsgBody body = CmdBodyHelper.myInfoChangeInform(userinfoModel.getActId(),userinfoModel.getActNo(),userinfoModel.getNickName(),userinfoModel.getAvatarUrl(),userinfoModel.getSignature(),userinfoModel.getDigest());
                            KMessage message = KMessage.obtainCmdMsg(3,UserDataManager.getActId(),"",pairs,null,null,body);
                            ixvivex.com.kimsdk.external.KimClient.getInstance().sendCmdMessage(message,userinfoModel.getActNo(),userinfoModel.getDigest(),null);
                        }
                        // Emits the sync flag unchanged so the subscriber can pass it to doNext.
                        return isOpen;
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        doNext(aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        ToastManager.getInstance().shortToast(t.getMessage());
                    }
                });
    }

    /**
     * 自定义地址选择器
     */
    private void selectArea() {
        // Opens on the last chosen city and area codes.
        RegionUtils.showPickRegionDialog(this, cityCode, locationCode, new RegionUtils.OnSelectedListener() {
            @Override
            public void onSelected(RegionJsonBean item1, RegionJsonBean.CityBean item2, RegionJsonBean.CityBean.AreaBean item3) {
                provinceCode = item1.getCode();
                // A missing level is stored as code 0 and adds "" to the address.
                cityCode = item2 == null ? 0 : item2.getCode();
                locationCode = item3 == null ? 0 : item3.getCode();
                String address = "";
                // Names are joined without a separator. For example, province "P", city "C" and no
                // area give "PC".
                address = item1.getName() + (item2 == null ? "" : item2.getName()) + (item3 == null ? "" : item3.getName());
                mTvLivingcity.setText(address);
            }
        });

    }

    /**
     * 生日选择器
     */
    public void showTimeDialog() {
        ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(context);
        // An empty value falls back to 1990-1-1.
        if (TextUtils.isEmpty(birthday)) {
            changeBirthDialog.setDate(1990, 1, 1);
        } else {
            // Expects three dash-separated integers. For example, "1995-03-07" gives 1995, 3 and
            // 7.
            String[] items = birthday.split("-");
            int year = Integer.valueOf(items[0]);
            int month = Integer.valueOf(items[1]);
            int day = Integer.valueOf(items[2]);
            LogUtils.i("year=" + year + ", month=" + month + ", day=" + day);
            changeBirthDialog.setDate(year, month, day);
        }
        changeBirthDialog.show();
        changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                String time = year + "-" + month + "-" + day;
                // Zero-pads for display, so "1995-3-7" is shown as "1995-03-07"; the birthday
                // field keeps the unpadded form.
                String ss = Utils.StringPattern(time, "yyyy-M-d", "yyyy-MM-dd");
                mTvBirthday.setText(ss);
                LogUtils.i(ss);
                birthday = time;
            }
        });
    }

    /**
     * 选择职业
     */
    public void showJob() {
        SelectJobDialog selectJobDialog = new SelectJobDialog(context, bgPositionCategorySelect, childrenSelect);
        selectJobDialog.show();
        selectJobDialog.setClickListener(new SelectJobDialog.OnMyClickListener() {
            @Override
            public void onClick(int bigCategory, int childrenSelect, String job) {
                bgPositionCategorySelect = bigCategory; //大类
                // Qualified because the parameter hides the field.
                EditInformationActivity.this.childrenSelect = childrenSelect; //小类
                mTvWhatjob.setText(job);
            }
        });

    }

    /**
     * 选择性别
     */
    public void showSex(String sex) {
        String[] items;
        // The label is matched against the string resources; if neither matches, the previous
        // selectPosition is kept.
        if (getString(R.string.male).equals(sex)) {
            selectPosition = 0;
        } else if (getString(R.string.female).equals(sex)) {
            selectPosition = 1;
        }
        items = getResources().getStringArray(R.array.sex_array);
        CustomListDialog customListDialog = new CustomListDialog(context, items, selectPosition);
        customListDialog.show();
        customListDialog.setClickListener(new CustomListDialog.OnMyClickListener() {// 注册监听
            @Override
            public void onClick(int mId, String mStr) {
                // Saved so the dialog reopens on this item next time.
                selectPosition = mId;
                LogUtils.i(mStr);
                mTvSex.setText(mStr);
                if (getString(R.string.male).equals(mStr)) {
                    EditInformationActivity.this.sex = "M";
                } else if (getString(R.string.female).equals(mStr)) {
                    EditInformationActivity.this.sex = "F";
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick keeps the earlier avatar.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    mPhotos = PictureSelector.obtainMultipleResult(data);
                    if (filePaths != null){
                        // Clearing first means only the latest pick is uploaded.
                        filePaths.clear();
                    }
                    // Null entries are skipped; each entry overwrites mAvatarUrl, so the last one
                    // is used.
                    for (LocalMedia localMedia : mPhotos) {
                        if (localMedia == null) {
                            continue;
                        }

                        LogUtils.i("图片-----》" + localMedia.getCompressPath());
                        // Size in KB by integer division. For example, 150000 bytes logs as 146k.
                        LogUtils.i("compress image result:" + new File(localMedia.getCompressPath()).length() / 1024 + "k");

                        RequestOptions options = RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar);
                        mAvatarUrl = localMedia.getCompressPath();
                        filePaths.add(localMedia.getCompressPath());

                        // Previews the local file in both views before anything is uploaded.
                        ImageManager.getInstance().local().setOption(options).loadPath(this, mImgEditInformationIcon, mAvatarUrl);
                        ImageManager.getInstance().local().setOption(options).loadPath(this, mImageIconBg, mAvatarUrl);
                    }

                    break;
            }
        }
    }

    // 原样抛出切面调用中的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}

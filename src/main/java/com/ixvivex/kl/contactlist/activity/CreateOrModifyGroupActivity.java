/*
 * Screen for creating a chat group or editing an existing one. The launch intent picks the mode;
 * modify mode fills the form from the server, and the submit button validates the form and sends
 * it. Submission is a chain of RxJava steps. An optional avatar upload yields a file id. Create
 * mode then checks the local group count, calls the create API and stores the group locally with
 * the current user as owner. Modify mode checks local member data, calls the update API, updates
 * the local group row and notifies members with a command message. Every click goes through
 * AspectViewClickManager's around advice, using AspectJ closures, before the handlers in
 * onClickBody and applySetClickBody run. Region, location, industry and join-policy choices are
 * kept in fields that the request builders read at submit time.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.event.RefreshGroupInfoEvent;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.IMChatGroupService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadFileCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.search.model.RegionJsonBean;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.utils.DbUtils;
import com.ixvivex.kl.utils.EditTextInputUtil;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.RegionUtils;
import com.ixvivex.kl.utils.SysMsgUtil;
import com.ixvivex.kl.widget.EaseSwitchButton;
import com.ixvivex.kl.widget.SelectedIndustryDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.exception.DataSourceException;
import com.ixvivex.kuliaobase.data.http.exception.ExceptionFactory;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.picture.KIMPictureSelector;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.HttpToast;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.titlebar.CommonTitleBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.storage.DbManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import retrofit2.Response;

/**
 * @ desc 创建 和 修改 群资料
 */
public class CreateOrModifyGroupActivity extends BaseActivity implements View.OnClickListener, LocationManager.AddressCallback {
    public static final String TAG = CreateOrModifyGroupActivity.class.getSimpleName();
    /**
     * Mode values for the "type" extra. initCodeLogic and submit test only for GROUP_CREATE, so
     * any other value takes the modify path, while groupId is read only for GROUP_MODIFY.
     */
    private static final int GROUP_CREATE = 0;
    private static final int GROUP_MODIFY = 1;
    //点击切面的连接点
    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * Together with onClickStaticPart, a static join-point descriptor built once in initJoinPoints
     * and combined with the target and view by Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart applySetClickStaticPart;

    static {
        // Runs at class initialization, so both static parts exist before the first click can
        // reach an onClick.
        initJoinPoints();
    }

    /**
     * Read from the intent in getIntentData, which must run before initCodeLogic branches on it.
     */
    private int mType;
    //修改群信息需要
    private String groupId;
    private RelativeLayout mRlIcon, mRlRegion, mRlKeyWord, mRlIndustry, mRlCity;
    private EaseSwitchButton mPrivateBtn;
    private EditText mDescriptionEdt;
    private ImageView mGroupIcon;
    private EditText mGroupNameEdt, mGroupKeyWordEdt;
    private TextView mGroupIndustryTxt, mGroupCityTxt;
    private CommonTitleBar mTitleBar;
    private Button mSaveTex;

    /**
     * Request code handed to LocationManager. onActivityResult handles only 188, so a location
     * choice is acted on only through the next() callback.
     */
    private static final int ADDRESS_CODE_REQUEST = 2;

    /**
     * Compressed path of the chosen avatar. When it is non-empty, submit uploads it first and
     * passes the returned file id on as the avatar URL.
     */
    private String mAvatarPath;//设置的群头像路径

    //群设置加群 等
    private View mApplySet;
    private TextView mTvApply;
    /**
     * Rebuilt by every selectApplySet call and dismissed from applySetClickBody.
     */
    private Dialog mApplySetSelectedDialog;
    /**
     * Labels for the join policies, indexed by mApplySetInt - 1: index 0 is ANY, 1 is ADMIN and 2
     * is NONE, matching getApplyLimit.
     */
    private static final int[] APPLYSET_TEXT_ID = {R.string.group_public_1, R.string.group_public_2, R.string.group_public_3};
    //1 ANY 随便加入  2 ADMIN 需审批  3 NONE 不允许加入
    private int mApplySetInt = 2;

    /**
     * Codes from the last region-picker choice. cityCode and locationCode are passed back to the
     * picker on its next open, and 0 stands for no city or no county.
     */
    private int provinceCode = 0;
    private int cityCode = 0;
    private int locationCode = 0;
    private TextView mTvLocation;
    /**
     * Together with provinceName, these names build the city text and serve as hints for the
     * location picker. The picker gets the hints only when all three are non-empty.
     */
    private String mSearchCity = "";
    private String mSearchAddress = "";
    /**
     * Sent with create and update requests. They stay -1 until setupViews loads coordinates or
     * next() delivers a chosen location.
     */
    private double mLongitude = -1;
    private double mLatitude = -1;

    /**
     * Created lazily by showJob and set back to null when the dialog is confirmed or cancelled.
     */
    private SelectedIndustryDialog mIndustryDialog = null;
    private int mIndustry = -1;
    //接口更新信息 老的名字和头像， 记录下比对 判断是否变化 选择 发消息
    private String oldGroupName = "";
    private String oldGroupUrl = "";
    /**
     * Held in a field while the member-readiness check started by modifyGroup is pending; onStop
     * clears it.
     */
    private OperationLisener operationLisener;
    /**
     * Empty until the region picker or next() fills it. setupViews resets it, so in modify mode
     * the first location lookup goes through getPoiInfo.
     */
    private String provinceName = "";
    //修改群资料， 位置描述没有改变直接强行通过
    private String queryAddress = "";
    /**
     * Set only by next() after a full province/city/area result. It lets updateGroupHttp accept a
     * city text that differs from the loaded one.
     */
    private boolean locationChanged = false;

    //选择行业记录当前状态
    private String selectIndustry = "";//选择行业
    /**
     * Shows the default group icon while the avatar loads and when loading fails.
     */
    private RequestOptions groupOptions = new RequestOptions()
            .placeholder(R.drawable.group_icon)
            .error(R.drawable.group_icon);
    /**
     * Positions last chosen in the industry dialog, passed to each new SelectedIndustryDialog.
     */
    private int mfirstItem = 0;
    private int msecondItem = 0;


    /**
     * Opens in create mode, where no group id is needed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreateOrModifyGroupActivity.class);
        intent.putExtra("type", GROUP_CREATE);
        context.startActivity(intent);
    }

    /**
     * Opens in modify mode for the given group number, which loadGroupDetail and every update call
     * use.
     */
    public static void startModify(Activity context, String id) {
        Intent intent = new Intent(context, CreateOrModifyGroupActivity.class);
        intent.putExtra("type", GROUP_MODIFY);
        intent.putExtra("groupId", id);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_create_or_modify_group;
    }

    @Override
    protected boolean translucentStatusBar() {
        return false;
    }

    @Override
    protected void initView() {
        mRlIcon = findViewById(R.id.rl_group_icon);
        mRlKeyWord = findViewById(R.id.rl_group_key_word);
        mRlIndustry = findViewById(R.id.rl_group_by_industry);
        mRlCity = findViewById(R.id.rl_group_by_city);
        mRlRegion = findViewById(R.id.rl_group_region);
        mPrivateBtn = findViewById(R.id.btn_group_private);
        mDescriptionEdt = findViewById(R.id.et_group_introduction);
        mGroupIcon = findViewById(R.id.img_group_icon);
        mGroupNameEdt = findViewById(R.id.ed_group_name);
        mGroupKeyWordEdt = findViewById(R.id.ed_group_key_word);
        mGroupIndustryTxt = findViewById(R.id.tv_group_by_industry);
        mGroupCityTxt = findViewById(R.id.tv_group_by_city);
        mTitleBar = findViewById(R.id.title_bar);
        mSaveTex = findViewById(R.id.submit);
        mApplySet = findViewById(R.id.apply_set);
        mTvApply = findViewById(R.id.tv_apply);
        // mApplySetInt starts at 2, so a new group shows APPLYSET_TEXT_ID[1], the ADMIN label,
        // until the user or setupViews changes it.
        mTvApply.setText(APPLYSET_TEXT_ID[mApplySetInt - 1]);
        mTvLocation = findViewById(R.id.tv_location);
        getIntentData();
        initCodeLogic();
        // All these views route to this activity's onClick, which dispatches by view id in
        // onClickBody.
        mRlIcon.setOnClickListener(this);
        mRlKeyWord.setOnClickListener(this);
        mRlIndustry.setOnClickListener(this);
        mRlCity.setOnClickListener(this);
        mRlRegion.setOnClickListener(this);
        mPrivateBtn.setOnClickListener(this);
        mApplySet.setOnClickListener(this);
        mSaveTex.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the last confirmed industry text on every resume. While nothing has been
        // chosen, the text set by setupViews stays.
        if (selectIndustry != null && !selectIndustry.isEmpty()) {
            mGroupIndustryTxt.setText(selectIndustry);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra falls back to create mode.
        mType = intent.getIntExtra("type", GROUP_CREATE);
        if (mType == GROUP_MODIFY) {
            groupId = intent.getStringExtra("groupId");
        }
    }

    private void initCodeLogic() {
        //设置默认值 公开非私有的
        mPrivateBtn.openSwitch();
        if (mType == GROUP_CREATE) {
            mTitleBar.setTitle(R.string.group_create_new);
            mSaveTex.setText(R.string.group_create);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            // Calendar.MONTH counts from 0, hence the +1: in the third month MONTH is 2 and the
            // template receives 3.
            mDescriptionEdt.setText(getResources().getString(R.string.group_introduce_default, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
            EditTextInputUtil.setEditTextInput(mDescriptionEdt);
        } else {
            mTitleBar.setTitle(R.string.group_modify_info);
            mSaveTex.setText(R.string.update);
            // The form keeps its initial state until the query returns and setupViews fills it on
            // the main thread.
            loadGroupDetail();
        }
    }

    private void loadGroupDetail() {
        IMChatGroupService.Factory.api().queryGroupInfoForOwner(new KDataBody.Builder().put("chatGroupNo", groupId).build())
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<GroupInfoModel>() {
                    @Override
                    protected void onSuccess(ResultBean<GroupInfoModel> bean) {
                        // The response can arrive after the activity is destroyed, and its views
                        // must not be touched then.
                        if (isDestroyed()) return;
                        setupViews(bean.data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        HttpToast.showFailureToast(e);
                    }
                });
    }

    private void setupViews(GroupInfoModel groupInfoModel) {
        // A null payload leaves the form untouched.
        if (null == groupInfoModel) return;
        if (!TextUtils.isEmpty(groupInfoModel.chatGroupName))
            mGroupNameEdt.setText(groupInfoModel.chatGroupName);
        //接口更新信息 老的名字和头像， 记录下比对 判断是否变化 选择 发消息
        queryAddress = groupInfoModel.city;
        // Baseline for updateGroupHttp, which posts the refresh event only when the name differs,
        // and for sendGroupInfoChangeMessage, which uses it to label the change.
        oldGroupName = groupInfoModel.chatGroupName;
        oldGroupUrl = groupInfoModel.avatarUrl;
        // Normalized to empty so that updateGroupHttp can call equals on it.
        if (queryAddress == null) {
            queryAddress = "";
        }
        ImuiImage.getProxy().loadGroupAvatar(groupInfoModel.avatarUrl, mGroupIcon, groupOptions);

        mGroupKeyWordEdt.setText(groupInfoModel.keyWord);
        mGroupIndustryTxt.setText(groupInfoModel.profession);
        String city = groupInfoModel.city;
        if (!TextUtils.isEmpty(city)) mGroupCityTxt.setText(city);
        String location = groupInfoModel.location;
        if (!TextUtils.isEmpty(location)) mTvLocation.setText(location);
        // Server coordinates are kept, so an update without a new location resends them.
        mLongitude = groupInfoModel.lng;
        mLatitude = groupInfoModel.lat;
        if (groupInfoModel.isPublic) {
            mPrivateBtn.openSwitch();
        } else {
            mPrivateBtn.closeSwitch();
        }
        // Clearing the province sends the next region-row click to getPoiInfo, because getAddress
        // is used only when the province, city and area names are all non-empty.
        provinceName = "";
        mSearchCity = city == null ? "" : city;//周边搜索 默认使用详情的城市
        mSearchAddress = mSearchCity;
        // applyLimit must be non-null, because a switch on a null String throws
        // NullPointerException. Any value other than ANY or ADMIN maps to 3, which is NONE.
        setApplySetInt(groupInfoModel.applyLimit);
        mTvApply.setText(APPLYSET_TEXT_ID[mApplySetInt - 1]);
        // An empty description from the server leaves the field as it is.
        if (!TextUtils.isEmpty(groupInfoModel.description)) {
            mDescriptionEdt.setText(groupInfoModel.description);
            EditTextInputUtil.setEditTextInput(mDescriptionEdt);
        }
    }

    /**
     * 点击逻辑，由点击切面环绕执行
     */
    static void onClickBody(CreateOrModifyGroupActivity activity, View view, JoinPoint point) {
        // Called only from OnClickAroundClosure.run, that is, when the around advice in
        // AspectViewClickManager proceeds with the click. The method is static, so it reaches
        // activity state through the passed instance. Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.rl_group_icon:
                activity.pickHeadPhoto();
                break;
            case R.id.btn_group_private:
                // Toggles the public switch, whose state is read at submit time as isPublic.
                if (activity.mPrivateBtn.isSwitchOpen()) {
                    activity.mPrivateBtn.closeSwitch();
                } else {
                    activity.mPrivateBtn.openSwitch();
                }
                break;
            case R.id.rl_group_by_industry:
                activity.showJob();
                break;
            case R.id.rl_group_by_city:
                activity.selectArea();
                break;
            case R.id.rl_group_region:
                // Without all three names the picker gets no hints and getPoiInfo is used; with
                // them, getAddress opens it at that province, city and area. Either way the chosen
                // place arrives in next().
                if (activity.mSearchCity.isEmpty() || activity.provinceName.isEmpty() || activity.mSearchAddress.isEmpty()) {
                    LocationManager.getInstance().getPoiInfo(activity, ADDRESS_CODE_REQUEST, activity);
                } else {
                    LogUtils.i("provinceName-- " + activity.provinceName + "  mSearchCity:" + activity.mSearchCity + "  mSearchAddress:" + activity.mSearchAddress);
                    LocationManager.getInstance().getAddress(activity, activity.provinceName, activity.mSearchCity, activity.mSearchAddress, ADDRESS_CODE_REQUEST, activity);
                }
                break;
            case R.id.apply_set:
                activity.selectApplySet();
                break;
            case R.id.submit:
                activity.submit();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Bundles this activity, the clicked view and a join point built from
            // onClickStaticPart into a closure. The click manager's around advice decides whether
            // run() executes onClickBody.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            manager.methodAroundClick(new OnClickAroundClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow rethrows any Throwable, checked ones included, without wrapping. The
            // outer throw is never reached, because sneakyThrow itself always throws.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 调起系统相册选择头像
     */
    private void pickHeadPhoto() {
        // Single-image picker with a 1:1 crop and compression; request code 188 is matched in
        // onActivityResult.
        KIMPictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .compress(true) // 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .setOutputCameraPath(KimUIFileHelper.ins().getCameraOutPath())
                .compressSavePath(KimUIFileHelper.ins().getCameraCompressOutPath())
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (null != selectList && !selectList.isEmpty()) {
                // The compressed file is what submit uploads, while the preview loads the original
                // path.
                mAvatarPath = selectList.get(0).getCompressPath();
                String originalPath = selectList.get(0).getPath();
                LogUtils.i("onActivityResult --getCompressPath: " + mAvatarPath);
                LogUtils.i("onActivityResult --getPath: " + originalPath);
                KGlide.loadAvatar(this, originalPath, mGroupIcon, true);
            }
        }

    }

    /**
     * The loading dialog is configured first. Then the fast-click guard, form validation and
     * network check each return before any dialog is shown. Without an avatar, the request goes
     * straight out with an empty URL. With one, uploadGroupAvatar runs first and then continues to
     * create or modify. Cancelling the loading dialog closes the screen.
     */
    private void submit() {
        loadingDialog().setCanceledOnTouchOutside(false);
        loadingDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissLoadingDialogBase();
                finish();
            }
        });
        // Returns before any loading dialog is shown, so a fast repeated tap leaves nothing to
        // dismiss.
        if (Utils.isFastClick()) return;
        if (!checkInfo()) return;
        if (!KIMNetWorkManager.getInstance().isActive()) {
            HttpToast.shortMessage(getString(R.string.http_network_error));
            return;
        }
        if (TextUtils.isEmpty(mAvatarPath)) {
            if (mType == GROUP_CREATE) {
                showLoadingDialogBase(R.string.Is_to_create_a_group_chat);
                createNewGroup("");
            } else {
                showLoadingDialogBase(R.string.Is_to_modify_a_group_chat);
                modifyGroup("");
            }
        } else {
            if (mType == GROUP_CREATE) {
                showLoadingDialogBase(R.string.Is_to_create_a_group_chat);
            } else {
                showLoadingDialogBase(R.string.Is_to_modify_a_group_chat);
            }
            uploadGroupAvatar(mAvatarPath);
        }
    }

    /**
     * The update is sent only after DbUtils.checkGroupMemberReady reports true. updateGroupHttp
     * later reads the local member table to address the change message. A false result ends with a
     * failure toast and a dismissed dialog.
     */
    private void modifyGroup(String imgURL) {
        //做严格校验 防止数据修改不了
        operationLisener = new OperationLisener() {
            @Override
            public void result(boolean result) {
                // The check may answer after the screen starts finishing; in that case its result
                // is dropped.
                if (isFinishing() || isDestroyed()) return;
                if (result) {
                    updateGroupHttp(imgURL);
                } else {
                    dismissLoadingDialogBase();
                    ToastManager.getInstance().shortToast(R.string.get_group_member_fail);
                }
            }

            @Override
            public void getDataFormSrv(boolean isSuccess) {

            }
        };
        DbUtils.checkGroupMemberReady(groupId, operationLisener);
    }

    /**
     * Values for the local chat group row. The name is always included. The avatar key is included
     * only when one was uploaded, so an empty key leaves groupAvatarUrl out of the update.
     */
    private ContentValues createUpCV(String name, String urlKey) {
        ContentValues cv = new ContentValues();
        cv.put("groupName", name);
        if (!TextUtils.isEmpty(urlKey))
            cv.put("groupAvatarUrl", urlKey);
        return cv;

    }

    /**
     * Rejects the update when the city text differs from the one loaded in setupViews and no full
     * location came through next(). Example: loaded "X", text now "Y", locationChanged false, so a
     * hard-coded toast is shown and no request goes out.
     */
    private void updateGroupHttp(String imgURL) {
        if (!queryAddress.equals(getGroupAddress()) && !locationChanged) {
            ToastManager.getInstance().shortToast("请修改具体位置信息");
            dismissLoadingDialogBase();
            return;
        }
        KDataBody.Builder kDataBody = new KDataBody.Builder();
        String name = getName();
        kDataBody.put("chatGroupNo", groupId)
                .put("chatGroupName", name)
                .put("profession", getIndustryName())
                .put("keyWord", getKeyWords())
                .put("isPublic", mPrivateBtn.isSwitchOpen())
                .put("applyLimit", getApplyLimit())
                .put("description", getDesc())
                .put("lat", mLatitude)
                .put("lng", mLongitude)
                .put("location", mTvLocation.getText().toString().trim())
                .put("city", getGroupAddress());
        // avatarUrl is sent only when a new image was uploaded.
        if (!TextUtils.isEmpty(imgURL))
            kDataBody.put("avatarUrl", imgURL);

        // The map runs upstream of observeOn, so the status and result-code checks, the local
        // table update and the member query all run on the io scheduler.
        IMChatGroupService.Factory.api().updateGroup(kDataBody.build())
                .map(new Function<Response<ResultBean<Object>>, String>() {
                    @Override
                    public String apply(Response<ResultBean<Object>> response) throws Exception {
                        // An HTTP status outside 200–299, a missing body or a result code other
                        // than SUCCESS_CODE ends in the error consumer, and the local row is then
                        // left as it was.
                        if (response.code() < 200 || response.code() >= 300) {
                            throw ExceptionFactory.analysis(new DataSourceException());
                        }
                        ResultBean resultBean = response.body();
                        if (null == resultBean) {
                            throw new ApiException(new DataSourceException());
                        } else if (!ResultBean.SUCCESS_CODE.equals(resultBean.code)) {
                            throw new ApiException(new Throwable(resultBean.msg), resultBean.code);
                        }
                        ContentValues cv = createUpCV(name, imgURL);
                        DbManager.getInstance().getChatGroupTbManager().updateChatGroup(groupId, cv);
                        // The emitted string addresses the change message and is built from every
                        // member stored locally for this group.
                        return SysMsgUtil.getReceiver3(DbManager.getInstance().getChatGroupMemberTbManager().searchChatGroupAllMember(groupId));
                    }
                })
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String to) throws Exception {
                        ToastManager.getInstance().shortToast(R.string.group_modify_info_success);
                        // RESULT_OK tells the launching screen that the group was changed.
                        setResult(RESULT_OK);
                        //通知群成员 发消息
                        sendGroupInfoChangeMessage(name, imgURL, to);
                        // Drops the cached chat target entry for this group.
                        ChatTargetCache.getInstance().remove(groupId, 2);
                        // The refresh event fires only for a name change. An avatar-only change is
                        // announced solely through the command message.
                        if (!oldGroupName.equals(name)) {
                            RxBus.get().post(new RefreshGroupInfoEvent(groupId, name));
                        }
                        dismissLoadingDialogBase();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The activity stays open with the form intact, so the user can submit
                        // again.
                        LogUtils.errorFileLog(throwable.getMessage());
                        ToastManager.getInstance().shortToast(getString(R.string.group_modify_info_fail));
                        dismissLoadingDialogBase();
                    }
                });
    }

    private void sendGroupInfoChangeMessage(String name, String imgURL, String memberIds) {
        // No locally stored members means no recipients, so no message is sent.
        if (TextUtils.isEmpty(memberIds)) return;
        UserInfo userinfoModel = UserDataManager.getUserinfoModel();
        KCmdMsgBody body = CmdBodyHelper.changeGroupInfo(groupId, name, imgURL);
        KMessage kMessage = KMessage.obtainCmdMsg(2, userinfoModel.getActId(),
                memberIds, null, groupId, null, body);
        //设置推送消息
        kMessage.setAttrs("attr_group_change_type", oldGroupName.equals(name) ? "url" : "name");
        KimClient.getInstance().sendCmdMessage(kMessage, userinfoModel.getActNo(), userinfoModel.getDigest(), null);
    }

    /**
     * Gates creation on the local group count, read on the io scheduler. With 99 valid groups the
     * emitted value is true and creation goes on; with 100 or more it is false and the limit hint
     * is shown.
     */
    private void createNewGroup(String imgURL) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                long allChatGroupCount = DbManager.getInstance().getChatGroupTbManager().getAllValideChatGroupCount();
                boolean isLimit = allChatGroupCount < 100;
                emitter.onNext(isLimit);
            }
        }, BackpressureStrategy.BUFFER).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            createNewGroupHttp(imgURL);
                        } else {
                            ToastManager.getInstance().shortToast(R.string.group_num_limit_hint);
                            dismissLoadingDialogBase();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error from the count query surfaces as its message in a toast.
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                        dismissLoadingDialogBase();

                    }
                });
    }

    /**
     * Sends the same fields as updateGroupHttp except the group number. On success, savaGroupLocal
     * stores the server's group model, including its new number.
     */
    private void createNewGroupHttp(String imgURL) {
        Log.i(TAG, "createNewGroup" + " getApplyLimit:" + getApplyLimit());
        KDataBody.Builder kDataBody = new KDataBody.Builder()
                .put("chatGroupName", getName())
                .put("profession", getIndustryName())
                .put("keyWord", getKeyWords())
                .put("isPublic", mPrivateBtn.isSwitchOpen())
                .put("applyLimit", getApplyLimit())
                .put("description", getDesc())
                .put("lat", mLatitude)
                .put("lng", mLongitude)
                .put("location", mTvLocation.getText().toString().trim())
                .put("city", getGroupAddress());
        if (!TextUtils.isEmpty(imgURL))
            kDataBody.put("avatarUrl", imgURL);

        IMChatGroupService.Factory.api().createGroup(kDataBody.build())
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<GroupInfoModel>(loadingDialog()) {
                    @Override
                    protected void onSuccess(ResultBean<GroupInfoModel> bean) {
                        savaGroupLocal(bean.data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        e.printStackTrace();
                        LogUtils.errorFileLog(e.getMessage());
                        HttpToast.showFailureToast(e, getString(R.string.group_create_failed));
                        dismissLoadingDialogBase();
                    }
                });
    }

    /**
     * Writes the local group record with the current user as its MASTER member, then opens the
     * group's chat session and closes this screen. A false result keeps the screen open with a
     * database error hint.
     */
    private void savaGroupLocal(GroupInfoModel groupInfoModel) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                UserInfo userinfoModel = UserDataManager.getUserinfoModel();
                emitter.onNext(ChatGroupHelper.createGroup(new ChatGroupMember(groupInfoModel.chatGroupNo, userinfoModel.getActId(), "", "MASTER", System.currentTimeMillis()),
                        new ChatGroup(groupInfoModel.chatGroupNo, groupInfoModel.chatGroupName, groupInfoModel.avatarUrl)));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The loading dialog is closed before either outcome is handled.
                        dismissLoadingDialogBase();
                        if (aBoolean) {
                            ToastManager.getInstance().shortToast(R.string.create_success);
                            SessionActivity.start(CreateOrModifyGroupActivity.this, 2, groupInfoModel.chatGroupNo);
                            finish();
                        } else {
                            ToastManager.getInstance().shortToast(R.string.db_wrong_hint);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastManager.getInstance().shortToast(throwable.getMessage());
                        dismissLoadingDialogBase();
                    }
                });
    }

    /**
     * Uploads the image under "im-group". The fileId from the callback is what create or update
     * then sends as avatarUrl and what is stored in the local row.
     */
    private void uploadGroupAvatar(String path) {

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                ImageManager.getInstance().upload("im-group", path,
                        new UploadFileCallBack() {
                            @Override
                            public void next(DataBean dataBean) {
                                emitter.onNext(dataBean.fileId);

                            }

                            @Override
                            public void failed(int code, String msg) {
                                // An upload failure becomes a stream error, so the error consumer
                                // can show the avatar failure toast and dismiss the dialog.
                                emitter.onError(new Throwable(msg));
                            }
                        });
            }
        }, BackpressureStrategy.BUFFER).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Hands off to the same path as a submit without an avatar, now with the
                        // uploaded file id.
                        if (mType == GROUP_CREATE)
                            createNewGroup(s);
                        else
                            modifyGroup(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LogUtils.errorFileLog(throwable.getMessage());
                        ToastManager.getInstance().shortToast(R.string.update_avatar_failed);
                        dismissLoadingDialogBase();
                    }
                });
    }


    /**
     * 校验创建群的信息
     *
     * @return 如果全部符合条件, return true否则return false
     */
    private boolean checkInfo() {
        //1.名称 必须限制长度
        String groupName = getName();
        // Checks run in form order and stop at the first failure, each with its own toast. Limits
        // apply to trimmed lengths: name and tag allow up to 15 characters, so 16 fails, and the
        // description allows up to 50.
        if (TextUtils.isEmpty(groupName)) {
            ToastManager.getInstance().shortToast(R.string.Group_name_cannot_be_empty);
            return false;
        }
        if (groupName.length() > 15) {
            ToastManager.getInstance().shortToast(R.string.group_name_max);
            return false;
        }
        //2.标签
        String keyWords = getKeyWords();
        if (TextUtils.isEmpty(keyWords)) {
            ToastManager.getInstance().shortToast(R.string.group_tag_not_null);
            return false;
        }
        if (keyWords.length() > 15) {
            ToastManager.getInstance().shortToast(R.string.group_tag_too_long);
            return false;
        }

        //3.行业
        String s = getIndustryName();
        if (TextUtils.isEmpty(s)) {
            // This check uses a hard-coded toast text, unlike the others.
            ToastManager.getInstance().shortToast("所属行业不能为空");
            return false;
        }
        //4.城市
        String address = getGroupAddress();
        if (TextUtils.isEmpty(address)) {
            ToastManager.getInstance().shortToast(R.string.group_location_not_selected);
            return false;
        }
        //5.具体位置 位置信息/s
        String specificDescribe = mTvLocation.getText().toString().trim();
        // Every region-picker choice empties this text, so after choosing a new city a specific
        // location must be picked again before this check passes.
        if (TextUtils.isEmpty(specificDescribe)) {
            ToastManager.getInstance().shortToast(R.string.group_specific_location_not_selected);
            return false;
        }
        //6.文字描述
        String description = getDesc();
        if (TextUtils.isEmpty(description)) {
            ToastManager.getInstance().shortToast(R.string.group_des_empty);
            return false;
        }
        if (description.length() > 50) {
            ToastManager.getInstance().shortToast(R.string.group_des_too_long);
            return false;
        }
        return true;
    }

    /**
     * Each getter trims the view text, so a value made only of whitespace counts as empty in
     * checkInfo.
     */
    private String getName() {
        return mGroupNameEdt.getText().toString().trim();
    }

    private String getKeyWords() {
        return mGroupKeyWordEdt.getText().toString().trim();
    }


    private String getDesc() {
        return mDescriptionEdt.getText().toString().trim();
    }

    private String getLocation() {
        return mGroupCityTxt.getText().toString().trim();
    }

    private String getIndustryName() {
        return mGroupIndustryTxt.getText().toString().trim();
    }

    private String getGroupAddress() {
        // Reads the same city text as getLocation; create and update send this value as "city".
        return mGroupCityTxt.getText().toString().trim();
    }

    /**
     * 选择行业
     */
    public void showJob() {
        // Reuses a dialog that is still held. The instance is dropped after confirm or cancel, so
        // the next call builds a new one from the updated positions.
        if (mIndustryDialog == null) {
            mIndustryDialog = new SelectedIndustryDialog(this, mfirstItem, msecondItem);
            mIndustryDialog.setIndustryCallBack((profession, selectIndustry, mfirstItem, msecondItem) -> {

                // Positions and text are stored before the dialog is dropped, so onResume can
                // restore the label later.
                this.mfirstItem = mfirstItem;
                this.msecondItem = msecondItem;
                this.selectIndustry = selectIndustry;
                mGroupIndustryTxt.setText(selectIndustry);
                mIndustryDialog.dismiss();
                mIndustryDialog = null;
            });

            mIndustryDialog.setCancelCallBack(() -> {
                mIndustryDialog.dismiss();
                mIndustryDialog = null;
            });

        }
        mIndustryDialog.show();
    }

    //选择城市
    private void selectArea() {

        // Only cityCode and locationCode go back into the picker; provinceCode is stored but not
        // passed.
        RegionUtils.showPickRegionDialog(this, cityCode, locationCode, new RegionUtils.OnSelectedListener() {
            @Override
            public void onSelected(RegionJsonBean province, RegionJsonBean.CityBean city, RegionJsonBean.CityBean.AreaBean county) {
                provinceCode = province.getCode();
                // A null city or county becomes code 0 and an empty name. With either name empty,
                // the region row later calls getPoiInfo.
                cityCode = city == null ? 0 : city.getCode();
                locationCode = county != null ? county.getCode() : 0;

                provinceName = province.getName();
                mSearchCity = city == null ? "" : city.getName();
                mSearchAddress = county == null ? "" : county.getName();
                LogUtils.i("provinceName-- " + provinceName + "  mSearchCity22222: " + mSearchCity + "  mSearchAddress333: " + mSearchAddress);
                // Passing "" clears the specific location, since it belonged to the previous
                // region.
                setLocationView("");
            }
        });
    }

    private void setLocationView(String address) {
        // The city text is the plain concatenation of the three names. For example, "A" + "B" + ""
        // gives "AB" when no county was chosen.
        mGroupCityTxt.setText(provinceName + mSearchCity + mSearchAddress);
        mTvLocation.setText(address);
    }

    /**
     * "ANY" 随便  "ADMIN" 审批  "NONE" 不允许加入
     */
    private String getApplyLimit() {
        // Maps 1, 2 and any other value to ANY, ADMIN and NONE; setApplySetInt is the inverse.
        if (mApplySetInt == 1) {
            return "ANY";
        } else if (mApplySetInt == 2) {
            return "ADMIN";
        } else {
            return "NONE";
        }
    }

    private void setApplySetInt(String value) {
        switch (value) {
            case "ANY":
                mApplySetInt = 1;
                break;
            case "ADMIN":
                mApplySetInt = 2;
                break;
            default:
                mApplySetInt = 3;
                break;
        }
    }

    /**
     * 1 随便加入  2 需审批  3 不允许加入
     */
    private void selectApplySet() {
        // Rebuilt on every open. There is one row per policy, each with weight 1, and the
        // indicator is shown only on index mApplySetInt - 1.
        LinearLayout selectGroupMember = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_selecte_members, null);
        LinearLayout.LayoutParams linearLayoutParamsFW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        linearLayoutParamsFW.weight = 1;
        for (int i = 0; i < APPLYSET_TEXT_ID.length; i++) {
            View iView = LayoutInflater.from(this).inflate(R.layout.create_group_max_member_item, null);
            iView.setLayoutParams(linearLayoutParamsFW);
            TextView nameTV = iView.findViewById(R.id.tv_name);
            ImageView indicatorIV = iView.findViewById(R.id.iv_indicator);
            nameTV.setText(APPLYSET_TEXT_ID[i]);
            if (i == mApplySetInt - 1) {
                indicatorIV.setVisibility(View.VISIBLE);
            } else {
                indicatorIV.setVisibility(View.INVISIBLE);
            }
            // Each row's listener carries its 0-based position.
            iView.setOnClickListener(new ApplySetSelectedListener(i));
            selectGroupMember.addView(iView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(selectGroupMember);
        mApplySetSelectedDialog = builder.create();
        mApplySetSelectedDialog.show();
        WindowManager.LayoutParams layoutParams = mApplySetSelectedDialog.getWindow().getAttributes();
        // The window is sized after show(): 350 dp wide and 50 dp per option, so 150 dp high for
        // the three options.
        layoutParams.width = Utils.dip2px(this, 350);
        layoutParams.height = Utils.dip2px(this, 50) * APPLYSET_TEXT_ID.length;
        mApplySetSelectedDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Click listener for one join-policy row. Like the activity's onClick, it routes through the
     * click manager's around advice and ApplySetOnClickAroundClosure before applySetClickBody
     * runs.
     */
    class ApplySetSelectedListener implements View.OnClickListener {
        private int position;

        public ApplySetSelectedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // The join point is built with the listener, not the activity, as both this and
                // target.
                JoinPoint joinPoint = Factory.makeJP(applySetClickStaticPart, this, this, v);
                AspectViewClickManager aspect = AspectViewClickManager.aspectOf();
                aspect.methodAroundClick(new ApplySetOnClickAroundClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        void applySetClickBody(View view, JoinPoint jp) {
            // Position 0, 1 or 2 becomes policy 1, 2 or 3. The first row sets 1, so getApplyLimit
            // then returns ANY.
            outerActivity().mApplySetInt = this.position + 1;
            outerActivity().mTvApply.setText(APPLYSET_TEXT_ID[this.position]);
            if (outerActivity().mApplySetSelectedDialog != null) {
                outerActivity().mApplySetSelectedDialog.dismiss();
            }
        }

        private CreateOrModifyGroupActivity outerActivity() {
            return CreateOrModifyGroupActivity.this;
        }
    }

    /**
     * Empty: setup happens in initView, which also reads the intent.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void next(String s, String province, String city, String area, double latitude, double longitude) {
        // Location-picker callback. A result is accepted only when province, city and area are all
        // non-empty; then coordinates, names, both text views and locationChanged are set
        // together. Otherwise only a hard-coded failure toast is shown.
        LogUtils.i("next----provinceName-- " + province + "  city: " + city + "  area: " + area + "   address:" + s + "  lat:" + latitude + "  lng:" + longitude);
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)) {
            mLatitude = latitude;
            mLongitude = longitude;
            provinceName = province;
            mSearchCity = city;
            mSearchAddress = area;
            setLocationView(s);
            locationChanged = true;
        } else {
            ToastManager.getInstance().shortToast("获取位置信息失败");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the field reference to the member-check listener when the screen stops.
        operationLisener = null;
    }

    //抛出切面中未声明的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T, which callers infer as RuntimeException, lets a checked
        // Throwable leave a method that does not declare it. The declared return value is never
        // produced.
        throw (T) thrown;
    }

    private static void initJoinPoints() {
        // Each Factory describes the onClick signature of one class, the activity or the row
        // listener, so each join point names the method the click came through.
        Factory factory = new Factory("CreateOrModifyGroupActivity.java", CreateOrModifyGroupActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.CreateOrModifyGroupActivity", "android.view.View", "v", "", "void"), 339);
        Factory listenerFactory = new Factory("CreateOrModifyGroupActivity.java", ApplySetSelectedListener.class);
        applySetClickStaticPart = listenerFactory.makeSJP("method-execution", listenerFactory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.CreateOrModifyGroupActivity$ApplySetSelectedListener", "android.view.View", "v", "", "void"), 984);
    }
}

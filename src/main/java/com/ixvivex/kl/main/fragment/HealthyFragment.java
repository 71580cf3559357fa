/*
 * Runs a health screen that shows the user's body profile, daily step statistics and the list of
 * bound shoe devices, using a health web service and one Bluetooth connection. Startup binds the
 * views, registers listeners and an observer on refreshUiLiveData, then queries the server for
 * today's date. The reply decides whether a body-data form, a bind prompt or the data view is
 * shown. When an active device exists, the local database and server day records are reconciled
 * and a connection to that device's MAC is started. Adding a device launches a QR scan activity,
 * and delayed uiHandler messages then drive scanning, binding and reconnection, coordinated by
 * shared flags such as isConnectSucceed, isScaningDevice and isUnbinding.
 */
package com.ixvivex.kl.main.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kl.data.http.api.HealthService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.healthy.BleSportStatusHandle;
import com.ixvivex.kl.healthy.SyncDataManager;
import com.ixvivex.kl.healthy.adapter.HealthDeviceAdapter;
import com.ixvivex.kl.healthy.calculate.DataFrameCalculate;
import com.ixvivex.kl.healthy.database.ShoesDBOperateHelper;
import com.ixvivex.kl.healthy.entity.CalculateResultEntity;
import com.ixvivex.kl.healthy.entity.ConnectionStatsDataEntity;
import com.ixvivex.kl.healthy.entity.DayInitialEntity;
import com.ixvivex.kl.healthy.entity.DayStatsDataEntity;
import com.ixvivex.kl.healthy.entity.HealthyUIEntity;
import com.ixvivex.kl.healthy.entity.UserInfoEntity;
import com.ixvivex.kl.healthy.model.HealthBinding;
import com.ixvivex.kl.healthy.model.HealthModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.qrcode.SmartAddDeviceActivity;
import com.ixvivex.kl.utils.DateUtils;
import com.ixvivex.kl.utils.FileUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.view.BlankPageView;
import com.ixvivex.kl.widget.WheelMsgSelectDialog;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.LazyFragment;
import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;
import com.ixvivex.kuliaobase.bluetooth.callback.BluetoothStateChangeListener;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectCallback;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectManager;
import com.ixvivex.kuliaobase.bluetooth.receiver.BluetoothStateChangeReceiver;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.CommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import org.aspectj.lang.JoinPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 健康
 */
@SuppressLint("SetTextI18n,SimpleDateFormat,DefaultLocale")
public class HealthyFragment extends LazyFragment implements View.OnClickListener {

    private TextView mTvStepNumber;
    private TextView mTvDayAvgExe;
    private TextView mTvCalorieNumber;
    private TextView mTvHeight;
    private TextView mTvAge;
    private TextView mTvDistanceNumber;
    private TextView mTvSex;
    private TextView mTvWeight;
    private TextView mTvPaceNumber;
    private TextView mTvPowLeg;
    private TextView mTvStepLength;
    private TextView mTvHeartRate;
    private TextView mTvOxygen;
    private TextView mTvStepGoal;
    private LinearLayout mLldata;

    /**
     * mBlankView asks for body data or a device binding, depending on isBody. mBlankviewNodata
     * shows network or query errors with a reload button.
     */
    private BlankPageView mBlankView;
    private BlankPageView mBlankviewNodata;
    /**
     * Rebound each time the rename popup is inflated, so it always points at the field of the
     * popup that is currently open.
     */
    EditText mEtName_HealthEdit;
    /**
     * The age, height and weight inputs are rebound every time showPopupHealthBody inflates a new
     * form. saveHealthBodyData reads them, so it only works after that popup has been shown at
     * least once.
     */
    private EditText mEtAge;

    private EditText mEtHeight;

    private EditText mEtWeight;

    /**
     * This banner becomes visible only when a live update of type 33 carries status 8. Query
     * failures and blank pages hide it.
     */
    private RelativeLayout mRlPowerWarnning;
    private RecyclerView mRecyclerViewHealth;

    private ImageView mImgAdd, mImgEdit, mIvJkmodel, mIvStepGoal;
    /**
     * Step count last passed to refreshUIData. A smaller new count is written to the log at error
     * level, which includes the restart of counts on a new day.
     */
    private int lastDayStepNum;

    /**
     * The single loading dialog. It is null whenever no dialog exists, because
     * dismissLoadingDialog drops the reference after closing it.
     */
    private LoadProgressDialog mLoadingDialog;

    private Context context;

    PopupWindow popupWindowBody;
    PopupWindow popupWindowEditName;

    /**
     * sex holds the accepted value ("M" or "F", from the server or a saved form). sex_ok holds the
     * choice made in the open body form and is copied to sex only after every validation check
     * passes.
     */
    private String sex = "", sex_ok = "";
    /**
     * Step goal strings from a resource array. The wheel dialog's selected position minus one
     * indexes into it.
     */
    private String[] stepGoals;
    /**
     * Current daily step goal. It is the divisor of every activity score computed here, so it must
     * stay nonzero.
     */
    int stepGoal;

    /**
     * The goal in force before the latest change. A failed postUpdate restores it.
     */
    private int lastStepGoal;

    /**
     * Profile values kept as strings for display and request bodies. The successful postUpdate
     * parses them with Integer.parseInt, so they must hold plain integers.
     */
    private String age, height, weight;

    /**
     * Name and type values sent with the binding, activation, unbinding and rename requests.
     */
    private String DEVICE_NAME = "设备名称", deviceType = "SHOES";

    private String mac = "";//当前连接的设备
    /**
     * qrCodeMac holds the MAC read from the scanner result until the bind flow ends. bindingMac,
     * when it is non-empty at message 18, is the MAC that gets bound.
     */
    String qrCodeMac = "", bindingMac = "";//用于判断是否绑定的MAC

    /**
     * isBody selects the blank page's prompt and button action: true asks for body data, false
     * starts device binding. isRegister tells saveHealthBodyData whether to register a new profile
     * or update the existing one.
     */
    boolean isBody = true, isRegister = true;

    /**
     * Shared connect manager. initData creates it with connectCallback, and connectShoes recreates
     * it if it is missing.
     */
    private SingleDeviceConnectManager connectManager;

    /**
     * True while the device link is up. destroyConnect clears it, and the connect, sync and
     * reconnect steps all check it before acting.
     */
    public boolean isConnectSucceed = false;
    boolean isToastFailed = false;
    /**
     * Set by a failed query; cleared by a successful query and by onDestroyView.
     */
    boolean isQueryFailed = false;
    /**
     * Set in onDestroyView so the delayed Bluetooth reopen posted from turnOff does nothing once
     * the view is gone.
     */
    private boolean isDestroyView = false;

    /**
     * Blocks a second unbind, and any activation, until the current unbind request finishes with
     * either outcome.
     */
    private boolean isUnbinding = false;//进行解绑

    /**
     * Set by the wheel dialog so that a successful postUpdate redraws the totals from healthModel
     * using the new goal.
     */
    private boolean isModifyStepGoal = false;//用来标记修改目标步数

    /**
     * When true, the next postSync result is consumed without rebuilding initialData or refreshing
     * the UI, and the flag is then cleared.
     */
    boolean isNewDay = false;

    /**
     * While true, healthShoesQrCode does not launch the scanner and a scanner result does not
     * start a search. Both binding outcomes clear it.
     */
    boolean isUseBlank = false; //用于判断是否可以使用启动相机

    /**
     * Cleared by turnOff, by both binding outcomes and by message 18. When a bind fails during
     * this flow without a live link, a reconnect is scheduled.
     */
    boolean isScaningDevice = false; //是否已由二维码扫描进入设备的连接流程，如果退出阻断连接流程

    boolean isCloseConnectDialog = false;
    private boolean isBindedDevice = false;

    /**
     * Result of the latest calculation. updateInitData returns early while it is null.
     */
    CalculateResultEntity lastCalculateResult = null;
    ShoesDBOperateHelper shoesDBOperateHelper;

    /**
     * The current day's statistics. syncDayStatsData needs both this and initialData before it
     * sends anything.
     */
    DayStatsDataEntity dayStatsData;

    HealthModel healthModel;
    /**
     * Turns sport status codes into model images through the listener set in initListener.
     */
    private BleSportStatusHandle bleSportStatusHandle = new BleSportStatusHandle();
    /**
     * The active device from the last query; when several are active, the last one in the list.
     * Unbinding that device sets it back to null.
     */
    HealthBinding bindedDevice;
    /**
     * Baseline record for the day. Each postSync response rebuilds it, from the server reply on
     * success or from the local record on failure.
     */
    DayInitialEntity initialData;
    /**
     * Built in connectShoes from userInfo and the device MAC, once both are known.
     */
    DataFrameCalculate calculate;
    private UserInfoEntity userInfo;

    HealthDeviceAdapter healthDeviceAdapter;
    /**
     * Devices from the last query. The adapter is given this same list, so edits here followed by
     * a notify call update the rows.
     */
    List<HealthBinding> bindDevicesBeanList;

    ConnectionStatsDataEntity connectionStatsData = new ConnectionStatsDataEntity();
    /**
     * Handler on the main looper for the delayed scan (17), bind (18) and reconnect (19) messages
     * and the delayed Bluetooth reopen. onDestroyView removes all of its pending work.
     */
    UIHandler uiHandler = new UIHandler(Looper.getMainLooper());

    /**
     * Receives connection events from connectManager and is given this fragment.
     */
    private SingleDeviceConnectCallback connectCallback = new HealthyBleCallback(this);

    /**
     * Reacts to adapter state changes reported through BluetoothLib.
     */
    private BluetoothStateChangeListener stateChangeListener = new BluetoothStateChangeListener() {
        @Override
        public void turningOn() {
        }

        @Override
        public void turnOn() {
            LogManager.healthyLog().file("蓝牙打开");
            if (!TextUtils.isEmpty(mac) && !isConnectSucceed) {
                connectShoes();
            }
        }

        @Override
        public void turningOff() {
        }

        @Override
        public void turnOff() {

            // This must run before destroyConnect below. destroyConnect clears isConnectSucceed,
            // and after that this check would skip the sync.
            if (isConnectSucceed && bindedDevice != null) {
                syncDayStatsData(bindedDevice.getDeviceId());
            }

            if (isScaningDevice) {

                LogManager.i("turnOff----bind isScanning=" + BluetoothLib.isScanning());
                dismissLoadingDialog();
                qrCodeMac = "";
                isScaningDevice = false;
            }

            destroyConnect();
            LogManager.healthyLog().file("蓝牙关闭");
            if (!isDestroyView) {
                // Posted on uiHandler so that onDestroyView's removeCallbacksAndMessages cancels
                // it. The inner check repeats the view test because the view may be destroyed
                // during the delay.
                uiHandler.postDelayed(() -> {
                    if (!isDestroyView && !BluetoothLib.isBluetoothEnable()) {
                        BluetoothLib.openBluetooth(stateChangeListener);
                    }
                }, 1000);
            }
        }
    };

    /**
     * Carries screen updates from postSync and from any other code that posts a HealthyUIEntity.
     * updateUI observes it with this fragment as the lifecycle owner, and postValue delivers the
     * value on the main thread.
     */
    public MutableLiveData<HealthyUIEntity> refreshUiLiveData = new MutableLiveData<>();

    @Override
    protected void initView(View view) {
        context = getActivity();
        isDestroyView = false;
        // 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }

        if (BluetoothLib.supportBluetooth()) { // bluetooth提示相关
            BluetoothLib.openBluetooth(stateChangeListener);
        }
        initHealthyView(view);
    }

    /**
     * Binds every view field. initData and all UI updates dereference these fields, so this must
     * run first.
     */
    protected void initHealthyView(View view) {
        mBlankviewNodata = view.findViewById(R.id.blankview_nodata);
        mBlankView = view.findViewById(R.id.blank_view);
        mTvStepNumber = view.findViewById(R.id.tv_step_number);
        mTvDistanceNumber = view.findViewById(R.id.tv_distance_number);
        mTvCalorieNumber = view.findViewById(R.id.tv_calorie_number);
        mTvPaceNumber = view.findViewById(R.id.tv_pace_number);
        mTvPowLeg = view.findViewById(R.id.tv_powLeg);
        mTvDayAvgExe = view.findViewById(R.id.tv_dayAvgExe);
        mTvStepLength = view.findViewById(R.id.tv_stepLength);
        mTvHeartRate = view.findViewById(R.id.tv_heartRate);
        mTvOxygen = view.findViewById(R.id.tv_oxygen);

        mTvSex = view.findViewById(R.id.tv_sex);
        mTvHeight = view.findViewById(R.id.tv_height);
        mTvAge = view.findViewById(R.id.tv_age);
        mTvWeight = view.findViewById(R.id.tv_weigth);
        mImgEdit = view.findViewById(R.id.img_edit);
        mImgAdd = view.findViewById(R.id.img_add);
        mLldata = view.findViewById(R.id.lldata);
        mRlPowerWarnning = view.findViewById(R.id.rl_powerWarnning);
        mRecyclerViewHealth = view.findViewById(R.id.recyclerView_health);
        mIvJkmodel = view.findViewById(R.id.iv_jkmodel);
        mTvStepGoal = view.findViewById(R.id.tv_step_goal);
        mIvStepGoal = view.findViewById(R.id.iv_step_goal);
    }

    /**
     * Wires the click targets and the sport status listener. initData calls it after the views are
     * bound.
     */
    private void initListener() {

        mImgEdit.setOnClickListener(this);
        mImgAdd.setOnClickListener(this);
        mIvStepGoal.setOnClickListener(this);
        mTvStepGoal.setOnClickListener(this);

        // The same button either opens the body form in register mode or starts the QR binding
        // flow, following isBody, which showBlankView used to choose the prompt text.
        mBlankView.setButtonClickListener(v -> {

            if (isBody) {// 填写信息
                isRegister = true;
                showPopupHealthBody();
            } else { //绑定设备
                healthShoesQrCode();
            }

        });

        // Reloads only when the network is up; hasNet shows its own toast otherwise.
        mBlankviewNodata.setButtonClickListener(v -> {

            if (hasNet()) {
                isToastFailed = false;
                initViewData();
            }
        });

        // Status 0 shows the standing image, 1 walking, 2 running, and any other value falls back
        // to walking.
        bleSportStatusHandle.setSportStatusListener(sportStatus -> {
            if (sportStatus == 0) {
                ImageManager
                        .getInstance()
                        .local()
                        .loadDrawableId(context, mIvJkmodel, R.drawable.girlstand);

            } else if (sportStatus == 1) {
                ImageManager
                        .getInstance()
                        .local()
                        .loadDrawableId(context, mIvJkmodel, R.drawable.girlwalk);
            } else if (sportStatus == 2) {
                ImageManager
                        .getInstance()
                        .local()
                        .loadDrawableId(context, mIvJkmodel, R.drawable.girlrun);
            } else {
                ImageManager
                        .getInstance()
                        .local()
                        .loadDrawableId(context, mIvJkmodel, R.drawable.girlwalk);
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        LogManager.healthyLog().file("initData()----");

        shoesDBOperateHelper = new ShoesDBOperateHelper(context);
        connectManager = SingleDeviceConnectManager.getInstance().setCallBack(connectCallback);

        stepGoals = context.getResources().getStringArray(R.array.healthy_step_goal);

        String defaultGoal = String.valueOf(mTvStepGoal.getText());
        String stepGoalTemp = PreferenceUtils.getPrefString(context, "stepGoal", defaultGoal);

        stepGoal = Integer.parseInt(stepGoalTemp);

        LogManager.healthyLog().file("initData()-----目标步数：" + stepGoal);

        initListener();
        updateUI();

        if (hasNet()) {
            initViewData();
        } else {
            dismissLoadingDialog();
            mBlankviewNodata.setVisibility(View.VISIBLE);
            mBlankView.setVisibility(View.GONE);
            mBlankviewNodata.showNetworkError();
        }
    }

    /**
     * Shows the loading dialog and queries the server for today's date as an eight-digit yyyyMMdd
     * string. It then checks pending file uploads for the same date away from the main thread.
     */
    final void initViewData() {

        showLoadingDialog(context.getString(R.string.logining_imdata), true);
        String statsDate = TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd"));
        postQuery(statsDate);
        checkFileUpLoad(statsDate);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_add:

                // bindDevicesBeanList is assigned by a successful query that finds a bound device.
                if (bindDevicesBeanList.size() >= 5) {
                    ToastManager.getInstance().shortToast(getString(R.string.max_binded_number));
                } else {
                    LogManager.healthyLog().file("healthShoesQrCode()-----ivAdd");
                    healthShoesQrCode();
                }
                break;

            case R.id.tvOk:

                saveHealthBodyData();
                break;

            case R.id.img_edit:

                isRegister = false;
                showPopupHealthBody();
                break;

            case R.id.iv_step_goal:
            case R.id.tv_step_goal:

                showWheelDialog(mTvStepGoal);
                break;

            default:
                break;
        }
    }

    /**
     * Static entry that hands a click to the given fragment's onClick.
     */
    static void onClickBody(HealthyFragment fragment, View v, JoinPoint joinPoint) {
        fragment.onClick(v);
    }

    /**
     * Checks sex, age, height and weight in that order. The ranges are inclusive: age 1–80, height
     * 30–300, weight 10–300. The first failing check shows its toast and stops, so age "0" is
     * rejected and "80" passes. Inputs must be digits for parseInt. The fields are copied only
     * once every check passes, so a rejected form leaves the saved profile untouched.
     */
    public void saveHealthBodyData() {
        String Age = mEtAge.getText().toString();
        String Height = mEtHeight.getText().toString();
        String Weight = mEtWeight.getText().toString();

        if (StringUtils.isEmpty(sex_ok)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_sex));
        } else if (StringUtils.isEmpty(Age)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_age));
        } else if (Integer.parseInt(Age) < 1 || Integer.parseInt(Age) > 80) {
            ToastManager.getInstance().shortToast(getString(R.string.input_health_rightHealthage));
        } else if (StringUtils.isEmpty(Height)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_height));
        } else if (Integer.parseInt(Height) < 30 || Integer.parseInt(Height) > 300) {
            ToastManager.getInstance().shortToast(getString(R.string.input_health_rightheight));
        } else if (StringUtils.isEmpty(Weight)) {
            ToastManager.getInstance().shortToast(getString(R.string.input_my_weight));
        } else if (Integer.parseInt(Weight) < 10 || Integer.parseInt(Weight) > 300) {
            ToastManager.getInstance().shortToast(getString(R.string.input_health_rightweight));
        } else {

            sex = sex_ok;
            age = Age;
            height = Height;
            weight = Weight;

            showLoadingDialog(context.getString(R.string.submitting), true);
            if (isRegister) postRegister();
            else {
                LogManager.healthyLog().file("更新身体数据");
                // Keeps the current goal so that a failed postUpdate can restore it.
                lastStepGoal = stepGoal;
                postUpdate();
            }
        }
    }

    /**
     * 二维码扫描连接
     */
    public void healthShoesQrCode() {
        // A denial in the last permission result blocks scanning, and permissions are requested
        // again instead.
        if (hasPermissionDismiss) {
            requestPermissions();
            return;
        }

        if (!BluetoothLib.isBluetoothEnable()) { // bluetooth提示相关
            BluetoothLib.openBluetooth(stateChangeListener);
        } else if (!isUseBlank) {
            // Reset so that the duplicate check in onActivityResult starts fresh for this scan.
            isBindedDevice = false;
            SmartAddDeviceActivity.start(HealthyFragment.this, SmartAddDeviceActivity.REQ_CODE_RESULT);  // 启动二维码扫描
        }
    }

    /**
     * Closes the loading dialog and both popups. Popups that were never created are skipped.
     */
    public void resetWindow() {
        dismissLoadingDialog();
        if (popupWindowBody != null) {
            popupWindowBody.dismiss();
        }
        if (popupWindowEditName != null) {
            popupWindowEditName.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogManager.healthyLog().file("HealthyFragment-----onDestroyView()----数据同步过吗？" + PreferenceModel.EXIT_SYNC_HEALTH);

        if (PreferenceModel.EXIT_SYNC_HEALTH) {
            PreferenceModel.EXIT_SYNC_HEALTH = false;
        } else if (isConnectSucceed && PreferenceModel.IS_INIT_HEALTHY) {
            syncDayStatsData(bindedDevice.getDeviceId());
        }
        // Runs after the sync because destroyConnect clears isConnectSucceed.
        destroyConnect();
        isDestroyView = true;
        // Removes pending scan, bind and reconnect messages and the delayed Bluetooth reopen
        // runnable.
        uiHandler.removeCallbacksAndMessages(null);
        isQueryFailed = false;
        PreferenceModel.IS_INIT_HEALTHY = false;

        BluetoothStateChangeReceiver.unRegister(requireContext());

        BluetoothLib.removeBluetoothStateChangeListener(stateChangeListener);
    }

    /**
     * Connects to the current mac. It asks to enable Bluetooth if needed, refuses an empty MAC
     * with a toast, makes sure a manager exists and rebuilds the calculator, then starts the
     * connection only when no link is up.
     */
    final void connectShoes() {

        // Enabling is only requested here and the method carries on. If the link is still down,
        // turnOn retries the connection once the adapter reports it is on.
        if (!BluetoothLib.isBluetoothEnable()) {
            BluetoothLib.openBluetooth(stateChangeListener);
        }

        if (TextUtils.isEmpty(mac)) {
            dismissLoadingDialog();
            LogManager.healthyLog().file("mac为空:" + mac);
            ToastManager.getInstance().shortToast(getString(R.string.mac_null_error));
            return;
        }
        if (connectManager == null) {
            connectManager = SingleDeviceConnectManager.getInstance().setCallBack(connectCallback);
        }

        // The calculator is rebuilt on each connect so it uses the current profile and MAC. It is
        // skipped until a query has supplied both userInfo and bindedDevice.
        if (userInfo != null && bindedDevice != null) {
            LogManager.healthyLog().file("connectShoes----" + userInfo.toString());
            calculate = new DataFrameCalculate(userInfo, bindedDevice.getDeviceId());
        }


        // When already connected, nothing is started and only the loading dialog is closed.
        if (!isConnectSucceed) {
            LogManager.healthyLog().file("开始扫描连接: mac=" + mac);
            connectManager.start(mac);
        } else {
            dismissLoadingDialog();
            LogManager.healthyLog().file("isConnectSucceed =" + isConnectSucceed);
        }
    }

    /**
     * Keeps file work off the main thread: on a worker thread it runs inline, and on the main
     * thread it runs in a new thread.
     */
    private void checkFileUpLoad(String statsDate) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FileUtils.checkFileUpLoad(statsDate);
        } else {
            new Thread(() -> FileUtils.checkFileUpLoad(statsDate)).start();
        }
    }

    /**
     * Follows the same threading rule as checkFileUpLoad. When compress returns null, no upload is
     * attempted.
     */
    public void uploadHealthyFile(String folder) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            String zipFile = FileUtils.compress(folder);  //压缩多个文件
            if (zipFile != null) {
                FileUtils.upLoadFile(zipFile);
            }
        } else {
            new Thread(() -> {
                String zipFile = FileUtils.compress(folder);  //压缩多个文件
                if (zipFile != null) {
                    FileUtils.upLoadFile(zipFile);
                }
            }).start();
        }
    }

    /**
     * Rewrites the day baseline from the last calculation when the date changes. The date is the
     * first eight characters of timestamp, which for the yyyyMMddHHmmss form used in this class is
     * the date part. Steps and distance are negated and calories are zeroed. For example, 1200
     * last steps with a goal of 8000 store stepNum -1200 and avgExe -1200*100/8000 = -15.
     * initialData must be non-null.
     */
    final void updateInitData(String timestamp) {

        if (lastCalculateResult == null) return;

        initialData.setStatsDate(timestamp.substring(0, 8));
        initialData.setStepNum(0 - lastCalculateResult.getStepNum());
        initialData.setDistance(0 - lastCalculateResult.getDistance());
        initialData.setSportCalories(0);
        initialData.setBaseCalorie(0);
        initialData.setAvgExe((0 - lastCalculateResult.getStepNum()) * 100 / stepGoal);
        initialData.setDayTimeStamp(timestamp);

        boolean isModifySuccess = shoesDBOperateHelper.addInit(initialData);

        LogManager.healthyLog().file(String.format("统计日期跨日----初始数据更新为：%s, ----success=%s", initialData, isModifySuccess));
    }

    /**
     * Queries the server's health record for the given date.
     */
    private void postQuery(String statsDate) {
        KDataBody body = new KDataBody.Builder()
                .put("statsDate", statsDate)
                .build();

        LogManager.healthyLog().file("查询绑定的监康鞋: postQuery()---" + statsDate);

        HealthService.Factory.api()
                .queryHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<HealthModel>() {
                    @Override
                    protected void onSuccess(ResultBean<HealthModel> data) {

                        LogManager.healthyLog().file("查询成功:" + JSON.toJSONString(data.data, true));

                        // afterQueryGetData must run first, because it assigns bindedDevice and
                        // the device list used below.
                        afterQueryGetData(data.data);
                        dismissLoadingDialog();
                        isQueryFailed = false;

                        if (data.data.isBinded()) {

                            healthModel = data.data;
                            if (bindedDevice != null && bindedDevice.isActive()) {

                                SyncDataManager.getInstance().updateBindedDevice(bindedDevice);

                                // Reconciles the local and server day records only while no link
                                // is up.
                                if (!isConnectSucceed) {
                                    initSyncDayStatsData(statsDate);
                                }

                                // userInfo is rebuilt from the server profile on every successful
                                // query with an active device.
                                userInfo = UserInfoEntity.Builder.build(healthModel);
                                showGifPic(userInfo.getSex());
                                scanConnectShoes();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        LogManager.healthyLog().file("查询失败: onFailure()---" + e.toString());
                        isQueryFailed = true;
                        dismissLoadingDialog();
                        mLldata.setVisibility(View.GONE);
                        mRlPowerWarnning.setVisibility(View.GONE);
                        mBlankView.setVisibility(View.GONE);
                        mBlankviewNodata.setVisibility(View.VISIBLE);
                        mBlankviewNodata.showEmpty(e.getMessage(), getString(R.string.failed_reload));
                    }
                });
    }

    /**
     * Connects only when the profile is registered, a device is bound and the bound device is
     * active; that device's id becomes mac. When a link is already up, the dialog is closed at
     * once. bindedDevice must be non-null, which postQuery checks before calling this.
     */
    private void scanConnectShoes() {
        if (healthModel.isBinded() && healthModel.isRegister() && bindedDevice.isActive()) {
            showLoadingDialog("正在连接...", true);
            isCloseConnectDialog = false;
            mac = bindedDevice.getDeviceId();
            LogManager.healthyLog().file("此MAC是否已连接：" + isConnectSucceed + " mac=" + mac);
            if (!isConnectSucceed) {
                connectShoes();
            } else {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Sends one day record to the server. dayAvgExe is computed here from the steps and the
     * current goal rather than taken from the record: 6000 steps with a goal of 8000 gives
     * 6000*100/8000 = 75.
     */
    private void postSync(String deviceId, DayStatsDataEntity statsData) {
        KDataBody body = new KDataBody.Builder()
                .put("deviceId", deviceId)
                .put("statsDate", statsData.getStatsDate())
                .put("dayStepNum", statsData.getDayStepNum())
                .put("dayDistance", statsData.getDayDistance())
                .put("dayBaseCalorie", statsData.getDayBaseCalorie())
                .put("daySportCalorie", statsData.getDaySportCalorie())
                .put("dayAvgExe", statsData.getDayStepNum() * 100 / stepGoal)
                .put("dayTimeStamp", statsData.getDayTimestamp())
                .build();

        LogManager.healthyLog().file("同步监康鞋数据:" + statsData.toString() + " deviceId=" + deviceId);

        HealthService.Factory.api()
                .syncHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<DayStatsDataEntity>() {
                    @Override
                    protected void onSuccess(ResultBean<DayStatsDataEntity> data) {

                        // On success the baseline comes from the server's returned record, while
                        // the UI is refreshed from the local statsData that was sent. If isNewDay
                        // is set, both steps are skipped once.
                        LogManager.healthyLog().file("同步成功:" + JSON.toJSONString(data.data, true));
                        if (!isNewDay) {
                            initialData = DayInitialEntity.Builder.build(data.data, stepGoal);
                            HealthyUIEntity uiEntity = HealthyUIEntity.Builder.build(statsData);
                            refreshUiLiveData.postValue(uiEntity);
                        } else {
                            isNewDay = false;
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        LogManager.healthyLog().file("同步失败: " + e.getMessage());

                        // On failure the baseline comes from the local record, so the screen still
                        // refreshes without a server reply.
                        if (!isNewDay) {
                            initialData = DayInitialEntity.Builder.build(statsData, stepGoal);
                            HealthyUIEntity uiEntity = HealthyUIEntity.Builder.build(statsData);
                            refreshUiLiveData.postValue(uiEntity);
                        } else {
                            isNewDay = false;
                        }
                    }
                });
    }

    /**
     * Sends the current day record only when both records exist and the current record's timestamp
     * differs from the baseline's. Matching timestamps mean nothing is sent.
     */
    final void syncDayStatsData(String deviceId) {
        LogManager.healthyLog().file("syncDayStatsData--------");

        if (dayStatsData == null || initialData == null) return;

        if (!initialData.getDayTimeStamp().equals(dayStatsData.getDayTimestamp())) {
            LogManager.healthyLog().file("syncDayStatsData连接断开或数据跨日期，与服务器同步日统计数据");
            postSync(deviceId, dayStatsData);
        }
    }

    /**
     * Compares the local database record for statsDate with the server's day record by timestamp
     * and keeps whichever side the result picks. Every branch that matches ends in postSync, which
     * rebuilds the baseline and refreshes the UI. The database query result must be non-null.
     */
    private void initSyncDayStatsData(String statsDate) {
        DayStatsDataEntity shoesDBData = shoesDBOperateHelper.query(statsDate);
        LogManager.healthyLog().file("initSync本地数据库的当日统计数据:" + shoesDBData.toString());
        LogManager.healthyLog().file("initSync服务器的日统计数据:" + healthModel.toString());

        // -2 marks that at least one timestamp is missing, and no comparison branch below matches
        // it. With both timestamps present, a result other than -1, 0 or 1 falls through every
        // branch and nothing is synced.
        int compareTimeStamp = -2;
        if (!TextUtils.isEmpty(shoesDBData.getDayTimestamp()) && !TextUtils.isEmpty(healthModel.getDayTimeStamp())) {
            compareTimeStamp = DateUtils.compareTimeStamp(shoesDBData.getDayTimestamp(), healthModel.getDayTimeStamp());
        }

        // Local record missing with server record present, or a comparison of -1: the server
        // record is written to the database, added as a new baseline when there was no local
        // record and modified otherwise, and then sent back through postSync.
        if ((TextUtils.isEmpty(shoesDBData.getDayTimestamp())
                && !TextUtils.isEmpty(healthModel.getDayTimeStamp()))
                || compareTimeStamp == -1) {

            DayStatsDataEntity entity;
            boolean isSuccess;

            if (TextUtils.isEmpty(shoesDBData.getDayTimestamp())) {  //本地无数据则同步服务器数据至数据库

                entity = DayStatsDataEntity.Builder.build(healthModel);
                isSuccess = shoesDBOperateHelper.addInit(DayInitialEntity.Builder.build(entity, stepGoal));
                LogManager.healthyLog().file("initSync本地无数据则同步服务器数据至数据库： isAddSuccess=" + isSuccess);

            } else {
                entity = DayStatsDataEntity.Builder.build(healthModel);
                isSuccess = shoesDBOperateHelper.modify(entity);
                LogManager.healthyLog().file("initSync服务器数据新更新至本地数据库： isModifySuccess=" + isSuccess);
            }
            postSync(bindedDevice.getDeviceId(), DayStatsDataEntity.Builder.build(healthModel));
        } else if (!TextUtils.isEmpty(shoesDBData.getDayTimestamp())
                && TextUtils.isEmpty(healthModel.getDayTimeStamp())
                || compareTimeStamp == 1) {

            // Local record present with server record missing, or a comparison of 1: the local
            // record is sent to the server.
            postSync(bindedDevice.getDeviceId(), shoesDBData);
            LogManager.healthyLog().file("initSync本地数据库数据新同步至服务器/本地有数据服务器无数据");

        } else if (compareTimeStamp == 0) {

            // Equal timestamps still send the local record, because postSync's callbacks are what
            // set the baseline and the screen.
            postSync(bindedDevice.getDeviceId(), shoesDBData);
            LogManager.healthyLog().file("initSync本地数据库数据与服务器数据相同");

        } else if (TextUtils.isEmpty(shoesDBData.getDayTimestamp()) && TextUtils.isEmpty(healthModel.getDayTimeStamp())) {

            // Neither side has data: a zeroed record for statsDate, stamped with the current
            // yyyyMMddHHmmss time, is stored as the baseline and sent.
            shoesDBData.setStatsDate(statsDate);
            shoesDBData.setDayStepNum(0);
            shoesDBData.setDayDistance(0);
            shoesDBData.setDayBaseCalorie(0);
            shoesDBData.setDaySportCalorie(0);
            shoesDBData.setDayAvgExe(0);
            shoesDBData.setDayTimestamp(TimeUtils.getNowString(new SimpleDateFormat("yyyyMMddHHmmss")));

            boolean isSuccess = shoesDBOperateHelper.addInit(DayInitialEntity.Builder.build(shoesDBData, stepGoal));

            LogManager.healthyLog().file("initSync无数据则新增数据至数据库： isAddSuccess=" + isSuccess);

            postSync(bindedDevice.getDeviceId(), shoesDBData);
        }

    }

    /**
     * Picks one of three screens. An unregistered profile shows the body-data prompt, a registered
     * profile with no device shows the bind prompt, and otherwise the data view is filled from the
     * server record. Live metrics start at zero.
     */
    private void afterQueryGetData(HealthModel data) {

        if (!data.isRegister()) {
            isBody = true;
            showBlankView();
        } else if (!data.isBinded()) {
            isBody = false;
            showBlankView();
        } else {
            mLldata.setVisibility(View.VISIBLE);
            mRlPowerWarnning.setVisibility(View.GONE);
            mBlankView.setVisibility(View.GONE);
            mBlankviewNodata.setVisibility(View.GONE);

            sex = data.getSex();
            age = String.valueOf(data.getAge());
            // Height and weight are floored to whole numbers, so 172.6 is shown as "172".
            height = String.valueOf((int) Math.floor(data.getHeight()));
            weight = String.valueOf((int) Math.floor(data.getWeight()));
            // A target of 0 keeps the current local goal.
            if (!TextUtils.isEmpty(String.valueOf(data.getTargetStepNum())) && data.getTargetStepNum() != 0) {
                stepGoal = data.getTargetStepNum();
            }

            showGifPic(sex);
            if (sex.equals("M")) {
                mTvSex.setText("男");
            } else {
                mTvSex.setText("女");
            }
            mTvAge.setText(age + "岁");
            mTvHeight.setText(height + "CM");
            mTvWeight.setText(weight + "KG");
            mTvStepGoal.setText(stepGoal + "步");

            refreshUIData(data.getDayStepNum(), data.getDayDistance(), data.getDayBaseCalorie(),
                    data.getDaySportCalorie(), 0, 0,
                    0, 0, 0, 0, 0, 0, 0);
            // 设备list
            if (bindDevicesBeanList != null) {
                bindDevicesBeanList.clear();
            }

            // The server's list replaces the old one. The old list is cleared first, which also
            // empties any adapter still holding it.
            bindDevicesBeanList = data.getBindDevices();

            // There is no break, so when several entries are active the last one wins. When none
            // is active, bindedDevice keeps its previous value.
            for (HealthBinding bindDevicesBean : bindDevicesBeanList) {
                if (bindDevicesBean.isActive()) {
                    bindedDevice = bindDevicesBean;
                }
            }

            // The adapter and layout manager are rebuilt on every successful query.
            healthDeviceAdapter = new HealthDeviceAdapter(context, R.layout.health_device_item, bindDevicesBeanList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerViewHealth.setLayoutManager(layoutManager);
            mRecyclerViewHealth.setAdapter(healthDeviceAdapter);

            healthDeviceAdapter.setOnBtnClickListener(new HealthDeviceAdapter.OnHealthBtnClickListener() {

                @Override
                public void onActivate(int position) {

                    if (hasPermissionDismiss) {
                        requestPermissions();
                        return;
                    }

                    if (isUnbinding) return;

                    if (!BluetoothLib.isBluetoothEnable()) { // bluetooth提示相关
                        BluetoothLib.openBluetooth(stateChangeListener);
                    } else if (bindDevicesBeanList.size() > 0) {

                        if (!bindDevicesBeanList.get(position).isActive()) {
                            showLoadingDialog("正在激活...", true);
                            destroyConnect();
                            postActivate(bindDevicesBeanList.get(position).getDeviceId());
                        } else {
                            ToastManager.getInstance().shortToast(getString(R.string.activate_succeeded));
                        }
                    }
                }

                @Override
                public void onUnBinding(int position) {
                    if (isUnbinding) return;

                    isUnbinding = true;
                    showLoadingDialog("正在解绑...", true);

                    if (position >= 0 && position < bindDevicesBeanList.size()) {

                        // Saves the day's stats before the active, connected device is unbound.
                        if (bindDevicesBeanList.get(position).isActive() && isConnectSucceed) {
                            syncDayStatsData(bindDevicesBeanList.get(position).getDeviceId());
                        }

                        postUnbinding(bindDevicesBeanList.get(position).getDeviceId());
                    } else {
                        dismissLoadingDialog();
                        LogManager.healthyLog().file("onUnBinding---" + position);
                        isUnbinding = false;
                    }
                }

                @Override
                public void onEditName(int position) {
                    showPopupHealthEditName(position);
                }
            });
        }
    }

    /**
     * Shows the blank page with the prompt matching isBody. The same flag decides the button's
     * action in initListener.
     */
    public void showBlankView() {
        mLldata.setVisibility(View.GONE);
        mRlPowerWarnning.setVisibility(View.GONE);
        mBlankviewNodata.setVisibility(View.GONE);
        mBlankView.setVisibility(View.VISIBLE);
        if (isBody) {
            mBlankView.showEmpty(getString(R.string.perfect_healthy_body), getString(R.string.goperfect_healthy_body));
        } else {
            mBlankView.showEmpty(getString(R.string.please_healthy_binding), getString(R.string.healthy_binding));
        }
    }

    /**
     * Registers the profile with the current goal. The request uses the fields saveHealthBodyData
     * just filled.
     */
    private void postRegister() {
        KDataBody body = new KDataBody.Builder()
                .put("sex", sex)
                .put("age", age)
                .put("height", height)
                .put("weight", weight)
                .put("targetStepNum", stepGoal)
                .build();

        LogManager.healthyLog().file("监康账号注册数据：" + String.format("sex=%s, age=%s, height=%s, weight=%s, targetStepNum=%s", sex, age, height, weight, stepGoal));

        HealthService.Factory.api()
                .registerHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> data) {
                        LogManager.healthyLog().file("注册成功:" + JSON.toJSONString(data.data, true));

                        showGifPic(sex);

                        dismissLoadingDialog();
                        if (popupWindowBody != null) {
                            popupWindowBody.dismiss();
                        }
                        // Once registration succeeds, the blank page switches to the bind-device
                        // prompt.
                        isBody = false;
                        showBlankView();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        LogManager.healthyLog().file("注册失败：onFailure()---" + e.getMessage());
                        ToastManager.getInstance().shortToast(e.getMessage());
                        mBlankView.setMiddleIcon(R.drawable.blank_page_no_data);
                        mBlankView.showEmpty(getString(R.string.perfect_healthy_body), getString(R.string.goperfect_healthy_body));
                    }
                });
    }

    /**
     * Binds a device by MAC with the given type and display name.
     */
    private void postBinding(String deviceType, String deviceName, String deviceId) {
        KDataBody body = new KDataBody.Builder()
                .put("deviceType", deviceType)
                .put("deviceName", deviceName)
                .put("deviceId", deviceId)
                .build();

        LogManager.healthyLog().file("监康鞋绑定信息: " + String.format("deviceType=%s, deviceName=%s, deviceId=%s", deviceType, deviceName, deviceId));

        HealthService.Factory.api()
                .bindingHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<HealthBinding>() {
                    @Override
                    protected void onSuccess(ResultBean<HealthBinding> data) {
                        LogManager.healthyLog().file("绑定成功：" + JSON.toJSONString(data.data, true));

                        dismissLoadingDialog();
                        isUseBlank = false;
                        qrCodeMac = "";
                        if (isScaningDevice) {
                            isScaningDevice = false;
                        }

                        String statsDate = TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd"));
                        // Re-querying refreshes the device list and bound device, and starts the
                        // connection to the active device.
                        postQuery(statsDate);
                        ToastManager.getInstance().shortToast(getString(R.string.binding_succeed));
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(e.getMessage());
                        LogManager.healthyLog().file("绑定失败: onFailure()---" + e.getMessage());
                        isUseBlank = false;
                        qrCodeMac = "";
                        if (isScaningDevice) {
                            isScaningDevice = false;
                            if (!isConnectSucceed) {
                                // In the scan flow without a live link, a reconnect to the
                                // previous device is scheduled after 5 s.
                                uiHandler.sendEmptyMessageDelayed(19, 5000);
                            }
                        }
                    }
                });
    }

    /**
     * Makes the given device the active one on the server.
     */
    private void postActivate(String deviceId) {
        KDataBody body = new KDataBody.Builder()
                .put("deviceType", deviceType)
                .put("deviceId", deviceId)
                .build();

        LogManager.healthyLog().file("激活设备：" + String.format("deviceType=%s, deviceId=%s", deviceType, deviceId));

        HealthService.Factory.api()
                .activateHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<String>() {
            @Override
            protected void onSuccess(ResultBean<String> data) {
                LogManager.healthyLog().file("激活成功：" + JSON.toJSONString(data.data, true));

                if (SingleDeviceConnectManager.isScanFailed) {
                    SingleDeviceConnectManager.isScanFailed = false;
                }

                // Clears the active flag on each entry up to and including the match, then marks
                // the match active and re-queries. Entries after the match are not visited.
                for (int i = 0; i < bindDevicesBeanList.size(); i++) {
                    bindDevicesBeanList.get(i).setActive(false);
                    if (bindDevicesBeanList.get(i).getDeviceId().equals(deviceId)) {
                        bindDevicesBeanList.get(i).setActive(true);
                        String statsDate = TimeUtils.getNowString(new SimpleDateFormat("yyyyMMdd"));
                        postQuery(statsDate);
                        break;
                    }
                }
                // The rows update from the local list before the re-query returns.
                healthDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(ApiException e) {
                dismissLoadingDialog();
                ToastManager.getInstance().shortToast(e.getMessage());
                LogManager.healthyLog().file("激活失败：onFailure()---" + e.getMessage());
            }
        });
    }

    /**
     * Removes a device binding on the server.
     */
    private void postUnbinding(String deviceId) {
        KDataBody body = new KDataBody.Builder()
                .put("deviceType", deviceType)
                .put("deviceId", deviceId)
                .build();

        LogManager.healthyLog().file("解绑设备：" + String.format("deviceType=%s, deviceId=%s", deviceType, deviceId));

        HealthService.Factory.api()
                .unbindingHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> data) {
                        LogManager.healthyLog().file("解绑成功：" + JSON.toJSONString(data.data, true));
                        ToastManager.getInstance().shortToast(getString(R.string.untying_succeed));
                        for (int i = 0; i < bindDevicesBeanList.size(); i++) {
                            if (bindDevicesBeanList.get(i).getDeviceId().equals(deviceId)) {
                                // Unbinding the active device also drops the connection and clears
                                // bindedDevice.
                                if (bindDevicesBeanList.get(i).isActive()) {
                                    bindedDevice = null;
                                    destroyConnect();
                                }
                                bindDevicesBeanList.remove(i);
                                healthDeviceAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                        // An empty list switches the screen to the bind prompt.
                        if (bindDevicesBeanList.size() == 0) {
                            isBody = false;
                            showBlankView();
                        }
                        dismissLoadingDialog();
                        healthDeviceAdapter.notifyDataSetChanged();

                        // Cleared on both outcomes so later unbinds and activations are allowed.
                        isUnbinding = false;
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        ToastManager.getInstance().shortToast(e.getMessage());
                        LogManager.healthyLog().file("解绑失败：" + e.getMessage());

                        isUnbinding = false;
                    }
                });
    }

    /**
     * Renames a device. The local list changes only after the server accepts the name, and a
     * failure leaves the popup open.
     */
    final void postUpdateDeviceName(String deviceId, String editDeviceName) {
        KDataBody body = new KDataBody.Builder()
                .put("deviceType", deviceType)
                .put("deviceId", deviceId)
                .put("deviceName", editDeviceName)
                .build();

        LogManager.healthyLog().file("更新设备名称信息: "
                + String.format("deviceType=%s, deviceId=%s, deviceName=%s", deviceType, deviceId, editDeviceName));

        HealthService.Factory.api()
                .updateDeviceName(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<HealthBinding>() {
                    @Override
                    protected void onSuccess(ResultBean<HealthBinding> data) {

                        LogManager.healthyLog().file("修改设备名称成功：" + JSON.toJSONString(data.data, true));
                        ToastManager.getInstance().shortToast(getString(R.string.update_succeed));
                        if (popupWindowEditName != null) {
                            popupWindowEditName.dismiss();
                        }
                        for (int j = 0; j < bindDevicesBeanList.size(); j++) {

                            if (bindDevicesBeanList.get(j).getDeviceId().equals(deviceId)) {
                                bindDevicesBeanList.get(j).setDeviceName(editDeviceName);
                                break;
                            }
                        }
                        healthDeviceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        ToastManager.getInstance().shortToast(e.getMessage());
                        LogManager.healthyLog().file("修改设备名称失败: onFailure()---" + e.getMessage());
                    }
                });
    }

    /**
     * Sends the whole profile with the current goal. It serves both body-form edits and step-goal
     * changes, which is why success redraws every profile label.
     */
    private void postUpdate() {
        KDataBody body = new KDataBody.Builder()
                .put("sex", sex)
                .put("age", age)
                .put("height", height)
                .put("weight", weight)
                .put("targetStepNum", stepGoal)
                .build();

        LogManager.healthyLog().file("监康账号更新：" + String.format("sex=%s, age=%s, height=%s, weight=%s, targetStepNum=%s", sex, age, height, weight, stepGoal));

        HealthService.Factory.api()
                .updateHealthy(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<String>() {
                    @Override
                    protected void onSuccess(ResultBean<String> data) {
                        LogManager.healthyLog().file("账号更新成功：" + JSON.toJSONString(data.data, true));
                        ToastManager.getInstance().shortToast(getString(R.string.update_succeed));
                        dismissLoadingDialog();
                        if (popupWindowBody != null) {
                            popupWindowBody.dismiss();
                        }
                        showGifPic(sex);
                        if (sex.equals("M")) {
                            mTvSex.setText("男");
                        } else {
                            mTvSex.setText("女");
                        }
                        mTvAge.setText(age + "岁");
                        mTvHeight.setText(height + "CM");
                        mTvWeight.setText(weight + "KG");
                        mTvStepGoal.setText(stepGoal + "步");

                        // The goal is persisted so initData starts from it next time.
                        PreferenceUtils.setPrefString(context, "stepGoal", String.valueOf(stepGoal));

                        // With no link up, the totals are redrawn from healthModel so the score
                        // uses the new goal.
                        if (isModifyStepGoal && !isConnectSucceed && healthModel != null) {
                            refreshUIData(healthModel.getDayStepNum(), healthModel.getDayDistance(), healthModel.getDayBaseCalorie(),
                                    healthModel.getDaySportCalorie(), 0, 0,
                                    0, 0, 0, 0, 0, 0, 0);
                            isModifyStepGoal = false;
                        }

                        LogManager.healthyLog().file("UserInfoEntity=" + String.valueOf(userInfo));
                        // Creates userInfo when no query has built one yet. The parse calls need
                        // numeric strings, which saveHealthBodyData and afterQueryGetData produce.
                        if (userInfo == null) {
                            userInfo = new UserInfoEntity();
                        }

                        userInfo.setSex(sex);
                        userInfo.setAge(Integer.parseInt(age));
                        userInfo.setHeight(Integer.parseInt(height));
                        userInfo.setWeight(Integer.parseInt(weight));
                        userInfo.setTargetStepNum(stepGoal);
                        LogManager.healthyLog().file("UserInfoEntity---" + String.valueOf(userInfo));
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        // Restores the previous goal and persists it, so the wheel's rejected
                        // choice is not kept.
                        stepGoal = lastStepGoal;
                        PreferenceUtils.setPrefString(context, "stepGoal", String.valueOf(stepGoal));
                        ToastManager.getInstance().shortToast(e.getMessage());
                        LogManager.healthyLog().file("数据更新失败：：" + e.getMessage());
                    }
                });
    }

    /**
     * "M" shows the boy image and "F" the girl image; any other value leaves the current image.
     * sex must be non-null.
     */
    private void showGifPic(String sex) {
        if (sex.equals("M")) {
            ImageManager
                    .getInstance()
                    .local()
                    .loadDrawableId(context, mIvJkmodel, R.drawable.boywalk);
        } else if (sex.equals("F")) {
            ImageManager
                    .getInstance()
                    .local()
                    .loadDrawableId(context, mIvJkmodel, R.drawable.girlwalk);
        }
    }

    /**
     * The wheel starts at (stepGoal - 2000) / 1000, so a goal of 8000 opens at position 6. The
     * chosen pos is treated as one-based and maps to stepGoals[pos - 1]. The previous goal is kept
     * before postUpdate so a failure can restore it.
     */
    private void showWheelDialog(TextView tvStepGoal) {
        int originalPosoition = (stepGoal - 2000) / 1000;
        WheelMsgSelectDialog stepGoalDialog = new WheelMsgSelectDialog(context, ITEM_STEP_GOAL, originalPosoition);
        stepGoalDialog.show();

        stepGoalDialog.setMsgCallBack((wheelFirst, wheelSecond, pos) -> {
            lastStepGoal = stepGoal;
            stepGoal = Integer.parseInt(stepGoals[pos - 1]);
            LogManager.healthyLog().file("更新目标步数");
            isModifyStepGoal = true;
            postUpdate();
        });
    }

    /**
     * Shows the body form as a full-screen, focusable, transparent popup that closes on outside
     * touches. In edit mode it prefills the saved values. In register mode it clears sex_ok, so
     * validation demands a choice. OK goes through onClick to saveHealthBodyData.
     */
    final void showPopupHealthBody() {
        LogManager.healthyLog().file("【注册】/【修改】身体数据：showPopupHealthBody--");
        View suspendView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_health,
                null);

        popupWindowBody = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowBody.setOutsideTouchable(true);
        popupWindowBody.setFocusable(true);
        popupWindowBody.setContentView(suspendView);
        popupWindowBody.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindowBody.showAtLocation(suspendView, Gravity.CENTER, 0, 0);

        RadioButton rbBoy = suspendView.findViewById(R.id.rbBoy);
        RadioButton rbGirl = suspendView.findViewById(R.id.rbGirl);
        RadioGroup rgSex = suspendView.findViewById(R.id.rgSex);
        mEtAge = suspendView.findViewById(R.id.etAge);
        mEtHeight = suspendView.findViewById(R.id.etHeight);
        mEtWeight = suspendView.findViewById(R.id.etWeight);
        TextView tvCancle = suspendView.findViewById(R.id.tvCancle);
        TextView tvOk = suspendView.findViewById(R.id.tvOk);

        if (!isRegister) {
            if (sex.equals("M")) {
                rbBoy.setChecked(true);
            } else if (sex.equals("F")) {
                rbGirl.setChecked(true);
            }
            sex_ok = sex;
            mEtAge.setText(age);
            mEtHeight.setText(height);
            mEtWeight.setText(weight);

        } else {
            rbBoy.setChecked(false);
            rbGirl.setChecked(false);
            sex_ok = "";

        }

        // The listener is attached after the prefill, so the prefill does not fire it; that is why
        // sex_ok is copied directly in edit mode.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbBoy:
                        sex_ok = "M";
                        break;
                    case R.id.rbGirl:
                        sex_ok = "F";
                        break;
                }
            }
        });
        tvOk.setOnClickListener(this);
        tvCancle.setOnClickListener(v -> popupWindowBody.dismiss());
    }

    /**
     * Shows the rename popup for the device at position, prefilled with its current name. Names
     * must be 2 to 10 characters inclusive, so a one-letter name is refused.
     */
    private void showPopupHealthEditName(int position) {
        LogManager.healthyLog().file("修改设备名称：showPopupHealthEditName--");
        View suspendView = LayoutInflater.from(context).inflate(R.layout.edit_health_devicename,
                null);
        popupWindowEditName = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowEditName.setOutsideTouchable(true);
        popupWindowEditName.setFocusable(true);
        //设置PopupWindow弹出窗体的背景
        popupWindowEditName.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置PopupWindow视图内容
        popupWindowEditName.setContentView(suspendView);

        popupWindowEditName.showAtLocation(suspendView, Gravity.CENTER, 0, 0);

        TextView tvCancle = suspendView.findViewById(R.id.tvCancle);
        TextView tvOk = suspendView.findViewById(R.id.tvOk);

        mEtName_HealthEdit = suspendView.findViewById(R.id.et_name);
        mEtName_HealthEdit.setText(bindDevicesBeanList.get(position).getDeviceName());

        tvOk.setOnClickListener(v -> {

            String deviceId = bindDevicesBeanList.get(position).getDeviceId();
            String editDeviceName = mEtName_HealthEdit.getText().toString();
            if (StringUtils.isEmpty(editDeviceName)) {
                ToastManager.getInstance().shortToast(getString(R.string.please_device_name));
            } else if (editDeviceName.length() < 2 || editDeviceName.length() > 10) {
                ToastManager.getInstance().shortToast(getString(R.string.device_name_length));
            } else {
                //更新设备名称到服务器
                postUpdateDeviceName(deviceId, editDeviceName);
            }
        });

        tvCancle.setOnClickListener(v -> {
            if (popupWindowEditName != null) {
                popupWindowEditName.dismiss();
            }
        });
    }

    /**
     * Writes the day totals and live metrics to the labels. Calories are shown as base plus sport,
     * and the activity score is recomputed from the steps and the current goal.
     */
    private void refreshUIData(int stepNum, double distance, float baseCalorie, float sportCalorie,
                               float stepSpeed, float stepLength, float stepFreqs,
                               float legPeak, float freqLevel, int avgExe,
                               int execLevel, int heartRate, float oxygen) {

        if (stepNum < lastDayStepNum) {
            LogManager.healthyLog().file(Log.ERROR, String.format("步数异常 或 跨日期数据归零！（当前步数:上次步数）=（%s : %s）", stepNum, lastDayStepNum));
        }
        lastDayStepNum = stepNum;

        mTvStepNumber.setText(String.format("%s", stepNum));

        mTvCalorieNumber.setText(String.format("卡路里 %.2f kcal", baseCalorie + sportCalorie));

        mTvDistanceNumber.setText(String.format("距离 %.2f m", distance));

        // Integer division: 6000 steps with a goal of 8000 gives 75, and 7999 steps with a goal of
        // 8000 gives 99.
        int dayAvgExe = stepNum * 100 / stepGoal;
        mTvDayAvgExe.setText(String.format("今日活动度 %s 分", dayAvgExe));

        mTvPaceNumber.setText(String.format("步速 %.2f m/s", stepSpeed));

        mTvStepLength.setText(String.format("步长 %.2f m", stepLength));

        mTvHeartRate.setText(String.format("心率 %s 次/min", heartRate));

        mTvOxygen.setText(String.format("耗氧量 %.1f L/min", oxygen));

        mTvPowLeg.setText(String.format("腿力峰值 %.2f N", legPeak));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == SmartAddDeviceActivity.REQ_CODE_RESULT) {

            if (data.hasExtra(SmartAddDeviceActivity.devCodeLeftKey)) {

                qrCodeMac = data.getStringExtra(SmartAddDeviceActivity.devCodeLeftKey);
                LogManager.healthyLog().file("QrCodeMac=" + qrCodeMac);

                if (bindDevicesBeanList != null && bindDevicesBeanList.size() > 0) {
                    for (HealthBinding bindDevicesBean : bindDevicesBeanList) {
                        // There is no break, so every matching entry shows the toast and sets the
                        // flag.
                        if (bindDevicesBean.getDeviceId().equals(qrCodeMac)) {
                            ToastManager.getInstance().shortToast("该设备已经被绑定");
                            isBindedDevice = true;
                        }
                    }
                }
                // isBindedDevice stays true until healthShoesQrCode resets it for the next scan.
                if (isBindedDevice) return;

                if (!isUseBlank) {

                    // Drops any half-open connection attempt before scanning for the new device.
                    if (!isConnectSucceed) {
                        destroyConnect();
                        LogManager.i("onActivityResult-- destroyConnect");
                    }

                    if (!BluetoothLib.isBluetoothEnable()) { // bluetooth提示相关
                        BluetoothLib.openBluetooth(stateChangeListener);
                    } else {
                        isScaningDevice = true;
                        showLoadingDialog("搜索设备中...", false);
                        uiHandler.sendEmptyMessageDelayed(17, 5000);
                    }
                }
            } else {
                ToastManager.getInstance().shortToast(getString(R.string.qrcode_error));
            }
        }
    }

    private void updateUI() {
        // Applies each posted update by type. Type 33 sets only the live step label and the
        // warning banner. Type 34 redraws day totals with zeroed live metrics. Type 35 combines
        // day totals with the live calculation. A null entity is not handled.
        refreshUiLiveData.observe(this, new Observer<HealthyUIEntity>() {
            @Override
            public void onChanged(@Nullable HealthyUIEntity entity) {

                int type = entity.getType();

                if (type == 33) {

                    int stepNum = entity.getStepNum();
                    int status = entity.getStatus();

                    LogManager.i(String.format("步数=%s, 状态值=%s", stepNum, status));

                    // Status 8 shows the warning banner, and any other status hides it.
                    if (status == 8) {
                        mRlPowerWarnning.setVisibility(View.VISIBLE);
                    } else {
                        mRlPowerWarnning.setVisibility(View.GONE);
                    }

                    mTvStepNumber.setText(String.format("%s", stepNum));

                } else if (type == 34) {

                    DayStatsDataEntity statsData = entity.getDayStatsData();
                    LogManager.healthyLog().file("刷新日统计初始数据" + statsData.toString());

                    refreshUIData(statsData.getDayStepNum(), statsData.getDayDistance(),
                            statsData.getDayBaseCalorie(), statsData.getDaySportCalorie(),
                            0, 0, 0,
                            0, 0, statsData.getDayAvgExe(), 0, 0, 0);

                } else if (type == 35) {

                    CalculateResultEntity liveData = entity.getCalculateResult();
                    DayStatsDataEntity statsData = entity.getDayStatsData();

                    LogManager.healthyLog().file("刷新日统计数据及本次连接数据:" + statsData.toString() + liveData.toString());

                    refreshUIData(statsData.getDayStepNum(), statsData.getDayDistance(),
                            statsData.getDayBaseCalorie(), statsData.getDaySportCalorie(),
                            liveData.getStepSpeed(), liveData.getStepLength(), liveData.getStepFreqs(),
                            liveData.getLegPeak(), liveData.getFreqLevel(), statsData.getDayAvgExe(),
                            liveData.getExecLevel(), liveData.getHeartRate(), liveData.getOxygen());
                }
            }
        });
    }

    /**
     * Destroys the connection and clears isConnectSucceed, returning true, only when a manager
     * exists. Otherwise it returns false and leaves the flag as it was.
     */
    final boolean destroyConnect() {

        if (connectManager != null) {
            connectManager.destroy();
            isConnectSucceed = false;
            LogManager.healthyLog().file("destroyConnect--------true");
            return true;
        }
        LogManager.healthyLog().file("destroyConnect--------false");
        return false;
    }

    /**
     * Item identifier passed to WheelMsgSelectDialog for the step-goal wheel.
     */
    private static final int ITEM_STEP_GOAL = 21;

    /**
     * Text and cancelability apply only when the dialog is created. While a dialog exists, later
     * calls just make sure it is showing and keep its original text.
     */
    final void showLoadingDialog(String text, boolean isCancel) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadDialogUtils.netProgressDialog(context, false, text);
            mLoadingDialog.setCancelable(isCancel);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Dropping the reference makes the next showLoadingDialog build a fresh dialog with new text.
     */
    final void dismissLoadingDialog() {
        if (this.mLoadingDialog != null) {
            this.mLoadingDialog.dismiss();
            this.mLoadingDialog = null;
        }
    }

    /**
     * Returns the connectivity state and shows the standard network-error toast when offline.
     */
    final boolean hasNet() {
        boolean isConnected = NetworkUtils.isConnected();
        if (!isConnected) {
            ToastManager.getInstance().netWorkError();
        }
        return isConnected;
    }

    final class UIHandler extends Handler {

        UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 17) {

                LogManager.healthyLog().file("uiHandler----SCAN_BIND_WHAT");
                // An empty qrCodeMac means turnOff or a binding outcome has already ended the
                // flow, so the dialog is closed with an error toast.
                if (!TextUtils.isEmpty(qrCodeMac)) {
                    connectManager.startScanEnableDevice(qrCodeMac);

                } else {
                    dismissLoadingDialog();
                    ToastManager.getInstance().shortToast("搜索设备异常，请重试");
                }

            } else if (msg.what == 19) {

                // Reconnects to mac, set earlier by scanConnectShoes, only when the profile is
                // registered and bound and the device is active.
                if (healthModel != null && bindedDevice != null && healthModel.isBinded() && healthModel.isRegister() && bindedDevice.isActive()) {
                    LogManager.healthyLog().file("uiHandler----RECONNECT_WHAT");
                    connectManager.start(mac);
                }
            } else if (msg.what == 18) {

                if (!TextUtils.isEmpty(bindingMac)) {
                    postBinding(deviceType, DEVICE_NAME, bindingMac);
                } else {
                    // The failure path mirrors postBinding's failure: it clears the scan state and
                    // schedules a reconnect when no link is up.
                    dismissLoadingDialog();
                    qrCodeMac = "";
                    if (isScaningDevice) {
                        isScaningDevice = false;
                        if (!isConnectSucceed) {
                            uiHandler.sendEmptyMessageDelayed(19, 5000);
                        }
                    }
                    LogManager.healthyLog().file("绑定失败, qrCodeMac=" + qrCodeMac);
                    ToastManager.getInstance().shortToast("绑定失败");
                }
            }
        }
    }

    // 权限检测部分

    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA};
    /**
     * True when any permission in the last result was denied. QR scanning and activation then
     * request permissions again instead of proceeding.
     */
    private boolean hasPermissionDismiss = false;

    /**
     * Collects the permissions not yet granted. When any are missing, it requests the whole array
     * with request code 100.
     */
    private void requestPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        if (permissionList.size() > 0) {
            //说明此时有权限尚未设置，需要动态申请
            requestPermissions(permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        hasPermissionDismiss = false;
        if (requestCode == 100) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_healthy;
    }
}

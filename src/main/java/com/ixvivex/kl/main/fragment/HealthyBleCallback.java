/*
 * Turns Bluetooth events for HealthyFragment's shoe into changes on the fragment's own fields. The
 * callback keeps no state of its own. Scan callbacks drive binding: a found device is stored as
 * bindingMac and a delayed handler message is queued, while a failed bind clears the scan flags.
 * connected marks the matching binding active, and the two data callbacks publish UI figures
 * through refreshUiLiveData. next also notices a day change, uploads and resyncs the old day, and
 * then feeds each data chunk into the calculator and stores the day stats.
 */
package com.ixvivex.kl.main.fragment;

import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kl.healthy.SyncDataManager;
import com.ixvivex.kl.healthy.entity.CalculateResultEntity;
import com.ixvivex.kl.healthy.entity.DayStatsDataEntity;
import com.ixvivex.kl.healthy.entity.HealthyUIEntity;
import com.ixvivex.kl.healthy.model.HealthBinding;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectCallback;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectManager;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.text.SimpleDateFormat;

class HealthyBleCallback extends SingleDeviceConnectCallback {

    final HealthyFragment healthyFragment;

    HealthyBleCallback(HealthyFragment healthyFragment) {
        this.healthyFragment = healthyFragment;
    }

    @Override
    protected void scanFailed() {
        LogManager.healthyLog().file("扫描失败，重新开始");
        // The toast is shown only when a device is bound and the manager does not report a scan
        // failure. Setting isCloseConnectDialog makes the next connected or failed callback reset
        // the flag instead of dismissing the dialog again.
        if (healthyFragment.bindedDevice != null && !SingleDeviceConnectManager.getInstance()
            .isScanFailed()) {
            healthyFragment.dismissLoadingDialog();
            healthyFragment.isCloseConnectDialog = true;
            ToastManager.getInstance().longToast(healthyFragment.getString(R.string.ble_scan_failed));
        }
    }

    @Override
    protected void scanEnableDevice(final String mac) {
        LogManager.healthyLog()
            .file("scanEnableDevice----" + healthyFragment.qrCodeMac);
        healthyFragment.dismissLoadingDialog();
        healthyFragment.bindingMac = mac;
        healthyFragment.showLoadingDialog("绑定中...", false);
        // The fragment's uiHandler receives message 18 five seconds after a bindable device is
        // found.
        healthyFragment.uiHandler.sendEmptyMessageDelayed(18, 5000L);
    }

    @Override
    protected void scanEnableDeviceFailed() {
        healthyFragment.dismissLoadingDialog();
        ToastManager.getInstance()
            .longToast(healthyFragment.getString(R.string.ble_scan_enble_failed));
        healthyFragment.isUseBlank = false;
        healthyFragment.qrCodeMac = ""; // 绑定失败之后，要清空qrCodeMac
        BluetoothLib.stopScanBind();
        // Only a scan in progress is stopped here. Message 19 is queued after 5 seconds only when
        // no connection has yet succeeded.
        if (healthyFragment.isScaningDevice) {
            healthyFragment.isScaningDevice = false;
            if (!healthyFragment.isConnectSucceed) {
                healthyFragment.uiHandler.sendEmptyMessageDelayed(19, 5000L);
            }
        }
    }


    /**
     * 连接成功
     *
     * @param mac address
     */
    @Override
    public void connected(String mac) {
        // When a scan failure already closed the dialog, the flag is consumed here instead of
        // dismissing the dialog a second time.
        if (!healthyFragment.isCloseConnectDialog) {
            healthyFragment.dismissLoadingDialog();
        } else {
            healthyFragment.isCloseConnectDialog = false;
        }

        ToastManager.getInstance()
            .shortToast(healthyFragment.getString(R.string.ble_connect_success));
        LogManager.healthyLog().file("蓝牙设备连接成功====");
        // This re-arms the one-toast rule in connectedFailed for the next failure.
        healthyFragment.isToastFailed = false;
        if (!healthyFragment.isConnectSucceed) {
            healthyFragment.isConnectSucceed = true;
        }
        // The binding whose id equals mac becomes active and all others become inactive. If the
        // matching binding was inactive, the connection is restarted with destroyConnect and then
        // connectShoes before the binding is marked active. For example, with A active and B idle,
        // connected(B) leaves A inactive and B reconnected and active.
        for (HealthBinding healthBinding : healthyFragment.healthModel.getBindDevices()) {
            if (healthBinding.getDeviceId().equals(mac)) {
                if (!healthBinding.isActive()) {
                    // 当前连接成功的鞋要显示已连接状态
                    healthyFragment.destroyConnect();
                    healthyFragment.connectShoes();
                    healthBinding.setActive(true);
                }
            } else {
                healthBinding.setActive(false);
            }
        }
        // The list is refreshed once, after the loop, so it shows the final active flags.
        healthyFragment.healthDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void stepCountOnMain(int stepCount, byte battery) {
        // Live step updates are dropped until initialData exists, and nothing is shown while its
        // stats date is empty.
        if (healthyFragment.initialData == null) {
            return;
        }
        // The first 8 characters of the yyyyMMddHHmmss "now" string are the yyyyMMdd day. Live
        // steps are therefore shown only while statsDate is today.
        if (!TextUtils.isEmpty(healthyFragment.initialData.getStatsDate())) {
            if (TimeUtils.getNowString(new SimpleDateFormat("yyyyMMddHHmmss"))
                .substring(0, 8).equals(healthyFragment.initialData.getStatsDate())) {
                // Shown steps are the stored day base plus the device count, e.g. base 3000 and
                // stepCount 250 show 3250. Set, not posted: a post would replace the batch figures
                // that next posted and that are still pending.
                healthyFragment.refreshUiLiveData.setValue(HealthyUIEntity
                    .Builder
                    .build(stepCount + healthyFragment.initialData.getStepNum(), battery));
            }
        }
    }

    @Override
    protected void next(String date, byte[] data) {
        // A day change is when the chunk's date no longer starts with statsDate. isNewDay is set
        // first so later chunks skip this branch. The old day is uploaded and synced before
        // updateInitData moves initialData to the new date, so both steps still see the old
        // statsDate.
        if (!healthyFragment.isNewDay &&
            !date.startsWith(healthyFragment.initialData.getStatsDate())) {
            healthyFragment.isNewDay = true;
            healthyFragment.uploadHealthyFile(healthyFragment.initialData.getStatsDate());
            healthyFragment.syncDayStatsData(healthyFragment.bindedDevice.getDeviceId());
            // 更新初始化数据的时间
            healthyFragment.updateInitData(date);
        }
        // This runs after any date update, so a chunk from a new day is calculated against the new
        // statsDate.
        CalculateResultEntity result = healthyFragment.calculate.calculate(healthyFragment.initialData.getStatsDate(),
            date, data);
        LogManager.healthyLog().file(String.format("算法计算结果: %s", result.toString()));
        // 累计消耗卡路里
        healthyFragment.initialData.addSportCalories(result.getSportCalories());

        //处理计算结果，更新连接统计
        healthyFragment.connectionStatsData.addCalResult(result, healthyFragment.stepGoal);

        //构建【当日】统计数据Entity
        healthyFragment.dayStatsData =
            DayStatsDataEntity.Builder.build(healthyFragment.initialData, result, healthyFragment.stepGoal);
        LogManager.healthyLog().file(String.format("当日统计数据:%s", healthyFragment.dayStatsData));
        // IS_INIT_HEALTHY is raised with the first non-null day stats, and each non-null stats
        // object is passed to the sync manager. The database write and the UI post below run
        // either way.
        if (healthyFragment.dayStatsData != null) {
            if (!PreferenceModel.IS_INIT_HEALTHY) {
                PreferenceModel.IS_INIT_HEALTHY = true;
            }
            SyncDataManager.getInstance().updateDayStatsData(healthyFragment.dayStatsData);
        }
        healthyFragment.shoesDBOperateHelper.modify(healthyFragment.dayStatsData);
        // postValue hands the figures to the main thread. stepCountOnMain instead sets its value
        // directly.
        healthyFragment.refreshUiLiveData.postValue(HealthyUIEntity.Builder
            .build(result, healthyFragment.dayStatsData));
        // Kept on the fragment so it can later read the newest chunk's result.
        healthyFragment.lastCalculateResult = result;
    }

    /**
     * 连接失败
     */
    @Override
    protected void connectedFailed(final String message) {
        // Stats are synced at once if a device is bound. The toast and dialog work is posted to
        // the UI handler.
        LogManager.healthyLog().file("连接失败:" + message);
        if (healthyFragment.bindedDevice != null) {
            healthyFragment.syncDayStatsData(healthyFragment.bindedDevice.getDeviceId());
        }

        BluetoothLib.runOnUIHandler(new Runnable() {
            @Override
            public void run() {
                // isToastFailed allows one failure toast until connected clears it. For example,
                // three failures in a row show one toast, and a failure after a reconnect shows a
                // new one.
                if (!healthyFragment.isToastFailed) {
                    if (!healthyFragment.isCloseConnectDialog) {
                        healthyFragment.dismissLoadingDialog();
                    } else {
                        healthyFragment.isCloseConnectDialog = false;
                    }
                    ToastManager.getInstance().shortToast(message);
                    healthyFragment.isToastFailed = true;
                }
            }
        });
    }
}

/*
 * A static Bluetooth helper that stores the Application in init and registers a Bluetooth state
 * receiver once, then serves adapter checks, enabling, bonding, LE scanning and GATT connections.
 * Scanning has two parallel flows, a plain one driven by ScanCallback and a bind one driven by
 * ScanBindCallback, which share the isScanning flag and a single timeout Runnable posted on a
 * main-looper Handler. Each scan picks BluetoothLeScanner on API 21 and above and the legacy
 * startLeScan below it, and stopping must pass the same wrapper instance that started it. init
 * must run first, because getAdapter and checkLocPermission dereference the stored Application
 * without checking it.
 */
package com.ixvivex.kuliaobase.bluetooth;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.ixvivex.kuliaobase.bluetooth.callback.BluetoothDeviceConnectCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.BluetoothStateChangeListener;
import com.ixvivex.kuliaobase.bluetooth.callback.CustomLeScanBindCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.CustomLeScanCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.CustomScanBindCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.CustomScanCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.ScanBindCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.ScanCallback;
import com.ixvivex.kuliaobase.bluetooth.exception.BluetoothLibException;
import com.ixvivex.kuliaobase.bluetooth.receiver.BluetoothStateChangeReceiver;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothLib {

    /**
     * Set only by the first init call; getAdapter reads it directly, so any adapter call made
     * before init throws a NullPointerException.
     */
    private static Application sApplication;
    /**
     * The scan wrappers below are rebuilt on every scan start and kept so that the stop paths pass
     * the same instance to stopScan or stopLeScan that was passed to start.
     */
    private static CustomScanCallback sCustomScanCallback;
    private static CustomScanBindCallback sCustomScanBindCallback;
    private static CustomLeScanCallback sCustomLeScanCallback;
    private static CustomLeScanBindCallback sCustomLeScanBindCallback;
    private static ScanCallback scanCallback;
    private static ScanBindCallback scanBindCallback;
    /**
     * Bound to the main looper, so scan timeouts and anything posted through runOnUIHandler run on
     * the main thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the timeout of the latest scan from either flow; starting a new scan removes the
     * pending one before posting its own.
     */
    private static Runnable scanTimeoutRunnable;

    /**
     * The standard Client Characteristic Configuration descriptor UUID (0x2902), which Bluetooth
     * uses to switch notifications or indications on.
     */
    public static final String UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Scan durations in milliseconds; a requested time is clamped into the 3000 to 10000 range and
     * 5000 is the default.
     */
    private static final long DEFAULT_SCAN_TIME = 5 * 1000;
    private static final long MIN_SCAN_TIME = 3 * 1000;
    private static final long MAX_SCAN_TIME = 10 * 1000;
    /**
     * Shared by the plain and the bind scan flows, so only one scan of either kind can run at a
     * time.
     */
    public static boolean isScanning = false;
    /**
     * Keeps the state receiver from being registered more than once.
     */
    private static boolean isOpenBluetoothStateReceiver = false;
    /**
     * The same instance is handed out by getBluetoothStateChangeListenerList, so changes made
     * through that reference change the registrations.
     */
    private static List<BluetoothStateChangeListener> bluetoothStateChangeListenerList = new ArrayList<>();

    //是否打印调试日志
    private static boolean isLog = false;

    /**
     * Private so the class is used only through its static members.
     */
    private BluetoothLib() {
    }

    /**
     * 初始化
     *
     * @param application 全局 Application
     */
    public static void init(@NonNull Application application) {
        init(application, false);
    }

    /**
     * 初始化
     *
     * @param application 全局 Application
     * @param isLog       是否打印调试日志
     */
    public static void init(@NonNull Application application, boolean isLog) {
        // Only the first call takes effect; a later call, even with a different isLog, changes
        // nothing.
        if (sApplication != null) return;
        sApplication = application;
        BluetoothLib.isLog = isLog;
        // Runs after sApplication is assigned, because the receiver is registered against it.
        openBluetoothStateChangeReceiver();
        LogManager.healthyLog().file("初始化成功");
    }

    /**
     * 是否打印调试日志
     *
     * @return 是否打印调试日志
     */
    public static boolean openLog() {
        checkInit();
        return isLog;
    }

    /**
     * 获取 Application 对象
     *
     * @return 全局 Application 对象
     */
    public static Application getApplication() {
        checkInit();
        return sApplication;
    }

    /**
     * 获取蓝牙适配器
     *
     * @return 蓝牙适配器
     */
    public static BluetoothAdapter getAdapter() {
        // Yields null when the system has no BluetoothManager, which every caller checks through
        // getAdapter() != null.
        BluetoothManager manager = (BluetoothManager) sApplication
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /**
     * 蓝牙是否正在扫描
     *
     * @return boolean
     */
    public static boolean isScanning() {
        return isScanning;
    }

    /**
     * 停止蓝牙扫描
     */
    public static void stopScan() {
        // Stops only when a plain scan is running and all three of its callbacks are set;
        // otherwise it returns quietly.
        if (!isScanning) {
            return;
        } else {
            if (!isScanning() ||
                    scanCallback == null ||
                    sCustomScanCallback == null ||
                    sCustomLeScanCallback == null) {
                return;
            }
            // Cleared before stopping so the pending timeout, once it fires with Bluetooth still
            // on, returns at its isScanning check instead of calling finish a second time.
            isScanning = false;

            if (getAdapter() == null) return;
            // Must use the same API branch as scanDevices so that the wrapper that actually
            // started the scan is the one stopped.
            if (Build.VERSION.SDK_INT >= 21) {
                getAdapter().getBluetoothLeScanner().stopScan(sCustomScanCallback);
            } else {
                getAdapter().stopLeScan(sCustomLeScanCallback);
            }
            scanCallback.finish();
        }
    }

    /**
     * 停止蓝牙扫描
     */
    public static void stopScanBind() {
        // Counterpart of stopScan for the bind flow, needing the bind callback and both bind
        // wrappers to be set.
        if (!isScanning) {
            return;
        } else {
            if (!isScanning() ||
                    scanBindCallback == null ||
                    sCustomScanBindCallback == null ||
                    sCustomLeScanBindCallback == null) {
                return;
            }
            // Cleared before stopping, for the same reason as in stopScan.
            isScanning = false;

            if (getAdapter() == null) return;
            if (Build.VERSION.SDK_INT >= 21) {
                getAdapter().getBluetoothLeScanner().stopScan(sCustomScanBindCallback);
            } else {
                getAdapter().stopLeScan(sCustomLeScanBindCallback);
            }
            // The bind callback is told only after the system scan has been stopped.
            scanBindCallback.finishScan();
        }
    }

    /**
     * 获取蓝牙状态监听集合
     *
     * @return 蓝牙状态监听集合
     */
    public static List<BluetoothStateChangeListener> getBluetoothStateChangeListenerList() {
        return bluetoothStateChangeListenerList;
    }

    /**
     * 检验定位权限
     *
     * @return boolean
     */
    public static boolean checkLocPermission() {
        // Reports only ACCESS_FINE_LOCATION; it neither requests the permission nor calls
        // checkInit.
        return ContextCompat.checkSelfPermission(sApplication,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断设备是否支持蓝牙通讯
     *
     * @return boolean
     */
    public static boolean supportBluetooth() {
        checkInit();
        // Needs both the BLE hardware feature and a non-null adapter.
        return sApplication.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && getAdapter() != null;
    }

    /**
     * 蓝牙是否打开了
     *
     * @return boolean
     */
    public static boolean isBluetoothEnable() {
        checkInit();
        return getAdapter() != null && getAdapter().isEnabled();
    }

    /**
     * 打开蓝牙状态改变监听广播接收器
     */
    private static void openBluetoothStateChangeReceiver() {
        checkInit();
        // The flag is set before registering, so a second call returns at once.
        if (isOpenBluetoothStateReceiver) return;
        isOpenBluetoothStateReceiver = true;
        BluetoothStateChangeReceiver.register(sApplication);
        LogManager.healthyLog().file("注册监听蓝牙状态广播");
    }

    /**
     * 打开蓝牙
     *
     * @param listener 监听
     */
    public static void openBluetooth(BluetoothStateChangeListener listener) {
        // The listener is added even if Bluetooth is already on or cannot be enabled, and a
        // listener already in the list is not added twice.
        if (listener != null &&
                !bluetoothStateChangeListenerList.contains(listener)) {
            bluetoothStateChangeListenerList.add(listener);
        }
        // Turns the adapter on directly with enable(), without a system prompt; the outcome
        // arrives through the registered state listeners.
        if (getAdapter() != null && supportBluetooth() && !isBluetoothEnable()) {
            getAdapter().enable();
        }
    }

    /**
     * 打开蓝牙
     *
     * @param activity    activity
     * @param requestCode 请求码
     * @param back        结果回调
     */
    public static void openBluetooth(@NonNull AppCompatActivity activity,
                                     @IntRange(from = 0L, to = 255L) int requestCode,
                                     @Nullable RequestCallBack back) {
        // When Bluetooth is already enabled, no activity is started and the RequestCallBack is
        // never called.
        if (!isBluetoothEnable()) {
            KIMRouter.start(activity,
                    new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode, back);
        }
    }

    /**
     * 注册蓝牙状态改变监听器
     *
     * @param listener 监听器
     */
    public static void registerBluetoothStateChangeListener(@NonNull BluetoothStateChangeListener listener) {
        // contains compares with equals, so a listener equal to one already registered is ignored.
        if (bluetoothStateChangeListenerList.contains(listener)) return;
        bluetoothStateChangeListenerList.add(listener);
    }

    /**
     * 反注册蓝牙状态改变监听器
     *
     * @param listener 监听器
     */
    public static void removeBluetoothStateChangeListener(BluetoothStateChangeListener listener) {
        // A null listener, or one not in the list, is ignored.
        if (listener == null || !bluetoothStateChangeListenerList.contains(listener)) {
            return;
        }
        // Entries are compared by identity (==) and the loop keeps going, so every entry that is
        // this exact object is removed.
        Iterator iterator = bluetoothStateChangeListenerList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * 获取已绑定的蓝牙设备列表
     *
     * @return 已绑定的蓝牙设备列表
     */
    public static Set<BluetoothDevice> getBindDevices() {
        checkInit();
        // A new set is filled and returned, which is empty when Bluetooth is off.
        Set<BluetoothDevice> set = new HashSet<>();
        if (isBluetoothEnable()) {
            set.addAll(getAdapter().getBondedDevices());
        }
        return set;
    }

    /**
     * 扫描设备
     *
     * @param callback 回调
     */
    public static void scanDevices(@NonNull ScanCallback callback) {
        scanDevices(DEFAULT_SCAN_TIME, callback);
    }

    /**
     * 扫描设备
     *
     * @param scanTime 扫描时间
     * @param callback 回调
     */
    public static void scanDevices(long scanTime, @NonNull final ScanCallback callback) {
        // When Bluetooth is off or a scan is already running, the call returns and the callback
        // receives nothing.
        if (!isBluetoothEnable()) return;
        if (isScanning) return;

        // Both wrappers are built, although only the one matching the API level is started; they
        // are kept so the stop paths can pass the same object.
        scanCallback = callback;
        sCustomScanCallback = new CustomScanCallback(callback);
        sCustomLeScanCallback = new CustomLeScanCallback(callback);
        // For example 1000 becomes 3000, 20000 becomes 10000, and 5000 stays as it is.
        if (scanTime < MIN_SCAN_TIME) scanTime = MIN_SCAN_TIME;
        else if (scanTime > MAX_SCAN_TIME) scanTime = MAX_SCAN_TIME;
        if (scanTimeoutRunnable != null) uiHandler.removeCallbacks(scanTimeoutRunnable);
        uiHandler.postDelayed(scanTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // If Bluetooth was turned off during the scan, failed(-1) is reported and the flag
                // cleared, so the next check returns before any stop call.
                if (!isBluetoothEnable()) {
                    isScanning = false;
                    callback.failed(-1);
                }
                // A scan already ended by stopScan leaves the flag false, so the timeout ends here
                // without a second finish.
                if (!isScanning) return;
                if (Build.VERSION.SDK_INT >= 21) {
                    getAdapter().getBluetoothLeScanner().stopScan(sCustomScanCallback);
                } else {
                    getAdapter().stopLeScan(sCustomLeScanCallback);
                }
                getAdapter().stopLeScan(sCustomLeScanCallback);
                isScanning = false;
                callback.finish();
                LogManager.healthyLog().file("扫描设备结束");
            }
        }, scanTime);

        // Set before starting the system scan; the timeout posted above cannot run earlier, since
        // its delay is at least 3000 ms.
        isScanning = true;
        LogManager.healthyLog().file("开始扫描设备");
        if (Build.VERSION.SDK_INT >= 21) {
            getAdapter().getBluetoothLeScanner().startScan(sCustomScanCallback);
        } else {
            getAdapter().startLeScan(sCustomLeScanCallback);
        }
    }

    /**
     * 搜索设备
     *
     * @param scanTime 扫描时间
     * @param callback 回调
     */
    public static void scanBindDevices(long scanTime, @NonNull final ScanBindCallback callback) {
        // Same flow as scanDevices for the bind callbacks, except that a busy scanner is logged
        // before returning.
        if (!isBluetoothEnable()) return;
        if (isScanning) {
            LogManager.i("正在扫描。。。");
            return;
        }

        // Stored for stopScanBind, which needs these exact instances.
        scanBindCallback = callback;
        sCustomScanBindCallback = new CustomScanBindCallback(callback);
        sCustomLeScanBindCallback = new CustomLeScanBindCallback(callback);
        // Clamped like scanDevices: below 3000 becomes 3000, above 10000 becomes 10000.
        if (scanTime < MIN_SCAN_TIME) scanTime = MIN_SCAN_TIME;
        else if (scanTime > MAX_SCAN_TIME) scanTime = MAX_SCAN_TIME;
        if (scanTimeoutRunnable != null) uiHandler.removeCallbacks(scanTimeoutRunnable);
        uiHandler.postDelayed(scanTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // When Bluetooth went off mid-scan, failedScan(-1) is reported and the isScanning
                // check that follows returns.
                if (!isBluetoothEnable()) {
                    isScanning = false;
                    callback.failedScan(-1);
                }
                if (!isScanning) return;
                if (Build.VERSION.SDK_INT >= 21) {
                    getAdapter().getBluetoothLeScanner().stopScan(sCustomScanBindCallback);
                } else {
                    getAdapter().stopLeScan(sCustomLeScanBindCallback);
                }
                getAdapter().stopLeScan(sCustomLeScanBindCallback);
                isScanning = false;
                callback.finishScan();
                LogManager.healthyLog().file("搜索设备结束");
            }
        }, scanTime);

        // Marks the shared flag, which blocks both scanDevices and scanBindDevices until the scan
        // ends.
        isScanning = true;
        LogManager.healthyLog().file("开始搜索设备");
        if (Build.VERSION.SDK_INT >= 21) {
            getAdapter().getBluetoothLeScanner().startScan(sCustomScanBindCallback);
            LogManager.i("startScan----");
        } else {
            getAdapter().startLeScan(sCustomLeScanBindCallback);
            LogManager.i("startLeScan----");
        }
    }

    /**
     * 绑定设备
     *
     * @param device 设备
     */
    @SuppressWarnings("all")
    public static void bind(BluetoothDevice device) {
        if (!isBluetoothEnable()) return;
        // A device that is already bonded or still bonding is left alone, so no second bond
        // request is issued.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            return;
        }
        // createBond is public from API 19; below that it is reached by reflection, and any
        // failure is only printed.
        if (Build.VERSION.SDK_INT >= 19) {
            device.createBond();
        } else {
            try {
                Method method = device.getClass().getMethod("createBond");
                method.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消绑定（调取系统隐藏接口 此方法不推荐使用）
     *
     * @param device 设备
     */
    @Deprecated
    public static void removeBind(BluetoothDevice device) {
        // Reaches removeBond only through reflection; a failure is printed and otherwise ignored.
        if (!isBluetoothEnable()) return;
        try {
            Method m = device.getClass().getMethod("removeBond");
            m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接设备
     *
     * @param device   蓝牙设备
     * @param callback 回调函数
     */
    @SuppressWarnings("all")
    @Nullable
    public static BluetoothGatt connect(@NonNull BluetoothDevice device,
                                        @NonNull final BluetoothDeviceConnectCallback callback) {
        // Returns null when Bluetooth is off; otherwise the returned BluetoothGatt is what the
        // caller later passes to disconnect.
        if (!isBluetoothEnable()) return null;
        // Off the main thread this only prints a stack trace, and the connection attempt still
        // goes ahead.
        checkMainThread();
        LogManager.healthyLog().file("开始连接设备。设备mac:" + device.getAddress());
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // The status argument is not checked, and states other than connected or
                // disconnected are ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LogManager.healthyLog().file("连接成功。设备mac:" + gatt.getDevice().getAddress());
                    callback.connected(gatt);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    LogManager.healthyLog().file("断开连接。设备mac:" + gatt.getDevice().getAddress());
                    callback.disconnect(gatt);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // A failed service discovery is reported through disconnect, while the GATT itself
                // is left open here.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogManager.healthyLog().file("获取设备服务失败");
                    callback.disconnect(gatt);
                } else {
                    callback.servicesDiscovered(gatt, gatt.getServices());
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // The changed characteristic's raw bytes are passed on together with the device
                // they came from.
                byte[] value = characteristic.getValue();
                callback.readValue(gatt.getDevice(), value);
            }
        };
        // autoConnect is false, so the system makes a direct connection attempt rather than
        // waiting for the device to come into range.
        return device.connectGatt(sApplication, false, gattCallback);
    }

    /**
     * 断开连接
     *
     * @param gatt 蓝牙gatt
     */
    public static void disconnect(@Nullable BluetoothGatt gatt) {
        if (gatt != null) {
            // disconnect ends the link and close releases the GATT client, so the same object
            // cannot be used again afterwards.
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * 跑在主线程 Handler 里
     *
     * @param callBack 回调
     */
    public static void runOnUIHandler(final ThreadUtils.UICallBack callBack) {
        // On the main thread the callback runs inline; from any other thread it is posted to the
        // main-looper handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) callBack.next();
                }
            });
        } else callBack.next();
    }

    public static void runOnUIHandler(final Runnable runnable) {
        // Adapts a plain Runnable to UICallBack with a method reference.
        runOnUIHandler((ThreadUtils.UICallBack) runnable::run);
    }

    /**
     * 获取主线程 Handler
     *
     * @return 主线程 Handler
     */
    public static Handler getHandler() {
        return uiHandler;
    }

    /**
     * 检验是否初始化
     */
    private static void checkInit() {
        // The exception is thrown and caught at once, so a missing init is only logged and the
        // caller carries on.
        if (sApplication == null) {
            try {
                throw new BluetoothLibException("请先初始化 BluetoothLib");
            } catch (BluetoothLibException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检验是否为主线程
     */
    public static void checkMainThread() {
        // Like checkInit, this only prints a stack trace and never stops the caller.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new BluetoothLibException("蓝牙连接只能在主线程中进行");
            } catch (BluetoothLibException e) {
                e.printStackTrace();
            }
        }
    }

}

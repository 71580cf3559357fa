/*
 * Keeps a Bluetooth LE link to one device chosen by MAC address, delivers its step data, and
 * separately looks up a second device for binding. start uses a bonded device if one matches, or
 * else scans on a new thread, then posts CONNECT_DEVICE_WHAT so that connectDevice runs on the
 * main-looper handler. Each 10-byte notification goes from readValue to the child-looper handler
 * built in the constructor; the first one marks the link connected, parseData reports steps per
 * frame, and every 40 frames a 400-byte block goes out with its start timestamp. Disconnects and
 * scan failures post delayed reconnect or rescan messages, which the static destroy flag and
 * deviceMac gate; almost all state is static and shared by the single instance.
 */
package com.ixvivex.kuliaobase.bluetooth.connect;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;
import com.ixvivex.kuliaobase.bluetooth.callback.BluetoothDeviceConnectCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.ScanBindCallback;
import com.ixvivex.kuliaobase.bluetooth.callback.ScanCallback;
import com.ixvivex.kuliaobase.bluetooth.util.DataFrameEntity;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.FileUtils;

import io.reactivex.annotations.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 单设备连接管理.
 */
@SuppressLint("SimpleDateFormat")
public class SingleDeviceConnectManager {

    /**
     * GATT service UUID that getService looks up once services are discovered.
     */
    private static final String UUID_SERVICE = "6e400000-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * 40 frames of 10 bytes each, since readValue only passes 10-byte values and parseData stores
     * 40 of them per block.
     */
    private static final int BUFFER_LENGTH = 400;

    /**
     * Message codes handled by mainHandler; the child-looper handler uses a separate queue and
     * never reads what.
     */
    private static final int CONNECT_WHAT = 0x10;
    private static final int CONNECT_FAILED_WHAT = 0x11;
    private static final int RECONNECT_WHAT = 0x12;
    private static final int RESCAN_WHAT = 0x13;
    private static final int CONNECT_DEVICE_WHAT = 0x14;
    /**
     * Delay before a rescan after a failed scan, and before a reconnect after a disconnect.
     */
    private static final long DEFAULT_RESCAN_INTERVALMILLS = 5000;
    private static final long DEFAULT_RETRY_INTERVALMILLS = 5000;
    private static boolean AUTO_RECONNECT = true;
    private static boolean AUTO_SCAN = true;
    /**
     * Scan duration given to both scanDevices and scanBindDevices.
     */
    private static final long DEFAULT_SCAN_TIME = 15000;
    /**
     * Set only by the CONNECT_WHAT branch on the main thread, and cleared by the failure branch
     * and by destroy.
     */
    private static boolean sConnected = false;
    /**
     * Static but assigned through the instance setter, and called without null checks, so
     * setCallBack has to run before start or any data arrives.
     */
    private static volatile SingleDeviceConnectCallback mCallback;

    /**
     * Shared accumulation buffer, written only from parseData on the child thread and reset by
     * clearCacheData.
     */
    private final static ByteBuffer mBytes = ByteBuffer.allocate(BUFFER_LENGTH);
    /**
     * MAC kept for rescans; the RESCAN branch does nothing while it is empty, which is the value
     * destroy leaves.
     */
    private static volatile String deviceMac = "";


    /**
     * Bound to the child thread's looper; null until that thread reaches initHandler and again
     * after shutdown.
     */
    private static Handler threadHandler;
    private static Thread childThread;
    /**
     * While non-null, start returns before scanning; destroy sets it back to null.
     */
    private BluetoothGatt gatt;
    private static volatile BluetoothDevice mDevice;

    /**
     * Runs from 0 to 40 within one block.
     */
    private int mFrameCount = 0;
    private String timeStamp = null;
    /**
     * Set by destroy and cleared by both start methods; most mainHandler branches and the scan
     * callbacks check it, so retries still queued after destroy are dropped.
     */
    public static boolean destroy = false;
    /**
     * True while a rescan triggered by RESCAN_WHAT is under way; CONNECT_DEVICE_WHAT and destroy
     * reset it.
     */
    public static boolean isScanFailed = false;
    /**
     * Result of startScanEnableDevice, kept apart from mDevice so a bind lookup never replaces the
     * device in use.
     */
    private static volatile BluetoothDevice mQrCodeDevice;

    public synchronized boolean isConnected() {
        return sConnected;
    }

    public boolean isScanFailed() {
        return isScanFailed;
    }

    /**
     * 是否启用重连策略，默认启用.
     *
     */
    public synchronized SingleDeviceConnectManager enableAutoReConnected(boolean autoConnected) {
        // Returns the same instance so calls can be chained after setCallBack.
        AUTO_RECONNECT = autoConnected;
        return SingleDeviceConnectManager.this;
    }

    /**
     * 是否启用重新扫描，默认启用.
     *
     */
    public synchronized SingleDeviceConnectManager enableAutoReScan(boolean autoScan) {
        AUTO_SCAN = autoScan;
        return SingleDeviceConnectManager.this;
    }

    /**
     * 初始化数据接收的handler.
     *
     */
    private void initHandler(Looper looper) {
        // Runs on the child thread. Every message posts CONNECT_WHAT while sConnected is still
        // false, so the link counts as up only once the first data arrives; extra posts sent
        // before the main thread sets the flag are ignored there.
        threadHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!sConnected) {
                    // 连接成功
                    mainHandler.sendEmptyMessage(CONNECT_WHAT);
                }
                byte[] data = (byte[]) msg.obj;
                if (data != null && data.length != 0 && mDevice != null) {
                    //解析数据
                    parseData(data);
                }
            }
        };
    }

    /**
     * 解析蓝牙通道的数据.
     *
     */
    private void parseData(byte[] bytes) {
        // Steps and status are reported for every frame, before it is buffered.
        DataFrameEntity entity = DataFrameEntity.Builder.parser(bytes);
        mCallback.stepCount(entity.getSteps(), entity.getStatus());

        // With 10-byte frames, frame 1 records the start timestamp and frame 40 brings the buffer
        // position to 400, so the block is handed over and the count and buffer are reset.
        if (mFrameCount < 40) {
            mBytes.put(bytes);
            mFrameCount++;
            if (mFrameCount == 1) {
                final String startTime = TimeUtils.getNowString(new SimpleDateFormat("yyyyMMddHHmmss"));
                timeStamp = startTime;
            }
        }
        if (mFrameCount == 40) {
            // saveData copies the bytes, so the array given to the callback survives the clear
            // that follows.
            mCallback.next(timeStamp, saveData(mBytes));
            mFrameCount = 0;
            mBytes.clear();
        }
    }

    /**
     * The holder class creates the instance on first call, and its constructor starts the data
     * thread.
     */
    public static SingleDeviceConnectManager getInstance() {
        return Builder.MANAGER;
    }

    /**
     * 初始化蓝牙组件.
     *
     */
    public static void init(@NonNull Application application, boolean isDebug) {
        BluetoothLib.init(application, isDebug);
    }

    /**
     * Writes the static field, so the callback applies to every caller of getInstance.
     */
    public SingleDeviceConnectManager setCallBack(@NonNull SingleDeviceConnectCallback callBack) {
        this.mCallback = callBack;
        return SingleDeviceConnectManager.this;
    }

    /**
     * 开始扫描设备MAC.
     *
     * @param mac 设备MAC.
     */
    public void start(final String mac) {
        // With Bluetooth off, this returns with no callback and no rescan scheduled.
        if (!BluetoothLib.isBluetoothEnable()) {
            return;
        }
        if (mac == null || mac.isEmpty()) {
            LogManager.healthyLog().file("mac 不能为空");
            return;
        }
        // The MAC is saved before the gatt check, so later rescans use the newest MAC even when
        // the method returns early.
        deviceMac = mac;
        LogManager.healthyLog().file("开始" + "----" + "mac=" + mac);
        destroy = false;
        if (gatt != null) {
            return;
        }
        //获取已经手环配对过设备的集合
        Set<BluetoothDevice> bondedDevices = BluetoothLib.getAdapter().getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equals(mac)) {
                    if (isConnected() && mDevice != null) {
                        destroy();
                    }
                    mDevice = device;
                    // 已经和手环配对过
                    LogManager.healthyLog().file("开始连接设备");
                    mainHandler.sendEmptyMessage(CONNECT_DEVICE_WHAT);
                    return;
                }
            }
        }
        //线程扫描蓝牙设备
        new Thread() {
            @Override
            public void run() {
                super.run();
                //扫描附近的蓝牙设备
                BluetoothLib.scanDevices(DEFAULT_SCAN_TIME, new ScanCallback() {


                    @Override
                    public void next(List<BluetoothDevice> bluetoothDeviceList) {
                        /**
                         * 绑定扫描服务，蓝牙扫描到设备,如果已经配对过设备，
                         * 继续扫描过程中每有新设备则销毁当前设备，切新的设备为指定
                         * 需要连接的设备
                         */
                        if (mDevice != null && mDevice.getAddress().equals(mac)) {
                            BluetoothLib.stopScan();
                            return;
                        }
                        // destroy clears deviceMac and sets the destroy flag, so both are restored
                        // here so that the new target can still be connected and rescanned.
                        if (mDevice != null && !mDevice.getAddress().equals(mac)) {
                            getInstance().destroy();
                            destroy = false;
                            deviceMac = mac;
                        }
                        //未保存连接设备
                        for (BluetoothDevice bluetoothDevice : bluetoothDeviceList) {
                            //遍历扫描的设备，找出该mac地址对应的设备
                            if (bluetoothDevice.getAddress().equals(mac)) {
                                mDevice = bluetoothDevice;
                            }
                        }
                    }

                    @Override
                    public void failed(int errorCode) {
                        if (destroy) {
                            return;
                        }
                        mCallback.scanFailed();
                        LogManager.healthyLog().file("扫描失败回调");
                        // 重新扫描设备
                        mainHandler.sendEmptyMessageDelayed(RESCAN_WHAT, DEFAULT_RESCAN_INTERVALMILLS);
                    }

                    @Override
                    public void finish() {
                        // A device found during the scan is connected once the scan ends;
                        // otherwise this handles it like a failed scan.
                        if (mDevice != null) {
                            LogManager.healthyLog().file("开始连接设备");
                            mainHandler.sendEmptyMessage(CONNECT_DEVICE_WHAT);
                        } else {
                            if (destroy) {
                                return;
                            }
                            mCallback.scanFailed();
                            LogManager.healthyLog().file("扫描设备失败 mDevice=" + mDevice);
                            // 重新扫描设备
                            mainHandler.sendEmptyMessageDelayed(RESCAN_WHAT, DEFAULT_RESCAN_INTERVALMILLS);
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * 开始扫描机器人绑定设备MAC.
     *
     * @param qrCodeMac 设备MAC.
     */
    public void startScanEnableDevice(final String qrCodeMac) {
        // Bind lookup only: it never touches mDevice or gatt and never schedules a rescan.
        if (!BluetoothLib.isBluetoothEnable()) {
            return;
        }
        if (qrCodeMac == null || qrCodeMac.isEmpty()) {
            LogManager.healthyLog().file("QrCode mac 不能为空");
            return;
        }
        LogManager.healthyLog().file("QrCode mac----" + qrCodeMac);
        destroy = false;
        // Clears the previous result so that nextScan does not stop the new scan straight away.
        if (mQrCodeDevice != null) {
            mQrCodeDevice = null;
        }
        //获取已经手环配对过设备的集合
        Set<BluetoothDevice> bondedDevices = BluetoothLib.getAdapter().getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                LogManager.i("扫描到1：" + device.getAddress());
                if (device.getAddress().equals(qrCodeMac)) {
                    // 已经和手环配对过
                    mQrCodeDevice = device;
                    // A bonded match is reported at once without scanning.
                    mCallback.scanEnableDevice(qrCodeMac);
                    LogManager.healthyLog().file("扫描到可用设备，可以进行设备绑定");
                    return;
                }
            }
        }
        //线程扫描蓝牙设备
        new Thread() {
            @Override
            public void run() {
                super.run();
                //扫描附近的蓝牙设备
                BluetoothLib.scanBindDevices(DEFAULT_SCAN_TIME, new ScanBindCallback() {

                    @Override
                    public void nextScan(List<BluetoothDevice> bluetoothDeviceList) {
                        // 已找到可绑定设备时停止扫描
                        if (mQrCodeDevice != null) {
                            BluetoothLib.stopScanBind();
                            return;
                        }
                        for (BluetoothDevice bluetoothDevice : bluetoothDeviceList) {
                            //遍历扫描的设备，找出该mac地址对应的设备
                            LogManager.i("扫描到2：" + bluetoothDevice.getAddress());
                            if (bluetoothDevice.getAddress().equals(qrCodeMac)) {
                                mQrCodeDevice = bluetoothDevice;
                            }
                        }
                    }

                    @Override
                    public void failedScan(int i) {
                        if (destroy) {
                            return;
                        }
                        LogManager.healthyLog().file("扫描失败回调，未发现可绑定设备");
                        mCallback.scanEnableDeviceFailed();
                    }

                    @Override
                    public void finishScan() {
                        // A match found during scanning is reported here, not in nextScan.
                        if (mQrCodeDevice != null) {
                            LogManager.healthyLog().file("finish 扫描到可用设备，可以进行设备绑定");
                            mCallback.scanEnableDevice(mQrCodeDevice.getAddress());
                        } else {
                            if (destroy) {
                                return;
                            }
                            LogManager.healthyLog().file("扫描可绑定设备失败 mQrCodeDevice=" + mQrCodeDevice);
                            mCallback.scanEnableDeviceFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Only mainHandler calls this, on CONNECT_DEVICE_WHAT and RECONNECT_WHAT, so it runs on the
     * main thread.
     */
    private void connectDevice() {
        LogManager.healthyLog().file("connectLeftDevice： 开始连接");
        if (mDevice == null) {
            return;
        }
        gatt = BluetoothLib.connect(mDevice, new BluetoothDeviceConnectCallback() {
            @Override
            public void servicesDiscovered(BluetoothGatt bluetoothGatt, List<BluetoothGattService> bluetoothGattServiceList) {
                //read 通道打开读事件
                openRead(bluetoothGatt);
                LogManager.healthyLog().file("获取服务成功-------");
                //连接完成后，清除数据缓存
                clearCacheData();
            }

            //重写接收数据回调
            @Override
            public void readValue(BluetoothDevice device, byte[] value) {
                // Only 10-byte values pass, which keeps 40 frames equal to exactly BUFFER_LENGTH.
                if (value.length != 10) {
                    return;
                }
                // A local copy is used so that shutdown setting threadHandler to null between the
                // check and the send cannot break the send.
                Handler handler = threadHandler;
                if (destroy || handler == null) {
                    return;
                }
                // Message.obtain reuses pooled messages; the what value is not read by
                // threadHandler.
                Message message = Message.obtain();
                message.obj = value;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public String getUUId() {
                return UUID_SERVICE;
            }

            @Override
            public BluetoothGattService getService(BluetoothGatt gatt) {
                return gatt.getService(UUID.fromString(getUUId()));
            }

            @Override
            public void disconnect(BluetoothGatt gatt) {
                super.disconnect(gatt);
                LogManager.healthyLog().file("连接失败");
                // Every disconnect reports a failure, then schedules a reconnect 5000 ms later,
                // which runs only if AUTO_RECONNECT is on and destroy is not set.
                mainHandler.sendEmptyMessage(CONNECT_FAILED_WHAT);
                // 断开
                mainHandler.sendEmptyMessageDelayed(RECONNECT_WHAT, DEFAULT_RETRY_INTERVALMILLS);
            }
        });
        // A null handle is treated like a disconnect: failure now, reconnect later.
        if (gatt == null) {
            LogManager.healthyLog().file("连接句柄空异常");
            mainHandler.sendEmptyMessage(CONNECT_FAILED_WHAT);
            // 断开
            mainHandler.sendEmptyMessageDelayed(RECONNECT_WHAT, DEFAULT_RETRY_INTERVALMILLS);
        }

    }

    /**
     * Runs on the main looper, so all connection state changes happen in order on one thread;
     * every branch except RESCAN_WHAT returns at once if destroy is set.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONNECT_WHAT) {
                if (destroy) {
                    return;
                }
                // 连接上
                if (!sConnected && mDevice != null) {
                    // The flag is set before the callback so that later CONNECT_WHAT posts from
                    // incoming frames are ignored, and any scan still running is stopped.
                    sConnected = true;
                    mCallback.connected(mDevice.getAddress());
                    BluetoothLib.stopScan();
                }
            } else if (msg.what == CONNECT_FAILED_WHAT) {
                if (destroy) {
                    return;
                }
                sConnected = false;
                mCallback.connectedFailed("蓝牙连接设备失败，请检查设备");
            } else if (msg.what == RECONNECT_WHAT) {
                // 断开重新连接
                if (destroy) {
                    return;
                }
                if (AUTO_RECONNECT) {
                    getInstance().connectDevice();
                }
            } else if (msg.what == RESCAN_WHAT) {
                // There is no destroy check, but destroy empties deviceMac, so a rescan queued
                // before destroy does nothing unless start has set a MAC again.
                if (AUTO_SCAN && !TextUtils.isEmpty(deviceMac)) {
                    // 重新扫描设备
                    isScanFailed = true;
                    getInstance().start(deviceMac);
                }
            } else if (msg.what == CONNECT_DEVICE_WHAT) {
                if (destroy) {
                    return;
                }
                isScanFailed = false;
                getInstance().connectDevice();
            }
        }
    };

    //保存数据
    private byte[] saveData(@NonNull ByteBuffer byteBuffer) {
        // Reads by absolute index, so it copies all 400 bytes whatever the buffer position is and
        // leaves that position unchanged.
        byte temp[] = new byte[BUFFER_LENGTH];
        for (int i = 0; i < BUFFER_LENGTH; i++) {
            temp[i] = byteBuffer.get(i);
        }
        return temp;
    }

    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty array yields null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte b : src) {
            // Masking gives an unsigned value: byte -1 becomes 255 and gives "ff", and byte 10
            // gives "a", which is padded to "0a".
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    //保存数据测试
    private void saveFrameData(String id, String timeStamp, byte[] buffer) {
        // Writes to <id>.dat under the external storage path, creating the folder and the file
        // first if they are missing.
        String path = FileUtils.getExternalStoragePath();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, id + ".dat");
        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Opened with append set to true, so each call adds one line after earlier records.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target, true));
            bufferedOutputStream.write(timeStamp.getBytes());
            bufferedOutputStream.write(' ');
            bufferedOutputStream.write(bytesToHexString(buffer).getBytes());
            // Each record is the timestamp, a space and the hex text, ending with '\n' then '\r'.
            bufferedOutputStream.write(new byte[]{'\n', '\r'});
        } catch (FileNotFoundException e) {
            LogManager.healthyLog().file("文件存储异常：" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    LogManager.healthyLog().file("文件输出流关闭异常：" + e.getMessage());
                }
            }
        }
    }

    /**
     * Called after service discovery so that a new connection starts a fresh block.
     */
    private void clearCacheData() {
        // 清空缓存
        mFrameCount = 0;
        mBytes.clear();
        timeStamp = null;
    }

    public void destroy() {
        LogManager.healthyLog().file("SingleDeviceConnectManager----destroy()");
        // The flag is set first, so failure and reconnect messages caused by this disconnect are
        // dropped by mainHandler.
        destroy = true;
        try {
            if (gatt != null) {
                BluetoothLib.disconnect(gatt);
            }
        } catch (Exception e) {
            // An exception while disconnecting is reported to the callback as a lost connection.
            mCallback.connectedFailed("蓝牙连接设备断开，请检查设备");
            LogManager.healthyLog().file("设备连接异常断开");
        }
        // Clearing gatt lets the next start get past its early-return check.
        gatt = null;
        mDevice = null;
        mQrCodeDevice = null;
        deviceMac = "";
        sConnected = false;
        isScanFailed = false;
    }

    // 结束
    public void shutdown() {
        // After this, readValue finds no handler and drops all data; the constructor never runs
        // again, so the thread is not restarted.
        if (childThread == null) return;
        if (threadHandler != null) {
            // Quitting the looper makes Looper.loop return, which ends the child thread's run
            // method.
            threadHandler.getLooper().quit();
        }
        childThread.interrupt();
        childThread = null;
        threadHandler = null;
    }

    /**
     * Holder idiom: class loading creates MANAGER exactly once, on the first getInstance call.
     */
    private static class Builder {
        private static final SingleDeviceConnectManager MANAGER = new SingleDeviceConnectManager();
    }

    private SingleDeviceConnectManager() {
        // The child thread owns a Looper so that parsing happens off the main thread; until run
        // reaches initHandler, threadHandler is null and readValue drops frames.
        childThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
                //1.创建一个 Handler
                initHandler(Looper.myLooper());
                //2. 让环形队列开始工作
                Looper.loop();
            }
        };
        // 接收数据
        childThread.start();
    }
}

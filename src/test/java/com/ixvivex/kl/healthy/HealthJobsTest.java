package com.ixvivex.kl.healthy;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.dynamic.DhTestBase;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.qrcode.SmartAddDeviceActivity;
import com.ixvivex.kl.utils.FileUtils;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import stubs.server.HomeApi;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthJobsTest extends DhTestBase {
    static final String MAC = "A1:B2:C3:D4:E5:F6";
    private BluetoothAdapter adapter;

    /** The phone: Bluetooth LE on, a back camera. */
    @Before
    public void devices() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle(100);
    }

    /** The shoe advertises to whatever LE scan the app runs (as many times as it scans). */
    private void advertise(BluetoothDevice shoe) {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        for (ScanCallback cb : new ArrayList<>(scanner.getScanCallbacks())) cb.onScanResult(1, new ScanResult(shoe, null, -50, 0));
    }

    /** One 10-byte frame of the shoe: steps since it connected (3 bytes), battery, three pressure samples. */
    static byte[] frame(int steps, int battery) {
        return new byte[]{(byte) (steps >> 16), (byte) (steps >> 8), (byte) steps, (byte) battery, 0x01, 0x20, 0x02, 0x10, 0x00, 0x50};
    }

    /** H9: body data (out-of-range values refused), a shoe bound by its QR, live steps and the figures of a later batch, step goal, rename, unbind; the day reaches the server. */
    @Test
    public void h9_healthShoe() throws Exception {
        Store.Account me = account("13800000001", PWD, "Alice");
        MainActivity main = login(me, PWD);
        com.ixvivex.kl.main.fragment.HomeFragment home = (com.ixvivex.kl.main.fragment.HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        waitFor(() -> home.getView() != null);
        tap(row(home.getView().findViewById(R.id.recyclerViewtitle), 2));
        View page = ReflectionHelpers.<android.support.v4.app.Fragment>getField(home, "healthyFragment").getView();
        View blank = page.findViewById(R.id.blank_view);
        waitFor(() -> blank.getVisibility() == View.VISIBLE);
        shot(main, "h9_register");
        // body data: the form refuses an age over 80 and a height under 30
        tap(blank.findViewById(R.id.tv_blank_middle));
        View form = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(form.findViewById(R.id.rbBoy));
        type(form.findViewById(R.id.etAge), "81");
        type(form.findViewById(R.id.etHeight), "175");
        type(form.findViewById(R.id.etWeight), "70");
        tap(form.findViewById(R.id.tvOk));
        assertEquals(main.getString(R.string.input_health_rightHealthage), toast());
        type(form.findViewById(R.id.etAge), "30");
        type(form.findViewById(R.id.etHeight), "29");
        tap(form.findViewById(R.id.tvOk));
        assertEquals(main.getString(R.string.input_health_rightheight), toast());
        type(form.findViewById(R.id.etHeight), "175");
        tap(form.findViewById(R.id.tvOk));
        waitFor(() -> HomeApi.health(me).get("register").getAsBoolean());
        assertEquals("30", HomeApi.health(me).get("age").getAsString());
        // bind: scan the shoe's QR (its MAC), the shoe advertises, the binding reaches the server
        waitFor(() -> text(blank.findViewById(R.id.tv_blank_middle)).equals(main.getString(R.string.healthy_binding)));
        tap(blank.findViewById(R.id.tv_blank_middle));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        SmartAddDeviceActivity scanner = start(SmartAddDeviceActivity.class, scan.intent);
        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        Handler.Callback decoded = ReflectionHelpers.getField(view.getBarcodeView(), "resultCallback");
        decoded.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("A1B2C3D4E5F6", null, null, BarcodeFormat.QR_CODE), null)));
        settle(100);
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        BluetoothDevice shoe = adapter.getRemoteDevice(MAC);
        later(5000);
        advertise(shoe);
        later(10000);
        later(5000);
        waitFor(() -> HomeApi.health(me).getAsJsonArray("bindDevices").size() == 1);
        // the shoe advertises again for the connection, then connects, offers its service and sends frames
        advertise(shoe);
        later(10000);
        waitFor(() -> !shadowOf(shoe).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(shoe).getBluetoothGatts().get(0);
        BluetoothGattCallback link = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400000-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        link.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        settle(1100); // the shoe's first batch comes at least a second after the day's first sync (timestamps in seconds)
        for (int i = 1; i <= 80; i++) { // two batches of 40 frames
            notify.setValue(frame(i * 2, 80));
            link.onCharacteristicChanged(gatt, notify);
            settle(20);
        }
        TextView steps = page.findViewById(R.id.tv_step_number);
        waitFor(() -> text(steps).equals("160"));
        // the live count comes first; the figures of the second batch (all 160 steps) come later from the worker
        waitFor(() -> ReflectionHelpers.<Integer>getField(ReflectionHelpers.getField(home, "healthyFragment"), "lastDayStepNum") == 160);
        String distance = text(page.findViewById(R.id.tv_distance_number)); // the second batch's, not replaced by the live steps
        shot(main, "h9_live");
        // step goal: the wheel dragged two rows down the list (+2000 steps)
        tap(page.findViewById(R.id.tv_step_goal));
        android.app.Dialog goal = ShadowDialog.getLatestDialog();
        View wheel = goal.findViewById(R.id.wv_blind_msg_first);
        int row = ReflectionHelpers.callInstanceMethod(wheel, "itemHeight");
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 500 - 2 * row}, {MotionEvent.ACTION_UP, 500 - 2 * row}}) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        tap(goal.findViewById(R.id.btn_post_marriage_msg_ok));
        waitFor(() -> HomeApi.health(me).get("targetStepNum").getAsInt() == 10000);
        // rename the shoe, then unbind it: the day's steps reach the server first
        RecyclerView shoes = page.findViewById(R.id.recyclerView_health);
        // the page scrolls to the shoe rows below the figures, and they are then on screen, whole
        View shoeRow = row(shoes, 0);
        shoeRow.requestRectangleOnScreen(new Rect(0, 0, shoeRow.getWidth(), shoeRow.getHeight()), true);
        shot(main, "h9_shoes");
        assertTrue(wholly(shoeRow));
        tap(row(shoes, 0).findViewById(R.id.img_edit));
        View rename = shadowOf(app).getLatestPopupWindow().getContentView();
        type(rename.findViewById(R.id.et_name), "左");
        tap(rename.findViewById(R.id.tvOk));
        assertEquals(main.getString(R.string.device_name_length), toast());
        type(rename.findViewById(R.id.et_name), "跑步鞋");
        tap(rename.findViewById(R.id.tvOk));
        waitFor(() -> text(row(shoes, 0).findViewById(R.id.tv_device_name)).equals("跑步鞋"));
        assertEquals("跑步鞋", HomeApi.health(me).getAsJsonArray("bindDevices").get(0).getAsJsonObject().get("deviceName").getAsString());
        tap(row(shoes, 0).findViewById(R.id.tv_unbinding));
        waitFor(() -> HomeApi.health(me).getAsJsonArray("bindDevices").size() == 0);
        // the day's sync runs beside the unbinding: the day the first sync stored (0 steps) is replaced
        waitFor(() -> HomeApi.health(me).getAsJsonArray("days").get(0).getAsJsonObject().get("dayStepNum").getAsInt() > 0);
        JsonObject day = HomeApi.health(me).getAsJsonArray("days").get(0).getAsJsonObject();
        assertEquals(160, day.get("dayStepNum").getAsInt());
        assertTrue(day.toString(), day.get("dayDistance").getAsDouble() > 50);
        assertEquals(String.format("距离 %.2f m", day.get("dayDistance").getAsDouble()), distance);
    }

    /** H9: a day's shoe records whose upload failed (no network) stay on the phone when later records of that day are zipped and uploaded. */
    @Test
    public void h9_failedShoeUploadKept() throws Exception {
        login(account("13800000001", PWD, "Alice"), PWD);
        File dir = new File(ReflectionHelpers.<String>getStaticField(FileUtils.class, "FILE_DIR"));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FileUtils.storage("20240301", "20240301080000", MAC, frame(10, 80));
        ((KlApplication) app).uploadHealthyFileWithWindow("20240301");
        waitFor(() -> new File(dir, "20240301.zip").exists() && !new File(dir, "20240301.dat").exists());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        FileUtils.storage("20240301", "20240301090000", MAC, frame(20, 80));
        ((KlApplication) app).uploadHealthyFileWithWindow("20240301");
        waitFor(() -> {
            synchronized (Store.class) {
                return Store.get().files.size() == 1 && dir.list((d, name) -> name.startsWith("20240301")).length == 1;
            }
        });
        try (ZipInputStream kept = new ZipInputStream(new FileInputStream(new File(dir, "20240301.zip")))) {
            kept.getNextEntry();
            assertTrue(new String(kept.readAllBytes(), "ISO-8859-1").contains("20240301080000"));
        }
    }

    /** H10 (no starter in the app): the body data screens register (ages over 80, heights under 30 refused) and edit the data. */
    @Test
    public void h10_bodyDataScreens() {
        Store.Account me = account("13800000001", PWD, "Alice");
        MainActivity main = login(me, PWD);
        com.ixvivex.kl.healthy.activity.HealthyBodyActivity body = start(com.ixvivex.kl.healthy.activity.HealthyBodyActivity.class,
                new Intent(main, com.ixvivex.kl.healthy.activity.HealthyBodyActivity.class));
        tap(body.findViewById(R.id.rbGirl));
        type(body.findViewById(R.id.etAge), "81");
        type(body.findViewById(R.id.etHeight), "160");
        type(body.findViewById(R.id.etWeight), "50");
        tap(body.findViewById(R.id.tv_save));
        assertEquals(main.getString(R.string.input_my_rightage), toast());
        type(body.findViewById(R.id.etAge), "28");
        type(body.findViewById(R.id.etHeight), "29");
        tap(body.findViewById(R.id.tv_save));
        assertEquals(main.getString(R.string.input_my_rightheight), toast());
        assertTrue(!HomeApi.health(me).get("register").getAsBoolean());
        type(body.findViewById(R.id.etHeight), "160");
        tap(body.findViewById(R.id.tv_save));
        waitFor(() -> HomeApi.health(me).get("register").getAsBoolean());
        assertEquals("F 28 160 50", HomeApi.health(me).get("sex").getAsString() + " " + HomeApi.health(me).get("age").getAsString() + " "
                + HomeApi.health(me).get("height").getAsString() + " " + HomeApi.health(me).get("weight").getAsString());
        com.ixvivex.kl.healthy.activity.EditHealthyBodyActivity edit = start(com.ixvivex.kl.healthy.activity.EditHealthyBodyActivity.class,
                new Intent(main, com.ixvivex.kl.healthy.activity.EditHealthyBodyActivity.class));
        waitFor(() -> text(edit.findViewById(R.id.etAge)).equals("28"));
        shot(edit, "h10_edit");
        type(edit.findViewById(R.id.etWeight), "52");
        tap(edit.findViewById(R.id.tv_save));
        waitFor(edit::isFinishing);
        assertEquals("52", HomeApi.health(me).get("weight").getAsString());
    }
}

/*
 * Scans a device QR code and returns it to the calling fragment as a colon-separated code. start
 * launches this page through IntentIntegrator with the caller's request code. initData creates a
 * SmartCaptureManager whose callback sends each decoded text to addDevCode instead of letting the
 * manager close the page. addDevCode formats the first twelve characters, puts the result under
 * devCodeLeftKey in the result intent and finishes; text shorter than twelve characters finishes
 * the page with a toast instead. Lifecycle, state and permission callbacks are forwarded to the
 * manager when it exists.
 */
package com.ixvivex.kl.qrcode;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.BaseActivity;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;

/**
 * Desc: 扫描二维码添加设备
 */
public class SmartAddDeviceActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeScannerView;
    private TextView zxing_hint;
    private SmartCaptureManager capture;
    public static final int REQ_CODE_RESULT = 512;
    public static final String devCodeLeftKey = "devCodeLeft";
    /**
     * Null or empty until a scan is accepted; addDevCode acts only while it is empty.
     */
    private String devCodeLeftValue;
    private String devCodeRightValue;


    public static void start(Fragment fragment, int requestCode) {
        // This page is itself the capture activity, and the fragment receives the scan in its
        // onActivityResult under requestCode.
        IntentIntegrator.forSupportFragment(fragment)
                .setCaptureActivity(SmartAddDeviceActivity.class)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setRequestCode(requestCode)
                .initiateScan();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_smart_add_device;
    }

    @Override
    protected void initView() {
        barcodeScannerView =  findViewById(R.id.zxing_barcode_scanner);
        // The hint text view sits inside the scanner view, so it is looked up there.
        zxing_hint = barcodeScannerView.findViewById(R.id.zxing_hint);
        zxing_hint.setText("请扫描【监康鞋】设备二维码");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        if (supportCamera()) {
            capture = new SmartCaptureManager(this, barcodeScannerView);
            // Each decoded text reaches addDevCode; the manager's result hook does not close the
            // page.
            capture.setResultCallBack(content -> addDevCode(content));
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.decode();
        }else {
            DialogHelper.showDialog("当前设备没有摄像头，将关闭当前页面", (dialog, which) -> {
                dialog.dismiss();
                SmartAddDeviceActivity.this.finish();
            }, null, false);
        }
    }

    private void addDevCode(String content) {
        LogManager.healthyLog().file("二维码扫描code："+content);
        String code = parseQRcodeResult(content);
        // Ignores any further decode that arrives after a code has been accepted and before finish
        // takes effect.
        if (TextUtils.isEmpty(devCodeLeftValue)){
            if (code!=null){
                devCodeLeftValue = code;
                LogManager.healthyLog().file("传递的扫描结果："+devCodeLeftValue);
                // The result reuses the launching intent, so its extras travel back together with
                // the code.
                setResult(Activity.RESULT_OK, getIntent().putExtra(devCodeLeftKey,devCodeLeftValue));
                finish();
            }else {
                // Leaves the guard empty; no setResult call is made, so the caller sees the
                // default canceled result.
                devCodeLeftValue = "";
                finish();
                ToastManager.getInstance().shortToast("识别无结果，请扫描正确二维码");
            }
        }
    }

    // 取前12位，每两位以":"分隔
    @Nullable
    private String parseQRcodeResult(String content) {
        // For "A1B2C3D4E5F6", the regex adds ":" after every two characters, giving
        // "A1:B2:C3:D4:E5:F6:", and dropping the last character leaves "A1:B2:C3:D4:E5:F6". Longer
        // text is first cut to twelve characters; shorter text returns null.
        if (content.length() == 12) {
            String code = content.replaceAll("(.{2})", "$1:");
            return code.substring(0,code.length() - 1);
        }else if (content.length() > 12){
            String code = content.substring(0,12).replaceAll("(.{2})", "$1:");
            return code.substring(0,code.length() - 1);
        }else {
            return null;
        }
    }

    private void scanCodeResume() {
        capture.onResume();
        capture.decode();
    }

    private boolean supportCamera() {
        // Needs both the declared camera feature and at least one camera that can actually be
        // enumerated.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras() > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capture == null) return;
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (capture == null) return;
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (capture == null) return;
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capture == null) return;
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (capture == null) return;
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; normal key handling runs only if the scanner does
        // not consume it.
        return (barcodeScannerView!=null && barcodeScannerView.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void back(View view) {
        finish();
    }

}

/*
 * Hosts the full-screen QR scanner that QRUtils.start launches. When the device has a camera, it
 * inflates the scanner layout into the parent container and lets a CaptureManager decode from the
 * camera; otherwise it shows a dialog that closes the page. Each lifecycle, saved-state and
 * permission callback is forwarded to the CaptureManager. The manager is null when no camera
 * exists, so every forward is guarded.
 */
package com.ixvivex.kl.qrcode;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;

public class QRCodeActivity extends AppCompatActivity {
    /**
     * Null when supportCamera failed; each forwarding method returns early in that case.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        if (supportCamera()) {
            LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
            // The camera view is inflated only after supportCamera passes, so a device without a
            // camera never creates the scanner.
            View view = View.inflate(parent.getContext(), R.layout.layout_zxing_camera_view, null);
            parent.addView(view);
            barcodeScannerView = parent.findViewById(R.id.zxing_barcode_scanner);
            capture = new CaptureManager(this, barcodeScannerView);
            // Reads the scan options the IntentIntegrator put into the launch intent and restores
            // state after recreation.
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.decode();
        }else {
            DialogHelper.showDialog("当前设备没有摄像头，将关闭当前页面", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }, null, false);
        }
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

    /**
     * Closes the scanner without setting a result.
     */
    public void back(View view) {
        finish();
    }
}

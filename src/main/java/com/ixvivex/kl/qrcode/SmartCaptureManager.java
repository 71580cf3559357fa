/*
 * Reuses the library's CaptureManager for the camera and decoding, but replaces returnResult so
 * each scanned text goes to a ResultCallBack set by the owning activity.
 */
package com.ixvivex.kl.qrcode;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Desc: 将扫码结果交给回调处理的CaptureManager
 */
public class SmartCaptureManager extends CaptureManager{

    /**
     * While no callback is set, returnResult drops scan results.
     */
    private ResultCallBack resultCallBack;

    SmartCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity,barcodeView);
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // 不关闭页面，只把扫描文本交给回调
        if (resultCallBack!=null){
            resultCallBack.onResult(rawResult.getText());
        }
    }

    public interface ResultCallBack {

        public void onResult(String content);

    }

    /**
     * Set this before decode is called; results that arrive before the callback is set are
     * dropped.
     */
    void setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

}

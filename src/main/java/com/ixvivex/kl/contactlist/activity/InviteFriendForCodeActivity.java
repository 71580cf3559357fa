/*
 * Shows a promotion screen: a background image sized to the screen width and a QR code that
 * encodes ShareManager's share URL. onCreate sets the layout and calls initView, which sizes the
 * background and then builds the QR bitmap on an IO thread with RxJava, showing it on the main
 * thread. The subscription is kept in mQrDisposable and disposed in onDestroy, so the callback
 * does not reach views after the activity is gone.
 */
package com.ixvivex.kl.contactlist.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ShareManager;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 二维码推广
 */
public class InviteFriendForCodeActivity extends KLActivity {


    private ImageView mIvBackground;
    private ImageView mIvQrcode;
    private String number;
    private String sign;
    private String codeUrl;
    private Disposable mQrDisposable;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_for_code);
        initView();
    }

    @SuppressLint("CheckResult")
    private void initView() {
        mIvBackground = (ImageView) findViewById(R.id.iv_background);
        mIvQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        // 设置背景的宽
        int screenWidth = ScreenUtils.getScreenWidth();
        ViewGroup.LayoutParams params = mIvBackground.getLayoutParams();
        params.width = screenWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mIvBackground.setLayoutParams(params);
        mIvBackground.setMaxWidth(screenWidth);
        mIvBackground.setMaxHeight(screenWidth * 2);
        // 生成二维码
        number = PreferenceUtils.getPrefString(this, PreferenceModel.NUMBER,"");
        sign = Utils.get32MD5(number + "SIGN_SALT_PLACEHOLDER");

        LogUtils.d("推广链接:" + ShareManager.getInstance().getShareUrl());
        // Emits one bitmap and then completes; the same size is passed for width and height, so
        // the code is square.
        mQrDisposable = Flowable.create(new FlowableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(FlowableEmitter<Bitmap> e) throws Exception {
                // Runs on the IO thread because of subscribeOn. If encoding throws, the error
                // consumer runs and the QR view stays empty.
                e.onNext(QRUtils.encodeQRCode(ShareManager.getInstance().getShareUrl()
                        , Utils.dip2px(InviteFriendForCodeActivity.this, 115)
                        , Utils.dip2px(InviteFriendForCodeActivity.this, 115)));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {

                        LogUtils.i(bitmap);
                        if (bitmap != null) {
                            // observeOn puts this on the main thread, which is required for
                            // touching the ImageView.
                            mIvQrcode.setImageBitmap(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; there is no retry.
                        LogUtils.e(throwable);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposes only a live subscription, so a pending bitmap is not delivered to a destroyed
        // activity.
        if (mQrDisposable != null && !mQrDisposable.isDisposed()) {
            mQrDisposable.dispose();
        }
        super.onDestroy();
    }
}

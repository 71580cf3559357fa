/*
 * Lets a signed-in user change their password. A click on the submit button goes through
 * AspectViewClickManager before onSubmitPressed checks the three fields. The RSA public key
 * fetched in onCreate is held in PUCLIC_KEY. Submitting asks the server for a random code and
 * uuid, hashes the old password with that code, encrypts an MD5 of account number plus new
 * password with the key, and posts both with the uuid in the header. On success
 * PasswordChangeSubscriber calls exit, which destroys the device connection, logs out of IM and
 * returns to MainActivity.
 */
package com.ixvivex.kl.registered;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.SecurityService;
import com.ixvivex.kl.data.http.api.VerifyCodeService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.registered.model.RandomCodeBean;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.kl.utils.RSAUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.bluetooth.connect.SingleDeviceConnectManager;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.BaseCommonSubscriber;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import ixvivex.com.kimsdk.external.assistant.LogOutCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 修改密码界面
 */

public class ChangePasswordActivity extends KLActivity implements View.OnClickListener {
    /**
     * Join point description for onClick, filled once by the static initializer before any click;
     * onClick passes it to Factory.makeJP.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    private EditText moldPWD;
    private EditText mnewPWD;
    private EditText mconfirmPWD;
    private Button submmitPwd;
    /**
     * Kept as a field because the success callback in getRandomCode reads it later to build the
     * sent password.
     */
    private String oldPwd;
    /**
     * Kept as a field because the success callback in getRandomCode reads it later to build the
     * encrypted new password.
     */
    private String newPwd;
    /**
     * RSA public key from getPublicTK; empty until that request succeeds, and onSubmitPressed
     * sends nothing while it is empty.
     */
    private String PUCLIC_KEY = "";

    static {
        initJoinPoints();
    }

    /** 点击切面的连接点描述 */
    private static void initJoinPoints() {
        Factory factory;
        clickStaticPart = (factory = new Factory("ChangePasswordActivity.java", ChangePasswordActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.registered.ChangePasswordActivity",
                "android.view.View", "v", "", "void"), 70);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
        // Fetched at start so the key is usually ready by the time the user submits.
        getpublicRsaKey();
    }
    private void initView(){
        moldPWD = (EditText) findViewById(R.id.oldPWD);
        mnewPWD = (EditText) findViewById(R.id.newPWD);
        mconfirmPWD = (EditText) findViewById(R.id.confirmPWD);
        submmitPwd = (Button) findViewById(R.id.submmitPwd);
        submmitPwd.setOnClickListener(this);

    }

    /**
     * The real click handling, reached only through ChangePasswordActivityClickClosure.run when
     * the aspect proceeds; only the submit button id does anything.
     */
    static final void onClickAroundBody(ChangePasswordActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.submmitPwd:
                activity.onSubmitPressed();
                break;
        }
    }

    /** 点击事件经由AspectViewClickManager切面处理 */
    @Override
    public void onClick(View v) {
        try {
            // Packs this activity and the clicked view into a join point for the aspect.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // The aspect's methodAroundClick decides whether the closure runs, so a click may
            // never reach onSubmitPressed.
            manager.methodAroundClick(new ChangePasswordActivityClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect is thrown on unchanged rather than wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops: old present, new
     * present and at least 6 characters, confirmation present and equal. For example, new password
     * "abc12" fails on length (5 < 6) even if the confirmation matches.
     */
    public void onSubmitPressed() {
        oldPwd = moldPWD.getText().toString();
        newPwd = mnewPWD.getText().toString();
        String confirmPwd = mconfirmPWD.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastManager.getInstance().shortToast(R.string.original_pwd_null);
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastManager.getInstance().shortToast(R.string.new_pwd_null);
            return;
        }
        if (newPwd.length() < 6) {
            ToastManager.getInstance().shortToast(R.string.login_password_length);
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastManager.getInstance().shortToast(R.string.confirm_pwd_null);
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastManager.getInstance().shortToast(R.string.pwd_not_same);
            return;
        }
        // Without a key this press only fetches it again; the user must press submit once more
        // after it arrives.
        if (TextUtils.isEmpty(PUCLIC_KEY)) {
            getpublicRsaKey();
            return;
        }
        // The dialog is dismissed in the failure callbacks here and in PasswordChangeSubscriber.
        loadingDialog().show();
        getRandomCode();
    }

    public void getpublicRsaKey(){
        VerifyCodeService.Factory.api().getPublicTK()
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<Map<String,String>>() {
                    @Override
                    protected void onSuccess(ResultBean<Map<String, String>> t) {
                        // Takes the "tk" entry of the data map; if it is absent the key becomes
                        // null, which TextUtils.isEmpty still treats as missing.
                        PUCLIC_KEY = t.data.get("tk");
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        ToastManager.getInstance().shortToast(apiException.getMessage());
                    }
                });
    }

    public void getRandomCode() {
        Map<String, Object> params = new HashMap<>();
        // The random code is requested for the current account number.
        params.put("actNo", UserDataManager.getActNo());

        VerifyCodeService.Factory.api()
                .getRandomCode(new HashMap<>(), params)
                /** bindToLifecycle:处理请求在Activity/Fragment结束时终止 */
                .compose(this.bindToLifecycle())
                /** 总是在新的线程中执行 */
                .subscribeOn(Schedulers.io())
                /** 指定条件订阅者观察者回调发生在主线程 */
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<RandomCodeBean>() {
                    @Override
                    protected void onSuccess(ResultBean<RandomCodeBean> t) {
                        // The uuid links the change request to this random code;
                        // postChangePassword puts it in the request header.
                        String uuid = t.data.uuid;
                        String randomCode = t.data.randomCode;
                        String userActNo = UserDataManager.getActNo();
                        // AppUtils.getPassword combines the account number, old password and
                        // one-time random code, so the sent value differs per request.
                        String passwd = AppUtils.getPassword(userActNo, oldPwd, randomCode);
                        // The account number is prefixed before hashing, e.g. account "1001" with
                        // "secret1" hashes "1001secret1", then the digest is RSA-encrypted with
                        // the fetched key.
                        String newPasswd = RSAUtils.encryptData(MD5Utils.md5(userActNo+newPwd),PUCLIC_KEY);
                        /** 修改密码请求 */
                        postChangePassword(passwd, newPasswd, uuid);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        loadingDialog().dismiss();
                        ToastManager.getInstance().shortToast(apiException.getMessage());
                    }
                });
    }

    private void postChangePassword(String passwd, String newPasswd, String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("passwd", passwd);
        params.put("newPasswd", newPasswd);
        // params are wrapped by KRequestBody, then by KDataBody, to form the changePassword body.
        Map<String, Object> requestBody = KRequestBody.getRequestBody(params);
        /** 设置通讯协议(header) */
        Map<String, Object> requestHeader = KRequestHeader.getRequestHeader(uuid, UserDataManager.getActNo());
        KDataBody dataBody = new KDataBody.Builder()
                .setData(requestBody)
                .build();
        SecurityService.Factory.api()
                .changePassword(requestHeader, dataBody)
                /** bindToLifecycle:处理请求在Activity/Fragment结束时终止 */
                .compose(this.bindToLifecycle())
                /** 总是在新的线程中执行 */
                .subscribeOn(Schedulers.io())
                /** 指定条件订阅者观察者回调发生在主线程 */
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PasswordChangeSubscriber(ChangePasswordActivity.this));
    }

    /**
     * Package-level so PasswordChangeSubscriber can call it after a successful change.
     */
    final void exit(){

        // The device connection is torn down before the IM logout starts.
        SingleDeviceConnectManager.getInstance().destroy();

        /** 登出IM */
        KlApplication.getInstance().logout(new LogOutCallback() {
            // Navigation happens only inside this callback, whatever code i and message s it
            // reports.
            @Override
            public void operationComplete(int i, String s) {
                /** 返回首页 */
                Intent intent = new Intent(ActivityUtils.getTopActivity(), MainActivity.class);
                // Uses the current top activity as context; FLAG_ACTIVITY_CLEAR_TOP removes
                // activities above an existing MainActivity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /** 不经包装地抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked throwable passes
        // through without a throws clause; the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}

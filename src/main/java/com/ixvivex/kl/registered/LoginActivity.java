package com.ixvivex.kl.registered;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.allefen.kimsdk.kimconnect.KimConnectCallBack;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.api.LoginService;
import com.ixvivex.kl.data.http.api.VerifyCodeService;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.data.http.bean.KRequestBody;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.SettingsManager;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kl.registered.model.RandomCodeBean;
import com.ixvivex.kl.utils.AppUtils;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.BaseCommonSubscriber;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.user.AccountInfo;
import com.ixvivex.kuliaobase.utils.PhoneRegexConstant;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.LoginCallback;

/**
 * Password login (account number or phone): apply/randomCode, then im-act/login with the salted
 * password proof; the user is stored, the IM and call SDKs log in, then the main screen opens.
 * A legacy account (migration) goes through the compat screens first.
 */
public class LoginActivity extends KLActivity implements View.OnClickListener {
    private static final String EXTRA_ACT_NO = "actNo";
    private static final String EXTRA_CHANGE_PASSWORD = "changePassword";
    private static final int REQUEST_MIGRATION = 0x21;

    private EditText etAccount;
    private EditText etPassword;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, String actNo) {
        context.startActivity(intent(context).putExtra(EXTRA_ACT_NO, actNo));
    }

    /** After logging in again, the change-password screen opens. */
    public static void startAndChangePassword(Context context) {
        context.startActivity(intent(context).putExtra(EXTRA_CHANGE_PASSWORD, true));
    }

    private static Intent intent(Context context) {
        return new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        String account = getIntent().getStringExtra(EXTRA_ACT_NO);
        AccountInfo last = UserDataManager.getLastLoginAccountInfo();
        if (TextUtils.isEmpty(account) && last != null) {
            account = last.getMobileNo();
        }
        etAccount.setText(account);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.tv_register) {
            FirstRegisteredActivity.start(this, true);
        }
    }

    private void login() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastManager.getInstance().shortToast(R.string.login_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastManager.getInstance().shortToast(R.string.login_password_empty);
            return;
        }
        boolean byPhone = PhoneRegexConstant.isMobileNumber(account);
        Map<String, Object> query = new HashMap<>();
        query.put(byPhone ? "mobileNo" : "actNo", account);
        loadingDialog().show();
        VerifyCodeService.Factory.api().getRandomCode(query, new HashMap<>())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<RandomCodeBean>() {
                    @Override
                    protected void onSuccess(ResultBean<RandomCodeBean> result) {
                        RandomCodeBean code = result.data;
                        String proof = AppUtils.getPassword(code.actNo, password, code.randomCode);
                        if (code.migration) {
                            loadingDialog().dismiss();
                            toMigration(code, proof);
                        } else {
                            postLogin(code, proof, byPhone ? 1 : 0, account);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        loadingDialog().dismiss();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    /** Legacy account: bind a phone, set a new password and the profile, then log in again. */
    private void toMigration(RandomCodeBean code, String proof) {
        Bundle bundle = new Bundle();
        bundle.putString("ruid", code.uuid);
        bundle.putString("oldPasswd", proof);
        bundle.putString("actNo", code.actNo);
        KIMRouter.start("/user/compat/inputPhone", this, bundle, REQUEST_MIGRATION, data -> {
            if (data != null && data.getStringExtra("actNo") != null) {
                etAccount.setText(data.getStringExtra("actNo"));
            }
            etPassword.setText("");
        });
    }

    private void postLogin(RandomCodeBean code, String proof, int loginType, String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("passwd", proof);
        KDataBody body = new KDataBody.Builder().setData(KRequestBody.getRequestBody(params)).build();
        LoginService.Factory.api().login(KRequestHeader.getRequestHeader(code.uuid, code.actNo), body)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<UserInfo>() {
                    @Override
                    protected void onSuccess(ResultBean<UserInfo> result) {
                        UserInfo user = result.data;
                        if (TextUtils.isEmpty(user.getToken())) {
                            user.setToken(result.token);
                        }
                        UserDataManager.setUserinfo(JSON.toJSONString(user));
                        UserDataManager.saveLoginAccountInfo(loginType, account);
                        PreferenceUtils.setPrefLong(LoginActivity.this, PreferenceModel.CURRENT_LOGIN_TIME_IN_MILLS, System.currentTimeMillis());
                        loginSdk((imCode, id, msg) -> runOnUiThread(() -> onImLogin(imCode, msg)));
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        loadingDialog().dismiss();
                        ToastManager.getInstance().shortToast(e.getMessage());
                    }
                });
    }

    private void onImLogin(int code, String msg) {
        loadingDialog().dismiss();
        if (code != 0) {
            ToastManager.getInstance().shortToast(getString(R.string.login_im_failed) + code);
            return;
        }
        PreferenceUtils.setPrefBoolean(this, PreferenceModel.ISLOGIN, true);
        startActivity(new Intent(this, MainActivity.class).putExtra(MainActivity.EXTRA_FROM_LOGIN, true));
        if (getIntent().getBooleanExtra(EXTRA_CHANGE_PASSWORD, false)) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        }
        finish();
    }

    /**
     * Logs the stored user into the IM SDK and, once that succeeds, into the call SDK with the saved
     * ring and vibrate choices.
     */
    public static void loginSdk(@Nullable LoginCallback callback) {
        UserInfo user = UserDataManager.getUserinfoModel();
        KimClient.getInstance().login(user.getActNo(), user.getActId(), user.getToken(),
                com.ixvivex.kuliaobase.utils.AppUtils.compatDeviceId(), 0, null, (code, userId, msg) -> {
                    if (code == 0) {
                        com.allefen.kimsdk.kimchat.KimClient.getInstance().setSoundSetting(SettingsManager.getInstance().getSettingMsgSound(), SettingsManager.getInstance().getSettingMsgVibrate());
                        com.allefen.kimsdk.kimchat.KimClient.getInstance().getKimConnectLogin(user.getActNo(), new KimConnectCallBack() {
                            @Override
                            public void onSuccess() {
                                LogUtils.i("call SDK login ok");
                            }

                            @Override
                            public void onError(int errorCode, String errMsg) {
                                LogUtils.e("call SDK login failed: " + errorCode + " " + errMsg);
                            }
                        });
                    }
                    if (callback != null) {
                        callback.operationComplete(code, userId, msg);
                    }
                });
    }
}

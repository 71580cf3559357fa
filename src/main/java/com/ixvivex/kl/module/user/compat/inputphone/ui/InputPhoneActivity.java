/*
 * Screen where the user enters a mobile number, requests a verification code, types it, ticks the
 * agreement and moves on to the password page. Clicks go through AspectViewClickManager, which
 * gets a closure that calls onClick_aroundBody0. Requests run through InputPhoneViewModel, and
 * this activity reacts to its three LiveData streams. The phone sent with a code request is
 * remembered, and both the check and the move to the next page require the field to still hold it.
 * The entity's uuid is passed along with ruid, oldPasswd and actNo.
 */
package com.ixvivex.kl.module.user.compat.inputphone.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.kl.module.user.compat.inputphone.aac.InputPhoneViewModel;
import com.ixvivex.kl.module.user.compat.inputphone.entity.VerifyCodeEntity;
import com.ixvivex.kl.registered.UserAgreementActivity;
import com.ixvivex.kl.registered.model.RegisterCodeBean;
import com.ixvivex.kl.utils.MD5Utils;
import com.ixvivex.kl.view.ClearableEditTextWithIcon;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.CountDownUtils;
import com.ixvivex.kuliaobase.utils.PhoneRegexConstant;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(path = "/user/compat/inputPhone")
public class InputPhoneActivity extends BaseViewModelActivity<InputPhoneViewModel>
        implements View.OnClickListener, TextWatcher {
    /**
     * Request code for the password page. When that page returns, this screen passes its Intent on
     * as RESULT_OK and closes.
     */
    private static final int REQUEST_CODE_START_SET_PASS = 1;
    /**
     * Built once at class load by ajc$preClinit and reused by every click to create a JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * These three are filled from Intent extras during KIMRouter.inject in initView and forwarded
     * unchanged to the password page.
     */
    @Autowired
    protected String ruid;
    @Autowired
    protected String oldPasswd;
    @Autowired
    protected String actNo;

    ClearableEditTextWithIcon edtPhone;
    private TextView tvGetCode;
    ClearableEditTextWithIcon edtCode;
    private TextView tvReSend;
    private CheckBox cbAgreement;
    private TextView tvTips;
    private Button btnNext;
    /**
     * Countdown object from CountDownUtils.get() that drives the resend label; it is restarted on
     * every code response.
     */
    private CountDownUtils countDownUtils = CountDownUtils.get();

    /**
     * 是否第一次获取验证码
     */
    private boolean isFirstGetVerifyCode = true;

    /**
     * Phone the current code belongs to. It is copied from requestedPhone when a code arrives and
     * set to null on reset. It is compared with the field both in next and when the check result
     * comes back.
     */
    String verifyCodeBindPhone = "";

    /**
     * Phone sent with the latest code request.
     */
    private String requestedPhone = "";

    /**
     * Entity from the latest code response. It is null until a code arrives and again after a
     * reset, and next refuses to continue while it is null.
     */
    VerifyCodeEntity mVerifyCodeEntity;

    static {
        // Prepares ajc$tjp_0 before any instance exists, so onClick can always build its join
        // point.
        ajc$preClinit();
    }

    /**
     * 构建 onClick 的 AspectJ 连接点静态信息
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("InputPhoneActivity.java", InputPhoneActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.module.user.compat.inputphone.ui.InputPhoneActivity",
                        "android.view.View", "v", "", "void"), 162);
    }

    /**
     * 获取具体ViewModel的Class
     *
     * @return 继承与ViewModel类Class
     */
    @NonNull
    @Override
    protected Class<InputPhoneViewModel> getViewModelClass() {
        return InputPhoneViewModel.class;
    }

    @Override
    protected int getLayout() {
        return R.layout.user_activity_input_phone_user_compat;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Injection runs first so ruid, oldPasswd and actNo hold their extras before anything
        // reads them.
        KIMRouter.inject(this);
        edtPhone = findViewById(R.id.edt_phone);
        tvGetCode = findViewById(R.id.tv_code);
        edtCode = findViewById(R.id.edt_code);
        tvReSend = findViewById(R.id.tv_resend);
        cbAgreement = findViewById(R.id.cb_agreement);
        tvTips = findViewById(R.id.tv_wrong);
        btnNext = findViewById(R.id.next_btn);

        // One listener serves every clickable view; onClick_aroundBody0 tells them apart by view
        // id.
        findViewById(com.ixvivex.kimui.R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        btnNext.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvReSend.setOnClickListener(this);
        // Both fields share this watcher, so editing either one recomputes whether the next button
        // is enabled.
        edtPhone.addTextChangedListener(this);
        edtCode.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        requireViewModel().verifyCodeLiveData.observe(this, new Observer<VerifyCodeEntity>() {
            @Override
            public void onChanged(@Nullable VerifyCodeEntity verifyCodeEntity) {
                mVerifyCodeEntity = verifyCodeEntity;
                // The bound phone is the one sent with the request, not the current field text.
                verifyCodeBindPhone = requestedPhone;
                // tv_code sets the flag true and tv_resend sets it false before requesting, so
                // only a tv_code response swaps the get-code button for the code field and resend
                // button. The countdown restarts after every response.
                if (isFirstGetVerifyCode) {
                    isFirstGetVerifyCode = false;
                    hideGetVerifyCodeBtn();
                }
                startCountDown();
            }
        });

        requireViewModel().checkVerifyCodeLiveData.observe(this, new Observer<RegisterCodeBean>() {
            @Override
            public void onChanged(@Nullable RegisterCodeBean registerCodeBean) {
                // The field is compared again because the user may have changed the number while
                // the check was running. For example, requesting a code for one number and then
                // editing a digit shows an error toast instead of opening the password page.
                String phone=edtPhone.getText().toString().trim();
                String code=edtCode.getText().toString().trim();
                if (!phone.equals(verifyCodeBindPhone)){
                    showErrorTips("\u8bf7\u8f93\u5165\u83b7\u53d6\u9a8c\u8bc1\u7801\u7684\u624b\u673a\u53f7");
                    return;
                }
                Bundle bundle=new Bundle();
                bundle.putString("phone",verifyCodeBindPhone);
                bundle.putString("verifyCode",code);
                bundle.putString("ruid",ruid);
                bundle.putString("oldPasswd",oldPasswd);
                bundle.putString("uuid",mVerifyCodeEntity.getUuid());
                bundle.putString("actNo",actNo);
                LogManager.d("\u8fdb\u5165\u8bbe\u7f6e\u5bc6\u7801\u9875\u9762");
                // Opens the password page for a result. The callback hands that page's Intent back
                // as RESULT_OK and leaves this screen.
                KIMRouter.start("/user/compat/inputPass",InputPhoneActivity.this
                        ,bundle,REQUEST_CODE_START_SET_PASS,intent->{
                    setResult(Activity.RESULT_OK,intent);
                    onBackPressed();
                });
            }
        });

        requireViewModel().resetDataLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // With the entity cleared, next stops at its null-entity check until a new code is
                // requested. The typed code is wiped too.
                mVerifyCodeEntity=null;
                verifyCodeBindPhone=null;
                edtCode.setText("");
            }
        });
    }

    /**
     * Actual click body, reached through InputPhoneActivity$AjcClosure1. tv_code and tv_resend
     * both request a code and differ only in the isFirstGetVerifyCode value that the response
     * observer reads. Unknown ids are ignored.
     */
    static final void onClick_aroundBody0(InputPhoneActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.next_btn:
                activity.next();
                break;
            case R.id.tv_code:
                activity.isFirstGetVerifyCode = true;
                activity.getVerifyCode();
                break;
            case R.id.tv_resend:
                activity.isFirstGetVerifyCode = false;
                activity.getVerifyCode();
                break;
            case R.id.tv_agreement:
                activity.startActivity(new Intent(activity, UserAgreementActivity.class));
                break;
            case com.ixvivex.kimui.R.id.iv_back:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 点击事件交由 AspectViewClickManager 环绕处理
        try {
            // Wraps this activity, the view and the join point in a closure and passes it to the
            // aspect's around advice.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new InputPhoneActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow$ lets any Throwable from the advice leave onClick without being wrapped or
            // declared.
            throw rethrow$(throwable);
        }
    }

    private void getVerifyCode() {
        String phoneStr = edtPhone.getText().toString().trim();
        // An invalid number is rejected locally with a toast, and no request is sent.
        if (!PhoneRegexConstant.isMobileNumber(phoneStr)) {
            showErrorTips(getString(R.string.please_input_right_phonenum));
            return;
        }

        // A later request overwrites this value, so only the most recent request's phone gets
        // bound to the code.
        requestedPhone = phoneStr;
        requireViewModel().getVerifyCode(phoneStr);
    }

    private void hideGetVerifyCodeBtn() {
        tvGetCode.setVisibility(View.GONE);
        edtCode.setVisibility(View.VISIBLE);
        tvReSend.setVisibility(View.VISIBLE);
    }

    /**
     * 开始计时
     */
    private void startCountDown() {
        // interval disables resend and shows the remaining whole seconds; for example, 59500 ms
        // left shows 59 through integer division. finish enables resend again.
        countDownUtils.start(new CountDownUtils.CallBack() {
            @Override
            public void finish() {
                tvReSend.setEnabled(true);
                tvReSend.setText("\u91cd\u53d1");
            }

            @Override
            public void interval(long millisUntilFinished) {
                tvReSend.setEnabled(false);
                tvReSend.setText(String.format("\u91cd\u53d1(%ss)", millisUntilFinished / 1000));
            }
        });
    }

    /**
     * Checks run in this order: valid phone, code received, phone unchanged since the request,
     * agreement ticked. The first failure shows a toast and stops. The code text is not checked
     * here, but the button is only enabled when it is non-empty.
     */
    private void next() {
        String phoneStr = edtPhone.getText().toString().trim();
        String code = edtCode.getText().toString().trim();

        //验证手机号
        if (!PhoneRegexConstant.isMobileNumber(phoneStr)) {
            showErrorTips(getString(R.string.please_input_right_phonenum));
            return;
        }
        //是否已获取验证码
        if (mVerifyCodeEntity == null) {
            showErrorTips("\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
            return;
        }
        //验证手机号是否前后一致
        if (!phoneStr.equals(verifyCodeBindPhone)) {
            showErrorTips("\u8bf7\u8f93\u5165\u83b7\u53d6\u9a8c\u8bc1\u7801\u7684\u624b\u673a\u53f7");
            return;
        }

        if (!cbAgreement.isChecked()) {
            showErrorTips(getString(R.string.must_agreement));
            return;
        }

        checkVerifyCode(code,verifyCodeBindPhone,mVerifyCodeEntity.getUuid());
    }

    private void checkVerifyCode(String regCode, String phone, String uuid) {
        requireViewModel().checkVerifyCode(regCode, phone, uuid);
    }


    private boolean isVerifyCode(String code) {
        String registerCodeDigest = mVerifyCodeEntity.getRegisterCodeDigest();
        String s = MD5Utils.md5(mVerifyCodeEntity.getUuid() + code);
        return s.equals(registerCodeDigest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String phoneStr = edtPhone.getText().toString().trim();
        String code = edtCode.getText().toString().trim();
        // Enabled only when both trimmed fields have text; for example, spaces alone in the code
        // field keep the button disabled.
        btnNext.setEnabled(!phoneStr.isEmpty()&&!code.isEmpty());
    }

    final void showErrorTips(String tip) {
        ToastManager.getInstance().shortToast(tip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown callbacks from updating views after the activity is
        // destroyed.
        countDownUtils.cancel();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * First step of a phone number change, where the user requests a code for the current number and
 * has it checked before going on. getCaptchaLogic requests the code through VerifyCodeViewModel;
 * the response's uuid is kept and a three-minute resend countdown starts, while an error resets
 * the code controls. Submit checks the uuid and entered code, and a true result opens
 * SMSChangePhoneNewActivity with the uuid, code and number. This screen stays open after that step
 * and is finished by the next screen once the update succeeds. Clicks pass through onClick, the
 * click aspect and the closure before reaching onClick_aroundBody0.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.ixvivex.kl.personalhomepage.setting.aac.VerifyCodeViewModel;
import com.ixvivex.kl.registered.model.VerifyCodeBean;
import com.ixvivex.kl.utils.AppActivityManag;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SMSChangePhoneOldActivity extends BaseViewModelActivity<VerifyCodeViewModel> implements View.OnClickListener {

    /**
     * Static join point for onClick; the static initializer builds it, so it is set before any
     * click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private Context context;
    private EditText mMobileET;
    private EditText mMessageET;
    private TextView mGetMessageCodeTV;
    private TextView mTvResendCount, mTvResend;
    private RelativeLayout mRlResendCaptcha;
    private Button mSubmmitSMSBtn;
    private TimeCount time;
    /**
     * uuid comes from the code response and captcha from the input at submit; both are forwarded
     * as the next step's ouid and ovcode.
     */
    private String uuid, captcha;
    private LoadProgressDialog dialog;
    /**
     * Set on both code request and submit; forwarded as the next step's old number.
     */
    private String mobileNo;

    static {
        ajc$preClinit();
    }

    // Static join point describing onClick, used by the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("SMSChangePhoneOldActivity.java", SMSChangePhoneOldActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.SMSChangePhoneOldActivity", "android.view.View", "v",
                        "", "void"), 127);
    }

    @NonNull
    @Override
    protected Class<VerifyCodeViewModel> getViewModelClass() {
        return VerifyCodeViewModel.class;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_smschange_phone_old;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
        // Registration that lets the next step finish this activity by class.
        AppActivityManag.addActivity(this);

        mMobileET = (EditText) findViewById(R.id.mobileET);
        mMessageET = (EditText) findViewById(R.id.messageET);
        mGetMessageCodeTV = (TextView) findViewById(R.id.getMessageCodeTV);
        mTvResendCount = findViewById(R.id.tv_resend_count);
        mTvResend = findViewById(R.id.tv_resend);
        mRlResendCaptcha = findViewById(R.id.rl_resend_captcha);
        mSubmmitSMSBtn = (Button) findViewById(R.id.submmitSMSBtn);
        // 180000 ms in total with 1000 ms ticks, the same countdown as the next step.
        time = new TimeCount(3 * 60 * 1000, 1000);
        // All three views share this listener; onClick_aroundBody0 tells them apart by view id.
        mSubmmitSMSBtn.setOnClickListener(this);
        mGetMessageCodeTV.setOnClickListener(this);
        mTvResend.setOnClickListener(this);

    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks no longer update views after the screen is gone.
        if (time != null) time.cancel();
        super.onDestroy();
    }


    @Override
    protected void initData() {

        requireViewModel().verifyCodeLiveData.observe(this, new Observer<VerifyCodeBean>() {
            @Override
            public void onChanged(@Nullable VerifyCodeBean data) {
                if (dialog != null) dialog.dismiss();
                // The uuid is needed later to check the entered code.
                uuid = data.uuid;
                startTime();
                mGetMessageCodeTV.setVisibility(View.GONE);
            }
        });

        requireViewModel().verifyCodeLiveExceptionData.observe(this, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException data) {
                // Every error shows the server message, then hides the resend row and brings back
                // the get-code view.
                if (dialog != null) dialog.dismiss();
                ToastManager.getInstance().shortToast(data.getMessage());
                mRlResendCaptcha.setVisibility(View.GONE);
                mTvResend.setVisibility(View.GONE);
                mTvResendCount.setVisibility(View.GONE);
                mGetMessageCodeTV.setVisibility(View.VISIBLE);
            }
        });

        requireViewModel().chkVerifyCodeData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean data) {
                // Uses the uuid, captcha and mobileNo as they stand at that moment.
                if (data) {
                    SMSChangePhoneNewActivity.start(context,uuid,captcha,mobileNo);
                }
            }
        });
    }


    /**
     * Real click body, made static with the activity as a parameter so the closure can call it.
     */
    static final void onClick_aroundBody0(SMSChangePhoneOldActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.getMessageCodeTV:
            case R.id.tv_resend:
                activity.getCaptchaLogic();
                break;
            case R.id.submmitSMSBtn:
                // Checks run in order and stop at the first failure: an empty number, a number
                // that fails isMobileSimple, then an empty code.
                activity.mobileNo = activity.mMobileET.getText().toString();
                activity.captcha = activity.mMessageET.getText().toString();
                if (TextUtils.isEmpty(activity.mobileNo)) {
                    ToastManager.getInstance().shortToast(R.string.house_moblie_empty);
                } else if (!RegexUtils.isMobileSimple(activity.mobileNo)) {
                    ToastManager.getInstance().shortToast(R.string.please_input_right_phonenum);
                } else if (activity.captcha.isEmpty()) {
                    ToastManager.getInstance().shortToast(activity.getString(R.string.verification_code_must_be_filled));
                } else {
                    // The number is only checked for format here; just the uuid and captcha are
                    // sent for checking.
                    activity.requireViewModel().getChkVerifyCode(activity.uuid,activity.captcha);
                }
                break;
        }
    }

    // Clicks are routed through the around advice of AspectViewClickManager
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The state array order must match the indices the closure reads.
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new SMSChangePhoneOldActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow$ lets checked throwables pass through unchanged without being declared.
            throw rethrow$(throwable);
        }
    }


    /**
     * Unlike the next step, this method does not compare the number with any other number.
     */
    private void getCaptchaLogic() {
        mobileNo = mMobileET.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            ToastManager.getInstance().shortToast(R.string.house_moblie_empty);
        } else if (!RegexUtils.isMobileSimple(mobileNo)) {
            ToastManager.getInstance().shortToast(R.string.please_input_right_phonenum);
        } else {
            dialog = LoadDialogUtils.netProgressDialog(context, false);
            dialog.show();
            requireViewModel().getVerifyCode(mobileNo);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at run time, so the original throwable is
        // thrown as it is.
        throw (T) thrown;
    }

    /**
     * Resend countdown that updates the counter label and re-enables resend when it ends.
     */
    class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mTvResend.setVisibility(View.VISIBLE);
            mTvResendCount.setVisibility(View.GONE);
            // Clears the code field when the countdown ends.
            mMessageET.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Whole seconds by integer division: 1999 ms left shows "(1s)".
            String countTimes = ResUtils.getString(R.string.resend) + "(" + (millisUntilFinished / 1000) + "s)";
            mTvResendCount.setText(countTimes);
        }
    }

    private void startTime() {
        // Shows the counter and hides the resend view until onFinish swaps them back.
        mRlResendCaptcha.setVisibility(View.VISIBLE);
        mTvResendCount.setVisibility(View.VISIBLE);
        mTvResend.setVisibility(View.GONE);
        time.start();
    }

}

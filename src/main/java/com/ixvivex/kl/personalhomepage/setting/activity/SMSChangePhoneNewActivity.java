/*
 * Second step of a phone number change, where the user enters a new number, requests a code for it
 * and submits the change. The screen is opened through start, which passes the previous step's
 * uuid, code and old number as extras that initData reads back. Code requests and the update go
 * through VerifyCodeViewModel, and three LiveData observers drive the UI: a code response starts a
 * three-minute resend countdown, an error resets the code controls, and a true update result saves
 * the new number and closes the whole flow. Clicks pass through onClick, the click aspect and the
 * closure before reaching onClick_aroundBody0.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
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
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.module.user.compat.inputphone.entity.VerifyCodeEntity;
import com.ixvivex.kl.personalhomepage.setting.aac.VerifyCodeViewModel;
import com.ixvivex.kl.utils.AppActivityManag;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.LoadDialogUtils;
import com.ixvivex.kuliaobase.view.LoadProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SMSChangePhoneNewActivity extends BaseViewModelActivity<VerifyCodeViewModel> implements View.OnClickListener {

    /**
     * Static join point for onClick; the static initializer builds it, so it is set before any
     * click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private Context context;
    /**
     * Old number from the previous step; getCaptchaLogic refuses a new number that equals it
     * exactly.
     */
    private String omobileNo = "";
    private EditText mMobileET;
    private EditText mMessageET;
    private TextView mGetMessageCodeTV;
    private TextView mTvResendCount, mTvResend;
    private RelativeLayout mRlResendCaptcha;
    private Button mSubmmitSMSBtn;
    private TimeCount time;
    /**
     * nuid comes from the code response and nvcode from the input at submit, while ouid and ovcode
     * are the previous step's values; all four go into the update request.
     */
    private String nuid = "", nvcode = "",ouid = "", ovcode = "",mobileNo;
    /**
     * Dialog kept in a field so whichever of the code observers fires can dismiss it.
     */
    private LoadProgressDialog dialog;

    static {
        ajc$preClinit();
    }

    // Static join point describing onClick, used by the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("SMSChangePhoneNewActivity.java", SMSChangePhoneNewActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.SMSChangePhoneNewActivity", "android.view.View", "v",
                        "", "void"), 161);
    }

    /**
     * The extra keys "ouid", "ovcode" and "omobileNo" must match the ones initData reads.
     */
    public static void start(@NonNull Context context,String ouid,String ovcode,String omobileNo) {
        context.startActivity(new Intent(context, SMSChangePhoneNewActivity.class).putExtra("ouid",ouid).putExtra("ovcode",ovcode).putExtra("omobileNo",omobileNo));
    }

    @NonNull
    @Override
    protected Class<VerifyCodeViewModel> getViewModelClass() {
        return VerifyCodeViewModel.class;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_smschange_phone_new;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
        // Registers this activity with AppActivityManag, whose finishSingleActivityByClass the
        // success observer calls for this class.
        AppActivityManag.addActivity(this);

        mMobileET = (EditText) findViewById(R.id.mobileET);
        mMessageET = (EditText) findViewById(R.id.messageET);
        mGetMessageCodeTV = (TextView) findViewById(R.id.getMessageCodeTV);
        mTvResendCount = findViewById(R.id.tv_resend_count);
        mTvResend = findViewById(R.id.tv_resend);
        mRlResendCaptcha = findViewById(R.id.rl_resend_captcha);
        mSubmmitSMSBtn = (Button) findViewById(R.id.submmitSMSBtn);
        // 3 * 60 * 1000 = 180000 ms in total, ticking every 1000 ms, so the counter label starts
        // near 180 s.
        time = new TimeCount(3 * 60 * 1000, 1000);

        // All three views share this listener; onClick_aroundBody0 tells them apart by view id.
        mSubmmitSMSBtn.setOnClickListener(this);
        mGetMessageCodeTV.setOnClickListener(this);
        mTvResend.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        ouid = getIntent().getStringExtra("ouid");
        ovcode = getIntent().getStringExtra("ovcode");
        omobileNo = getIntent().getStringExtra("omobileNo");

        requireViewModel().verifyCodeLiveNewData.observe(this, new Observer<VerifyCodeEntity>() {
            @Override
            public void onChanged(@Nullable VerifyCodeEntity data) {
                if (dialog != null) dialog.dismiss();
                // The uuid of the new code is kept as nuid for the update request.
                nuid = data.getUuid();
                startTime();
                mGetMessageCodeTV.setVisibility(View.GONE);
            }
        });

        // After an error the resend row is hidden and the get-code view shown again, so the user
        // can retry.
        requireViewModel().verifyCodeLiveNewExceptionData.observe(this, new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable ApiException data) {
                if (dialog != null) dialog.dismiss();
                mGetMessageCodeTV.setVisibility(View.VISIBLE);
                mRlResendCaptcha.setVisibility(View.GONE);
                mTvResend.setVisibility(View.GONE);
                mTvResendCount.setVisibility(View.GONE);
                // An API code of "000006" gets a fixed text; any other error shows the server's
                // message.
                if (data.apiCode().equals("000006")) {
                    ToastManager.getInstance().shortToast("手机号码已绑定");
                } else {
                    ToastManager.getInstance().shortToast(data.getMessage());
                }
            }
        });


        requireViewModel().updMobileVData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean data) {
                // A false result changes nothing on screen.
                if (data) {
                    // Saves the new number into the stored user info, and re-saves the last login
                    // account with the new number, keeping its type, only when that type is 1.
                    UserDataManager.UpdateUserinfo("mobileNo", mobileNo);
                    if(UserDataManager.getLastLoginAccountInfo() != null&&UserDataManager.getLastLoginAccountInfo().getLoginType() == 1){
                        UserDataManager.saveLoginAccountInfo(UserDataManager.getLastLoginAccountInfo().getLoginType(),mobileNo);
                    }
                    // Finishes every screen of the change flow, this one included.
                    AppActivityManag.finishSingleActivityByClass(ChangePhoneActivity.class);
                    AppActivityManag.finishSingleActivityByClass(SMSChangePhoneOldActivity.class);
                    AppActivityManag.finishSingleActivityByClass(SMSChangePhoneNewActivity.class);
                    ToastManager.getInstance().shortToast(R.string.update_succeed);
                }
            }
        });
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer, so onTick and onFinish no longer update this screen's views after it is
        // destroyed.
        if (time != null) time.cancel();
        super.onDestroy();
    }

    /**
     * Real click body, made static with the activity as a parameter so the closure can call it.
     */
    static final void onClick_aroundBody0(SMSChangePhoneNewActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.getMessageCodeTV:
            // The first get-code view and the resend view both start the same code request.
            case R.id.tv_resend:
                activity.getCaptchaLogic();
                break;
            case R.id.submmitSMSBtn:
                // Checks run in order and stop at the first failure: an empty number, then a
                // number that fails isMobileSimple (for example "123"), then an empty code.
                activity.mobileNo = activity.mMobileET.getText().toString();
                activity.nvcode = activity.mMessageET.getText().toString();
                if (TextUtils.isEmpty(activity.mobileNo)) {
                    ToastManager.getInstance().shortToast(R.string.house_moblie_empty);
                } else if (!RegexUtils.isMobileSimple(activity.mobileNo)) {
                    ToastManager.getInstance().shortToast(R.string.please_input_right_phonenum);
                } else if (activity.nvcode.isEmpty()) {
                    ToastManager.getInstance().shortToast(activity.getString(R.string.verification_code_must_be_filled));
                } else {
                    // nuid is still "" if no code response has arrived yet.
                    Map<String, Object> params = new HashMap<>();
                    params.put("mobileNo", activity.mobileNo);
                    params.put("ouid", activity.ouid);
                    params.put("ovcode", activity.ovcode);
                    params.put("nuid", activity.nuid);
                    params.put("nvcode", activity.nvcode);
                    KDataBody kDataBody = new KDataBody.Builder().setData(params).build();
                    activity.requireViewModel().postUpdMobileV(kDataBody);
                }
                break;
        }
    }

    // Clicks are routed through the around advice of AspectViewClickManager
    @Override
    public void onClick(View v) {
        try {
            // The state array order {this, v, joinPoint} must match the indices the closure reads.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            // The body runs only through the closure, so whether a click does anything depends on
            // methodAroundClick.
            manager.methodAroundClick(new SMSChangePhoneNewActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow$ lets checked throwables pass through unchanged without being declared.
            throw rethrow$(throwable);
        }
    }

    /**
     * Validates the new number, then shows the dialog and requests a code for it.
     */
    private void getCaptchaLogic() {

        mobileNo = mMobileET.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            ToastManager.getInstance().shortToast(R.string.house_moblie_empty);
        } else if (!RegexUtils.isMobileSimple(mobileNo)) {
            ToastManager.getInstance().shortToast(R.string.please_input_right_phonenum);
        }else if (omobileNo.equals(mobileNo)) {
            ToastManager.getInstance().shortToast("新手机号不能与旧手机号一致");
        } else {
            dialog = LoadDialogUtils.netProgressDialog(context, false);
            dialog.show();
            requireViewModel().getNewVerifyCode(mobileNo);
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
            // Whole seconds by integer division: 59500 ms left gives the resend text followed by
            // "(59s)".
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

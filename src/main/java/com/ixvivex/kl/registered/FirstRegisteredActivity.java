/*
 * Drives the first registration step for either a phone number or an email: the user enters a
 * contact, requests a verification code, types it, accepts the agreement and moves on to setting a
 * password. Two text watchers keep the next button enabled only while the contact matches its
 * format and a code is present. Requesting a code calls the register-code API, stores the returned
 * bean and starts a 180-second resend countdown. The next button then checks the code with the
 * server, using the uuid from that bean as a header. Every click passes through the AspectJ click
 * advice before it reaches the branching click body.
 */
package com.ixvivex.kl.registered;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.RegexUtils;
import com.ixvivex.kl.data.http.api.VerifyCodeService;
import com.ixvivex.kl.data.http.bean.KRequestHeader;
import com.ixvivex.kl.registered.model.RegisterCodeBean;
import com.ixvivex.kl.utils.AndroidBug5497Workaround;
import com.ixvivex.kl.utils.ResUtils;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.view.ClearableEditTextWithIcon;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.data.http.exception.ApiException;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;
import com.ixvivex.kuliaobase.data.http.subscriber.BaseCommonSubscriber;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.PhoneRegexConstant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FirstRegisteredActivity extends KLActivity implements View.OnClickListener {
    /**
     * Static join point descriptor for the execution of onClick. It is filled once in the static
     * initializer and reused to build the join point for each click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private Context context;
    private boolean isPhoneRegistration;
    private ClearableEditTextWithIcon mInputPhoneNum;
    private ClearableEditTextWithIcon mCodeInput;
    private TextView mClickGetCode;
    private TextView mTvResendCount;
    private TextView mTvResend,mTvTitle;
    private TextView mTvNumberAccount;
    private TextView mTvPageHint;
    private TimeCount time;
    private RelativeLayout mInputCodeRel;
    private CheckBox mAgreementCb;
    private TextView mAgreementTv;
    private TextView mWrongTv;
    private Button mNextBtn;
    /**
     * Response data from the last successful code request. Its uuid is needed as a header by the
     * code check and is passed on to the password screen.
     */
    private RegisterCodeBean registerCodeBean;
    /**
     * Latest contact text, refreshed by both watchers and before each code request. It is sent as
     * the mobileNo parameter in phone and email mode alike.
     */
    private String contact;
    private String captcha;
    private String code;
    private String msg;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FirstRegisteredActivity.java", FirstRegisteredActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.registered.FirstRegisteredActivity",
                        "android.view.View", "v", "", "void"), 136);
    }

    /**
     * Launches the screen. The flag selects phone mode (true) or email mode (false); initCodeLogic
     * reads it back, and a missing extra defaults to phone mode.
     */
    public static void start(Context context, boolean isPhoneRegistration) {
        Intent i = new Intent(context, FirstRegisteredActivity.class);
        i.putExtra("isPhoneRegistration", isPhoneRegistration);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_registered);
        context = this;
        // The views must be bound before initCodeLogic, because it sets titles, hints and input
        // rules on them.
        initView();
        initCodeLogic();
    }

    private void initView() {
        mTvPageHint = (TextView) findViewById(R.id.tv_page_hint);
        mTvNumberAccount = (TextView) findViewById(R.id.tv_number_account);
        mInputPhoneNum = (ClearableEditTextWithIcon) findViewById(R.id.input_phonenum);
        mClickGetCode = (TextView) findViewById(R.id.click_get_code);
        mCodeInput = (ClearableEditTextWithIcon) findViewById(R.id.code_input);
        mTvResendCount = (TextView) findViewById(R.id.tv_resend_count);
        mTvResend = (TextView) findViewById(R.id.tv_resend);
        mTvTitle = (TextView) findViewById(com.ixvivex.kimui.R.id.tv_title);
        mInputCodeRel = (RelativeLayout) findViewById(R.id.input_code_rel);
        mAgreementCb = (CheckBox) findViewById(R.id.agreement_cb);
        mAgreementTv = (TextView) findViewById(R.id.agreement_tv);
        mWrongTv = (TextView) findViewById(R.id.wrong_tv);
        mNextBtn = (Button) findViewById(R.id.next_btn);

        mInputPhoneNum.addTextChangedListener(textWatcher);
        mCodeInput.addTextChangedListener(textWatcherCode);
        mTvResend.setOnClickListener(this);
        mClickGetCode.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }


    protected void initCodeLogic() {
        AndroidBug5497Workaround.assistActivity(this);
        isPhoneRegistration = getIntent().getBooleanExtra("isPhoneRegistration",true);
        // Countdown of 180000 ms that ticks every 1000 ms, so the resend label counts down from
        // about 180 s. It is created here but only started after a code request succeeds.
        time = new TimeCount(180000L, 1000L);
        if (isPhoneRegistration) {
            mTvTitle.setText(R.string.input_phone_title);
            mTvPageHint.setText(R.string.please_input_phonenum);
            mTvNumberAccount.setText(R.string.cn_phone_prefix);
            mInputPhoneNum.setHint(R.string.please_input_phone);
            // Input type 2 is the platform's numeric class. Together with the 11-character limit,
            // it fits an 11-digit mobile number entered after the prefix label.
            mInputPhoneNum.setInputType(2);
            mInputPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            mInputPhoneNum.setKeyListener(new DigitsKeyListener(false, true));
        } else {
            mTvTitle.setText(R.string.fill_in_the_email);
            mTvPageHint.setText(R.string.please_fill_in_your_email);
            mTvNumberAccount.setText(R.string.email_account);
            mInputPhoneNum.setHint(R.string.please_fill_in_email);
            mInputPhoneNum.setInputType(InputType.TYPE_CLASS_TEXT);
            //限制输入字符数
            mInputPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            //电子邮箱输入不需要输入大写字母，
            mInputPhoneNum.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
        }
    }

    /**
     * Fires on edits to the contact field. The button is greyed out at the start of each edit and
     * is re-enabled in afterTextChanged only if the new state qualifies.
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateBtn(mNextBtn,false);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            contact = mInputPhoneNum.getText().toString();
            captcha = mCodeInput.getText().toString();
            boolean matcher;
            if (isPhoneRegistration) {
                matcher = RegexUtils.isMobileSimple(contact);
            } else {
                matcher = RegexUtils.isEmail(contact);
            }
            // Example: in phone mode, a contact that passes isMobileSimple with an empty code
            // field gives canLogin false, so the button stays disabled until a code is typed.
            boolean canLogin = !TextUtils.isEmpty(contact)&& matcher &&!TextUtils.isEmpty(captcha);
            updateBtn(mNextBtn, canLogin);
        }
    };
    /**
     * Applies the same rule as the contact watcher to edits of the code field. It also clears any
     * visible error, since the user is retyping the code.
     */
    private TextWatcher textWatcherCode=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateBtn(mNextBtn,false);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            contact = mInputPhoneNum.getText().toString();
            captcha = mCodeInput.getText().toString();
            boolean matcher;
            if (isPhoneRegistration) {
                matcher = RegexUtils.isMobileSimple(contact);
            } else {
                matcher = RegexUtils.isEmail(contact);
            }
            boolean canLogin = !TextUtils.isEmpty(contact) && matcher &&!TextUtils.isEmpty(captcha);
            updateBtn(mNextBtn, canLogin);
            hideErrorTips();
        }
    };

    /**
     * Click body reached through the closure. It is static and takes the activity explicitly, so
     * every field is read through activity. Resend and get-code share one request path and differ
     * only in how a failure restores the views.
     */
    static final void onClick_aroundBody0(FirstRegisteredActivity activity, View view, JoinPoint point) {
        if (view.getId() == R.id.tv_resend) {
            activity.getValidateCodeLogic(true);
        } else if (view.getId() == R.id.click_get_code) {
            activity.getValidateCodeLogic(false);
        } else if (view.getId() == R.id.agreement_tv) {
            ToActivityUtil.toActivity(activity,UserAgreementActivity.class);
        } else if (view.getId() == R.id.next_btn){
            // The agreement box is checked only here, so an enabled button alone does not let the
            // user proceed.
            if(!activity.mAgreementCb.isChecked()){
                activity.showErrorTips(activity.getString(R.string.must_agreement));
            }else{
                // The code is reread from the field instead of using the watcher's cached value.
                // The contact is the last value cached by a watcher or a code request.
                activity.captcha = activity.mCodeInput.getText().toString();
                activity.hideErrorTips();
                activity.getChkRegisterCode(activity.contact, activity.captcha);
            }
        }
    }

    /**
     * 点击事件交给 AspectViewClickManager 处理后再执行 onClick_aroundBody0
     */
    @Override
    public void onClick(View view) {
        // Builds a join point for this click and hands the click advice a closure holding the
        // activity, the view and the join point. The click body runs only if the advice proceeds
        // the closure.
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, point};
            manager.methodAroundClick(new FirstRegisteredActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the advice is rethrown unchanged, including checked ones that
            // onClick cannot declare.
            throw rethrow$(throwable);
        }
    }

    private void getValidateCodeLogic(boolean isReSend) {
        // The loading dialog is shown before validation, so the early return must dismiss it.
        showLoadingDialogBase(R.string.sending);
        contact = mInputPhoneNum.getText().toString();
        // For phones, this uses PhoneRegexConstant.isMobileNumber, a separate check from the
        // isMobileSimple used by the watchers.
        if(!checkPhoneOrEmail(contact)){
            dismissLoadingDialogBase();
            return;
        }
        hideErrorTips();
        getCode(contact, isReSend);
    }

    private void getCode(String contact, final boolean isReSend) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileNo", contact);
        LogManager.appLog().file("==getCode=获取验证码的接口方法=");
        // The request runs on the io scheduler and its results arrive on the main thread.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        VerifyCodeService.Factory.api().getRegisterCode(params).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<RegisterCodeBean>() {
                    @Override
                    protected void onSuccess(ResultBean<RegisterCodeBean> resultBean) {
                        LogManager.appLog().file("==getCode=获取验证码的接口方法==onSuccess=");
                        dismissLoadingDialogBase();
                        code = resultBean.code;
                        msg = resultBean.msg;
                        registerCodeBean = resultBean.data;
                        LogManager.appLog().file(JSON.toJSONString(registerCodeBean,true));
                        // After a success the get-code link is hidden. From then on, a new code is
                        // requested through the resend label, which the countdown shows when it
                        // finishes.
                        mClickGetCode.setVisibility(View.GONE);
                        hideErrorTips();
                        startTime();
                    }
                    @Override
                    protected void onFailure(ApiException e) {
                        LogManager.appLog().file("==getCode=获取验证码的接口方法==onFailure=");
                        hideErrorTips();
                        dismissLoadingDialogBase();
                        // A message equal to the phone-already-registered text goes to the inline
                        // error line. Any other failure message is shown as a toast.
                        if (e.getMessage().equals("手机号码已注册")) {
                            showErrorTips(e.getMessage());
                        } else {
                            ToastManager.getInstance().shortToast(e.getMessage());
                        }
                        // A failed first request restores the get-code link. A failed resend
                        // instead shows the code row and the resend label and hides the countdown
                        // text, so the user can try again.
                        if (!isReSend) {
                            mClickGetCode.setVisibility(View.VISIBLE);
                        } else {
                            mInputCodeRel.setVisibility(View.VISIBLE);
                            mTvResend.setVisibility(View.VISIBLE);
                            mTvResendCount.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void getChkRegisterCode(String contact, String captcha) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileNo", contact);
        params.put("regCode", captcha);
        // The uuid comes from the bean stored by a successful getCode, so this check relies on a
        // code having been requested first.
        Map<String, Object> headers = KRequestHeader.getRequestHeaderUuid(registerCodeBean.uuid);
        VerifyCodeService.Factory.api().getChkRegisterCode(headers, params).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCommonSubscriber<RegisterCodeBean>() {
                    @Override
                    protected void onSuccess(ResultBean<RegisterCodeBean> resultBean) {
                        hideErrorTips();
                        // When the code matches, the contact, code and uuid are handed to the
                        // password screen together with the phone or email mode.
                        SetLoginPasswordActivity.start(context, isPhoneRegistration,
                                FirstRegisteredActivity.this.contact, FirstRegisteredActivity.this.captcha,
                                registerCodeBean.uuid);
                    }
                    @Override
                    protected void onFailure(ApiException e) {
                        // For API code 000210 the field is cleared, the button is disabled and the
                        // server message is shown. E99001 does the same but shows a fixed string
                        // resource. Any other failure keeps the typed code and shows a generic
                        // wrong-code prompt.
                        if(e.apiCode().equals("000210")){
                            mCodeInput.setText("");
                            updateBtn(mNextBtn,false);
                            showErrorTips(e.getMessage());
                        }else if(e.apiCode().equals("E99001")){
                            mCodeInput.setText("");
                            updateBtn(mNextBtn,false);
                            showErrorTips(getResources().getString(R.string.please_input_reselect_code));
                        }else{
                            showErrorTips(getResources().getString(R.string.please_input_right_code));
                        }
                    }
                });
    }

    /**
     * 检查手机号码或者邮箱
     * @param contact
     */
    private boolean checkPhoneOrEmail(String contact){
        // Returns true only for a non-empty contact that passes the current mode's format check.
        // Each false result also puts the matching message on the error line.
        if(TextUtils.isEmpty(contact)){
            if (isPhoneRegistration) {
                showErrorTips(getString(R.string.house_moblie_empty));
            }else{
                showErrorTips(getString(R.string.please_fill_in_email));
            }
            return false;
        }else{
            if (isPhoneRegistration) {
                if(!PhoneRegexConstant.isMobileNumber(contact)){
                    showErrorTips(getString(R.string.please_input_right_phonenum));
                    return false;
                }else {
                   return true;
                }
            }else{
                if(!RegexUtils.isEmail(contact)){
                    showErrorTips(getString(R.string.error_email));
                    return false;
                }else{
                    return true;
                }
            }

        }
    }

    private void showErrorTips(String errorMsg) {
        mWrongTv.setText(errorMsg);
        mWrongTv.setVisibility(View.VISIBLE);
    }

    private void hideErrorTips() {
        // Acts only when the error is visible. INVISIBLE rather than GONE keeps the line's space,
        // so the layout does not shift.
        if (mWrongTv.getVisibility() == View.VISIBLE) {
            mWrongTv.setText("");
            mWrongTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 验证码倒计时
     */
    class TimeCount extends CountDownTimer {

        /**
         * The first argument is the total duration and the second the tick interval, both in
         * milliseconds.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);    //参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the resend label replaces the count. The typed code is
            // cleared and the button disabled, so a code entered before expiry cannot be
            // submitted.
            mTvResend.setVisibility(View.VISIBLE);
            mTvResendCount.setVisibility(View.GONE);
            mCodeInput.setText("");
            updateBtn(mNextBtn,false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String unit = ResUtils.getString(R.string.resend);
            // Whole seconds come from integer division: 179400 ms left gives 179, shown as the
            // resend string followed by (179s).
            String message = unit + "(" + millisUntilFinished / 1000 + "s)";
            mTvResendCount.setText(message);
        }
    }

    private void startTime() {
        // Shows the code row and the countdown text and hides the resend label before starting the
        // timer, so the first tick has a visible place to write.
        mInputCodeRel.setVisibility(View.VISIBLE);
        mTvResendCount.setVisibility(View.VISIBLE);
        mTvResend.setVisibility(View.GONE);
        time.start();
    }

    /**
     * The enabled state and the background always change together: the normal shape when enabled
     * and the gray variant when not.
     */
    private void updateBtn(Button btn, boolean can){
        if(can) {
            btn.setBackgroundResource(R.drawable.bule_corners_shape);
        }else {
            btn.setBackgroundResource(R.drawable.bule_corners_shape_gray);
        }
        btn.setEnabled(can);
    }
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so onTick and onFinish do not touch views after the
        // activity is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * Casting to the type parameter is unchecked under erasure, so the original throwable
     * propagates as is, without being wrapped. The RuntimeException return type lets callers write
     * throw rethrow$(...) to end the path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

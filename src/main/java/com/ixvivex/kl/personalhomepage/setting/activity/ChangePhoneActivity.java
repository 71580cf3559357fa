/*
 * Shows the verification choices a user can take before changing their phone number and sends each
 * tap to the matching screen. Every click on this activity or on its dialog listeners builds an
 * AspectJ join point and closure and hands them to AspectViewClickManager. The real branch logic
 * (onClickAroundBody) runs only when that manager runs the closure. The security option reads the
 * QuestionMOdel passed in through start and opens SecurityVerificationActivity only when the model
 * has questions. The real-name option opens a dialog whose two nested listeners share the
 * dialogBuilder field to dismiss it.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kl.personalhomepage.model.QuestionMOdel;
import com.ixvivex.kl.utils.AppActivityManag;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kl.widget.Effectstype;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 更换手机页面
 */

public class ChangePhoneActivity extends KLActivity implements View.OnClickListener {

    /**
     * Built once in the static initializer and reused by every onClick to create a fresh join
     * point for that click.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    /**
     * Set to this in onCreate; the static click body and the dialog read it, so it must be
     * assigned before any click can arrive.
     */
    Context context;

    private RelativeLayout mSmsVerificationRl;//原手机号短信验证
    private RelativeLayout mSecurityVerificationRl;//安全验证
    private RelativeLayout mIDcardVerificationRl;//身份证验证

    private View mLineViewTop1;
    private View mLineViewTop2;
    private View mLineViewTop;
    private View mLineView;

    private ImageView mListArrow;//原手机号短信验证
    private ImageView mListArrowSecurity;//安全验证
    private ImageView mListArrowIdcard;//身份证验证

    private TextView mOtherContent;//原手机号短信验证
    private TextView mListContent1;//原手机号短信验证
    private TextView mOtherContentSecurity;//安全验证
    private TextView mListContentSecurity;//安全验证
    private TextView mOtherContentIdcard;//身份证验证
    private TextView mListContentIDCard;//身份证验证

    /**
     * Stays null until postSecurityQuery copies it out of the launching intent.
     */
    private QuestionMOdel responsebody;

    private TextView tvyanzhen;
    private TextView tvyanzhening;
    private TextView tvshimin;

    static {
        // Runs when the class loads, so clickJoinPoint is ready before the first onClick.
        initJoinPoints();
    }

    // Static join point describing onClick, handed to the click aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ChangePhoneActivity.java", ChangePhoneActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.ChangePhoneActivity", "android.view.View", "arg0", "",
                        "void"), 94);
    }

    /**
     * The model goes in under the key "responsebody", which postSecurityQuery reads back with
     * getSerializableExtra, so QuestionMOdel must be Serializable.
     */
    public static void start(Context context,QuestionMOdel data) {
        Intent intent = new Intent(context, ChangePhoneActivity.class)
                .putExtra("responsebody",data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // Registers the activity with AppActivityManag so other screens can close it by class.
        AppActivityManag.addActivity(this);
        context = this;
        initView();
    }


    private void initView() {
        mLineViewTop1 = findViewById(R.id.line_view_top1);
        mListArrow = (ImageView) findViewById(R.id.list_arrow);
        mOtherContent = (TextView) findViewById(R.id.other_content);
        mListContent1 = (TextView) findViewById(R.id.list_content1);
        mSmsVerificationRl = (RelativeLayout) findViewById(R.id.sms_verification_rl);
        mLineViewTop2 = findViewById(R.id.line_view_top2);
        mListArrowSecurity = (ImageView) findViewById(R.id.list_arrow_security);
        mOtherContentSecurity = (TextView) findViewById(R.id.other_content_security);
        mListContentSecurity = (TextView) findViewById(R.id.list_content_security);
        mSecurityVerificationRl = (RelativeLayout) findViewById(R.id.security_verification_rl);
        mLineViewTop = findViewById(R.id.line_view_top);
        mListArrowIdcard = (ImageView) findViewById(R.id.list_arrow_idcard);
        mOtherContentIdcard = (TextView) findViewById(R.id.other_content_idcard);
        mListContentIDCard = (TextView) findViewById(R.id.list_content_IDCard);
        mLineView = findViewById(R.id.line_view);
        mIDcardVerificationRl = (RelativeLayout) findViewById(R.id.IDcard_verification_rl);
        tvyanzhen=findViewById(R.id.tvyanzhen);
        tvyanzhening=findViewById(R.id.tvyanzhening);
        tvshimin=findViewById(R.id.tvshimin);
        // Six views get this listener; the switch in onClickAroundBody decides what each one does
        // by view id.
        mSmsVerificationRl.setOnClickListener(this);
        mSecurityVerificationRl.setOnClickListener(this);
        mIDcardVerificationRl.setOnClickListener(this);
        tvyanzhen.setOnClickListener(this);
        tvyanzhening.setOnClickListener(this);
        tvshimin.setOnClickListener(this);
    }

    /**
     * Static so the closure can call it with the activity passed in explicitly. It dispatches on
     * the clicked view id. The security row checks the stored question model, the SMS row opens
     * the old-number SMS screen, tvshimin opens the real-name dialog, and tvyanzhen and
     * tvyanzhening open the two verification screens.
     */
    static final void onClickAroundBody(ChangePhoneActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.security_verification_rl://安全验证

                activity.postSecurityQuery();

                break;
            case R.id.sms_verification_rl://短信验证
                ToActivityUtil.toActivity(activity.context,SMSChangePhoneOldActivity.class);
                break;
            case R.id.tvshimin://实名制
                activity.showVerificationDialog();
                break;
            case R.id.tvyanzhen:
                ToActivityUtil.toActivity(activity.context,IDCardVerificationActivity.class);
                break;
            case R.id.tvyanzhening:
                ToActivityUtil.toActivity(activity.context,VerificationCheckActivity.class);
                break;
            default:
                break;
        }
    }

    // The click goes through AspectViewClickManager, which runs onClickAroundBody via the closure
    @Override
    public void onClick(View v) {
        try {
            // Packs the static part with this as both this and target, and the clicked view as the
            // only argument.
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // Slot order {activity, view, join point} must match the casts in
            // ChangePhoneClickClosure.run, or those casts fail.
            Object[] state = {this, v, point};
            // The closure is passed to the manager's around handler, which decides whether
            // onClickAroundBody runs.
            manager.methodAroundClick(new ChangePhoneClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Passes any throwable, checked or not, on to the caller unchanged.
            throw rethrow(throwable);
        }
    }

    private void postSecurityQuery() {

        // Read on every security click, so the model always comes from the intent that started
        // this screen.
        if (getIntent().hasExtra("responsebody")) {
            responsebody = (QuestionMOdel) getIntent().getSerializableExtra("responsebody");
        }

        // Without a model the click does nothing; no toast or navigation.
        if (responsebody == null) {
            return;
        }
        // An empty question list only shows a toast and stays here; a list of one or more
        // questions passes the whole model on to SecurityVerificationActivity.
        if(responsebody.getQuestionList().size()==0){
            ToastManager.getInstance().shortToast("\u6682\u65e0\u5bc6\u4fdd\u8bf7\u8bbe\u7f6e\u5bc6\u4fdd");
        }else {
            SecurityVerificationActivity.start(context, responsebody);
        }

    }

    /**
     * Shared with VerifyClickListener and CancelClickListener, which both call dismiss on it; it
     * is null until showVerificationDialog runs.
     */
    NiftyDialogBuilder dialogBuilder;

    /**
     * Stores the builder in dialogBuilder before show, so the button listeners can reach the same
     * instance through the activity. Touching outside cancels the dialog. Button 1 leads to
     * real-name authentication, and button 2 only closes the dialog.
     */
    private void showVerificationDialog() {
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        dialogBuilder
                .withTitle(getResources().getString(R.string.warn_verification))
                .withMessage(getResources().getString(R.string.warn_verification_info) + "\n")
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(Effectstype.FadeIn)
                .withButton1Text(getResources().getString(R.string.to_verification))
                .withButton2Text(getResources().getString(R.string.cancel))
                .setButton1Click(new VerifyClickListener(this))
                .setButton2Click(new CancelClickListener(this))
                .show();

    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to a type variable lets `throw rethrow(...)` rethrow a checked
        // Throwable from onClick without a throws clause; the RuntimeException return type only
        // serves the throw at the call site.
        throw (T) thrown;
    }

    /**
     * 去实名认证
     */
    static class VerifyClickListener implements View.OnClickListener {
        /**
         * Its own join point, separate from the activity's, because this onClick has a different
         * declaring type.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final ChangePhoneActivity activity;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("ChangePhoneActivity.java", VerifyClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.ixvivex.kl.personalhomepage.setting.activity.ChangePhoneActivity$VerifyClickListener",
                            "android.view.View", "arg0", "", "void"), 157);
        }

        VerifyClickListener(ChangePhoneActivity activity) {
            this.activity = activity;
        }

        /**
         * Dismisses the shared dialog first, then opens NameAuthenticationActivity using the
         * activity's context.
         */
        static final void onClickAroundBody(VerifyClickListener listener, View arg0, JoinPoint point) {
            listener.activity.dialogBuilder.dismiss();
            ToActivityUtil.toActivity(listener.activity.context, NameAuthenticationActivity.class);
        }

        @Override
        public void onClick(View arg0) {
            try {
                JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, arg0);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                // Same {listener, view, join point} order that ChangePhoneVerifyClickClosure.run
                // casts back.
                Object[] state = {this, arg0, point};
                manager.methodAroundClick(new ChangePhoneVerifyClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
    }

    /**
     * 取消
     */
    static class CancelClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final ChangePhoneActivity activity;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("ChangePhoneActivity.java", CancelClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.ixvivex.kl.personalhomepage.setting.activity.ChangePhoneActivity$CancelClickListener",
                            "android.view.View", "arg0", "", "void"), 164);
        }

        CancelClickListener(ChangePhoneActivity activity) {
            this.activity = activity;
        }

        /**
         * Only closes the dialog; no navigation follows.
         */
        static final void onClickAroundBody(CancelClickListener listener, View arg0, JoinPoint point) {
            listener.activity.dialogBuilder.dismiss();
        }

        @Override
        public void onClick(View arg0) {
            try {
                JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, arg0);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                // Slot order must match the casts in ChangePhoneCancelClickClosure.run.
                Object[] state = {this, arg0, point};
                manager.methodAroundClick(new ChangePhoneCancelClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
    }


}

/*
 * Collects a login password twice during registration and, once the pair passes validation,
 * forwards it with the registration data to LocalChooseActivity. start packs the registration
 * type, contact, captcha and uuid into the intent, and onCreate reads them back into fields. The
 * completion button's click goes through AspectViewClickManager and reaches submit via
 * onClickBody.
 */
package com.ixvivex.kl.registered;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class SetLoginPasswordActivity extends KLActivity implements View.OnClickListener {

    private static final JoinPoint.StaticPart CLICK_JOIN_POINT;

    private TextView mTvTitle;
    private EditText mInputLoginPassword;
    private EditText mInputLoginPasswordAgain;
    private TextView mMTvErrorHint;
    private Button mCompleteRegister;

    /**
     * Overwritten in onCreate; both this initializer and the extra's default treat a missing value
     * as phone registration.
     */
    private boolean isPhoneRegistration = true;// 默认手机注册
    /**
     * getStringExtra returns null for an absent extra, so these empty-string defaults become null
     * when the activity is launched without start.
     */
    private String contact = "";
    private String captcha = "";
    private String uuid = "";

    static {
        Factory factory = new Factory("SetLoginPasswordActivity.java", SetLoginPasswordActivity.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.registered.SetLoginPasswordActivity",
                        "android.view.View", "v", "", "void"), 62);
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void start(Context context, boolean isPhoneRegistration, String contact,
                             String captcha, String uuid) {
        Intent starter = new Intent(context, SetLoginPasswordActivity.class);
        starter.putExtra("isPhoneRegistration", isPhoneRegistration)
                .putExtra("contact", contact)
                .putExtra("captcha", captcha)
                .putExtra("uuid", uuid);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login_password);
        initView();
        isPhoneRegistration = getIntent().getBooleanExtra("isPhoneRegistration", true);
        contact = getIntent().getStringExtra("contact");
        captcha = getIntent().getStringExtra("captcha");
        uuid = getIntent().getStringExtra("uuid");
    }


    private void initView() {
        mTvTitle = (TextView) findViewById(com.ixvivex.kimui.R.id.tv_title);
        mInputLoginPassword = (EditText) findViewById(R.id.inputLoginPassword);
        mInputLoginPasswordAgain = (EditText) findViewById(R.id.inputLoginPasswordAgain);
        mMTvErrorHint = (TextView) findViewById(R.id.mTvErrorHint);
        mCompleteRegister = (Button) findViewById(R.id.completeRegister);

        mCompleteRegister.setOnClickListener(this);
    }


    // 点击交给 AspectViewClickManager 统一处理
    @Override
    public void onClick(View v) {
        // The click runs through AspectViewClickManager.methodAroundClick with a closure; submit
        // is reached only when the manager runs that closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void onClickBody(View v) {
        // Only the completion button triggers validation; other view ids are ignored.
        if (v.getId() == R.id.completeRegister) {
            submit();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its message in the error
     * hint: first field empty, second field empty, either shorter than six characters, then
     * mismatch. Example: "abc" twice fails on length; "abc123" and "abc124" pass the length check
     * but fail equality.
     */
    private void submit() {
        String password = mInputLoginPassword.getText().toString();
        String verifyPassword = mInputLoginPasswordAgain.getText().toString();

        if (TextUtils.isEmpty(password)) {
            mMTvErrorHint.setText(getString(R.string.mic_input_pwd));
            return;
        }
        if (TextUtils.isEmpty(verifyPassword)) {
            mMTvErrorHint.setText(getString(R.string.mic_input_pwd_again));
            return;
        }
        // The non-short-circuit | evaluates both sides, giving the same result here because both
        // are plain comparisons.
        if (password.length() < 6 | verifyPassword.length() < 6) {
            mMTvErrorHint.setText(getString(R.string.login_password_length));
            return;
        }
        if (!password.equals(verifyPassword)) {
            mMTvErrorHint.setText(getString(R.string.login_password_duplicated));
            return;
        }
        // Clears any earlier error before moving on; this activity is not finished, so it stays on
        // the back stack.
        mMTvErrorHint.setText("");
        LocalChooseActivity.start(this, isPhoneRegistration, contact, captcha, password, uuid);
    }

    /**
     * Calls onClickBody with the activity and view stored in state; the arguments given to run are
     * unused.
     */
    private static class ClickClosure extends AroundClosure {

        ClickClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] args) {
            ((SetLoginPasswordActivity) state[0]).onClickBody((View) state[1]);
            return null;
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; the RuntimeException return type only lets callers put throw before the
        // call.
        throw (T) thrown;
    }
}

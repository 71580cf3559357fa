/*
 * Password entry screen where the user types a new password twice. Values injected from the
 * launching intent are bundled with the checked password and forwarded to the
 * /user/compat/inputData route. When that route calls back with data, this screen passes it on as
 * its own OK result and closes. Clicks on back and Next go through AspectViewClickManager via
 * InputPassActivity$AjcClosure1 before onClick_aroundBody0 dispatches them.
 */
package com.ixvivex.kl.module.user.compat.setpass.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.kimui.R;
import com.ixvivex.kl.module.user.compat.setpass.aac.InputPassViewModel;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.router.KIMRouter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(path = "/user/compat/inputPass")
public class InputPassActivity extends BaseViewModelActivity<InputPassViewModel> implements View.OnClickListener, TextWatcher {

    private View back;
    private EditText edtPass;
    private TextView tvTips;
    private EditText edtPassAgain;
    private Button btnNext;

    @Autowired
    protected String phone;
    @Autowired
    protected String verifyCode;
    @Autowired
    protected String ruid;
    @Autowired
    protected String oldPasswd;
    @Autowired
    protected String uuid;
    @Autowired
    protected String actNo;

    /**
     * Request code passed to KIMRouter.start when opening the inputData route.
     */
    private static final int REQUEST_CODE_START_SET_DATA = 1;

    /**
     * Built once by the static initializer and combined with each click in onClick.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        // Runs at class load, so ajc$tjp_0 is set before any onClick can build a join point from
        // it.
        ajc$preClinit();
    }

    // Static join point describing onClick, used by the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("InputPassActivity.java", InputPassActivity.class);
        // The modifier string "1" is Modifier.PUBLIC, and the signature matches onClick(View v)
        // returning void.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.module.user.compat.setpass.ui.InputPassActivity",
                        "android.view.View", "v", "", "void"), 111);
    }

    @NonNull
    @Override
    protected Class<InputPassViewModel> getViewModelClass() {
        return InputPassViewModel.class;
    }

    @Override
    protected int getLayout() {
        return com.ixvivex.ixvivex.R.layout.user_activity_input_pass_user_compat;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run before nextStep, which copies these injected fields into the outgoing bundle.
        KIMRouter.inject(this);
        back = findViewById(R.id.iv_back);
        edtPass = findViewById(com.ixvivex.ixvivex.R.id.edt_pass);
        edtPassAgain = findViewById(com.ixvivex.ixvivex.R.id.edt_pass_again);
        // Error line shared by showErrorTips and hideErrorTips.
        tvTips = findViewById(com.ixvivex.ixvivex.R.id.tv_error);
        btnNext = findViewById(com.ixvivex.ixvivex.R.id.btn_next);
        back.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Both fields share one watcher, so an edit in either one re-checks both in
        // afterTextChanged.
        edtPass.addTextChangedListener(this);
        edtPassAgain.addTextChangedListener(this);
    }

    @Override
    protected void initData() {

    }

    private void showErrorTips(String tips) {
        tvTips.setVisibility(View.VISIBLE);
        tvTips.setText(tips);
    }

    private void hideErrorTips() {
        // INVISIBLE rather than GONE keeps the view's space in the layout, so the views around it
        // do not shift.
        tvTips.setVisibility(View.INVISIBLE);
        tvTips.setText("");
    }

    /**
     * Click body reached only through the closure's run; the join point is not read here, and ids
     * other than the two buttons are ignored.
     */
    static final void onClick_aroundBody0(InputPassActivity activity, View v, JoinPoint point) {
        int id = v.getId();
        if (id == com.ixvivex.ixvivex.R.id.btn_next) {
            activity.nextStep();
        } else if (id == R.id.iv_back) {
            activity.onBackPressed();
        }
    }

    // Clicks are routed through AspectViewClickManager before reaching onClick_aroundBody0
    @Override
    public void onClick(View v) {
        try {
            // Binds this as both this and target, with v as the single argument, matching the
            // signature in ajc$tjp_0.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            // The aspect receives the closure, and the click body runs only when the closure's run
            // is invoked.
            manager.methodAroundClick(new InputPassActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets any Throwable leave onClick unwrapped, even though onClick declares no
            // checked exceptions.
            throw rethrow(throwable);
        }
    }

    /**
     * Checks run in order and the first failure shows its message and returns. For example, "abc"
     * twice fails the length check, while "abcdef" and "abcdeg" fail the match check.
     */
    private void nextStep() {
        String pass = edtPass.getText().toString().trim();
        String passAgain = edtPassAgain.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            showErrorTips(getString(com.ixvivex.ixvivex.R.string.mic_input_pwd));
            return;
        }
        if (TextUtils.isEmpty(passAgain)) {
            showErrorTips(getString(com.ixvivex.ixvivex.R.string.mic_input_pwd_again));
            return;
        }
        // Length is counted after trim, so " 12345 " becomes "12345" with length 5 and is
        // rejected.
        if (pass.length() < 6 || passAgain.length() < 6) {
            showErrorTips(getString(com.ixvivex.ixvivex.R.string.login_password_length));
            return;
        }
        if (!pass.equals(passAgain)) {
            showErrorTips(getString(com.ixvivex.ixvivex.R.string.login_password_duplicated));
            return;
        }
        hideErrorTips();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("verifyCode", verifyCode);
        // The trimmed password goes out under the key "password", which is not one of the keys
        // injected into this screen.
        bundle.putString("password", pass);
        bundle.putString("ruid", ruid);
        bundle.putString("oldPasswd", oldPasswd);
        bundle.putString("uuid", uuid);
        bundle.putString("actNo", actNo);
        // Whatever data the inputData route returns becomes this screen's OK result, and
        // onBackPressed then closes this screen.
        KIMRouter.start("/user/compat/inputData", this, bundle, REQUEST_CODE_START_SET_DATA, (data) -> {
            setResult(RESULT_OK, data);
            onBackPressed();
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads both fields rather than s, because one watcher serves both.
        String pass = edtPass.getText().toString().trim();
        String passAgain = edtPassAgain.getText().toString().trim();
        if (pass.isEmpty() || passAgain.isEmpty()) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package com.ixvivex.kl.personalhomepage.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.personalhomepage.model.QuestionMOdel;
import com.ixvivex.kl.personalhomepage.setting.aac.VerifyCodeViewModel;
import com.ixvivex.kl.utils.AppActivityManag;
import com.ixvivex.kuliaobase.base.aac.BaseViewModelActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;

/**
 * 修改密保前的短信验证：向本账号手机号发送验证码，校验通过后进入 ChangeSecurityActivity
 */
public class SMSChangeSecurityActivity extends BaseViewModelActivity<VerifyCodeViewModel> {

    private EditText mMessageET;
    private String uuid;
    private QuestionMOdel responsebody;

    public static void start(Context context, QuestionMOdel data) {
        context.startActivity(new Intent(context, SMSChangeSecurityActivity.class).putExtra("responsebody", data));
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
        // ChangeSecurityActivity closes this page by class after saving.
        AppActivityManag.addActivity(this);
        responsebody = (QuestionMOdel) getIntent().getSerializableExtra("responsebody");
        String mobileNo = UserDataManager.getUserinfoModel().getMobileNo();
        EditText mobileET = findViewById(R.id.mobileET);
        mobileET.setText(mobileNo);
        mobileET.setEnabled(false);
        mMessageET = findViewById(R.id.messageET);
        TextView getCode = findViewById(R.id.getMessageCodeTV);
        getCode.setOnClickListener(v -> requireViewModel().getVerifyCode(mobileNo));
        findViewById(R.id.tv_resend).setOnClickListener(v -> requireViewModel().getVerifyCode(mobileNo));
        findViewById(R.id.submmitSMSBtn).setOnClickListener(v -> {
            String captcha = mMessageET.getText().toString();
            if (uuid == null || captcha.isEmpty()) {
                ToastManager.getInstance().shortToast(getString(R.string.verification_code_must_be_filled));
            } else {
                requireViewModel().getChkVerifyCode(uuid, captcha);
            }
        });
    }

    @Override
    protected void initData() {
        requireViewModel().verifyCodeLiveData.observe(this, data -> {
            uuid = data == null ? null : data.uuid;
            findViewById(R.id.getMessageCodeTV).setVisibility(View.GONE);
            findViewById(R.id.rl_resend_captcha).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_resend).setVisibility(View.VISIBLE);
        });
        requireViewModel().verifyCodeLiveExceptionData.observe(this,
                e -> ToastManager.getInstance().shortToast(e.getMessage()));
        requireViewModel().chkVerifyCodeData.observe(this, ok -> {
            if (ok) {
                ChangeSecurityActivity.start(this, responsebody);
            }
        });
    }

    public void back(View v) {
        finish();
    }
}

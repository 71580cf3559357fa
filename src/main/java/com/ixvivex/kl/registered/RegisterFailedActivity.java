/*
 * Shows a registration-failure screen whose hint depends on the isPhoneRegistration extra and
 * offers two ways on: back to login, or a new registration.
 */
package com.ixvivex.kl.registered;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

public class RegisterFailedActivity extends KLActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvRegisterFailed;
    private TextView mTvRegisterFailedHint;
    private TextView mTvBackToLogin;
    private TextView mTvRegisterAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_failed);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(com.ixvivex.kimui.R.id.tv_title);
        mTvRegisterFailed = findViewById(R.id.tv_register_failed);
        mTvRegisterFailedHint = findViewById(R.id.tv_register_failed_hint);
        mTvBackToLogin = findViewById(R.id.tv_back_to_login);
        mTvRegisterAgain = findViewById(R.id.tv_register_again);

        // The title is the failure string with "!" appended.
        mTvRegisterFailed.setText(getString(R.string.register_failed) + "!");
        Intent intent = getIntent();
        // A missing extra defaults to true and so selects the first hint.
        boolean isRegistration = intent.getBooleanExtra("isPhoneRegistration", true);
        if (isRegistration) {
            mTvRegisterFailedHint.setText(getString(R.string.register_failed_hint));
        } else {
            mTvRegisterFailedHint.setText(getString(R.string.register_failed_hint2));
        }

        mTvBackToLogin.setOnClickListener(this);
        mTvRegisterAgain.setOnClickListener(this);
    }

    /**
     * Starts the next screen without calling finish, so this page stays on the back stack. Clicks
     * from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_to_login:
                LoginActivity.start(this);

                break;
            case R.id.tv_register_again:
                FirstRegisteredActivity.start(this,true);
                break;
        }
    }
}

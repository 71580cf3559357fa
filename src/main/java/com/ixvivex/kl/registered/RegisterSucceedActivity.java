/*
 * Shows the account number returned by registration and sends every exit to the login screen with
 * that number: the login link, the back(View) override and the system back key.
 */
package com.ixvivex.kl.registered;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

/**
 * 功能描述：注册成功页面<br>
 */
public class RegisterSucceedActivity extends KLActivity {

    private TextView mTvTitle;
    private TextView mTvCoolchatAccount;
    private TextView mTvLoginNow;
    /**
     * Empty until initCodeLogic reads the extra; LoginNowClickListener reads it only when clicked.
     */
    String actNo = "";

    public static void start(Context context, String actNo) {
        context.startActivity(new Intent(context, RegisterSucceedActivity.class)
                .putExtra("actNo", actNo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_succeed);
        initView();
        initCodeLogic();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(com.ixvivex.kimui.R.id.tv_title);
        mTvCoolchatAccount = (TextView) findViewById(R.id.tv_coolchat_account);
        mTvLoginNow = (TextView) findViewById(R.id.tv_login_now);
    }

    /**
     * 初始化代码逻辑
     */
    protected void initCodeLogic() {
        // A missing extra gives null and replaces the empty default.
        actNo = getIntent().getStringExtra("actNo");
        mTvCoolchatAccount.setText(getString(R.string.your_coolchat_account_is, actNo));
        //登录
        mTvLoginNow.setOnClickListener(new LoginNowClickListener(this));
    }

    @Override
    public void back(View view) {
        // Routes through onBackPressed so this path also lands on login.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Opens login with the account number, then finishes so this page is not kept.
        LoginActivity.start(this, actNo);
        finish();
    }
}

/*
 * Shows the identity verification screen by setting activity_idcard_verification as the content
 * after KLActivity's own onCreate, with no further logic.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.os.Bundle;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

/**
 * @描述 身份验证界面
 */

public class IDCardVerificationActivity extends KLActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_verification);
    }
}

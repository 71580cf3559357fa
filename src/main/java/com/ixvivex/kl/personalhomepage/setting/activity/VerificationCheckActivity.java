/*
 * Shows the activity_verification_check layout and adds no behaviour beyond what KLActivity
 * provides.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.os.Bundle;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

public class VerificationCheckActivity extends KLActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_check);
    }

}

/*
 * Shows the group assistant screen by setting activity_group_assistant as the content after
 * KLActivity's own onCreate, with no logic of its own.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.os.Bundle;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;

/**
 * @描述 群助手界面
 */

public class GroupAssistantActivity extends KLActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_assistant);
    }
}

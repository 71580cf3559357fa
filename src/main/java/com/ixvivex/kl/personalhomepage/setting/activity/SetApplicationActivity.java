package com.ixvivex.kl.personalhomepage.setting.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.personalhomepage.adapter.SettingAppAdapter;
import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kuliaobase.base.KLActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 应用设置：账号与安全、隐私、动态权限
 */
public class SetApplicationActivity extends KLActivity {

    private static final Class<?>[] TARGETS = {AccountSafeActivity.class, PrivacySettingsActivity.class,
            DynamicPermissionActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(com.ixvivex.kimui.R.id.tv_title)).setText(R.string.application_setting);
        List<Integer> rows = Arrays.asList(R.string.account_safe, R.string.privacy_setting, R.string.dynamic_permission);
        SettingAppAdapter adapter = new SettingAppAdapter(this, R.layout.setting_list_item, rows);
        RecyclerView listView = findViewById(R.id.setListView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> ToActivityUtil.toActivity(this, TARGETS[position]));
    }
}

// Stand-in for PandaQ EmoticonLib (com.pandaq.emoticonlib): the panel's "add" and "settings" tabs.
package com.pandaq.emoticonlib.listeners;

import android.view.View;

public interface IEmoticonMenuClickListener {
    void onTabAddClick(View v);

    void onTabSettingClick(View v);
}

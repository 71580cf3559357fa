package com.ixvivex.kl.personalhomepage.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新消息通知、声音、震动与听筒/扬声器设置，存于 SharedPreferences，默认全部开启
 */
public class SettingsManager {
    private static final String PREF_NAME = "settings";
    private static final String MSG_NOTIFICATION = "msgNotification";
    private static final String MSG_SOUND = "msgSound";
    private static final String MSG_VIBRATE = "msgVibrate";
    private static final String MSG_SPEAKER = "msgSpeaker";
    private static SettingsManager instance;
    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    public boolean getSettingMsgNotification() {
        return preferences.getBoolean(MSG_NOTIFICATION, true);
    }

    public void setSettingMsgNotification(boolean enabled) {
        preferences.edit().putBoolean(MSG_NOTIFICATION, enabled).apply();
    }

    public boolean getSettingMsgSound() {
        return preferences.getBoolean(MSG_SOUND, true);
    }

    public void setSettingMsgSound(boolean enabled) {
        preferences.edit().putBoolean(MSG_SOUND, enabled).apply();
    }

    public boolean getSettingMsgVibrate() {
        return preferences.getBoolean(MSG_VIBRATE, true);
    }

    public void setSettingMsgVibrate(boolean enabled) {
        preferences.edit().putBoolean(MSG_VIBRATE, enabled).apply();
    }

    public boolean getSettingMsgSpeaker() {
        return preferences.getBoolean(MSG_SPEAKER, true);
    }

    public void setSettingMsgSpeaker(boolean enabled) {
        preferences.edit().putBoolean(MSG_SPEAKER, enabled).apply();
    }
}

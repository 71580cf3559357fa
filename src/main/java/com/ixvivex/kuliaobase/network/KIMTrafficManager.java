/*
 * Keeps running monthly totals of traffic bytes in private SharedPreferences, split into Wi-Fi and
 * mobile counters. saveTraffic picks the counter from the current connection, and a change of
 * calendar month zeroes both counters before the addition. init registers TrafficReceiver only in
 * the main process.
 */
package com.ixvivex.kuliaobase.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvivex.kuliaobase.network.receiver.TrafficReceiver;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class KIMTrafficManager {

    private static Application sContext;
    private static SharedPreferences sharedPreferences;
    private static final String LAST_MONTH = "last_month";
    private static final String WIFI = "wifi";
    private static final String MOBILE = "mobile";

    /**
     * Reads sContext, so init must have run before getInstance first triggers this constructor.
     */
    private KIMTrafficManager() {
        sharedPreferences = sContext.getSharedPreferences("kim_traffice", Context.MODE_PRIVATE);

    }

    static void init(Application application) {
        if (sContext != null) {
            return;
        }
        sContext = application;
        if (Utils.isMainProcess()) {
            TrafficReceiver.register(sContext);
        }
    }


    public static KIMTrafficManager getInstance() {
        return KIMTrafficManager.Builder.MANAGER;
    }


    public long getTotalTraffic() {
        return getMobileTraffic() + getWifiTraffic();
    }

    public long getMobileTraffic() {
        return sharedPreferences.getLong(MOBILE, 0);
    }

    public long getWifiTraffic() {
        return sharedPreferences.getLong(WIFI, 0);
    }


    /**
     * Classifies by the connection at the time of the call. With no active network, isWifi returns
     * false and the bytes count as mobile.
     */
    public void saveTraffic(long traffic) {
        if (KIMNetWorkManager.getInstance().isWifi()) {
            Log.d("KIMTrafficManager", "保存wifi数据：" + traffic);
            saveWifiTraffic(traffic);
        } else {
            Log.d("KIMTrafficManager", "保存移动数据：" + traffic);
            saveMobileTraffic(traffic);
        }
    }

    private void saveWifiTraffic(long traffic) {
        // 跨月重置
        if (isFirstDayByMonth()) {
            clear();
        }
        long old = sharedPreferences.getLong(WIFI, 0);
        sharedPreferences.edit().putLong(WIFI, old + traffic).apply();
    }

    private void saveMobileTraffic(long traffic) {
        // 跨月重置
        if (isFirstDayByMonth()) {
            clear();
        }
        long old = sharedPreferences.getLong(MOBILE, 0);
        sharedPreferences.edit().putLong(MOBILE, old + traffic).apply();
    }

    /**
     * Stores Calendar.MONTH, which runs from 0 to 11, and the stored default of -1 means the very
     * first save also resets. For example, a stored 4 while the current month is 5 writes 5 and
     * returns true; a second call that month returns false.
     */
    private boolean isFirstDayByMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int currentMonth = sharedPreferences.getInt(LAST_MONTH, -1);
        if (currentMonth != calendar.get(Calendar.MONTH)) {
            sharedPreferences.edit().putInt(LAST_MONTH, calendar.get(Calendar.MONTH)).apply();
            return true;
        }
        return false;
    }


    /**
     * Zeroes both counters, so a rollover found during a Wi-Fi save also resets the mobile total.
     */
    private void clear() {
        sharedPreferences.edit().putLong(WIFI, 0).apply();
        sharedPreferences.edit().putLong(MOBILE, 0).apply();
    }


    private static final class Builder {
        private final static KIMTrafficManager MANAGER = new KIMTrafficManager();
    }

}

package media.kim.com.allefen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 常驻服务环境：启动服务，并按间隔用 AlarmManager 重新拉起
 */
public class DaemonEnv {

    private static Context sApp;
    private static int sWakeUpInterval;
    private static PendingIntent sPendingIntent;

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sWakeUpInterval = wakeUpInterval;
    }

    public static void startServiceMayBind(Class<? extends AbsWorkService> serviceClass) {
        Intent intent = new Intent(sApp, serviceClass);
        sApp.startService(intent);
        AlarmManager am = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
        sPendingIntent = PendingIntent.getService(sApp, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + sWakeUpInterval, sWakeUpInterval, sPendingIntent);
    }

    static void cancelAlarm() {
        if (sApp == null || sPendingIntent == null) {
            return;
        }
        ((AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE)).cancel(sPendingIntent);
        sPendingIntent = null;
    }
}

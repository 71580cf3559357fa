package com.ixvivex.kuliaobase.view.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.ixvivex.kuliaobase.R;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.view.KIMAlertDialog;

/**
 * 常用对话框：权限说明、去设置页开启权限、通用确认框，以及账号下线通知
 */
public class DialogHelper {

    private static final String RATIONALE_MESSAGE = "使用该功能需要相关权限，是否允许？";
    private static final String LOGOUT_CHANNEL = "account";
    private static final int LOGOUT_NOTIFICATION_ID = 0x777777;

    /** PermissionUtils.rationale 的回调（可用方法引用），对话框显示在当前最上层的 Activity */
    public static void showRationaleDialog(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        showRationaleDialog(AppUtils.getCurrentActivity(), null, shouldRequest);
    }

    /** 说明需要权限：确定后再次申请，取消则放弃 */
    public static void showRationaleDialog(Activity activity, String message, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        if (!AppUtils.isActivityRunning(activity)) {
            shouldRequest.again(false);
            return;
        }
        new KIMAlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(TextUtils.isEmpty(message) ? RATIONALE_MESSAGE : message)
                .setPositiveButton((dialog, which) -> shouldRequest.again(true))
                .setNegativeButton((dialog, which) -> shouldRequest.again(false))
                .setCancelable(false)
                .create()
                .show();
    }

    public static void showOpenAppSettingDialog(Activity activity) {
        showOpenAppSettingDialog(activity, activity.getString(R.string.permission_denied_forever_message));
    }

    /** 权限被拒绝：确定后打开本应用的系统设置页 */
    public static void showOpenAppSettingDialog(Activity activity, String message) {
        if (!AppUtils.isActivityRunning(activity)) {
            return;
        }
        new KIMAlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton((dialog, which) -> PermissionUtils.launchAppDetailsSettings())
                .setNegativeButton(null)
                .setCancelable(false)
                .create()
                .show();
    }

    public static void showDialog(String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        showDialog(message, positive, negative, true);
    }

    /** 在当前 Activity 上显示确认框；negative 为 null 时没有取消按钮 */
    public static void showDialog(String message, DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative, boolean cancelable) {
        Activity activity = AppUtils.getCurrentActivity();
        if (!AppUtils.isActivityRunning(activity)) {
            return;
        }
        KIMAlertDialog.Builder builder = new KIMAlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(positive)
                .setCancelable(cancelable);
        if (negative != null) {
            builder.setNegativeButton(negative);
        }
        builder.create().show();
    }

    /** 账号在别处登录等被下线时的系统通知，点击打开应用 */
    public static void logoutNotification(Activity activity, String title, String content) {
        Context context = activity != null ? activity.getApplicationContext() : KBaseApp.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(LOGOUT_CHANNEL, "账号通知", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOGOUT_CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(LOGOUT_NOTIFICATION_ID, builder.build());
    }
}

package com.ixvivex.kuliaobase.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivex.kuliaobase.app.KBaseApp;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：进程、尺寸、MD5、时间、字符串高亮等
 */
public class Utils {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** 是否为主进程（进程名等于包名） */
    public static boolean isMainProcess() {
        Context context = KBaseApp.context;
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public static int dip2Px(int dp) {
        return (int) (dp * KBaseApp.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 两次调用间隔小于 500ms 时返回 true */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static boolean isHttpUrl(String text) {
        return text != null && Pattern.compile("^(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]$").matcher(text.trim()).matches();
    }

    /** 32 位小写 MD5 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String get32MD5(String text) {
        return md5(text);
    }

    /** 日期格式转换，如 ("2000-1-2", "yyyy-M-d", "yyyy-MM-dd") -> "2000-01-02"；解析失败返回原串 */
    public static String StringPattern(String date, String oldPattern, String newPattern) {
        try {
            Date d = new SimpleDateFormat(oldPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(newPattern, Locale.getDefault()).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    public static String byte2FitMemorySize(long size) {
        if (size < 0) {
            return "";
        } else if (size < 1024) {
            return String.format(Locale.getDefault(), "%dB", size);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1048576.0);
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / 1073741824.0);
    }

    /** 日期差（天）：date2 - date1，两者都取前 10 位 yyyy-MM-dd */
    public static int daysBetweenDate(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            long d1 = format.parse(date1.substring(0, 10)).getTime();
            long d2 = format.parse(date2.substring(0, 10)).getTime();
            return (int) Math.round((d2 - d1) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 时间差（整小时）：time2 - time1，格式 HH:mm:ss */
    public static int hoursBetweenTime(String time1, String time2) {
        return (int) (secondsBetween(time1, time2) / 3600);
    }

    /** 时间差（整分钟）：time2 - time1，格式 HH:mm:ss */
    public static int minutesBetweenHour(String time1, String time2) {
        return (int) (secondsBetween(time1, time2) / 60);
    }

    private static long secondsBetween(String time1, String time2) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        try {
            return (format.parse(time2).getTime() - format.parse(time1).getTime()) / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 按出生日期 yyyy-MM-dd 计算周岁，无法解析时返回 0 */
    public static int getAgeByDateString(String birthdate) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthdate));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 汉字转小写拼音首字母（CharacterParser，各 API 级别相同，无空格），其它字符原样保留 */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        text = com.ixvivex.kl.widget.sortlistview.CharacterParser.getInstance().getSelling(text);
        return text.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    public static int[] getResIds(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    /** 屏幕宽高 {width, height} */
    public static int[] getScreenDispaly(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 忽略大小写的 indexOf */
    public static int myIndexOf(String text, String key) {
        return text.toLowerCase(Locale.ROOT).indexOf(key.toLowerCase(Locale.ROOT));
    }

    public static int myLastIndexOf(String text, String key) {
        return text.toLowerCase(Locale.ROOT).lastIndexOf(key.toLowerCase(Locale.ROOT));
    }

    /** 弹窗显示时半透明窗口背景，关闭时恢复 */
    public static void setPopupWindowBackground(PopupWindow popupWindow, Activity activity) {
        setWindowAlpha(activity, 0.5f);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(activity, 1f));
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /** 把 TextView 当前文字 [start, end) 设为指定颜色 */
    public static void setTVFontColor(TextView textView, int color, int start, int end) {
        setTVFontColor(textView, textView.getText().toString(), color, start, end);
    }

    public static void setTVFontColor(TextView textView, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        if (start >= 0 && end <= text.length() && start < end) {
            span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    /** 公告时间：今天 HH:mm，昨天 昨天 HH:mm，今年 M月d日 HH:mm，更早 yyyy年M月d日 */
    public static String parseNoticeTime(Context context, String time, SimpleDateFormat format) {
        Date date;
        try {
            date = format.parse(time);
        } catch (Exception e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}

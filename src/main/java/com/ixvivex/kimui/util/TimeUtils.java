/*
 * Time helpers for the chat UI. They format message timestamps as today, yesterday or an earlier
 * date, in Chinese or English depending on the default locale; format video durations; and compute
 * time differences in seconds. The message formatters find the day by building local start and end
 * bounds for today and yesterday and testing the timestamp against them.
 */
package com.ixvivex.kimui.util;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Millisecond bounds of one local day; the two getters below build a fresh one on each call.
     */
    private static class TimeInfo {
        private long startTime;
        private long endTime;

        public TimeInfo() {}

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * 获取今天的起始时间和终止时间
     */
    public static TimeInfo getTodayStartAndEndTime() {
        // Start is today at 00:00:00.000 and end is 23:59:59.999 of the same day, both in the
        // default time zone and each from its own Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTime().getTime();

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long end = todayEnd.getTime().getTime();

        TimeInfo todayInfo = new TimeInfo();
        todayInfo.setStartTime(start);
        todayInfo.setEndTime(end);
        return todayInfo;
    }

    /**
     * 获取昨天的起始时间和终止时间
     */
    public static TimeInfo getYesterdayStartAndEndTime() {
        Calendar calendar = Calendar.getInstance();
        // add(DATE, -1) rolls back across month and year ends, so March 1 becomes the last day of
        // February before the time fields are reset.
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTime().getTime();

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.add(Calendar.DATE, -1);
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long end = todayEnd.getTime().getTime();

        TimeInfo yestodayInfo = new TimeInfo();
        yestodayInfo.setStartTime(start);
        yestodayInfo.setEndTime(end);
        return yestodayInfo;
    }

    /**
     * 判断某一时间是否在今天的终止时间和起始时间之内
     */
    private static boolean isSameDay(long time) {
        TimeInfo todayInfo = getTodayStartAndEndTime();
        return time > todayInfo.getStartTime() && time < todayInfo.getEndTime();
    }

    /**
     * 判断某一时间是否在昨天的起始时间和终止时间之内
     */
    private static boolean isYesterday(long time) {
        TimeInfo todayInfo = getYesterdayStartAndEndTime();
        return time > todayInfo.getStartTime() && time < todayInfo.getEndTime();
    }

    /**
     * @param timeStamp long型时间戳
     */
    public static String getMsgFormatTime(long timeStamp) {
        // 首先判断是中文还是英文
        boolean isChinese = false;
        Locale locale = Locale.getDefault();
        // Any language code starting with zh selects the Chinese formats; every other language
        // gets English.
        if (locale.getLanguage().startsWith("zh")) {
            isChinese = true;
        }
        // 然后判断是否为今日（00:00-23:59），昨日（00:00-23:59），其他日期
        // 中文格式：
        // 1.今天的格式：上午 03:56
        // 2.昨天：昨天 上午 03:56
        // 3.其他：4月20日 上午 03:56
        // 英文格式：
        // 1.今天：03:56 am
        // 2.昨天：Yesterday 03:56 am
        // 3.其他：Apr 20 03:56 am
        String pattern = null;
        // With Locale.CHINESE, aa renders the Chinese morning or afternoon marker, and hh is the
        // 12-hour clock from 01 to 12.
        if (isSameDay(timeStamp)) {
            pattern = isChinese ? "aa hh:mm" : "hh:mm aa";
        } else if (isYesterday(timeStamp)) {
            if (isChinese) {
                pattern = "昨天aa hh:mm";
            } else {
                // The English yesterday case returns early and prepends the literal word instead
                // of putting it in the pattern.
                return "Yesterday " + new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).
                        format(timeStamp);
            }
        } else {
            // Older dates show month and day without a year.
            pattern = isChinese ? "M月d日aa hh:mm" : "MMM dd hh:mm aa";
        }
        return isChinese ? new SimpleDateFormat(pattern, Locale.CHINESE).format(timeStamp) :
                new SimpleDateFormat(pattern, Locale.ENGLISH).format(timeStamp);
    }

    /**
     * @param timeStamp long型时间戳
     */
    public static String getMsgFormatTime24(long timeStamp) {
        // 首先判断是中文还是英文
        boolean isChinese = false;
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().startsWith("zh")) {
            isChinese = true;
        }
        // 然后判断是否为今日（00:00-23:59），昨日（00:00-23:59），其他日期
        // 中文格式：
        // 1.今天的格式：上午 03:56
        // 2.昨天：昨天 上午 03:56
        // 3.其他：4月20日 上午 03:56
        // 英文格式：
        // 1.今天：03:56 am
        // 2.昨天：Yesterday 03:56 am
        // 3.其他：Apr 20 03:56 am
        String pattern = null;
        if (isSameDay(timeStamp)) {
            // Same flow as getMsgFormatTime, but with HH, the 00–23 hour, while still including
            // the AM/PM marker.
            pattern = isChinese ? "aa HH:mm" : "HH:mm aa";
        } else if (isYesterday(timeStamp)) {
            if (isChinese) {
                pattern = "昨天aa HH:mm";
            } else {
                return "Yesterday " + new SimpleDateFormat("HH:mm aa", Locale.ENGLISH).
                        format(timeStamp);
            }
        } else {
            pattern = isChinese ? "M月d日aa HH:mm" : "MMM dd HH:mm aa";
        }
        return isChinese ? new SimpleDateFormat(pattern, Locale.CHINESE).format(timeStamp) :
                new SimpleDateFormat(pattern, Locale.ENGLISH).format(timeStamp);
    }

    /**
     * 判断是否为24小时制
     */
    public static boolean isTime24(Context context) {
        // Reads the system 12/24-hour setting; any value other than "24", including null when the
        // setting was never stored, is treated as 12-hour.
        String timeFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);//判断是否24时制
        boolean is24;
        if ("24".equals(timeFormat)) {
            is24 = true;
        } else {
            is24 = false;
        }
        return is24;
    }

    /**
     * 获取视频格式时间
     *
     * @param ms 毫秒
     */
    public static String getVideoFormatTime(long ms) {
        // Works in whole seconds, dropping any remainder below 1000 ms. Under an hour gives mm:ss,
        // e.g. 125000 ms → 02:05; otherwise hh:mm:ss, e.g. 3725000 ms → 3725 s → 01:02:05. Zero or
        // negative input gives 00:00, and anything past 99 hours is clamped to 99:59:59.
        long seconds = ms / 1000;
        if (seconds <= 0) {
            return "00:00";
        }

        int minutes = (int) (seconds / 60);
        if (minutes < 60) {
            int se = (int) (seconds % 60);
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, se);
        }

        int hours = minutes / 60;
        if (hours > 99) {
            return "99:59:59";
        }
        minutes = minutes % 60;
        int se = (int) (seconds - hours * 3600 - minutes * 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, se);
    }

    /**
     * 获取时间戳间隔（精确到秒）
     */
    public static long getTimeDiff(long beforeTime, long afterTime) {
        // Takes the absolute difference, so argument order does not matter; beforeTime is reused
        // to hold it.
        if (beforeTime < afterTime) {
            beforeTime = afterTime - beforeTime;
        } else {
            beforeTime = beforeTime - afterTime;
        }
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            // The day, hour, minute and second parts add back up to the whole number of seconds,
            // e.g. 90061000 ms → 1 day, 1 h, 1 min, 1 s → 90061; leftover milliseconds are
            // dropped.
            day = beforeTime / (24 * 60 * 60 * 1000);
            hour = (beforeTime / (60 * 60 * 1000) - day * 24);
            min = ((beforeTime / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (beforeTime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day * 24 * 60 * 60 + hour * 60 * 60 + min * 60 + sec;
    }

    /**
     * 获取当前时间戳
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}

/*
 * Provides a clock corrected by a stored offset, shifts dates between time zones through text, and
 * delegates string and date conversion to the blankj utility TimeUtils.
 */
package com.ixvivex.kuliaobase.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 描述: 时间扩展
 * 包名: com.ixvivex.kuliaobase.utils
 */

public class TimeUtils {
    public static final String DATA_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    /** 时间偏移量 */
    private static long sOffset;

    /**
     * 设置时间偏移值
     *
     * @param offset time delta value
     */
    public static void setOffset(long offset) {
        // Added to the device clock on every getCurrentTime call; an offset of 3000 reads 3
        // seconds ahead.
        sOffset = offset;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis() + sOffset;
    }

    public static Date getCurrentDate() {
        return new Date(getCurrentTime());
    }

    public static Date getCurrentDate(TimeZone timeZone) {
        Date date = getCurrentDate();
        return converterDateToTimeZone(date, timeZone);
    }

    public static Date converterDateToTimeZone(Date date, TimeZone timeZone) {
        if (timeZone != null) {
            // Formats in the default zone, then parses the same text as wall-clock time in
            // timeZone; with a UTC+8 default and UTC target, 04:00 UTC is written as 12:00 and
            // read back as 12:00 UTC.
            DateFormat format = new SimpleDateFormat(DATA_FORMAT_PATTERN);
            try {
                String string = format.format(date);
                format.setTimeZone(timeZone);
                date = format.parse(string);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A null timeZone or a parse failure returns the input date unchanged.
        return date;
    }

    public static Date string2Date(String time, DateFormat format) {
        return com.blankj.utilcode.util.TimeUtils.string2Date(time, format);
    }

    public static String date2String(Date time, DateFormat format) {
        return com.blankj.utilcode.util.TimeUtils.date2String(time, format);
    }
}

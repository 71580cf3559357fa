package com.ixvivex.kimui.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * Notice times arrive as yyyyMMddHHmmss; they are shown like message times, in the device's
     * 12/24-hour setting. An unreadable value is shown as it came.
     */
    public static String parseNoticeTime(Context context, String noticeTime) {
        try {
            long time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(noticeTime).getTime();
            return TimeUtils.isTime24(context) ? TimeUtils.getMsgFormatTime24(time) : TimeUtils.getMsgFormatTime(time);
        } catch (ParseException | NullPointerException e) {
            return noticeTime;
        }
    }
}

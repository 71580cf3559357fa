package com.ixvivex.kl.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Two times closer than this share one time label. */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * Compares two timestamps of the same fixed-width digit format: 1 when the first is later,
     * -1 when it is earlier, 0 when equal, -2 when one of them is missing.
     */
    public static int compareTimeStamp(String first, String second) {
        if (first == null || first.isEmpty() || second == null || second.isEmpty()) {
            return -2;
        }
        int c = first.length() != second.length() ? Integer.compare(first.length(), second.length()) : first.compareTo(second);
        return Integer.signum(c);
    }

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", this year "M月d日 HH:mm", else "yyyy年M月d日 HH:mm".
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "昨天 HH:mm";
        } else if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }
}

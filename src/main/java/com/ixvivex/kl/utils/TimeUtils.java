/*
 * Supplies a clock that can be shifted by a stored offset, moves a Date's wall-clock reading into
 * another time zone, wraps the utilcode string and date converters, and turns a stored timestamp
 * string into a short label. sOffset is shared by getCurrentTime and every method built on it.
 */
package com.ixvivex.kl.utils;

import com.ixvivex.ixvivex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Milliseconds added to the device clock by getCurrentTime; zero until setOffset is called.
     */
    private static long sOffset = 0;

    public static void setOffset(long offset) {
        sOffset = offset;
    }

    public static final String DATA_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static long getCurrentTime(){
        return System.currentTimeMillis() + sOffset;
    }

    public static Date getCurrentDate(){
        return new Date(getCurrentTime());
    }


    public static Date getCurrentDate(TimeZone timeZone){
        return converterDateToTimeZone(getCurrentDate(),timeZone);
    }

    /**
     * The date is formatted in the default zone, then the same text is parsed as if it were in the
     * target zone, so the instant moves by the zone difference: with default UTC+8 and target UTC,
     * a local reading of 12:00 becomes an instant that reads 20:00 locally. A null zone or a parse
     * failure returns the input unchanged.
     */
    public static Date converterDateToTimeZone(Date date, TimeZone timeZone){
        if(timeZone != null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT_PATTERN);
            try {
                String format = simpleDateFormat.format(date);
                simpleDateFormat.setTimeZone(timeZone);
                date = simpleDateFormat.parse(format);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static Date string2Date(String time, DateFormat format){
        return com.blankj.utilcode.util.TimeUtils.string2Date(time,format);
    }

    public static String date2String(Date date, DateFormat format){
        return com.blankj.utilcode.util.TimeUtils.date2String(date,format);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss"; any parse or substring error returns the input as is. Today
     * is taken from the raw device clock, not the offset clock.
     */
    public static String formatCollectionTime(String collectionTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());
            Calendar collectionDate = Calendar.getInstance();
            Date date = format.parse(collectionTime);
            if (null == date) {
                return collectionTime;
            }
            collectionDate.setTime(date);
            if (collectionDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                // Days are compared only within the current calendar year, so yesterday across a
                // year boundary takes the other-year branch and shows the full date.
                int diffDays = collectionDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
                return showDateDetail(diffDays, collectionTime);
            } else {
                // Characters 0 to 9 are the "yyyy-MM-dd" part.
                return collectionTime.substring(0, 10);
            }
        } catch (Exception e) {
            return collectionTime;
        }
    }

    private static String showDateDetail(int diffDays, String collectionTime) {
        switch (diffDays) {
            case -1: return ResUtils.getString(R.string.yesterday);
            case 0: return ResUtils.getString(R.string.today);
            // Characters 5 to 9 are the "MM-dd" part; future days in the current year land here
            // too.
            default: return collectionTime.substring(5, 10);
        }
    }
}

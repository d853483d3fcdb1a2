package com.fentalio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String currentDate() {
        return getCurrentTime("yyyy-MM-dd");
    }

    /**
     * Null prints as an empty string.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Whole days from today to the given date: negative for a past date, e.g. a date 7 days ago gives -7.
     */
    public static long daysOfTwo(String date, String pattern) {
        try {
            Date day = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return Math.round((day.getTime() - today.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
        } catch (ParseException e) {
            LogUtil.e("daysOfTwo: " + e.getMessage());
            return 0;
        }
    }
}

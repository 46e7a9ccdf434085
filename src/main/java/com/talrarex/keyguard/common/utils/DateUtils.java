/*
 * Formats the current moment with SimpleDateFormat in the default locale and reports two system
 * preferences, 24-hour time and year-first date order, through the context that
 * KeyguardApplication stores. A caller uses the first flag to pick getTime24, or getTime12 with
 * getTimeAmPm, and uses the second to pick getDateYYYY or getDateMM.
 */
package com.talrarex.keyguard.common.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.talrarex.keyguard.KeyguardApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time and date in the forms the lock screen shows.
 */
public class DateUtils {

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe; the clock is also
     * read fresh on every call.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * @return true when the system uses 24-hour time
     */
    public static boolean getTimeType() {
        return DateFormat.is24HourFormat(KeyguardApplication.getContext());
    }

    /**
     * The Context parameters are not read.
     */
    public static String getTime24(Context context) {
        return now("HH:mm");
    }

    public static String getTime12(Context context) {
        // hh runs 01-12, so 13:05 shows as 01:05; getTimeAmPm tells morning from afternoon.
        return now("hh:mm");
    }

    public static String getTimeAmPm(Context context) {
        return now("a");
    }

    public static String getWeekDay(Context context) {
        return now("EEEE");
    }

    /**
     * @return true when the system's date order puts the year first
     */
    public static boolean getDateType() {
        // getDateFormatOrder gives the order of the d, M and y characters, such as y,M,d; only the
        // first is checked, so month-first and day-first orders both give false.
        return DateFormat.getDateFormatOrder(KeyguardApplication.getContext())[0] == 'y';
    }

    public static String getDateYYYY(Context context) {
        return now("yyyy/MM/dd");
    }

    public static String getDateMM(Context context) {
        return now("MM/dd/yyyy");
    }
}

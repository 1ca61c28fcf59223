/*
 * Checks a time against the device clock, and reads fields of a date in the default time zone.
 */
package com.calvidor.goe.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static boolean isNotExpired(long untilMillis) {
        // The comparison is strict, so at exactly untilMillis the value has expired.
        return System.currentTimeMillis() < untilMillis;
    }

    public static int getHour(Date date) {
        // Uses the 24-hour clock, so 3:05 pm gives 15.
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return field(date, Calendar.MINUTE);
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}

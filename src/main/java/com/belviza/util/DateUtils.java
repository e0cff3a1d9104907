package com.belviza.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * time in milliseconds as yyyyMMddHHmmss
     */
    public static String formatTimestamp(long time) {
        // A new formatter on each call, since SimpleDateFormat must not be shared between threads.
        // It uses the device time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    /**
     * today as yyyyMMdd
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}

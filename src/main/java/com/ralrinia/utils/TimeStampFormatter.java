/*
 * Formats Unix time stamps that are held as strings.
 */
package com.ralrinia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeStampFormatter {

    /** Formats a time stamp given in seconds with the pattern, e.g. "EEEE, dd MMMM yyyy". */
    public static String getValueFromTS(String seconds, String pattern) {
        // Seconds times 1000 gives the milliseconds Date needs. The default time zone applies, and
        // non-numeric input throws NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(Long.parseLong(seconds) * 1000L));
    }
}

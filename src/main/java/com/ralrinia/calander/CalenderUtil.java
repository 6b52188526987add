/*
 * Adds roster events to, and removes them from, the device calendar through the CalendarContract
 * provider. State is static and shared by every caller: getAccounts picks an account name and
 * clears the cached calendar, and getCalendarId then finds and caches a writable calendar of that
 * account for all later inserts. Events are tagged at insert time with the package name, and
 * removal selects by that tag and a start-time range, so a week can be cleared and written again
 * without touching the user's other events.
 */
package com.ralrinia.calander;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Writes the user's roster into the device calendar (CalendarContract). Every event written here
 * carries the app's package name in CUSTOM_APP_PACKAGE, so that clearing a week removes only the
 * app's own events.
 */
public class CalenderUtil {

    private static final String TAG = CalenderUtil.class.getSimpleName();

    /** Used when no calendar can be read. */
    private static final long DEFAULT_CALENDAR_ID = 1;

    /** Name of the device account whose calendar receives the events; null when none is known. */
    private static String accountName;

    /** Calendar chosen for the events, or -1 while none has been found. */
    private static long calendarId = -1;

    /**
     * Looks up the device accounts and remembers the first Google account (or else the first
     * account) as the owner of the calendar to write to. Without the accounts permission the
     * list is empty or the call fails; both are ignored and null is returned.
     */
    public static String getAccounts(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccounts();
            String chosen = null;
            for (Account account : accounts) {
                // Only the exact type "com.google" counts, and the first such account wins.
                if ("com.google".equals(account.type)) {
                    chosen = account.name;
                    break;
                }
            }
            if (chosen == null && accounts.length > 0) {
                chosen = accounts[0].name;
            }
            // When no account is found the earlier name, if any, is kept and the cached calendar
            // stays.
            if (chosen != null) {
                accountName = chosen;
                // the calendar is chosen again for this account
                calendarId = -1;
            }
        } catch (Exception e) {
            // A failure leaves both static fields as they were, so the previous name or null is
            // returned.
            Log.e(TAG, "accounts not readable: " + e);
        }
        return accountName;
    }

    /**
     * Inserts one event on the given day. month is 1-based (3 = March). An end time before the
     * start time ends on the next day (night shifts). colorName is one of the activity colours
     * ("Red", "Blue", ...) or null for the calendar's own colour. The status text is already part
     * of the description. Failures, such as a missing calendar permission, are thrown to the
     * caller.
     */
    public static Uri addEvent(Context context, String description, String status, String title,
                               int year, int month, int day, int startHour, int startMinute,
                               int endHour, int endMinute, String colorName) {
        // GregorianCalendar counts months from 0, hence month - 1; both times are in the device's
        // time zone, the same one stored in EVENT_TIMEZONE.
        Calendar start = new GregorianCalendar(year, month - 1, day, startHour, startMinute);
        Calendar end = new GregorianCalendar(year, month - 1, day, endHour, endMinute);
        // A 22:00 to 07:00 shift on 5 March ends at 07:00 on 6 March; equal times give an event of
        // zero length.
        if (end.before(start)) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }

        ContentValues values = new ContentValues();
        // The first insert may query accounts and calendars; later ones reuse the cached id.
        values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(context));
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, end.getTimeInMillis());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        Integer color = getColor(colorName);
        // Unknown names, like null, leave EVENT_COLOR unset.
        if (color != null) {
            values.put(CalendarContract.Events.EVENT_COLOR, color);
        }

        // The caller gets the provider's URI of the new event row.
        return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /**
     * Deletes the app's events that start from startMillis up to the end of the day that begins
     * at endMillis (both are 00:00 of the first and the last listed day). Failures, such as a
     * missing calendar permission, are logged and ignored.
     */
    public static int removeAllEventsfromCalender(Context context, long startMillis, long endMillis) {
        try {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(endMillis);
            // Adding a calendar day rather than 24 hours keeps the bound at the next midnight on
            // days with a clock change: an endMillis of 00:00 on 11 March gives 00:00 on 12 March,
            // so an event starting at 23:30 on the 11th is removed and one at 00:00 on the 12th is
            // not.
            end.add(Calendar.DAY_OF_MONTH, 1);

            // Only DTSTART is tested: an event that starts before startMillis is kept even if it
            // runs into the range, and a night shift starting on the last day is removed whole.
            String selection = CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? AND "
                    + CalendarContract.Events.DTSTART + " >= ? AND "
                    + CalendarContract.Events.DTSTART + " < ?";
            String[] selectionArgs = new String[]{context.getPackageName(),
                    String.valueOf(startMillis), String.valueOf(end.getTimeInMillis())};
            // The result is the number of rows the provider deleted.
            return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    selection, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "events not removed: " + e);
            return 0;
        }
    }

    /**
     * The first writable calendar of the chosen account, else the first writable calendar, else
     * 1. A calendar found is kept for the next events.
     */
    private static long getCalendarId(Context context) {
        if (calendarId != -1) {
            return calendarId;
        }
        // The account is looked up only when no name is known yet.
        if (accountName == null) {
            getAccounts(context);
        }
        long firstId = -1;
        long accountId = -1;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.ACCOUNT_NAME};
            // Access levels are ordered, so this keeps calendars where the user may at least add
            // events.
            String selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
            String[] selectionArgs = new String[]{
                    String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
            // Sorting by _ID makes the fallback the writable calendar with the lowest id.
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, selection,
                    selectionArgs, CalendarContract.Calendars._ID + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (firstId == -1) {
                    firstId = id;
                }
                // The first calendar of the account stops the scan; firstId was already taken from
                // the first row.
                if (accountName != null && accountName.equals(cursor.getString(1))) {
                    accountId = id;
                    break;
                }
            }
        } catch (Exception e) {
            // After a failure both ids may still be -1, and the default is used.
            Log.e(TAG, "calendars not readable: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (accountId != -1) {
            calendarId = accountId;
        } else if (firstId != -1) {
            calendarId = firstId;
        } else {
            // The default is not cached, so the next insert looks for a calendar again.
            return DEFAULT_CALENDAR_ID;
        }
        return calendarId;
    }

    /** The colour of an activity colour name, or null for an unknown name or null. */
    private static Integer getColor(String colorName) {
        if (colorName == null) {
            return null;
        }
        // Names are matched ignoring case, so "red" and "RED" work too.
        if (colorName.equalsIgnoreCase("Red")) {
            return Color.rgb(0xE5, 0x39, 0x35);
        } else if (colorName.equalsIgnoreCase("Blue")) {
            return Color.rgb(0x1E, 0x88, 0xE5);
        } else if (colorName.equalsIgnoreCase("Purple")) {
            return Color.rgb(0x8E, 0x24, 0xAA);
        } else if (colorName.equalsIgnoreCase("Orange")) {
            return Color.rgb(0xFB, 0x8C, 0x00);
        } else if (colorName.equalsIgnoreCase("Green")) {
            return Color.rgb(0x43, 0xA0, 0x47);
        } else if (colorName.equalsIgnoreCase("Yellow")) {
            return Color.rgb(0xFD, 0xD8, 0x35);
        } else if (colorName.equalsIgnoreCase("Black")) {
            return Color.BLACK;
        }
        return null;
    }
}

/*
 * Checks the sync that the home screen's edit icon makes into the phone's calendar. PhoneCalendar
 * is registered under the calendar authority, so the app's ContentResolver calls land in an
 * in-memory SQLite database that the test can seed and read. The first test seeds one event of the
 * app's package and one of another app, syncs, and compares the whole events table with lines
 * built from the week's rows. The second test only checks that a last date without its day does
 * not stop the sync.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ListAdapter;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.fragments.MyViewFragment;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class CalendarSyncTest extends AppTest {

    /** The phone's calendar, as far as the app uses it: its events and calendars tables. */
    public static class PhoneCalendar extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, new for each provider instance, so every test starts with
            // empty tables; only the columns listed here can be written.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, customAppPackage TEXT, eventColor INTEGER)");
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_access_level INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI's last segment names the table, e.g. CalendarContract.Events.CONTENT_URI
            // reads the events table. No grouping is applied.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended, which is where callers of
            // ContentResolver.insert read the id from.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static long at(LocalDate day, String time) {
        // The time is trimmed first, e.g. " 16:30" from a split row time, and read in the device's
        // zone, giving milliseconds comparable with what the app writes.
        return day.atTime(LocalTime.parse(time.trim())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static ContentValues event(String title, String app, long start) {
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("customAppPackage", app);
        event.put("dtstart", start);
        // Every seeded event lasts one hour, 3 600 000 ms.
        event.put("dtend", start + 3600000);
        return event;
    }

    @Test
    public void editIconWritesTheWeeksRowsAsEventsInPlaceOfTheWeeksEarlierOnes() throws Exception {
        PhoneCalendar phone = Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersListView list = home.findViewById(R.id.lv_week);
        waitUntil("the week", () -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // Both seeded events start at 06:00 on the day of the week's first row, so they fall
        // inside the synced week.
        long firstDay = at(day(((AppTodayModel) rows.getItem(0)).date), "06:00");
        // This event carries the app's package, so the expected list leaves it out, while the
        // other app's Dentist event stays and opens the list.
        phone.db.insert("events", null, event("Synced before", "com.ralrinia", firstDay));
        phone.db.insert("events", null, event("Dentist", "other.app", firstDay));

        home.findViewById(R.id.iv_edit).performClick();
        waitUntil("the sync", () -> "Your device calendar updated".equals(ShadowToast.getTextOfLatestToast()));

        List<String> expected = new ArrayList<>();
        expected.add("Dentist " + firstDay);
        for (int i = 0; i < rows.getCount(); i++) {
            AppTodayModel row = (AppTodayModel) rows.getItem(i);
            // A row time such as "08:00 to 16:30" splits into start and end, and at trims each of
            // them.
            String[] times = row.time.split("to");
            // The title is the activity. The description joins activity, status, the user's full
            // name, location and shift, with a newline before the location.
            expected.add(row.activity + " " + at(day(row.date), times[0]) + " " + at(day(row.date), times[1])
                    + " " + row.activity + " (" + row.status + ") - Jane Doe \n" + row.location + " (" + row.shift + ")");
        }
        List<String> events = new ArrayList<>();
        try (Cursor cursor = phone.db.rawQuery("SELECT title, dtstart, dtend, description, customAppPackage FROM events ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                // Rows are read in insertion order. The app's events are compared in full, other
                // apps' events by title and start only.
                events.add(cursor.getString(4).equals("com.ralrinia")
                        ? cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getLong(2) + " " + cursor.getString(3)
                        : cursor.getString(0) + " " + cursor.getLong(1));
            }
        }
        assertEquals(expected, events);
    }

    @Test
    public void aWeekWhoseLastDateLacksItsDayStillSyncs() throws Exception {
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        HomeActivity home = home("jdoe", "secret1");
        // MyViewFragment.arrayList is the static list behind the week. The last row's date becomes
        // a bare weekday, and the test only requires the success toast to appear all the same.
        MyViewFragment.arrayList.get(MyViewFragment.arrayList.size() - 1).date = "Friday";
        home.findViewById(R.id.iv_edit).performClick();
        waitUntil("the sync", () -> "Your device calendar updated".equals(ShadowToast.getTextOfLatestToast()));
    }
}

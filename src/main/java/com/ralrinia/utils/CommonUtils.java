/*
 * Static helpers shared by the screens: preferences, connectivity, dialogs, password hashing,
 * month and week strings, fragment swaps and drawer-row clicks. Every preference call goes through
 * one default SharedPreferences of the application context and saves with apply, so a later read
 * sees the new value at once while the disk write happens in the background.
 */
package com.ralrinia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.ralrinia.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CommonUtils {

    /**
     * Upper-case English names in calendar order, so an index plus one is the month number.
     */
    private static final String[] MONTHS = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
            "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};

    /** One preference file for the whole app, whatever context asks. */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getPreferences(Context context, String key) {
        // A key never saved reads as the empty string.
        return prefs(context).getString(key, "");
    }

    public static void savePreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getPreferencesBoolean(Context context, String key) {
        // A flag never saved reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void savePreferencesBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void removePreferences(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static void showAlert(String message, Context context) {
        // Skipped for an Activity already finishing, whose window may no longer take a dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The OK button has no listener of its own; tapping it only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A salted PBKDF2 hash of a user's password, in hex, for checking a login without keeping the password. */
    public static String hashPassword(String user, String password) {
        try {
            // The salt is the fixed prefix plus the user name trimmed and lower-cased in the
            // English locale, so " USER " and "user" hash alike; 10000 iterations give a 256-bit
            // key.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(),
                    ("ralrinia:" + user.trim().toLowerCase(Locale.ENGLISH)).getBytes("UTF-8"), 10000, 256)).getEncoded();
            // Sign 1 reads the 32 bytes as a positive number, and %064x pads to 64 hex digits, so
            // leading zero bytes are kept.
            return String.format("%064x", new BigInteger(1, hash));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            // Both errors mean the platform lacks the algorithm or UTF-8, and are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** "MARCH" gives "03"; an unknown name gives "01". */
    public static String getMMFromMonth(String month) {
        // Case is ignored, so "march" also gives "03".
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].equalsIgnoreCase(month)) {
                return String.format(Locale.ENGLISH, "%02d", i + 1);
            }
        }
        // A null name also ends up here.
        return "01";
    }

    /** The Monday of the week of a date such as "Tuesday, 6 March 2018", as "5 March 2018". */
    public static String weekFirstDay(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH).parse(date.trim()));
            // The first day of the week must be set before DAY_OF_WEEK: with Monday first, Sunday
            // 11 March 2018 goes back to 5 March, not forward to 12 March.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(calendar.getTime());
        } catch (ParseException e) {
            // Text that does not parse is returned as given.
            return date;
        }
    }

    /** Shows the fragment in the content frame and keeps it on the back stack. */
    public static void loadFragment(Fragment fragment, FragmentActivity activity) {
        // replace removes the fragment now in content_frame and addToBackStack lets popBackStack
        // bring it back, as CalendarFragment does after a pick; commit runs later on the main
        // thread, not before this returns.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Same three rows as setMyViewIDS.
     */
    public static void setHomeItemsIDS(FragmentActivity activity) {
        setClickListener(activity, R.id.ll_upcoming_drw, R.id.ll_myprofile_drw, R.id.ll_logout_drw);
    }

    public static void setMyViewIDS(FragmentActivity activity) {
        setClickListener(activity, R.id.ll_upcoming_drw, R.id.ll_myprofile_drw, R.id.ll_logout_drw);
    }

    public static void setEducationIDS(FragmentActivity activity) {
        setClickListener(activity, R.id.ll_education_drw, R.id.ll_journal, R.id.ll_surgeon,
                R.id.ll_clinical_cases, R.id.ll_registrars, R.id.ll_grand);
    }

    public static void setClinicIDS(FragmentActivity activity) {
        setClickListener(activity, R.id.ll_clinics_drw, R.id.ll_medical, R.id.ll_cardio,
                R.id.ll_hawera, R.id.ll_radio, R.id.ll_renal);
    }

    public static void setTeamsIDS(FragmentActivity activity) {
        setClickListener(activity, R.id.ll_week_team, R.id.ll_doctor, R.id.ll_team);
    }

    public static void setMyOnCallsIDS(FragmentActivity activity) {
        setClickListener(activity, R.id.ll_oncall_drw, R.id.ll_cunsultant_oncalls, R.id.ll_registrar_oncalls);
    }

    /** The rows of the drawer just set with HomeActivity.menu.setMenu report to the activity. */
    private static void setClickListener(FragmentActivity activity, int... ids) {
        for (int id : ids) {
            // Each id must be in the activity's current views and the activity must implement
            // View.OnClickListener, or this throws.
            activity.findViewById(id).setOnClickListener((View.OnClickListener) activity);
        }
    }
}

/*
 * Base for the app's Robolectric tests, with helpers that drive the real screens. Tests usually go
 * launch, logIn, then home or phone, and read the screens with text, weekOf, day and list.
 * Anything asynchronous is awaited with waitUntil, which advances the main looper while the
 * network threads run in real time. awaitView and requestsSince read the request log that
 * StaffPortal keeps, and failing cuts chosen requests off inside the app's own HTTP client.
 */
package com.ralrinia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.sticky.StickyListHeadersListView;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StaffPortal;

/** Runs the app under Robolectric against the stand-in portal, as a user would: from the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * JUnit runs this before the tests of each subclass, so the portal is up before any screen
     * opens.
     */
    @BeforeClass
    public static void startPortal() {
        StaffPortal.start();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() throws ClassNotFoundException {
        // The component comes from the manifest, so a missing launcher entry fails here. setup
        // takes the activity through create, start and resume.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    /** Lets the main looper and the network run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 s of real time. Each round advances the main looper by 10 ms and then
        // sleeps 10 ms so background threads can deliver; the last idle runs whatever the final
        // round posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for a while, e.g. to see that nothing happens. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition is pure time, 500 ms against the 20 s deadline, so the empty label never
        // shows.
        waitUntil("", () -> System.currentTimeMillis() > end);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the view's tree.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the login into the launcher's screen, taps login and waits for the next screen. */
    public static Intent logIn(Activity login, String user, String password) {
        type(login, R.id.et_email, user);
        type(login, R.id.et_pass, password);
        login.findViewById(R.id.tv_login).performClick();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity still returns it and consumes it.
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in from the launcher and builds the home screen it starts, once its week has loaded. */
    public static ActivityController<HomeActivity> phone(String user, String password) throws ClassNotFoundException {
        // The home screen is built from the very intent the login screen started, so it starts as
        // that screen asked.
        ActivityController<HomeActivity> phone = Robolectric.buildActivity(HomeActivity.class, logIn(launch(), user, password)).setup();
        StickyListHeadersListView week = phone.get().findViewById(R.id.lv_week);
        waitUntil("my week", () -> week.getAdapter() != null);
        return phone;
    }

    /** Logs in from the launcher and opens the home screen it starts, once its week has loaded. */
    public static HomeActivity home(String user, String password) throws ClassNotFoundException {
        return phone(user, password).get();
    }

    /** Drags a finger across the middle of the view, from the window's root: to the left (next week) or right. */
    public static void swipe(View view, boolean toLeft) {
        // getLocationInWindow and getWidth below need a laid-out view, which this idle gives.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the screen has been drawn
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        // E.g. a view at x 0 that is 1000 px wide, swiped to the left, goes from 900 to 100
        // through moves at 740, 580, 420, 260 and 100, 10 ms apart, and lifts at t + 60.
        float from = at[0] + view.getWidth() * (toLeft ? 0.9f : 0.1f);
        float to = at[0] + view.getWidth() * (toLeft ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        // Sending the events to the root makes every parent's interception run, as it would for a
        // real finger.
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the finger is lifted
    }

    /** The list of the screens other than My Week. */
    public static StickyListHeadersListView list(HomeActivity home) {
        return home.findViewById(R.id.lv_home);
    }

    /** The Monday in the home screen's "<  Week of 5 March 2018  >" bar. */
    public static LocalDate weekOf() {
        String label = HomeActivity.tv_week.getText().toString();
        // Takes the text between "of " and the last ">" and trims it, e.g. "5 March 2018", which
        // is parsed with a day of one or two digits.
        return LocalDate.parse(label.substring(label.indexOf("of ") + 3, label.lastIndexOf(">")).trim(),
                DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH));
    }

    /** The day of a row's date as the portal sends it, e.g. "Monday, 5 March 2018" (HTML allowed). */
    public static LocalDate day(String date) {
        // Tags are removed before parsing. A date without its weekday or year throws
        // DateTimeParseException.
        return LocalDate.parse(Html.fromHtml(date).toString().trim(), DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH));
    }

    /** Opens the home screen that the login screen started. */
    public static HomeActivity home(Intent next) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertNotNull(home);
        return home;
    }

    /** Waits until the portal served a request for the view after the first {@code before} ones and the app's progress dialog closed. */
    public static String awaitView(String view, int before) {
        // The returned string is the last request that names the view, and the wait makes sure
        // that is one of the new ones.
        waitUntil(view, () -> requestsSince(before).stream().anyMatch(r -> r.contains(view))
                && !ShadowDialog.getLatestDialog().isShowing());
        String last = null;
        for (String r : requestsSince(0)) if (r.contains(view)) last = r;
        return last;
    }

    /** A copy of the requests the portal served after the first {@code before} ones, taken while the portal can't add one. */
    public static List<String> requestsSince(int before) {
        synchronized (StaffPortal.REQUESTS) {
            // A before larger than the log's size throws IndexOutOfBoundsException. Copying under
            // the lock keeps the portal's thread from changing the list while subList is read.
            return new ArrayList<String>(StaffPortal.REQUESTS.subList(before, StaffPortal.REQUESTS.size()));
        }
    }

    /** What the stand-in portal answers to a request as it was served (path and query). */
    public static JSONArray portal(String request) throws Exception {
        try (InputStream in = new URL("https://www.staffportal.example" + request).openStream()) {
            // The whole body is read as UTF-8 and must be a JSON array, otherwise JSONException is
            // thrown.
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Makes the app's requests whose address contains mark fail as with no network, until the middleware is removed. */
    public static SimpleMiddleware failing(Activity activity, String mark) {
        AsyncHttpClient client = Ion.getDefault(activity).getHttpClient();
        // For a matching request the middleware claims the connection and reports an IOException
        // on the client's server thread, so the app sees a connect failure that arrives later.
        // Returning null leaves all other requests to the remaining middleware.
        SimpleMiddleware noNetwork = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                if (!data.request.getUri().toString().contains(mark)) return null;
                client.getServer().post(() -> data.connectCallback.onConnectCompleted(new IOException("no network"), null));
                return new SimpleCancellable();
            }
        };
        // The client is Ion's default one, which the app uses, so the middleware affects every
        // later request until it is removed; the caller keeps the returned object for that.
        client.insertMiddleware(noNetwork);
        return noNetwork;
    }
}

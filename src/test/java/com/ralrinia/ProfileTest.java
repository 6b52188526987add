/*
 * Drives the home activity under Robolectric to the profile screen and checks four things: the
 * profile's fields, replacing its photo from a camera or gallery result, the change-password
 * checks, and a password change sent to StaffPortal that survives a rotation. Every test reaches
 * the profile through myProfile. Photo tests use choosePhoto to start an activity for a result,
 * feed a result back with receiveResult, and let waitForPhoto poll the ImageView. Password tests
 * leave the account on secret3, so restorePassword runs after each test and sets it back to
 * secret2 before the next login.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.LoginActivity;
import com.ralrinia.fragments.ChangePasswordFragment;
import com.ralrinia.fragments.MyProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StaffPortal;

/** My profile, its photo from the camera or the gallery, and the change of password. */
public class ProfileTest extends AppTest {

    /**
     * Idling the main looper right after the click runs whatever the click posted to it, such as a
     * fragment transaction, so callers can check the new screen at once.
     */
    private static void tapAndIdle(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests compare the class of the fragment held in content_frame to tell which screen the home
     * activity is showing.
     */
    private static Object shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Fails at once unless the drawer's profile row leaves MyProfileFragment in the content frame,
     * so later lookups of profile views cannot land on another screen.
     */
    private static HomeActivity myProfile(String user, String password) throws Exception {
        HomeActivity home = home(user, password);
        tapAndIdle(home, R.id.iv_menu);
        tapAndIdle(home, R.id.ll_myprofile_drw);
        assertTrue(shown(home) instanceof MyProfileFragment);
        return home;
    }

    /** Touches the photo as a finger would, then camera or gallery in the dialog, and returns what the app started. */
    private static IntentForResult choosePhoto(HomeActivity home, int source) {
        View photo = home.findViewById(R.id.iv_propic);
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (1,1), inside the view, form a tap; dispatching
        // them, rather than calling performClick, passes through any touch listener set on the
        // photo.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling shows the chooser dialog, whose camera or gallery row is clicked by id;
        // getNextStartedActivityForResult consumes the intent that click started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Waits for the photo the app loads after a result, in place of the one shown before. */
    private static void waitForPhoto(ImageView photo, Drawable before) {
        // Identity with the drawable captured before the result is what counts, so the earlier
        // photo or placeholder never satisfies the wait even if it looks alike.
        waitUntil("the photo", () -> photo.getDrawable() != null && photo.getDrawable() != before);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Both pictures fed in are 300 by 400, so a 200 by 200 bitmap shows the app resized the
        // picture to a fixed size before showing it.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void myProfileShowsTheUserAndTakesItsPhotoFromTheCameraOrTheGallery() throws Exception {
        // For jdoe the name field shows the login name and the email field shows the portal's
        // address.
        HomeActivity home = myProfile("jdoe", "secret1");
        assertEquals("jdoe", ((TextView) home.findViewById(R.id.et_name)).getText().toString());
        assertEquals("jdoe@hospital.example", ((TextView) home.findViewById(R.id.et_email)).getText().toString());

        // The phone's picture, and the media store's thumbnail of it.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The same 300 by 400 bitmap serves twice: its PNG bytes become the camera's saved file,
        // and the stub makes MediaStore thumbnail requests return it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        ShadowMediaStore.setStubBitmapForThumbnails(picture);
        ImageView photo = home.findViewById(R.id.iv_propic);

        // The camera saves the picture where the app asks it to.
        IntentForResult camera = choosePhoto(home, R.id.ll_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT holds the content Uri the app created for the capture, and its DATA column
        // gives the file path the camera should write.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor file = home.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            // No camera activity runs under Robolectric, so the test writes the PNG to that path
            // itself, creating the parent folders first.
            File saved = new File(file.getString(0));
            saved.getParentFile().mkdirs();
            Files.write(saved.toPath(), png.toByteArray());
        }
        // Captured before the result arrives, so waitForPhoto can tell the newly loaded picture
        // from what was shown before.
        Drawable before = photo.getDrawable();
        // The camera reports success with an empty Intent, so the app must read the picture from
        // the Uri it chose, not from the result's data.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitForPhoto(photo, before);

        // The gallery returns a picture of the media store.
        IntentForResult gallery = choosePhoto(home, R.id.ll_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Holiday");
        // Inserting a row into the shadow media store yields a content Uri the app can resolve,
        // which is returned as the gallery's pick.
        Uri picked = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        before = photo.getDrawable();
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitForPhoto(photo, before);

        // The change-password link on the profile replaces it with ChangePasswordFragment in the
        // same frame.
        tapAndIdle(home, R.id.tv_changepass);
        assertTrue(shown(home) instanceof ChangePasswordFragment);
    }

    /**
     * Counts the rows of the external images table, so a test can see whether starting a capture
     * left one behind.
     */
    private static int pictures(Activity activity) {
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void aPhotoNotTakenLeavesNoPictureBehindAndAPickFromAnotherAppIsTaken() throws Exception {
        HomeActivity home = myProfile("jdoe", "secret1");
        // The count is the baseline: choosing the camera and then cancelling it must leave the
        // external images table with the same number of rows.
        int before = pictures(home);
        IntentForResult camera = choosePhoto(home, R.id.ll_camera);
        // A cancelled capture delivers no data Intent, so the app's result handler must cope with
        // null data.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        IntentForResult gallery = choosePhoto(home, R.id.ll_gallery);
        assertEquals(before, pictures(home));

        // The picture comes from another app's provider, which the media store does not know.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
        // No provider in the test knows that authority, so resolving the pick cannot succeed.
        // After idling, the profile must still be showing, and any exception thrown while handling
        // the result fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof MyProfileFragment);
    }

    /** Types the three passwords, taps done and returns the message shown on a field, if any. */
    private static String done(HomeActivity home, String old, String now, String confirm) {
        EditText oldField = home.findViewById(R.id.et_old_pass), newField = home.findViewById(R.id.et_new_pass);
        // Errors left from an earlier call are cleared first, so the returned message always comes
        // from this tap.
        oldField.setError(null);
        newField.setError(null);
        type(home, R.id.et_old_pass, old);
        type(home, R.id.et_new_pass, now);
        type(home, R.id.et_confirm_pass, confirm);
        home.findViewById(R.id.tv_done).performClick();
        // The old field's error wins over the new field's. The confirm field is never read, so a
        // mismatch counts only if it shows on one of the first two.
        CharSequence error = oldField.getError() != null ? oldField.getError() : newField.getError();
        // A null result means neither field complained, the case in which the form goes on to
        // contact the portal.
        return error == null ? null : error.toString();
    }

    @Test
    public void changePasswordChecksItsFieldsAndChangesThePasswordAtThePortal() throws Exception {
        HomeActivity home = myProfile("mlee", "secret2");
        tapAndIdle(home, R.id.tv_changepass);

        // A lone space is treated as empty, and the old password is checked before the new one.
        assertEquals("Please enter your old password.", done(home, " ", "", ""));
        assertEquals("Please enter your new password.", done(home, "secret2", " ", ""));
        // All three failures are caught on the phone: the account's update path is absent from the
        // recorded requests.
        assertEquals("Password mismatch.", done(home, "secret2", "secret3", "secret4"));
        assertFalse(StaffPortal.REQUESTS.contains("/portalapp/user/14.json"));

        // A wrong old password passes the local checks, so no field shows an error, but the portal
        // refuses it and the app shows server_error as a toast while staying on the form.
        assertNull(done(home, "wrong", "secret3", "secret3"));
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof ChangePasswordFragment);

        // With the right old password the portal accepts the change, a success toast appears, and
        // the app goes back to the profile.
        done(home, "secret2", "secret3", "secret3");
        waitUntil("the change", () -> "Password changed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(home) instanceof MyProfileFragment);

        // Logged out, the new password logs in at the portal.
        tapAndIdle(home, R.id.iv_menu);
        // Confirming logout with tv_yes starts LoginActivity. A fresh launch then logging in with
        // secret3 and reaching HomeActivity shows the portal kept the new password.
        tapAndIdle(home, R.id.ll_logout_drw);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), logIn(launch(), "mlee", "secret3").getComponent().getClassName());
    }

    @Test
    public void turningThePhoneWhileThePasswordChangesKeepsTheAppRunning() throws Exception {
        // phone gives the controller rather than the activity, so the test can recreate the
        // activity as a rotation does.
        ActivityController<HomeActivity> phone = phone("mlee", "secret2");
        HomeActivity home = phone.get();
        tapAndIdle(home, R.id.iv_menu);
        tapAndIdle(home, R.id.ll_myprofile_drw);
        tapAndIdle(home, R.id.tv_changepass);
        // The existing note ties the portal's answer to this lock, so the reply cannot arrive
        // until recreate has replaced the activity that sent the request.
        synchronized (StaffPortal.REQUESTS) { // the portal answers once the phone has turned
            done(home, "secret2", "secret3", "secret3");
            phone.recreate();
        }
        // The recorded path shows the request went out. settle then lets the late reply reach the
        // destroyed screen, and the test passes only if nothing it runs throws.
        waitUntil("the change", () -> StaffPortal.REQUESTS.contains("/portalapp/user/14.json"));
        settle(); // the reply reaches the screen left behind
    }

    /** Gives the stand-in's account its password back for the other tests. */
    @After
    public void restorePassword() throws Exception {
        // Posts straight to the account endpoint, outside the app, asking to change secret3 back
        // to secret2 for user 14.
        HttpURLConnection post = (HttpURLConnection) new URL("https://www.staffportal.example/portalapp/user/14.json").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"uid\":\"14\",\"current_pass\":\"secret3\",\"pass_pass1\":\"secret2\",\"pass_pass2\":\"secret2\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code makes HttpURLConnection send the body and wait for the reply.
        // The code is not checked, so runs that never changed the password do not fail here.
        post.getResponseCode();
    }
}

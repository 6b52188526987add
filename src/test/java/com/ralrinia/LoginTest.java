/*
 * Drives the login screen through its outcomes: field validation, a refused password, a successful
 * login that stores the user and opens HomeActivity, a later login checked against that stored
 * record, the privacy-policy link, and a staff-list failure after the login itself succeeds. Each
 * test starts from launch() and fills fields with type(). Successful logins go through logIn(),
 * which yields the Intent of the activity started next. Network failure is injected as middleware
 * on Ion's shared default HTTP client, so it must be taken off again in finally or later tests
 * would keep failing.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.PrivacyPolicyActivity;
import com.ralrinia.database.DatabaseHandler;
import com.ralrinia.fragments.MyViewFragment;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.StaffService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StaffPortal;

public class LoginTest extends AppTest {

    @Test
    public void missingOrShortPasswordsShowTheirMessages() throws Exception {
        Activity login = launch();
        // The username is filled so validation moves on to the password. The first click checks an
        // empty password; the second checks "ab", two characters, one short of the three the
        // message asks for.
        type(login, R.id.et_email, "jdoe");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("*Please enter your password", text(login, R.id.tv_password_valid));

        type(login, R.id.et_pass, "ab");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("*Password should be of minimum 3 characters", text(login, R.id.tv_password_valid));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = launch();
        type(login, R.id.et_email, "jdoe");
        type(login, R.id.et_pass, "wrong-password");
        login.findViewById(R.id.tv_login).performClick();
        // ProgressDialog is an AlertDialog subclass shown while the request runs, so the wait
        // skips it and stops only at the alert that carries the answer.
        waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong username or password.", shadowOf(alert).getMessage().toString());
        // With no next activity, the refused login leaves the user on the login screen.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void rightPasswordStoresTheLoginAndOpensTheWeek() throws Exception {
        Activity login = launch();
        ((CheckBox) login.findViewById(R.id.cb_rememberme)).setChecked(true);
        Intent next = logIn(login, "jdoe", "secret1");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The stored user_id and doctor_name, together with the uid in the database record found
        // by username and password, show the login was saved in both places.
        assertEquals("12", CommonUtils.getPreferences(login, "user_id"));
        assertEquals("Jane Doe", CommonUtils.getPreferences(login, "doctor_name"));
        assertEquals("12", new DatabaseHandler(login).getLogin("jdoe", "secret1").uid);
        // Neither the preferences nor the database keep the password itself
        assertNotEquals("secret1", CommonUtils.getPreferences(login, "user_pass"));
        assertNotEquals("secret1", new DatabaseHandler(login).getLogin("jdoe", "secret1").password);
        // The staff-list view is requested as part of this login, before HomeActivity is checked.
        assertTrue(StaffPortal.REQUESTS.contains("/portalapp/views/medical_staff"));

        HomeActivity home = home(next);
        // The home screen must open with MyViewFragment in its content frame.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyViewFragment);

        // A fresh launch after a remembered login shows the username and the password in their
        // fields.
        Activity again = launch();
        assertEquals("jdoe", text(again, R.id.et_email));
        assertEquals("secret1", text(again, R.id.et_pass));
    }

    @Test
    public void storedLoginLetsTheSameUserInAndStartsTheStaffService() throws Exception {
        // Logging in once first leaves a login record in the database for the attempts below.
        home("jdoe", "secret1");

        Activity login = launch();
        type(login, R.id.et_email, "jdoe");
        type(login, R.id.et_pass, "other-password");
        // With a stored record, a wrong password is refused at once with a toast rather than an
        // alert, and nothing starts.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The comparison is case-sensitive: the right password in capitals is refused too.
        type(login, R.id.et_pass, "SECRET1");
        login.findViewById(R.id.tv_login).performClick();
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Only the exact stored password gets in, and that login starts StaffService as well as
        // HomeActivity.
        Intent next = logIn(login, "jdoe", "secret1");
        assertEquals(StaffService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLinkOpensThePolicyPage() throws Exception {
        Activity login = launch();
        TextView link = login.findViewById(R.id.tv_privacy_policy);
        Spanned text = (Spanned) link.getText();
        // The link is a ClickableSpan inside the TextView's text, so the test clicks the first
        // span directly instead of the view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);

        Intent next = shadowOf(login).getNextStartedActivity();
        // The started intent is handed to Robolectric to build the policy activity, whose WebView
        // must have loaded the policy page.
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        WebView page = policy.findViewById(R.id.webView);
        assertEquals("http://www.policy-host.example/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aStaffListThatFailsAfterTheLoginSaysSo() throws Exception {
        Activity login = launch();
        // The middleware returned here is the one failing() added for medical_staff requests; it
        // is kept so that finally can remove it.
        SimpleMiddleware noNetwork = failing(login, "medical_staff");
        try {
            type(login, R.id.et_email, "jdoe");
            type(login, R.id.et_pass, "secret1");
            login.findViewById(R.id.tv_login).performClick();
            waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            // When the login succeeds but the staff list fails, the alert reports a server error
            // instead of a wrong password.
            assertEquals("Server error, please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // The default Ion client outlives this activity, so the middleware left on it would
            // break staff requests in every later test.
            Ion.getDefault(login).getHttpClient().getMiddleware().remove(noNetwork);
        }
    }
}

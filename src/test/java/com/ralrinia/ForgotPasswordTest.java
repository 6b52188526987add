/*
 * Drives the forgot-password screen that the launcher's link opens. It covers the screen's own
 * checks of the address, the confirmation dialog for a known address whose OK goes to login, and
 * the portal's message for an unknown address.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralrinia.activity.ForgotPasswordActivity;
import com.ralrinia.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTest {

    private static Activity forgotPassword() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.tv_forgotpassword).performClick();
        // The screen is built from the intent that the link started, as the app would open it.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
    }

    private static String send(Activity screen, String email) {
        type(screen, R.id.et_email, email);
        screen.findViewById(R.id.tv_send).performClick();
        // The message is read right after the click, so only what the screen sets at once is seen.
        return ((TextView) screen.findViewById(R.id.tv_email_valid)).getText().toString();
    }

    @Test
    public void emptyAndMalformedAddressesShowTheirMessages() throws Exception {
        Activity screen = forgotPassword();
        // An address of blanks counts as empty, and one without a domain fails the format check.
        assertEquals("*Please enter your email", send(screen, " "));
        assertEquals("*Please enter valid email", send(screen, "jdoe@"));
    }

    @Test
    public void knownAddressGetsTheDialogWhoseOkReturnsToLogin() throws Exception {
        Activity screen = forgotPassword();
        send(screen, "jdoe@hospital.example");
        // The latest dialog is first the portal call's progress dialog, so the wait skips past it.
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAddressShowsThePortalsMessage() throws Exception {
        Activity screen = forgotPassword();
        send(screen, "nobody@hospital.example");
        waitUntil("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the portal's own message for the address.
        assertEquals("Sorry, nobody@hospital.example is not recognized as a user name or an e-mail address.",
                ShadowToast.getTextOfLatestToast());
    }
}

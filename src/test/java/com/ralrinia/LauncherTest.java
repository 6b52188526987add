/*
 * Launches the app's first screen and checks it is the login screen headed "Login". Tapping login
 * with the username empty must show the username message and send nothing, judged by the size of
 * StaffPortal.REQUESTS before and after.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralrinia.activity.LoginActivity;

import org.junit.Test;

import standin.StaffPortal;

public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsLoginAndAnEmptyUsernameSendsNothing() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals("Login", ((TextView) login.findViewById(R.id.tv_header)).getText().toString());

        // The count is taken before the tap so that the last assertion proves validation stopped
        // the login before any request was recorded.
        int requests = StaffPortal.REQUESTS.size();
        login.findViewById(R.id.tv_login).performClick();
        // settle() runs before the message is read so that anything the click queued has had its
        // turn.
        settle();

        TextView message = login.findViewById(R.id.tv_email_valid);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("*Please enter your username", message.getText().toString());
        assertEquals(requests, StaffPortal.REQUESTS.size());
    }
}

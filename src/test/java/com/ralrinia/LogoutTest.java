/*
 * Logs in, opens the sliding menu and asks to log out, answering no and then yes. No must start
 * nothing and leave HomeActivity open. Yes must start LoginActivity, finish HomeActivity, clear
 * the stored user id and login token, and record a logout request at the portal.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.LoginActivity;
import com.ralrinia.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StaffPortal;

public class LogoutTest extends AppTest {

    /**
     * Opens the drawer through the menu icon, which must leave HomeActivity.menu showing, then
     * taps its logout row; the latest dialog is the confirmation it raised.
     */
    private static Dialog askToLogOut(HomeActivity home) {
        home.findViewById(R.id.iv_menu).performClick();
        assertTrue(HomeActivity.menu.isMenuShowing());
        home.findViewById(R.id.ll_logout_drw).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noStaysAndYesLogsOutToTheLoginScreen() throws Exception {
        HomeActivity home = home("jdoe", "secret1");

        askToLogOut(home).findViewById(R.id.tv_no).performClick();
        settle();
        // After no, nothing has been started and the home screen is not finishing.
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());

        askToLogOut(home).findViewById(R.id.tv_yes).performClick();
        // The login screen starts only after the logout has run asynchronously, so the test waits
        // for it instead of settling once.
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Cleared preferences read back as empty strings.
        assertEquals("", CommonUtils.getPreferences(home, "user_id"));
        assertEquals("", CommonUtils.getPreferences(home, "login_token"));
        assertTrue(StaffPortal.REQUESTS.contains("/portalapp/user/logout"));
    }
}

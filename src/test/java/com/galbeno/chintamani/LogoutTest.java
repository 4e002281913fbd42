/*
 * Drives the logout flow under Robolectric. It logs in through Parent, opens the logout
 * confirmation, and checks what cancelling and then confirming leave behind. After each step it
 * reads three places: StubServer's "tokens" count, the login status SessionManager reports, and
 * whether SQLiteDB still has a row for child "101". The second test repeats the confirmed logout
 * with READ_PHONE_STATE denied after login.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.LoginActivity;
import com.galbeno.chintamani.Activity.SplashActivity;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * The tests read started activities from this application, and they build SessionManager and
     * SQLiteDB on it, so they see the same context the app writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cancelKeepsTheParentInAndLogoutReturnsToLogin() {
        HomeActivity home = Parent.logIn();
        // The test waits for the token before it cancels, so the count of 1 after cancelling shows
        // the token was kept and had not simply arrived late.
        Parent.waitFor("the phone's token", () -> StubServer.count("tokens") == 1);

        // "Logout" is a drawer group with no child row, so the child argument is null.
        Parent.drawer(home, "Logout", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog has its own window, so its text is read from the dialog's decor view rather
        // than from the activity's screen.
        assertTrue(Parent.screen(dialog.getWindow().getDecorView()).contains("Are you sure you want to logout?"));
        dialog.findViewById(R.id.btncancel).performClick();
        // Advancing the clock a second lets delayed work from the cancel click run, so a late
        // navigation or token change would show in the asserts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, StubServer.count("tokens"));
        // While logged in the status reads "2". After logout it reads "0", as checked further
        // down.
        assertEquals("2", new SessionManager(app).getLoginStatusdinesh());
        assertTrue(new SQLiteDB(app).getSelectedChild("101").moveToFirst());

        // This time the dialog is opened from the options menu, so both the drawer and the menu
        // entry points are covered.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnlogout).performClick();
        Parent.follow(SplashActivity.class);
        assertEquals(0, StubServer.count("tokens"));
        assertEquals("0", new SessionManager(app).getLoginStatusdinesh());
        assertFalse(new SQLiteDB(app).getSelectedChild("101").moveToFirst());
        // The splash moves on after a delay. Advancing the clock 3.5 s, as verifySchool also does,
        // lets it start LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Parent.started(LoginActivity.class);
    }

    @Test
    public void logoutWorksWithoutThePhoneStatePermission() {
        HomeActivity home = Parent.logIn();
        // Permission is denied only after login succeeds, so only the logout path runs without
        // phone state. The session status and the child row must still be cleared.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(home).clickMenuItem(R.id.action_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnlogout).performClick();
        Parent.follow(SplashActivity.class);
        assertEquals("0", new SessionManager(app).getLoginStatusdinesh());
        assertFalse(new SQLiteDB(app).getSelectedChild("101").moveToFirst());
    }
}

/*
 * Checks logging in: correct credentials reach Home with both children in the spinner, a wrong
 * password leaves the login screen open with the server's message, an empty password stops at a
 * field error with no toast or new activity, and without a verified school the login screen starts
 * school verification.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.LoginActivity;
import com.galbeno.chintamani.Activity.SchoolVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Application used to read which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parentLogsInAndSeesTheirChildren() {
        HomeActivity home = Parent.logIn();
        assertTrue(Parent.screen(home).contains("Ramesh Patil"));
        Spinner children = home.findViewById(R.id.sp_childnames);
        // The spinner lists the two children by first name.
        assertEquals(2, children.getAdapter().getCount());
        assertEquals("Aarav", children.getAdapter().getItem(0));
        assertEquals("Sneha", children.getAdapter().getItem(1));
    }

    @Test
    public void wrongPasswordKeepsTheLoginOpen() {
        LoginActivity login = Parent.verifySchool();
        Parent.type(login, R.id.etmobile, Parent.MOBILE);
        Parent.type(login, R.id.etpassword, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        Parent.waitFor("the server's message", () -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        // No next activity means login did not move on to Home.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginActivity login = Parent.verifySchool();
        Parent.type(login, R.id.etmobile, Parent.MOBILE);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Not empty", String.valueOf(((EditText) login.findViewById(R.id.etpassword)).getError()));
        // Two seconds of looper time would surface any request's toast or started activity;
        // neither must appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAVerifiedSchoolLoginAsksForTheCodeFirst() {
        // Only create runs, so the redirect must happen in that first lifecycle step.
        Robolectric.buildActivity(LoginActivity.class).create();
        Parent.started(SchoolVerificationActivity.class);
    }
}

package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Classes.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The only test of its class: it needs a JVM in which WebServices is first loaded before the school is
 * verified, as in the first run after installing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void tokenReachesTheSchoolOnFirstRunAndIsNotSentAgainOnTheNextChild() throws Exception {
        HomeActivity home = Parent.logIn();
        Parent.waitFor("the token request", () -> StubServer.count("token_requests") == 1);

        ((Spinner) home.findViewById(R.id.sp_childnames)).setSelection(1);
        Parent.waitFor("Sneha selected", () -> "102".equals(new SessionManager(home).getselectedchildid()));
        Parent.shows(home, "Bus 5");
        Thread.sleep(1000);
        assertEquals(1, StubServer.count("token_requests"));
    }
}

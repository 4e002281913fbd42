/*
 * Edits the parent's profile from the home screen. It checks the client-side number check, a
 * server refusal of a blank name, a successful save, and that the new number shows after a fresh
 * login. openProfile reaches the screen by tapping the parent's name.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static void openProfile(HomeActivity home) {
        // Tapping the parent's name opens the profile. "Edit Profile" and the title confirm it
        // loaded.
        home.findViewById(R.id.tv_parentname).performClick();
        Parent.shows(home, "Edit Profile");
        Parent.title(home, "My Profile");
    }

    @Test
    public void parentChangesTheAlternateNumber() {
        HomeActivity home = Parent.logIn();
        openProfile(home);
        Parent.shows(home, "9123456780");
        // Entering edit mode replaces the edit link with a "Save" button.
        home.findViewById(R.id.tv_editprof).performClick();
        Parent.shows(home, "Save");

        // A nine-digit number is rejected on the field itself, and no request starts, so no
        // loading dialog shows.
        Parent.type(home, R.id.et_profile_alternate_no, "912345678");
        home.findViewById(R.id.cv_editprofile).performClick();
        assertEquals("Check Alternate Mobile No.",
                String.valueOf(((EditText) home.findViewById(R.id.et_profile_alternate_no)).getError()));
        assertFalse(Parent.loading());

        Parent.type(home, R.id.et_profile_alternate_no, "9000000001");
        // A blank name passes the local check, but the refusal toast follows, and the screen stays
        // in edit mode with "Save" still shown.
        Parent.type(home, R.id.tv_profile_name, " ");
        home.findViewById(R.id.cv_editprofile).performClick();
        Parent.waitFor("the refusal", () -> "Profile Not Updated.".equals(ShadowToast.getTextOfLatestToast()));
        Parent.shows(home, "Save");

        Parent.type(home, R.id.tv_profile_name, "Ramesh Patil");
        home.findViewById(R.id.cv_editprofile).performClick();
        Parent.waitFor("the confirmation", () -> "Profile Updated Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the profile details show again.
        Parent.shows(home, "Shivaji Chowk");

        // Clearing the "ParentApp" preferences before logging in again means the profile is read
        // after a fresh login.
        RuntimeEnvironment.getApplication().getSharedPreferences("ParentApp", 0).edit().clear().commit();
        home = Parent.logIn();
        openProfile(home);
        Parent.shows(home, "9000000001");
        // The profile screen also shows the parent's password.
        Parent.shows(home, Parent.PASSWORD);
    }
}

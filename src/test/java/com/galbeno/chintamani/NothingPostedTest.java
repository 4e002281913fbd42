/*
 * Logs in as a second seeded parent to check the empty-state messages and the disabled-account
 * warning. One test walks a table of drawer screens and expects a specific toast on each. The
 * other selects the second child in the spinner and waits for the school's warning dialog.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The second seeded family: Kabir's class has nothing posted, and Isha's account is disabled. */
@RunWith(RobolectricTestRunner.class)
public class NothingPostedTest {

    /**
     * This parent logs in with "parent456" rather than the default Parent.PASSWORD.
     */
    private static final String MOBILE = "9822334455";

    @Test
    public void eachScreenSaysWhenTheSchoolHasPostedNothing() {
        HomeActivity home = Parent.logIn(MOBILE, "parent456");
        // Each row holds a drawer group, then a child row or null when the group opens directly,
        // then the toast that screen must show.
        String[][] screens = {
                {"Assignment", null, "No Assignments Available"},
                {"Notice", "Teacher Notice", "Notice Not Available"},
                {"Notice", "Principal/Admin Notice", "No Notice Available"},
                {"Video Lecture", null, "No Assignments Available"},
                {"OnlineExam", "Online Test", "Exam not available"},
                {"School Calendar", null, "No Events Are Available Now"},
                {"Events", "Teacher Event", "No Events Are Available Now"},
                {"Events", "School Event", "No Events Are Available Now"},
                {"Attendance", null, "Attendance Not Available"},
                {"Bus Details", "Current Location", "Bus Location Not Available"},
                {"Bus Details", "Driver Details", "Driver Details Not Available"},
                {"Bus Attendance", "Home To School", "Bus Attendance Not Available"},
                {"Class Test", null, "Test Details Not Available"},
                {"Class Report", null, "Class Report Not Available"},
                {"Fees", null, "Fees Details Not Available"},
                {"Vacations", null, "Vacations data not Available"},
                {"Notifications", null, "Notifications Not Available"},
        };
        for (String[] screen : screens) {
            // "No Events Are Available Now" is expected on three rows in a row. Without this
            // reset, the earlier toast would satisfy the next wait at once.
            ShadowToast.reset();
            Parent.drawer(home, screen[0], screen[1]);
            // The wait also requires that no "Please wait.." dialog is showing, so one screen's
            // request finishes before the next row opens. For rows without a child, the message
            // prints "null".
            Parent.waitFor(screen[0] + " " + screen[1] + " to say \"" + screen[2] + "\"",
                    () -> screen[2].equals(ShadowToast.getTextOfLatestToast()) && !Parent.loading());
        }
    }

    @Test
    public void disabledChildIsToldToContactTheSchool() {
        HomeActivity home = Parent.logIn(MOBILE, "parent456");
        ((Spinner) home.findViewById(R.id.sp_childnames)).setSelection(1, false);
        // The dialog appears after a server reply, so this polls. It checks isShowing because the
        // latest dialog may already be dismissed.
        Parent.waitFor("the school's warning", () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && Parent.screen(shown.getWindow().getDecorView()).contains("Contact With School Administrator!");
        });
        // The selected child's name must still be on the home screen behind the warning.
        assertTrue(Parent.screen(home).contains("Isha Sunil Kale"));
    }
}

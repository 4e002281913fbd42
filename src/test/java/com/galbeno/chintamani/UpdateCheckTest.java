/*
 * Checks that the update dialog appears only when the school's version is newer than the installed
 * one. No dialog may appear after a normal login, and exactly one must appear after the installed
 * version is lowered and another child is picked.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Counts dialogs that are still showing and carry the update text; dialogs that were dismissed
     * are not counted.
     */
    private static int updateDialogs() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Parent.screen(dialog.getWindow().getDecorView()).contains("New Update available")) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void updateDialogShowsOnlyWhenTheSchoolOffersANewerVersion() {
        HomeActivity home = Parent.logIn();
        assertEquals(0, updateDialogs());

        // The school stores versionCode 1; an installed 0 is older.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
        ((Spinner) home.findViewById(R.id.sp_childnames)).setSelection(1, false);
        Parent.waitFor("the update dialog", () -> updateDialogs() == 1);
        Parent.shows(home, "Bus 5");
        // Even after the child's bus is on screen there must still be just one dialog, so the new
        // load must not add a second.
        assertEquals(1, updateDialogs());
    }
}

/*
 * Checks that unticking a notification type is stored and still shows unticked after the screen is
 * rebuilt, while other types stay ticked. open navigates through the drawer and waits for the
 * container to fill with checkboxes. checkBox finds one by its label.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Test
    public void turningATypeOffIsKeptWhenTheScreenReopens() {
        HomeActivity home = Parent.logIn();
        LinearLayout settings = open(home);
        Parent.title(home, "Notification Settings");
        // On first opening, every box starts ticked.
        for (int i = 0; i < settings.getChildCount(); i++) {
            assertTrue(((CheckBox) settings.getChildAt(i)).isChecked());
        }
        // The first label pins the order in which the types are laid out.
        assertEquals("School Bus Notification", ((CheckBox) settings.getChildAt(0)).getText().toString());

        // The count is taken before the click, so the wait demands exactly one more stored
        // setting.
        int stored = StubServer.count("notification_settings");
        checkBox(settings, "Attendance").performClick();
        Parent.waitFor("the setting to be stored", () -> StubServer.count("notification_settings") == stored + 1);

        // Going to Home and back makes the screen rebuild its checkboxes from stored state rather
        // than reuse the ticked views.
        Parent.drawer(home, "Home", null);
        LinearLayout reopened = open(home);
        assertFalse(checkBox(reopened, "Attendance").isChecked());
        assertTrue(checkBox(reopened, "Class Report").isChecked());
    }

    private static LinearLayout open(HomeActivity home) {
        Parent.drawer(home, "Notification Settings", null);
        LinearLayout settings = home.findViewById(R.id.settingsContainer);
        // The boxes are added after a reply, so this waits for all 20, one per type.
        Parent.waitFor("one checkbox a type", () -> settings.getChildCount() == 20);
        return settings;
    }

    private static CheckBox checkBox(LinearLayout settings, String type) {
        for (int i = 0; i < settings.getChildCount(); i++) {
            CheckBox box = (CheckBox) settings.getChildAt(i);
            if (box.getText().toString().equals(type)) {
                return box;
            }
        }
        // Throws AssertionError, so a missing label fails the test like any assert.
        throw new AssertionError("no checkbox " + type);
    }
}

/*
 * Drives the school code screen shown before login. The @Before step starts the stub server and
 * launches the activity, and each test then checks one path. A known code saves the server's
 * address as appurl and opens the splash, while an unknown or empty code saves nothing. The first
 * start must ask for permissions, and the code list button must fill a dialog.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.SchoolVerificationActivity;
import com.galbeno.chintamani.Activity.SplashActivity;
import com.galbeno.chintamani.Classes.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchoolVerificationActivityTest {

    private String server;
    private SchoolVerificationActivity activity;

    @Before
    public void open() {
        // StubServer.start runs the server only once per JVM and returns its base address, which
        // the known-code test compares with the stored appurl.
        server = StubServer.start();
        activity = Parent.launch(SchoolVerificationActivity.class);
    }

    /**
     * Reads the address the activity saves under appurl in the default preferences; null means
     * nothing was saved.
     */
    private String appurl() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("appurl", null);
    }

    @Test
    public void knownCodeStoresTheSchoolAddressAndOpensSplash() {
        Parent.type(activity, R.id.etschoolcode, Parent.SCHOOL_CODE);
        activity.findViewById(R.id.btn_login).performClick();
        Parent.started(SplashActivity.class);
        assertEquals(server, appurl());
        assertEquals(server + "Android_Webservices/Parent/parentlogin.php", WebServices.ParentLogin);
    }

    @Test
    public void unknownCodeIsRefused() {
        Parent.type(activity, R.id.etschoolcode, "NOPE99");
        activity.findViewById(R.id.btn_login).performClick();
        // The expected toast text ends in a space, so the comparison must keep it.
        Parent.waitFor("the refusal", () -> "School code wrong ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(appurl());
    }

    @Test
    public void emptyCodeIsMarkedAndNotSent() {
        activity.findViewById(R.id.btn_login).performClick();
        // getError returns a CharSequence, so String.valueOf turns it into text. If no error were
        // set, the null would become "null" and the check would fail.
        assertEquals("Not empty", String.valueOf(((EditText) activity.findViewById(R.id.etschoolcode)).getError()));
        // Running the main looper's pending tasks lets anything queued happen before the check
        // that no toast appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void firstStartAsksForEveryMissingPermissionAtOnce() {
        // Only the last permission request is read, so both permissions must have been asked for
        // together in that single request.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.contains(Manifest.permission.READ_PHONE_STATE)
                && asked.contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void schoolCodesAreListed() {
        activity.findViewById(R.id.btn_Schooldcode).performClick();
        // The test waits first for the dialog to exist and then, separately, for its adapter to
        // hold two rows.
        Parent.waitFor("the list dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dlistview);
        Parent.waitFor("both schools", () -> list.getAdapter().getCount() == 2);
        String rows = Parent.screen(dialog.getWindow().getDecorView());
        assertTrue(rows, rows.contains("GAL001") && rows.contains("GAL002"));
    }
}

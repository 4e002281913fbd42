/*
 * Exercises the complaint form against StubServer: a filled complaint is sent, confirmed by toast,
 * clears the field and adds one stored complaint, after which the replies screen shows the
 * school's answers; an empty form only sets a field error and stores nothing.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    @Test
    public void parentSendsAComplaintThenReadsTheReplies() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Remark OR Complaint", "Send Remark OR Complaint");
        Parent.title(home, "Remark OR Complaint");
        // The count before sending is the baseline, so the check holds whatever complaints the
        // stub already has.
        int stored = StubServer.count("complaints");
        Parent.type(home, R.id.etComplaint, "The school bus arrived late twice this week.");
        home.findViewById(R.id.btnSendComplaint).performClick();
        Parent.waitFor("the sent toast", () -> "Complaint Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) home.findViewById(R.id.etComplaint)).getText().toString());
        // Exactly one new record: a double submit would give stored + 2.
        assertEquals(stored + 1, StubServer.count("complaints"));

        Parent.drawer(home, "Remark OR Complaint", "View Replies");
        Parent.shows(home, "The library books will be issued from Monday.");
        Parent.shows(home, "The bus timing issue has been resolved. Thank you for informing us.");
        Parent.title(home, "Replies");
    }

    @Test
    public void emptyComplaintSendsNothing() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Remark OR Complaint", "Send Remark OR Complaint");
        int stored = StubServer.count("complaints");
        home.findViewById(R.id.btnSendComplaint).performClick();
        // Validation stops at the field error before any request is made.
        assertEquals("Not empty", String.valueOf(((EditText) home.findViewById(R.id.etComplaint)).getError()));
        // Two seconds of main-looper time would let any queued request or toast surface; neither
        // must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(stored, StubServer.count("complaints"));
    }
}

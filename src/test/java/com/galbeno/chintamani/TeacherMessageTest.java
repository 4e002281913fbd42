/*
 * Checks the conversation between a parent and one teacher. openConversation logs in, opens the
 * teacher list from the drawer, checks which teachers are listed and taps one. Each test then
 * works on that teacher's messages. StubServer.count reads how many messages the shared server
 * holds before and after sending.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeacherMessageTest {

    private static final String TEACHER = "Mrs. Kavita Joshi";

    @Test
    public void parentReadsTheConversationAndSendsAMessage() {
        HomeActivity home = openConversation();
        // Each row reads sender, text and time, and the parent's own messages show "You" as the
        // sender.
        List<String> messages = Parent.rows(home.findViewById(R.id.listMessages));
        assertEquals(2, messages.size());
        assertEquals("You | Good morning ma'am, Aarav was unwell yesterday. | 2026-12-15 08:10:00", messages.get(0));
        assertEquals(TEACHER + " | Noted. Please let him rest; he can submit the worksheet later. | 2026-12-15 09:30:00", messages.get(1));
        // Text from outside this conversation must not appear.
        assertFalse(Parent.screen(home).contains("Aarav did well in the English test."));

        // The count is taken before sending, and the server lives for the whole JVM, so the test
        // requires exactly one new message rather than a fixed total that earlier tests could
        // change.
        int stored = StubServer.count("messages");
        Parent.type(home, R.id.etMessage, "Thank you ma'am, he is better now.");
        home.findViewById(R.id.btnSendMessage).performClick();
        Parent.waitFor("the reloaded conversation", () -> Parent.rows(home.findViewById(R.id.listMessages)).size() == 3);
        // Only the time's leading "2" is checked, because the stored send time is not known in
        // advance.
        assertTrue(Parent.rows(home.findViewById(R.id.listMessages)).get(2).startsWith("You | Thank you ma'am, he is better now. | 2"));
        // The input must be cleared after a successful send.
        assertEquals("", ((EditText) home.findViewById(R.id.etMessage)).getText().toString());
        assertEquals(stored + 1, StubServer.count("messages"));
    }

    @Test
    public void emptyMessageSendsNothing() {
        HomeActivity home = openConversation();
        int stored = StubServer.count("messages");
        // Resetting toasts first means a toast left over from logging in cannot be mistaken for
        // one caused by the empty send.
        ShadowToast.reset();
        home.findViewById(R.id.btnSendMessage).performClick();
        assertEquals("Not empty", String.valueOf(((EditText) home.findViewById(R.id.etMessage)).getError()));
        // Two seconds of looper time pass before the checks, so a toast or reload caused by a send
        // would have had the chance to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(stored, StubServer.count("messages"));
        assertEquals(2, Parent.rows(home.findViewById(R.id.listMessages)).size());
    }

    private static HomeActivity openConversation() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Teacher Message", null);
        Parent.shows(home, "Ms. Neha Gokhale");
        assertFalse(Parent.screen(home).contains("Mr. Vijay Shinde"));
        // The teacher's row is found by the name text among the window's views.
        Parent.tap(home.getWindow().getDecorView(), TEACHER);
        Parent.shows(home, "Noted. Please let him rest; he can submit the worksheet later.");
        Parent.title(home, TEACHER);
        return home;
    }
}

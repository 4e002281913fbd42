/*
 * Drives the Exam Result screen through its exam spinner: a real exam lists the child's subject
 * marks, an exam without results raises a toast and hides the list, and the placeholder entry
 * raises a prompt with no later toast.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExamResultTest {

    @Test
    public void pickingAnExamShowsTheChildsSubjectMarks() {
        HomeActivity home = openExamResult();
        pick(home, "First Term Exam");
        Parent.shows(home, "Obtained Marks : 88");
        Parent.title(home, "Exam Result");
        assertEquals(Arrays.asList(
                "Mathematics | Obtained Marks : 88 | Total Marks : 100",
                "English | Obtained Marks : 76 | Total Marks : 100",
                "Science | Obtained Marks : 91 | Total Marks : 100"), Parent.rows(home.findViewById(R.id.ListView_ExamResult)));

        // The second term has no results, so the list is hidden rather than keeping the first
        // term's rows.
        pick(home, "Second Term Exam");
        Parent.waitFor("the none toast", () -> "Exam Result Not Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.ListView_ExamResult).getVisibility());
    }

    @Test
    public void selectExamSendsNothing() {
        HomeActivity home = openExamResult();
        pick(home, "First Term Exam");
        Parent.shows(home, "Obtained Marks : 88");
        // Cleared so the next assertion sees only the placeholder's toast.
        ShadowToast.reset();

        pick(home, "Select Exam");
        assertEquals("Please Select Exam", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.ListView_ExamResult).getVisibility());
        // Cleared again: a toast in the next two seconds would come from a reply to a request the
        // placeholder is not meant to send.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Logs in, opens the screen and waits until the spinner holds the placeholder plus two exams,
     * with the placeholder selected.
     */
    private static HomeActivity openExamResult() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Exam Result", null);
        Spinner exams = home.findViewById(R.id.ExamName_Spinner);
        Parent.waitFor("the exam names", () -> exams.getAdapter() != null && exams.getAdapter().getCount() == 3);
        assertEquals("Select Exam", exams.getSelectedItem());
        return home;
    }

    /**
     * Selects an exam by its text rather than by index and runs the main looper so the selection
     * listener reacts; an unknown name fails the test.
     */
    private static void pick(HomeActivity home, String exam) {
        Spinner exams = home.findViewById(R.id.ExamName_Spinner);
        for (int i = 0; i < exams.getAdapter().getCount(); i++) {
            if (exams.getAdapter().getItem(i).equals(exam)) {
                exams.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no exam " + exam);
    }
}

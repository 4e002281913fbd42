/*
 * Covers two date-driven screens: the school calendar, where picking a date lists events and
 * tapping one opens its details, and the exam timetable, whose spinner choice decides which exam's
 * rows appear and whose first entry is a placeholder that only raises a prompt.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarAndTimetableTest {

    @Test
    public void schoolCalendarDayOpensItsEvent() {
        HomeActivity home = Parent.openCalendar("School Calendar", null, R.id.ListViewEvents);
        Parent.title(home, "School Calendar");

        Parent.pickDate(home, "2026-12-15");
        Parent.shows(home, "Christmas holiday");
        Parent.shows(home, "On Date : 2026-12-25");
        Parent.tap(home, "Christmas holiday");
        // The details view exists only after the tap changes the screen, so its presence is the
        // wait condition before its text is read.
        Parent.waitFor("the event", () -> home.findViewById(R.id.txtEventDetails1) != null);
        assertEquals("Event : School closed for Christmas.", Parent.text(home, R.id.txtEventDetails1));
        assertEquals("Christmas holiday", Parent.text(home, R.id.txtEventTitle1));
    }

    @Test
    public void examTimeTableShowsThePickedExamOnly() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Exam Time Table", null);
        Spinner exams = home.findViewById(R.id.ExamName_Spinner);
        // Three entries: a placeholder at 0 and one exam each at 1 and 2.
        Parent.waitFor("the exams", () -> exams.getAdapter() != null && exams.getAdapter().getCount() == 3);
        assertEquals("First Term Exam", exams.getAdapter().getItem(1));

        exams.setSelection(1, false);
        Parent.shows(home, "12 Oct, 2026");
        Parent.shows(home, "Mathematics");
        Parent.shows(home, "From : 10:00 AM");
        Parent.shows(home, "To : 12:00 PM");
        // A date from the second term must not appear in the first term's list.
        assertFalse(Parent.screen(home).contains("8 Mar, 2027"));

        // The second term's times come without seconds: they show as given.
        exams.setSelection(2, false);
        Parent.shows(home, "8 Mar, 2027");
        Parent.shows(home, "From : 09:30");
        Parent.shows(home, "To : 12:30");

        // Clearing recorded toasts first makes the prompt assertion refer only to this selection.
        ShadowToast.reset();
        exams.setSelection(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Select Exam", ShadowToast.getTextOfLatestToast());
        // The placeholder must not leave loading running, and the table is hidden rather than left
        // showing the last exam's rows.
        assertFalse(Parent.loading());
        assertEquals(View.GONE, home.findViewById(R.id.ListView_ExamTimeTable).getVisibility());
    }
}

package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarAndTimetableTest {

    /** Taps the row or button that shows this text. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" on screen", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a day ("yyyy-MM-dd") in the month the calendar shows. */
    private static void pickDate(Activity activity, String day) {
        GridView grid = month(activity.getWindow().getDecorView(), day.substring(0, 7));
        assertNotNull("the calendar month of " + day, grid);
        ListAdapter days = grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            if (String.valueOf(days.getItem(i)).startsWith(day)) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static GridView month(View view, String month) {
        if (view instanceof GridView && ((GridView) view).getAdapter() != null && ((GridView) view).getAdapter().getCount() > 15
                && String.valueOf(((GridView) view).getAdapter().getItem(15)).startsWith(month)) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = month(((ViewGroup) view).getChildAt(i), month);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(HomeActivity home, int id) {
        return String.valueOf(((TextView) home.findViewById(id)).getText());
    }

    /** Whether a request is under way (its progress dialog shows). */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Parent.screen(dialog.getWindow().getDecorView()).contains("Please wait..")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void schoolCalendarDayOpensItsEvent() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "School Calendar", null);
        Parent.title(home, "School Calendar");
        Parent.waitFor("the events", () -> ((ListView) home.findViewById(R.id.ListViewEvents)).getAdapter() != null);

        pickDate(home, "2026-12-15");
        Parent.shows(home, "Christmas holiday");
        Parent.shows(home, "On Date : 2026-12-25");
        tap(home, "Christmas holiday");
        Parent.waitFor("the event", () -> home.findViewById(R.id.txtEventDetails1) != null);
        assertEquals("Event : School closed for Christmas.", text(home, R.id.txtEventDetails1));
        assertEquals("Christmas holiday", text(home, R.id.txtEventTitle1));
    }

    @Test
    public void examTimeTableShowsThePickedExamOnly() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Exam Time Table", null);
        Spinner exams = home.findViewById(R.id.ExamName_Spinner);
        Parent.waitFor("the exams", () -> exams.getAdapter() != null && exams.getAdapter().getCount() == 3);
        assertEquals("First Term Exam", exams.getAdapter().getItem(1));

        exams.setSelection(1, false);
        Parent.shows(home, "12 Oct, 2026");
        Parent.shows(home, "Mathematics");
        Parent.shows(home, "From : 10:00 AM");
        Parent.shows(home, "To : 12:00 PM");
        assertFalse(Parent.screen(home).contains("8 Mar, 2027"));

        ShadowToast.reset();
        exams.setSelection(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Select Exam", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertEquals(View.GONE, home.findViewById(R.id.ListView_ExamTimeTable).getVisibility());
    }
}

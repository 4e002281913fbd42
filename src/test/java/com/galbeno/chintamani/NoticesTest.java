package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.ViewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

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

    private static void showsIn(HomeActivity home, int id, String text) {
        Parent.waitFor("\"" + text + "\"", () -> home.findViewById(id) != null
                && text.equals(String.valueOf(((TextView) home.findViewById(id)).getText())));
    }

    @Test
    public void teacherNoticeOpensFromTheListAndIsMarkedViewed() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Notice", "Teacher Notice");
        Parent.title(home, "Teacher Notice");
        tap(home, "List");
        Parent.shows(home, "Bring drawing books");
        Parent.shows(home, "Unit test syllabus");

        tap(home, "Bring drawing books");
        showsIn(home, R.id.txtNoticeDetails1, "Notice : Please send drawing books and crayons on Monday.");
        showsIn(home, R.id.txtTeacherName_notice1, "Teacher Name : Mrs. Kavita Joshi");
        Parent.waitFor("the view stored", () -> StubServer.count("notice_views") == 1);

        home.findViewById(R.id.imgTeacherNotice).performClick();
        assertEquals(StubServer.start() + "Android_Webservices/Teacher/notice_images/notice1.png",
                Parent.started(ViewImageActivity.class).getStringExtra("imgur"));
    }

    @Test
    public void principalNoticeOpensFromItsCalendarDay() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Notice", "Principal/Admin Notice");
        Parent.waitFor("the notices", () -> ((ListView) home.findViewById(R.id.ListView_SchoolNotice)).getAdapter() != null);

        pickDate(home, "2026-12-12");
        Parent.shows(home, "Parent teacher meeting");
        tap(home, "Parent teacher meeting");
        showsIn(home, R.id.txtNoticeDetails1, "Notice : PTM on 19 December, 9 am to 12 noon.");
        showsIn(home, R.id.txtNoticeDate1, " 2026-12-12 09:00:00");
    }
}

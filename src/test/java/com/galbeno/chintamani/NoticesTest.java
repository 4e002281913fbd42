/*
 * Checks teacher and principal notices: opening one from its list, its detail fields, the viewed
 * record, the image viewer, and filtering notices by calendar day. Screens are reached through
 * Parent's drawer and calendar helpers. showsIn waits on exact field text.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.ViewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * The detail views exist only after a tap and a reply, so the view is null-checked first. The
     * comparison is exact, unlike Parent.shows, which matches a substring.
     */
    private static void showsIn(HomeActivity home, int id, String text) {
        Parent.waitFor("\"" + text + "\"", () -> home.findViewById(id) != null
                && text.equals(String.valueOf(((TextView) home.findViewById(id)).getText())));
    }

    @Test
    public void teacherNoticeOpensFromTheListAndIsMarkedViewed() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Notice", "Teacher Notice");
        Parent.title(home, "Teacher Notice");
        // The screen is switched to its "List" view before rows are looked for. The calendar tests
        // below reach notices by date instead.
        Parent.tap(home, "List");
        Parent.shows(home, "Bring drawing books");
        Parent.shows(home, "Unit test syllabus");

        Parent.tap(home, "Bring drawing books");
        showsIn(home, R.id.txtNoticeDetails1, "Notice : Please send drawing books and crayons on Monday.");
        showsIn(home, R.id.txtTeacherName_notice1, "Teacher Name : Mrs. Kavita Joshi");
        // Opening a notice should lead StubServer to report exactly one "notice_views" record.
        Parent.waitFor("the view stored", () -> StubServer.count("notice_views") == 1);

        home.findViewById(R.id.imgTeacherNotice).performClick();
        // The expected link is StubServer.start()'s returned base plus the image path. It is read
        // from the "imgur" extra of the viewer intent.
        assertEquals(StubServer.start() + "Android_Webservices/Teacher/notice_images/notice1.png",
                Parent.started(ViewImageActivity.class).getStringExtra("imgur"));
    }

    @Test
    public void principalNoticeOpensFromItsCalendarDay() {
        // openCalendar returns only after the notice list has an adapter, so the calendar's data
        // has arrived before a day is picked.
        HomeActivity home = Parent.openCalendar("Notice", "Principal/Admin Notice", R.id.ListView_SchoolNotice);

        Parent.pickDate(home, "2026-12-12");
        Parent.shows(home, "Parent teacher meeting");
        Parent.tap(home, "Parent teacher meeting");
        showsIn(home, R.id.txtNoticeDetails1, "Notice : PTM on 19 December, 9 am to 12 noon.");
        // The expected date keeps its leading space because showsIn compares the whole text.
        showsIn(home, R.id.txtNoticeDate1, " 2026-12-12 09:00:00");
    }

    @Test
    public void teacherNoticeCalendarDayListsThatDaysNoticeOnly() {
        HomeActivity home = Parent.openCalendar("Notice", "Teacher Notice", R.id.ListView_TeacherNotice);
        Parent.pickDate(home, "2026-12-14");
        Parent.shows(home, "Unit test syllabus");
        // Picking 2026-12-14 lists that day's notice while the other teacher notice stays off
        // screen.
        assertFalse(Parent.screen(home).contains("Bring drawing books"));
    }
}

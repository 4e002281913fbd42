/*
 * Checks the navigation drawer: its group titles in order, the Notice group expanding into two
 * child rows that open the teacher notice screen by touch, and that leaving each network-backed
 * screen while its reply is held, then releasing the reply, leaves the app on Home.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Flat drawer order with no group expanded; index 3 is Notice, whose children are inserted
     * right after it when it expands.
     */
    private static final String[] GROUPS = {"Home", "Daily Activities", "Assignment", "Notice", "Attendance",
            "Video Lecture", "OnlineExam", "School Calendar", "Exam Time Table", "Exam Result", "Events",
            "Teacher Message", "Bus Details", "Bus Attendance", "Class Test", "Class Report", "Fees", "Vacations",
            "Remark OR Complaint", "Notifications", "Notification Settings", "About School", "Logout"};

    @Test
    public void drawerListsEveryGroupAndNoticeExpandsToTeacherNotices() {
        HomeActivity home = Parent.logIn();
        ExpandableListView drawer = home.findViewById(R.id.nav_left_drawer);
        ListAdapter rows = drawer.getAdapter();
        assertEquals(GROUPS.length, rows.getCount());
        for (int g = 0; g < GROUPS.length; g++) {
            assertEquals(GROUPS[g], Parent.screen(rows.getView(g, null, drawer)).trim());
        }

        Parent.drawer(home, "Notice", null);
        assertTrue(drawer.isGroupExpanded(3));
        // Expanding Notice inserts two children at flat positions 4 and 5, so 23 rows become 25
        // and Attendance moves to 6.
        assertEquals(GROUPS.length + 2, rows.getCount());
        assertEquals("Teacher Notice", Parent.screen(rows.getView(4, null, drawer)).trim());
        assertEquals("Principal/Admin Notice", Parent.screen(rows.getView(5, null, drawer)).trim());

        // A real touch on the row rather than a direct click call, so only an enabled child row
        // can open its screen.
        tap(drawer, 4);
        Parent.title(home, "Teacher Notice");
        home.findViewById(R.id.txtList_TeacherNotice).performClick();
        Parent.shows(home, "Bring drawing books");
        Parent.shows(home, "Unit test syllabus");
    }

    @Test
    public void leavingAScreenBeforeItsReplyKeepsTheAppRunning() {
        HomeActivity home = Parent.logIn();
        String[][] screens = {{"Daily Activities", null}, {"Assignment", null}, {"Notice", "Teacher Notice"},
                {"Notice", "Principal/Admin Notice"}, {"Video Lecture", null}, {"OnlineExam", "Online Test"},
                {"Events", "Teacher Event"}, {"Exam Time Table", null}, {"Teacher Message", null}, {"Fees", null},
                {"Notifications", null}};
        for (String[] screen : screens) {
            // With replies held, the screen's request stays pending while Home replaces it;
            // releasing the hold then delivers the reply to a screen that is no longer shown.
            StubServer.hold(true);
            Parent.drawer(home, screen[0], screen[1]);
            Parent.drawer(home, "Home", null);
            StubServer.hold(false);
            // The parent's mobile number is on the Home card, so Home is still showing.
            Parent.shows(home, Parent.MOBILE);
            // Half a second of wall-clock time lets the late reply arrive before the next screen
            // is tried.
            long settled = System.currentTimeMillis() + 500;
            Parent.waitFor(screen[0] + "'s late reply", () -> System.currentTimeMillis() > settled);
        }
    }

    /** A finger on a visible row: only rows the adapter enables take the tap. */
    private static void tap(ListView list, int flat) {
        // Lays out pending rows so the child views have positions.
        shadowOf(Looper.getMainLooper()).idle();
        // Child views cover only visible rows, so the flat position is offset by the first visible
        // one.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down then an up at the row centre, 50 ms apart, is read by the list as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

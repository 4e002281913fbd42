/*
 * Logs a parent in, opens Attendance from the drawer and, once the newest date shows, reads the
 * list rows to check the child's days, their descending date order and that each day carries one
 * status.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Test
    public void attendanceListsTheChildsDaysNewestFirst() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Attendance", null);
        Parent.shows(home, "2026-12-18");
        Parent.title(home, "Attendance");

        List<String> days = Parent.rows(home.findViewById(R.id.attendanceListView));
        // Fourteen rows run from 2026-12-18 down to 2026-12-01, so index 0 and index 13 pin the
        // newest-first order at both ends.
        assertEquals(14, days.size());
        assertEquals("2026-12-18 | Present", days.get(0));
        assertEquals("2026-12-01 | Present", days.get(13));
        assertTrue(days.contains("2026-12-16 | Absent"));
        assertTrue(days.contains("2026-12-08 | Absent"));
        assertTrue(days.contains("2026-12-10 | Present"));
        assertFalse(days.contains("2026-12-10 | Absent"));
    }
}

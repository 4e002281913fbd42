/*
 * Drives the two bus screens for the logged-in parent's first child: Current Location must show
 * that child's bus and its last position, and Bus Attendance must show separate rows for each
 * direction in one list view.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    @Test
    public void currentLocationShowsTheChildsBusLastPosition() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Bus Details", "Current Location");
        Parent.shows(home, "Bus 3");
        Parent.title(home, "Current Location");
        // The four fields are joined with spaces so one comparison checks bus name, latitude,
        // longitude and timestamp together.
        assertEquals("Bus 3 18.5089 73.8121 2026-12-18 07:52:00", String.join(" ",
                Parent.text(home, R.id.txtLocationBusName), Parent.text(home, R.id.txtLatitude),
                Parent.text(home, R.id.txtLongitude), Parent.text(home, R.id.txtLocationTime)));
        // Bus 5 is the second child's bus, so its absence shows the screen follows the selected
        // child.
        assertFalse(Parent.screen(home).contains("Bus 5"));
    }

    @Test
    public void busAttendanceShowsEachDirectionsOwnRows() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Bus Attendance", "Home To School");
        Parent.shows(home, "07:58:00");
        Parent.title(home, "Home To School");
        assertEquals(Arrays.asList(
                "2026-12-18 | 07:58:00 | Present",
                "2026-12-17 | 07:57:00 | Present",
                "2026-12-16 | 07:56:00 | Absent",
                "2026-12-15 | 07:55:00 | Present",
                "2026-12-14 | 07:54:00 | Present"), Parent.rows(home.findViewById(R.id.busAttendanceListView)));

        // Reopening through the drawer replaces the rows in the same list view; the afternoon list
        // has four days and no 2026-12-18 entry, so leftover morning rows would fail the
        // comparison.
        Parent.drawer(home, "Bus Attendance", "School To Home");
        Parent.shows(home, "13:50:00");
        Parent.title(home, "School To Home");
        assertEquals(Arrays.asList(
                "2026-12-17 | 13:50:00 | Present",
                "2026-12-16 | 13:40:00 | Absent",
                "2026-12-15 | 13:30:00 | Present",
                "2026-12-14 | 13:20:00 | Present"), Parent.rows(home.findViewById(R.id.busAttendanceListView)));
    }
}

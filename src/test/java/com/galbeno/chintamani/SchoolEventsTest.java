/*
 * Tests the school events screen under the drawer's Events section, in both its list form and its
 * calendar form. Each test opens it through the private open helper, which also checks the title.
 * One test reads the list rows, taps one and then reads the detail fields. The other reads which
 * dates the Caldroid calendar marks, then picks one of them and checks that day's list.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class SchoolEventsTest {

    @Test
    public void listRowOpensTheEventsDetails() {
        HomeActivity home = open();
        Parent.tap(home.getWindow().getDecorView(), "List");
        Parent.shows(home, "Blood donation camp");
        // The list must hold exactly these two rows, in this order. The next line checks that a
        // third title appears nowhere on screen.
        assertEquals(Arrays.asList("Annual day | On Date : 2026-12-20", "Blood donation camp | On Date : 2026-12-27"),
                Parent.rows(home.findViewById(R.id.ListViewSchoolEvents)));
        assertFalse(Parent.screen(home).contains("Career guidance talk"));

        Parent.tap(home.getWindow().getDecorView(), "Blood donation camp");
        Parent.shows(home, "Event : Parents are welcome to donate.");
        assertEquals("Blood donation camp", Parent.text(home, R.id.txtEventTitle1));
        // The date field keeps a leading space, so the expected text must include it.
        assertEquals(" 2026-12-27", Parent.text(home, R.id.txtEventDate1));
    }

    @Test
    public void markedDateListsThatDaysEvent() {
        HomeActivity home = open();
        // The calendar is a child fragment of whatever fragment fills content_frame, so it is
        // looked up through that fragment's child manager.
        CaldroidFragment calendar = (CaldroidFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.schoolEventsCalendar);
        Set<String> marked = new TreeSet<>();
        // Each date that has a background set counts as marked. The TreeSet sorts the formatted
        // strings, so the toString comparison does not depend on the map's order.
        for (DateTime date : calendar.getBackgroundForDateTimeMap().keySet()) {
            marked.add(date.format("YYYY-MM-DD"));
        }
        assertEquals("[2026-12-07, 2026-12-14]", marked.toString());

        // The marked day is not the event's own date: picking 2026-12-14 lists the event whose row
        // reads 2026-12-27.
        Parent.pickDate(home, "2026-12-14");
        Parent.shows(home, "Blood donation camp");
        assertEquals(Arrays.asList("Blood donation camp | On Date : 2026-12-27"), Parent.rows(home.findViewById(R.id.eventDetailsListView)));
    }

    private static HomeActivity open() {
        HomeActivity home = Parent.openCalendar("Events", "School Event", R.id.ListViewSchoolEvents);
        Parent.title(home, "School Events");
        return home;
    }
}

/*
 * Checks the teacher events screen under the drawer's Events section. A tapped list row starts
 * TeacherEventViewActivity showing its description and images. A picked calendar day lists the
 * events posted that day.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.TeacherEventViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TeacherEventTest {

    @Test
    public void teacherEventShowsItsDescriptionAndOnlyItsImages() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Events", "Teacher Event");
        Parent.title(home, "Teacher Events");
        // Clicking this view brings up the list of events that the next lines read.
        home.findViewById(R.id.txtList_TeacherEvents).performClick();
        Parent.shows(home, "Rangoli contest");
        ListView list = home.findViewById(R.id.ListViewTeacherEvents);
        Parent.row(list, "Rangoli contest").performClick();

        // Parent.started returns the intent that the row's click sent, and launching with it
        // builds the event screen from the same extras.
        Intent intent = Parent.started(TeacherEventViewActivity.class);
        TeacherEventViewActivity event = Parent.launch(TeacherEventViewActivity.class, intent);
        Parent.shows(event, "Rangoli contest in the classroom.");
        // The event has one image, so only the first image view may be visible and the other two
        // must be gone.
        assertEquals(View.VISIBLE, event.findViewById(R.id.img1).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.img3).getVisibility());
    }

    @Test
    public void calendarDayListsTheEventsPostedThatDay() {
        HomeActivity home = Parent.openCalendar("Events", "Teacher Event", R.id.ListViewTeacherEvents);
        // The picked day, 2026-12-08, differs from the date in the row, 2026-12-22, because the
        // day is matched against when the event was posted.
        Parent.pickDate(home, "2026-12-08");
        Parent.shows(home, "Class picnic");
        assertEquals(Arrays.asList("Class picnic | On Date : 2026-12-22"), Parent.rows(home.findViewById(R.id.teacherEventDetailsListView)));
    }
}

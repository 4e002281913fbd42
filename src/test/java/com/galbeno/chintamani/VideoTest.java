/*
 * Checks the video lecture screen. One test opens a lecture from the list, plays it and follows
 * its PDF attachment. The other picks a calendar day and opens the lecture's image. Each started
 * activity is read from the intent its click sent, with the address in the "imgur" extra.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.ViewImageActivity;
import com.galbeno.chintamani.Activity.ViewPdfActivity;
import com.galbeno.chintamani.Activity.YouTubePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoLecturePlaysAfterTheViewIsStoredAndOpensItsPdf() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Video Lecture", null);
        Parent.tap(home, "List");
        Parent.shows(home, "Adding fractions");
        Parent.shows(home, "How plants make food");

        Parent.tap(home, "Adding fractions");
        // The detail views exist only once the lecture screen has replaced the list, so the test
        // waits until txtAssignmentDetails1 can be found.
        Parent.waitFor("the lecture", () -> home.findViewById(R.id.txtAssignmentDetails1) != null);
        assertEquals("Video : Video lecture on adding fractions with unlike denominators.",
                String.valueOf(((TextView) home.findViewById(R.id.txtAssignmentDetails1)).getText()));
        assertEquals("Teacher Name : Mrs. Kavita Joshi",
                String.valueOf(((TextView) home.findViewById(R.id.txtTeacherName1)).getText()));

        Parent.tap(home, "Play Video");
        assertEquals("https://videos.example.com/lectures/adding-fractions",
                Parent.started(YouTubePlayActivity.class).getStringExtra("imgur"));
        // One video_views row must exist once play is tapped, so the view is stored as the video
        // is started.
        assertEquals(1, StubServer.count("video_views"));

        home.findViewById(R.id.imgAssignmentTwo).performClick();
        // Attachment addresses are the server base plus the Teacher/assignment_images path.
        // StubServer.start here returns the base of the server already running.
        assertEquals(StubServer.start() + "Android_Webservices/Teacher/assignment_images/assignment.pdf",
                Parent.started(ViewPdfActivity.class).getStringExtra("imgur"));
    }

    @Test
    public void calendarDayListsThatDaysLectureAndItsImageOpensFullScreen() {
        HomeActivity home = Parent.openCalendar("Video Lecture", null, R.id.ListView_Assignment);
        Parent.pickDate(home, "2026-12-04");
        ListView day = home.findViewById(R.id.assignmentList);
        // Only one lecture is listed for 2026-12-04, although the list screen shows two lectures
        // in all.
        assertEquals(1, Parent.rows(day).size());
        Parent.row(day, "Adding fractions").performClick();
        Parent.shows(home, "Play Video");

        home.findViewById(R.id.imgAssignmentOne).performClick();
        assertEquals(StubServer.start() + "Android_Webservices/Teacher/assignment_images/assignment1.png",
                Parent.started(ViewImageActivity.class).getStringExtra("imgur"));
    }
}

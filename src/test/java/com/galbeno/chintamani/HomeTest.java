/*
 * Checks how the app starts and what Home shows for a logged-in parent: a launcher start and each
 * listed notification subtitle go through the splash screen to HomeActivity with the matching
 * fragment in the content frame, the home cards show the first child's and parent's details, and
 * choosing the second child changes both the cards and later screens.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.SplashActivity;
import com.galbeno.chintamani.ExamModule.ExamListFragment;
import com.galbeno.chintamani.Fragment.AssignmentFragment;
import com.galbeno.chintamani.Fragment.AttendanceFragment;
import com.galbeno.chintamani.Fragment.ClassTest_Fragment;
import com.galbeno.chintamani.Fragment.Class_ReportFragment;
import com.galbeno.chintamani.Fragment.Daily_ActivityFragment;
import com.galbeno.chintamani.Fragment.EventsFragment;
import com.galbeno.chintamani.Fragment.ExamTimeTableFragment;
import com.galbeno.chintamani.Fragment.FeesFragment;
import com.galbeno.chintamani.Fragment.HomeFragment;
import com.galbeno.chintamani.Fragment.NotificationFragment;
import com.galbeno.chintamani.Fragment.SchoolCalendarFragment;
import com.galbeno.chintamani.Fragment.SchoolNoticeFragment;
import com.galbeno.chintamani.Fragment.TeacherEventFragment;
import com.galbeno.chintamani.Fragment.TeacherNoticeFragment;
import com.galbeno.chintamani.Fragment.Teacher_ListFragment;
import com.galbeno.chintamani.Fragment.VideoFragment;
import com.galbeno.chintamani.Fragment.ViewReplies_Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context for building the launch intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launches the splash screen with the given intent, advances 3.5 seconds of main-looper time
     * so the splash can move on, and returns the HomeActivity it started.
     */
    private static HomeActivity startFromSplash(Intent intent) {
        Parent.launch(SplashActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        return Parent.follow(HomeActivity.class);
    }

    @Test
    public void loggedInStartOpensHomeOrTheNotifiedScreen() {
        // Logging in first is what lets the splash send the parent to Home below.
        Parent.logIn();
        HomeActivity home = startFromSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class));
        Parent.shows(home, "Shivaji Chowk");
        assertEquals("Aarav Ramesh Patil", Parent.text(home, R.id.txtChildName));

        // Each pair is a notification subtitle and the fragment type that must fill the content
        // frame; several subtitles share a fragment, and Holiday lands on the plain home fragment.
        Object[][] routes = {
                {"School Bus Notification", NotificationFragment.class}, {"Assignment", AssignmentFragment.class},
                {"New Test", ClassTest_Fragment.class}, {"MCQ Online Exam", ExamListFragment.class},
                {"Exam Time Table", ExamTimeTableFragment.class}, {"New School Calendar Day", SchoolCalendarFragment.class},
                {"New Teacher Activity", Daily_ActivityFragment.class}, {"Teacher Notice", TeacherNoticeFragment.class},
                {"Principal/Admin Notice", SchoolNoticeFragment.class}, {"Principal/Admin Events", EventsFragment.class},
                {"Attendance", AttendanceFragment.class}, {"Events", TeacherEventFragment.class},
                {"Teacher Event", TeacherEventFragment.class}, {"New Teacher Video", VideoFragment.class},
                {"Principal/Admin Video", VideoFragment.class}, {"School Fees", FeesFragment.class}, {"Fees", FeesFragment.class},
                {"Class Report", Class_ReportFragment.class}, {"Message", Teacher_ListFragment.class},
                {"School Message", ViewReplies_Msg.class}, {"Holiday", HomeFragment.class},
        };
        for (Object[] route : routes) {
            // Each route starts a fresh splash whose only extra is the subtitle.
            HomeActivity notified = startFromSplash(new Intent(app, SplashActivity.class).putExtra("subtitle", (String) route[0]));
            // Waits until loading has finished and the content frame holds an instance of the
            // expected fragment, so a route that ends on the wrong fragment times out.
            Parent.waitFor("\"" + route[0] + "\" to open its screen", () -> !Parent.loading()
                    && ((Class<?>) route[1]).isInstance(notified.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        }
    }

    @Test
    public void homeShowsTheChildAndParentCards() {
        HomeActivity home = Parent.logIn();
        // Waiting for Shivaji Chowk means the child's card data has arrived before each field is
        // read.
        Parent.shows(home, "Shivaji Chowk");
        Parent.title(home, "Home");
        assertEquals("Aarav Ramesh Patil", Parent.text(home, R.id.txtChildName));
        assertEquals("5th", Parent.text(home, R.id.txt_class));
        assertEquals("A", Parent.text(home, R.id.txt_Section));
        assertEquals("2016-06-14", Parent.text(home, R.id.txt_dob));
        assertEquals("12", Parent.text(home, R.id.txt_rollNo));
        assertEquals("Chintamani Vidya Mandir", Parent.text(home, R.id.txtSchoolName));
        assertEquals("Ramesh Patil", Parent.text(home, R.id.txtFatherName));
        assertEquals(Parent.MOBILE, Parent.text(home, R.id.txtMobile));
        assertEquals("ramesh.patil@example.com", Parent.text(home, R.id.txtEmail));
        assertEquals("14 Shivaji Nagar, Pune", Parent.text(home, R.id.txtAddress));
        assertEquals("Bus 3", Parent.text(home, R.id.txtBusName));
    }

    @Test
    public void switchingChildShowsTheirDetailsAndLaterScreensAskForThem() {
        HomeActivity home = Parent.logIn();
        ((Spinner) home.findViewById(R.id.sp_childnames)).setSelection(1, false);
        // Bus 5 is the second child's bus; its appearance means the switch reloaded the cards.
        Parent.shows(home, "Bus 5");
        assertEquals("Sneha Ramesh Patil", Parent.text(home, R.id.txtChildName));
        assertEquals("8th", Parent.text(home, R.id.txt_class));
        assertEquals("B", Parent.text(home, R.id.txt_Section));
        assertEquals("7", Parent.text(home, R.id.txt_rollNo));

        // After the switch the online test list must show Algebra quiz and not Maths and Science
        // quiz, so later screens ask the server for the selected child.
        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Algebra quiz");
        assertFalse(Parent.screen(home).contains("Maths and Science quiz"));
    }
}

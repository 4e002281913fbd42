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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static HomeActivity startFromSplash(Intent intent) {
        Parent.launch(SplashActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        return Parent.follow(HomeActivity.class);
    }

    @Test
    public void loggedInStartOpensHomeOrTheNotifiedScreen() {
        Parent.logIn();
        HomeActivity home = startFromSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class));
        Parent.shows(home, "Shivaji Chowk");
        assertEquals("Aarav Ramesh Patil", Parent.text(home, R.id.txtChildName));

        HomeActivity fees = startFromSplash(new Intent(app, SplashActivity.class).putExtra("subtitle", "Fees"));
        Parent.shows(fees, "Remaining Fees : Rs. 15000");
        Parent.title(fees, "Fees");
        Parent.drawer(fees, "Home", null);
        Parent.shows(fees, "Shivaji Chowk");
    }

    @Test
    public void homeShowsTheChildAndParentCards() {
        HomeActivity home = Parent.logIn();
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
        Parent.shows(home, "Bus 5");
        assertEquals("Sneha Ramesh Patil", Parent.text(home, R.id.txtChildName));
        assertEquals("8th", Parent.text(home, R.id.txt_class));
        assertEquals("B", Parent.text(home, R.id.txt_Section));
        assertEquals("7", Parent.text(home, R.id.txt_rollNo));

        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Algebra quiz");
        assertFalse(Parent.screen(home).contains("Maths and Science quiz"));
    }
}

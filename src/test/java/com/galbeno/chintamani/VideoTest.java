package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.ViewPdfActivity;
import com.galbeno.chintamani.Activity.YouTubePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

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

    @Test
    public void videoLecturePlaysAfterTheViewIsStoredAndOpensItsPdf() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Video Lecture", null);
        tap(home, "List");
        Parent.shows(home, "Adding fractions");
        Parent.shows(home, "How plants make food");

        tap(home, "Adding fractions");
        Parent.waitFor("the lecture", () -> home.findViewById(R.id.txtAssignmentDetails1) != null);
        assertEquals("Video : Video lecture on adding fractions with unlike denominators.",
                String.valueOf(((TextView) home.findViewById(R.id.txtAssignmentDetails1)).getText()));
        assertEquals("Teacher Name : Mrs. Kavita Joshi",
                String.valueOf(((TextView) home.findViewById(R.id.txtTeacherName1)).getText()));

        tap(home, "Play Video");
        assertEquals("https://videos.example.com/lectures/adding-fractions",
                Parent.started(YouTubePlayActivity.class).getStringExtra("imgur"));
        assertEquals(1, StubServer.count("video_views"));

        home.findViewById(R.id.imgAssignmentTwo).performClick();
        assertEquals(StubServer.start() + "Android_Webservices/Teacher/assignment_images/assignment.pdf",
                Parent.started(ViewPdfActivity.class).getStringExtra("imgur"));
    }
}

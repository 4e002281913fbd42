package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.ExamModule.StartExamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineExamTest {

    @Test
    public void childTakesTheTestAndSeesScoreAndRank() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Maths and Science quiz");
        Parent.shows(home, "10 Mins");
        Parent.tap(home, "Maths and Science quiz");
        Dialog start = ShadowDialog.getLatestDialog();
        assertEquals("4", String.valueOf(((TextView) start.findViewById(R.id.tv_noofques)).getText()));
        start.findViewById(R.id.btn_start_quize).performClick();

        StartExamActivity exam = Parent.follow(StartExamActivity.class);
        Parent.shows(exam, "What is 1/2 + 1/4?");
        Parent.shows(exam, "3/4");
        Parent.shows(exam, "Science");
        Parent.tap(exam, "3/4");
        shadowOf(exam).clickMenuItem(R.id.action_submit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Parent.screen(confirm.getWindow().getDecorView()).contains("Are you sure to submit this exam"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Parent.waitFor("the submission", () -> "Thank you..!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(exam.isFinishing());
        assertEquals(8, StubServer.count("user_answers"));

        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Maths and Science quiz");
        Parent.tap(home, "Maths and Science quiz");
        Parent.waitFor("the score", () -> home.findViewById(R.id.tv_score) != null
                && "2/6".equals(String.valueOf(((TextView) home.findViewById(R.id.tv_score)).getText())));
        assertEquals("2/2", String.valueOf(((TextView) home.findViewById(R.id.tv_rank)).getText()));
        assertEquals("Maths and Science quiz", String.valueOf(((TextView) home.findViewById(R.id.tv_test_name)).getText()));
    }
}

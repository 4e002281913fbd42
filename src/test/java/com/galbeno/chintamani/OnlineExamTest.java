/*
 * Covers the online test. A child starts a quiz from its list dialog, answers, submits, sees score
 * and rank, views solutions, and re-attempts. Further tests cover leftover local answers, Next
 * pressed before questions load, and the timer running out. Control runs from the drawer list, to
 * the start dialog, to StartExamActivity via Parent.follow, then the submit menu and its
 * confirmation. showsScoreAndRank then reopens the list to read the result. The first test's two
 * submissions build on each other, so the second expected score and rank depend on the first.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.ExamModule.StartExamActivity;
import com.galbeno.chintamani.ExamModule.ViewSolutionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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
        // The start dialog reports 4 questions worth 6 marks in total.
        assertEquals("4", String.valueOf(((TextView) start.findViewById(R.id.tv_noofques)).getText()));
        assertEquals("6", String.valueOf(((TextView) start.findViewById(R.id.tv_totalmarks)).getText()));
        start.findViewById(R.id.btn_start_quize).performClick();

        StartExamActivity exam = Parent.follow(StartExamActivity.class);
        Parent.shows(exam, "What is 1/2 + 1/4?");
        Parent.shows(exam, "3/4");
        Parent.shows(exam, "Science");
        // Only the first question is answered before this submission.
        Parent.tap(exam, "3/4");
        shadowOf(exam).clickMenuItem(R.id.action_submit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Parent.screen(confirm.getWindow().getDecorView()).contains("Are you sure to submit this exam"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The "Thank you..!" toast marks the end of the submission. After it, the exam activity
        // must be finishing.
        Parent.waitFor("the submission", () -> "Thank you..!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(exam.isFinishing());
        // The count is exact, so any change in how many answer records reach StubServer fails
        // here.
        assertEquals(8, StubServer.count("user_answers"));

        // With one answer the score reads "2/6" and the rank "2/2".
        showsScoreAndRank(home, "2/6", "2/2");
        assertEquals("Maths and Science quiz", String.valueOf(((TextView) home.findViewById(R.id.tv_test_name)).getText()));

        Parent.tap(home, "View Solution");
        ViewSolutionActivity solutions = Parent.follow(ViewSolutionActivity.class);
        Parent.shows(solutions, "Q.1) What is 1/2 + 1/4?");
        Parent.shows(solutions, "Not Solved Q. 2) Which fraction is the largest?");

        // Re-Attempt asks for confirmation. Its positive button starts a fresh StartExamActivity.
        Parent.tap(home, "Re-Attempt");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartExamActivity again = Parent.follow(StartExamActivity.class);
        Parent.shows(again, "What is 1/2 + 1/4?");
        Parent.tap(again, "3/4");
        // Next moves on to the second question.
        again.findViewById(R.id.btn_nextque).performClick();
        Parent.shows(again, "Which fraction is the largest?");
        Parent.tap(again, "3/4");
        // Tapping "Science" brings up the next question, which is checked below.
        Parent.tap(again, "Science");
        Parent.shows(again, "Plants make food by?");
        Parent.tap(again, "Photosynthesis");
        shadowOf(again).clickMenuItem(R.id.action_submit);
        // Reset so the first submission's toast cannot satisfy the second wait.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Parent.waitFor("the second submission", () -> "Thank you..!".equals(ShadowToast.getTextOfLatestToast()));

        // With three answers the score rises to "5/6" and the rank to "1/2".
        showsScoreAndRank(home, "5/6", "1/2");
    }

    /**
     * Reopens the list through the drawer and taps the quiz, then waits until tv_score exists and
     * matches. The rank is read only once the score is shown.
     */
    private static void showsScoreAndRank(HomeActivity home, String score, String rank) {
        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Maths and Science quiz");
        Parent.tap(home, "Maths and Science quiz");
        Parent.waitFor("the score " + score, () -> home.findViewById(R.id.tv_score) != null
                && score.equals(String.valueOf(((TextView) home.findViewById(R.id.tv_score)).getText())));
        assertEquals(rank, String.valueOf(((TextView) home.findViewById(R.id.tv_rank)).getText()));
    }

    @Test
    public void answersTheSchoolRefusesStayOnThePhone() {
        HomeActivity home = Parent.logIn();
        // An answer left from a test the school has since withdrawn.
        ContentValues answer = new ContentValues();
        // This row is tagged test_id "99", which does not appear in the school's list.
        answer.put("srno", "1");
        answer.put("sec_id", "1");
        answer.put("correct_option", "2");
        answer.put("marks", "2");
        answer.put("ans_select", "2");
        answer.put("test_id", "99");
        new SQLiteDB(home).insertIntoOnlineExam(answer);
        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Maths and Science quiz");
        // After the list loads, the local table still holds exactly the leftover row.
        assertEquals(1, new SQLiteDB(home).getAllQues().getCount());
    }

    @Test
    public void nextBeforeTheQuestionsArriveDoesNothing() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Maths and Science quiz");
        Parent.tap(home, "Maths and Science quiz");
        // Start is clicked while StubServer is held, and Next is pressed before the hold is
        // released. The first question must still appear afterwards.
        StubServer.hold(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_quize).performClick();
        StartExamActivity exam = Parent.follow(StartExamActivity.class);
        exam.findViewById(R.id.btn_nextque).performClick();
        StubServer.hold(false);
        Parent.shows(exam, "What is 1/2 + 1/4?");
    }

    @Test
    public void whenTimeRunsOutTheExamCanOnlyBeSubmitted() {
        HomeActivity home = Parent.logIn();
        ((Spinner) home.findViewById(R.id.sp_childnames)).setSelection(1, false);
        Parent.shows(home, "Bus 5");
        Parent.drawer(home, "OnlineExam", "Online Test");
        Parent.shows(home, "Algebra quiz");
        Parent.tap(home, "Algebra quiz");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_quize).performClick();
        StartExamActivity exam = Parent.follow(StartExamActivity.class);
        Parent.shows(exam, "Solve: x + 3 = 7");

        // Five minutes of looper time runs the exam timer out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Time over!", Parent.text(exam, R.id.tv_durationn));
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Parent.screen(over.getWindow().getDecorView()).contains("Please wait for result..!"));
        // Only the positive button stays visible, so the child can submit but not cancel.
        assertEquals(View.VISIBLE, over.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, over.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}

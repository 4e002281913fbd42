/*
 * Robolectric tests that drive the parent app's assignment screens against StubServer. Each test
 * starts from HomeActivity through the Parent helpers and acts on views by id. They then check
 * started intents, toasts and StubServer record counts. Parent.waitFor is given a description and
 * a condition for results that arrive later. Three tests enter through openFractionsWorksheet,
 * which leaves one assignment's detail on screen; the fourth reaches assignments through the
 * calendar.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.ViewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {

    /**
     * The path segment expected between what StubServer.start() returns and an image file name.
     */
    private static final String IMAGES = "Android_Webservices/Teacher/assignment_images/";

    @Test
    public void assignmentImageOpensFullScreen() {
        HomeActivity home = openFractionsWorksheet();
        home.findViewById(R.id.imgAssignment).performClick();
        Intent intent = Parent.started(ViewImageActivity.class);
        // The full-screen intent must carry the image location in the "imgur" extra.
        assertEquals(StubServer.start() + IMAGES + "assignment1.png", intent.getStringExtra("imgur"));
        ViewImageActivity image = Parent.launch(ViewImageActivity.class, intent);
        ImageView view = image.findViewById(R.id.imgView);
        // Passes once the image view holds a drawable.
        Parent.waitFor("the image", () -> view.getDrawable() != null);
    }

    @Test
    public void assignmentPdfIsDownloadedToParentAppAndOpened() throws Exception {
        HomeActivity home = openFractionsWorksheet();
        // The expected download target: assignment.pdf in a ParentApp folder at the external
        // storage root.
        File pdf = new File(Environment.getExternalStorageDirectory(), "ParentApp/assignment.pdf");
        home.findViewById(R.id.imgAssignmentTwo).performClick();
        Intent view = viewRequest();
        // The saved file must match the stub's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/assignment.pdf")), Files.readAllBytes(pdf.toPath()));
        assertEquals("application/pdf", view.getType());
        // The file must be offered through a content URI under the app's provider authority.
        assertEquals("content://com.galbeno.chintamani.provider/parent_app/assignment.pdf", String.valueOf(view.getData()));
    }

    @Test
    public void answerSheetNeedsAFileThenReachesTheSchool() throws Exception {
        HomeActivity home = openFractionsWorksheet();
        home.findViewById(R.id.submitanswersheet).performClick();
        // Drains queued main-thread work so that the answer sheet screen is in place before its
        // title is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Parent.title(home, "Answer Sheet");
        // A baseline count, so the test checks for a change rather than an absolute number.
        int stored = StubServer.count("answer_sheets");

        home.findViewById(R.id.btnSubmitAnswerSheet).performClick();
        assertEquals("Choose a file", ShadowToast.getTextOfLatestToast());
        // Two seconds of main-looper time pass with no file chosen. The stored count must not
        // change, showing that no upload was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stored, StubServer.count("answer_sheets"));

        File sheet = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answers.pdf");
        // Writes a small file with a PDF header into the cache directory for the picker to return.
        Files.write(sheet.toPath(), "%PDF-1.4 answers".getBytes(StandardCharsets.US_ASCII));
        home.findViewById(R.id.btnChooseFile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Feeds the picker a result holding a file Uri; the screen must then show the file's name.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        Parent.shows(home, "answers.pdf");

        home.findViewById(R.id.btnSubmitAnswerSheet).performClick();
        Parent.waitFor("the server's reply", () -> "Answer Sheet Submitted".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one new answer sheet must be recorded.
        assertEquals(stored + 1, StubServer.count("answer_sheets"));
    }

    @Test
    public void calendarDayListsThatDaysAssignmentAndOpeningItMarksItViewed() {
        HomeActivity home = Parent.openCalendar("Assignment", null, R.id.ListView_Assignment);
        Parent.pickDate(home, "2026-12-09");
        ListView day = home.findViewById(R.id.assignmentList);
        // The picked day must list exactly one assignment.
        assertEquals(1, Parent.rows(day).size());
        Parent.shows(home, "My favourite festival");
        int viewed = StubServer.count("assignment_views");

        Parent.row(day, "My favourite festival").performClick();
        Parent.shows(home, "Write one page about your favourite festival.");
        // Opening the assignment must record exactly one more view on the server.
        Parent.waitFor("the view stored", () -> StubServer.count("assignment_views") == viewed + 1);
    }

    /**
     * Logs in, opens Assignments from the drawer, switches to the list and opens the fractions
     * worksheet, returning once its description is shown.
     */
    private static HomeActivity openFractionsWorksheet() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Assignment", null);
        Parent.title(home, "Assignments");
        home.findViewById(R.id.txtList_assignment).performClick();
        Parent.shows(home, "Fractions worksheet");
        ListView list = home.findViewById(R.id.ListView_Assignment);
        Parent.row(list, "Fractions worksheet").performClick();
        Parent.shows(home, "Solve questions 1 to 10 of the fractions worksheet.");
        return home;
    }

    /** The app's request to view a file, skipping other started activities. */
    private static Intent viewRequest() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand back the intent, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        Parent.waitFor("a request to view the file", () -> {
            Intent next;
            // Consumes started activities in order and skips any whose action is not ACTION_VIEW.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}

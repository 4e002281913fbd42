/*
 * Drives the app under Robolectric as a parent would. It covers the seeded school code and
 * credentials, a poll-and-idle wait, activity launching, following started intents, drawer and
 * calendar navigation, and reading or tapping views by their text. verifySchool starts StubServer,
 * grants permissions, sets device identifiers, then runs verification, splash and login. logIn
 * adds the credentials and follows HomeActivity. Replies arrive off the main thread, so most
 * lookups go through waitFor, which idles the main looper between checks. State shared between
 * calls is Robolectric's application and its queue of started activities, which started()
 * consumes.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.LoginActivity;
import com.galbeno.chintamani.Activity.SchoolVerificationActivity;
import com.galbeno.chintamani.Activity.SplashActivity;
import com.galbeno.chintamani.Adaptor.CustomExpandAdapter;
import com.roomorama.caldroid.CaldroidFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hirondelle.date4j.DateTime;

/** Drives the app the way a parent does: types, taps, waits for the school server's replies. */
public final class Parent {

    /**
     * Default school code and credentials used by verifySchool and logIn(). NothingPostedTest
     * passes its own mobile and password.
     */
    public static final String SCHOOL_CODE = "GAL001";
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "parent123";

    private Parent() {
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 20 s of wall-clock time. The condition is checked before the deadline on
        // each pass, so a condition already true returns without sleeping. fail throws an
        // AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks queued on the main looper, then sleeps 20 ms so other threads can
            // deliver replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked because waitFor declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        // One more idle after success runs work the reply posted, so callers assert on a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // All five permissions are granted before any activity launches. LogoutTest later denies
        // phone state itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, and the built instance is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app asked for, skipping others; fails if it never comes. */
    public static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand back the matching intent.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next;
            // getNextStartedActivity pops the queue, so intents for other activities are dropped
            // for good and a later started() call cannot find them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // The match is on the component's class name. Intents without a component are
                // skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the activity the app asked for, as Android would. */
    public static <T extends Activity> T follow(Class<T> type) {
        // The intent the app built is reused, so its extras reach the new activity.
        return launch(type, started(type));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Verifies the school code; the splash then opens the login screen. */
    public static LoginActivity verifySchool() {
        StubServer.start();
        grantPermissions();
        // The phone's identity: its Android id and its IMEI.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b8c1d9e3a7f40");
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is set on the shadow TelephonyManager so the app can read it.
        shadowOf(phone).setDeviceId("356938035643809");
        SchoolVerificationActivity verification = launch(SchoolVerificationActivity.class);
        type(verification, R.id.etschoolcode, SCHOOL_CODE);
        verification.findViewById(R.id.btn_login).performClick();
        follow(SplashActivity.class);
        // 3.5 s of looper time lets the splash's delayed step start LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        LoginActivity login = follow(LoginActivity.class);
        // Toasts from verification are cleared so tests see only toasts shown after login.
        ShadowToast.reset();
        return login;
    }

    /** Verifies the school code and logs the seeded parent in; returns the home screen. */
    public static HomeActivity logIn() {
        return logIn(MOBILE, PASSWORD);
    }

    public static HomeActivity logIn(String mobile, String password) {
        LoginActivity login = verifySchool();
        type(login, R.id.etmobile, mobile);
        type(login, R.id.etpassword, password);
        login.findViewById(R.id.btn_login).performClick();
        HomeActivity home = follow(HomeActivity.class);
        // The mobile number appearing on the home screen marks the child's details as loaded.
        waitFor("the child's details", () -> screen(home).contains(mobile));
        return home;
    }

    /** Logs in and opens a calendar screen from the drawer once its list has arrived. */
    public static HomeActivity openCalendar(String group, String child, int list) {
        HomeActivity home = logIn();
        drawer(home, group, child);
        // A non-null adapter marks the list's data as arrived. The id must belong to a ListView.
        waitFor("the " + group + " list", () -> ((ListView) home.findViewById(list)).getAdapter() != null);
        return home;
    }

    /** Taps a drawer row: a group, or a group's child. */
    public static void drawer(HomeActivity home, String group, String child) {
        // Groups are matched by title. A child row needs its group expanded first so it has a flat
        // position. The packed position is then mapped to a flat index, and the click is sent with
        // a freshly built row view.
        ExpandableListView list = home.findViewById(R.id.nav_left_drawer);
        CustomExpandAdapter adapter = (CustomExpandAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).getTitle().equals(group)) {
                long packed = ExpandableListView.getPackedPositionForGroup(g);
                if (child != null) {
                    list.expandGroup(g);
                    packed = ExpandableListView.getPackedPositionForChild(g, childIndex(adapter, g, child));
                }
                int flat = list.getFlatListPosition(packed);
                list.performItemClick(list.getAdapter().getView(flat, null, list), flat, 0);
                // Idling runs work posted by the click handler before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer group " + group);
    }

    private static int childIndex(ExpandableListAdapter adapter, int group, String child) {
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            if (adapter.getChild(group, c).equals(child)) {
                return c;
            }
        }
        fail("no drawer row " + child);
        // fail always throws, so -1 is never returned; Java still requires a return value.
        return -1;
    }

    /** Every text the window shows, one per line. */
    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    public static String screen(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with their subtrees, so hidden text
        // never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews, so their labels and typed text are collected
            // too.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Waits until the screen shows the text. */
    public static void shows(Activity activity, String text) {
        waitFor("\"" + text + "\" on screen", () -> screen(activity).contains(text));
    }

    public static void title(Activity activity, String title) {
        assertEquals(title, String.valueOf(((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle()));
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Taps the row or button that shows this text. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        // Climbs from the matched text to the nearest clickable ancestor. For example, a label
        // inside a list row taps the row.
        View view = find(root, text);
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
        // Needs the whole text to match, unlike shows, which matches a substring.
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

    /** Each row of the list as its texts joined by " | "; none while the list has no adapter. */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a missing adapter yields an empty list. Rows
        // are built with getView and no recycled view, so rows scrolled off screen are included. A
        // row with texts "A" and "B" becomes "A | B".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(screen(list.getAdapter().getView(i, null, list)).trim().replace("\n", " | "));
        }
        return out;
    }

    /** The visible row that shows this text. */
    public static View row(ListView list, String text) {
        // Looks only at attached children, that is rows currently laid out, and matches by
        // substring.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screen(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Turns the calendar on screen to the day ("yyyy-MM-dd") and taps it. */
    public static void pickDate(FragmentActivity activity, String day) {
        CaldroidFragment calendar = calendar(activity.getSupportFragmentManager());
        assertNotNull("a calendar on screen", calendar);
        // Turns the calendar's pager to the month holding the day. The idle then lets the page
        // settle.
        calendar.moveToDateTime(new DateTime(day));
        shadowOf(Looper.getMainLooper()).idle();
        // The page index is the current pager item modulo NUMBER_OF_PAGES, which picks the month
        // fragment now on screen.
        int page = calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
        GridView grid = calendar.getFragments().get(page).getGridView();
        List<DateTime> cells = calendar.getFragments().get(page).getGridAdapter().getDatetimeList();
        for (int cell = 0; cell < cells.size(); cell++) {
            // The grid may include days from neighbouring months; the first cell whose date4j
            // "YYYY-MM-DD" form equals the argument is tapped.
            if (cells.get(cell).format("YYYY-MM-DD").equals(day)) {
                grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static CaldroidFragment calendar(FragmentManager manager) {
        // Depth-first search: a visible CaldroidFragment is returned at once, otherwise the search
        // goes into child managers of added fragments.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof CaldroidFragment && fragment.isVisible()) {
                return (CaldroidFragment) fragment;
            }
            CaldroidFragment inner = fragment.isAdded() ? calendar(fragment.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Whether a request is under way (its progress dialog shows). */
    public static boolean loading() {
        // Any showing dialog containing "Please wait.." counts as a request in progress.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && screen(dialog.getWindow().getDecorView()).contains("Please wait..")) {
                return true;
            }
        }
        return false;
    }
}

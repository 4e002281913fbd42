package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class SchoolEventsTest {

    @Test
    public void listRowOpensTheEventsDetails() {
        HomeActivity home = open();
        tap(home.getWindow().getDecorView(), "List");
        Parent.shows(home, "Blood donation camp");
        assertEquals(Arrays.asList("Annual day | On Date : 2026-12-20", "Blood donation camp | On Date : 2026-12-27"),
                rows(home.findViewById(R.id.ListViewSchoolEvents)));
        assertFalse(Parent.screen(home).contains("Career guidance talk"));

        tap(home.getWindow().getDecorView(), "Blood donation camp");
        Parent.shows(home, "Event : Parents are welcome to donate.");
        assertEquals("Blood donation camp", text(home, R.id.txtEventTitle1));
        assertEquals(" 2026-12-27", text(home, R.id.txtEventDate1));
    }

    @Test
    public void markedDateListsThatDaysEvent() {
        HomeActivity home = open();
        CaldroidFragment calendar = (CaldroidFragment) home.getSupportFragmentManager().findFragmentById(R.id.schoolEventsCalendar);
        Set<String> marked = new TreeSet<>();
        for (DateTime date : calendar.getBackgroundForDateTimeMap().keySet()) {
            marked.add(date.format("YYYY-MM-DD"));
        }
        assertEquals("[2026-12-07, 2026-12-14]", marked.toString());

        tapDate(calendar, "2026-12-14");
        Parent.shows(home, "Blood donation camp");
        assertEquals(Arrays.asList("Blood donation camp | On Date : 2026-12-27"), rows(home.findViewById(R.id.eventDetailsListView)));
    }

    private static HomeActivity open() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Events", "School Event");
        Parent.title(home, "School Events");
        Parent.waitFor("the events", () -> ((ListView) home.findViewById(R.id.ListViewSchoolEvents)).getAdapter() != null);
        return home;
    }

    private static void tapDate(CaldroidFragment calendar, String day) {
        calendar.moveToDateTime(new DateTime(day));
        shadowOf(Looper.getMainLooper()).idle();
        int page = calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
        GridView grid = calendar.getFragments().get(page).getGridView();
        List<DateTime> cells = calendar.getFragments().get(page).getGridAdapter().getDatetimeList();
        int cell = 0;
        while (!cells.get(cell).format("YYYY-MM-DD").equals(day)) {
            cell++;
        }
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(HomeActivity home, int id) {
        return String.valueOf(((TextView) home.findViewById(id)).getText());
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing on screen reads " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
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

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(Parent.screen(list.getAdapter().getView(i, null, list)).trim().replace("\n", " | "));
        }
        return out;
    }
}

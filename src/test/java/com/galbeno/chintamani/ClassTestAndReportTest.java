/*
 * Logs in and checks the Class Test and Class Report lists for the first child, comparing every
 * row of each list as pipe-separated text.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClassTestAndReportTest {

    @Test
    public void classTestListsTheChildsTestsWithMarks() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Class Test", null);
        // The list must already show its first row's title before the rows are compared.
        Parent.shows(home, "Weekly test 2");
        // Exactly two tests, the later date first.
        assertEquals(Arrays.asList(
                "Weekly test 2 | Subject : English | Marks : 15 / 20 | Date : 2026-12-11",
                "Weekly test 1 | Subject : Mathematics | Marks : 17 / 20 | Date : 2026-12-04"),
                Parent.rows(home.findViewById(R.id.classTestListView)));
    }

    @Test
    public void classReportListsTheChildsReports() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Class Report", null);
        Parent.shows(home, "Remark : Should read more at home.");
        // Two reports, the 2026-12-16 one above the 2026-12-09 one, each naming subject, teacher,
        // remark and date.
        assertEquals(Arrays.asList(
                "English | Teacher : Mr. Suresh Pawar | Remark : Should read more at home. | Date : 2026-12-16",
                "Mathematics | Teacher : Mrs. Kavita Joshi | Remark : Attentive in class, neat work. | Date : 2026-12-09"),
                Parent.rows(home.findViewById(R.id.classReportListView)));
    }
}

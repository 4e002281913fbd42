/*
 * Checks the read-only screens a logged-in parent reaches from the drawer: driver details, fees,
 * vacations, notifications and about school. Each test logs in afresh, opens one drawer entry, and
 * compares the text on screen or in named text views with fixed expected values. The notifications
 * test also reaches its screen a second way, through the toolbar's bell item.
 */
package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolInfoTest {

    @Test
    public void driverDetailsShowTheChildsBusDriver() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Bus Details", "Driver Details");
        // The other fields are read only after the driver's name is on screen.
        Parent.shows(home, "Mahesh Jadhav");
        Parent.title(home, "Driver Details");
        assertEquals("Male", Parent.text(home, R.id.txtDriverGender));
        assertEquals("9822001122", Parent.text(home, R.id.txtDriverMobileNo));
        assertEquals("mahesh.jadhav@example.com", Parent.text(home, R.id.txtDriverEmail));
        assertEquals("Kothrud, Pune", Parent.text(home, R.id.txtDriverAddress));
    }

    @Test
    public void feesShowPaymentsAndWhatRemains() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Fees", null);
        // Two payments, 15000 and 10000, against a total of 40000 leave 40000 − 25000 = 15000
        // remaining.
        Parent.shows(home, "Remaining Fees : Rs. 15000");
        Parent.shows(home, "Payment Date : 2026-06-10");
        Parent.shows(home, "Paid Amount : 15000");
        Parent.shows(home, "Payment Mode : Cheque");
        Parent.shows(home, "Paid Amount : 10000");
        Parent.shows(home, "Total Fees : 40000");
        // The total shown must be 40000; no total of 45000 may appear anywhere on the screen.
        assertFalse(Parent.screen(home).contains("Total Fees : 45000"));
    }

    @Test
    public void vacationsShowEachVacationAndItsDates() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Vacations", null);
        Parent.shows(home, "Christmas Vacation");
        // All vacations share one text view. Blocks are separated by blank lines, and dates read
        // as day, short month and year, for example "02 Nov, 2026".
        assertEquals("Diwali Vacation\n\n From \n\n02 Nov, 2026\n\n To \n\n15 Nov, 2026\n\n\n"
                + "Christmas Vacation\n\n From \n\n24 Dec, 2026\n\n To \n\n01 Jan, 2027", Parent.text(home, R.id.txtVacation));
    }

    @Test
    public void notificationsOpenFromTheDrawerAndTheToolbarBell() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Notifications", null);
        Parent.shows(home, "Notification : Aarav boarded the bus.");
        Parent.shows(home, "Subject : School Bus Notification");
        Parent.shows(home, "Sent Time : 18 Dec, 2026 07:52 AM");
        Parent.shows(home, "Notification : Fee payment received. Thank you.");
        // Sneha is another child of this login. Nothing naming her may appear, so the list must
        // hold only the selected child's notifications.
        assertFalse(Parent.screen(home).contains("Sneha"));

        // Going back Home, and waiting for a home-screen text, makes the bell open notifications
        // from a different screen than the drawer did.
        Parent.drawer(home, "Home", null);
        Parent.shows(home, "Shivaji Chowk");
        // clickMenuItem fires the toolbar item as a tap would, and the same notifications screen
        // and title must follow.
        shadowOf(home).clickMenuItem(R.id.action_notification);
        Parent.shows(home, "Notification : A new assignment has been posted for Aarav.");
        Parent.title(home, "Notifications");
    }

    @Test
    public void aboutSchoolShowsTheSchoolStoredAtLogin() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "About School", null);
        Parent.shows(home, "Mrs. Sunita Deshmukh");
        Parent.title(home, "About School");
        assertEquals("Chintamani Vidya Mandir", Parent.text(home, R.id.txtSchoolName));
        assertEquals("http://chintamani-school.example", Parent.text(home, R.id.txtSchoolWebsite));
        assertEquals("02024567890", Parent.text(home, R.id.txtSchoolContactNo));
        assertEquals("office@chintamani-school.example", Parent.text(home, R.id.txtSchoolEmail));
        assertEquals("Plot 21, Karve Road, Pune 411004", Parent.text(home, R.id.txtSchoolAddress));
    }
}

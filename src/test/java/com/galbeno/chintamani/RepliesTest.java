/*
 * Checks the reply list reached through the drawer's complaint section. A reply shown in the list,
 * once its card is tapped, must open in View_director_reply with its full text and its timestamp.
 */
package com.galbeno.chintamani;

import android.widget.ListView;

import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.View_director_reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    private static final String REPLY = "The library books will be issued from Monday.";

    @Test
    public void tappedReplyOpensInFull() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Remark OR Complaint", "View Replies");
        Parent.title(home, "Replies");
        Parent.shows(home, REPLY);
        ListView list = home.findViewById(R.id.list_Replies);
        // Parent.row finds the list row that holds REPLY, and the click is made on the cd1 view
        // inside that row.
        Parent.row(list, REPLY).findViewById(R.id.cd1).performClick();

        // The checks that follow read the reply screen that Parent.follow returns, not home.
        View_director_reply reply = Parent.follow(View_director_reply.class);
        Parent.shows(reply, REPLY);
        Parent.shows(reply, "2026-12-17 15:30:00");
    }
}

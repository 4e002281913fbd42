package com.galbeno.chintamani;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.galbeno.chintamani.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest {

    /**
     * Checks paged loading of daily activity cards: the first load gives ten cards, scrolling to
     * the end brings the remaining four, a second scroll at the end adds nothing, and each shown
     * card is counted as a view on the stub server.
     */
    @Test
    public void tenCardsThenTheRestOnScrollWithNoEmptyCardAfterTheLast() {
        HomeActivity home = Parent.logIn();
        Parent.drawer(home, "Daily Activities", null);
        Parent.title(home, "Daily Activity");
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        Parent.waitFor("the first cards", () -> cards.getAdapter() != null);
        assertEquals(10, cards.getAdapter().getItemCount());
        Parent.shows(home, "Poem recitation");
        // StubServer counts activity views; ten means each card of the first page reported once.
        Parent.waitFor("the first page's views", () -> StubServer.count("activity_views") == 10);

        scrollToEnd(cards);
        assertEquals(14, cards.getAdapter().getItemCount());
        // Scrolling again past the last card must add neither a further page nor a blank card, so
        // the count stays at 14.
        scrollToEnd(cards);
        assertEquals(14, cards.getAdapter().getItemCount());
        Parent.waitFor("the second page's views", () -> StubServer.count("activity_views") == 14);
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast());
        Parent.shows(home, "Morning assembly");
        RecyclerView.ViewHolder last = cards.findViewHolderForAdapterPosition(13);
        // Position 13 is the last card; its first text line must be a real title, not an empty
        // card.
        assertEquals("Morning assembly", Parent.screen(last.itemView).split("\n")[0]);
    }

    private static void scrollToEnd(RecyclerView cards) {
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
}

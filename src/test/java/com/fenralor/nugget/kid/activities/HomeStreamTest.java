/*
 * Holds the shared test helpers and checks that HomeActivity signs in as "winky" and shows the
 * seeded mixed stream as cards of the right types. The helpers seed data records and their stream
 * entries in the database, poll the main looper until an asynchronous condition holds, and find a
 * card's adapter position from its data id. GameCardHistoryTest, HomeEmptyStreamTest,
 * HomeFeedbackTest and HomeForcedUpgradeTest use them too.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.fullcardstream.FullCardAdapter;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.content2.ContentType;
import com.fenralor.nugget.kid.layout.StreamCardContainer;
import com.fenralor.nugget.kid.rhymes.LandscapeWebViewActivity;
import com.fenralor.nugget.model.CatalogUtils;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HomeActivity signs in as "winky" and shows the profile's mixed stream as cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeStreamTest {

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 20 ms so background threads can
     * deliver, which gives about 20 s at most. It does not fail on timeout: after a final idle it
     * returns, and the caller's asserts report the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> record(String dataId, String dataType, String title, String url) {
        Map<String, Object> m = new HashMap<>();
        m.put("dataId", dataId);
        m.put("dataType", dataType);
        m.put("title", title);
        m.put("url", url);
        m.put("featuredImage", "https://img.example/" + dataId + ".png");
        return m;
    }

    /**
     * Writes the record under data/<type>/<id>, then a stream entry under
     * leader_stream/mixed/<profile>/<id> that holds the type and carries a priority computed from
     * today's India date, so each item seeded the same day gets the same priority.
     */
    static void seedStreamItem(String profile, String dataId, String dataType, Map<String, Object> record) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("data/" + dataType + "/" + dataId).setValue(record);
        int priority = CatalogUtils.getStreamPriorityOffsetFromDate(CatalogUtils.getIndiaTimeAsYYYYMMDDInt());
        db.getReference("leader_stream/mixed/" + profile + "/" + dataId).setValue(dataType, priority);
    }

    /** The adapter position of the card of a data id, or -1. */
    static int position(RecyclerView cards, String dataId) {
        FullCardAdapter adapter = (FullCardAdapter) cards.getAdapter();
        for (int i = 1; i < adapter.getItemCount() - 1; i++) {
            CardSlot.CardData card = adapter.getItem(i);
            if (card != null && dataId.equals(card.getVideoId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void signsInAsWinkyAndShowsTheMixedStreamCards() throws Exception {
        Map<String, Object> game = record("g1", "games", "Jump Frog", "https://games.example/frog/index.html");
        game.put("portrait", false);
        seedStreamItem("winky", "g1", "games", game);
        seedStreamItem("winky", "n1", "news", record("n1", "news", "Cats nap", "https://img.example/n1.png"));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView cards = activity.findViewById(R.id.full_card_recycler_view);
        // The stream loads asynchronously, so the test waits until the news card, seeded last, has
        // a position.
        waitFor(() -> position(cards, "n1") > 0);

        assertEquals("winky", Prefs.getProfileId());
        int gamePosition = position(cards, "g1");
        // Both items share one priority, and the test expects the game card before the news card.
        assertTrue(gamePosition > 0 && gamePosition < position(cards, "n1"));
        // The adapter's view type for each card equals the code of its content type.
        assertEquals(ContentType.GAME.getCode(), cards.getAdapter().getItemViewType(gamePosition));
        assertEquals(ContentType.NEWS.getCode(), cards.getAdapter().getItemViewType(position(cards, "n1")));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_error).getVisibility());

        // the game card's picture opens the game in the web view
        cards.scrollToPosition(gamePosition);
        waitFor(() -> cards.findViewHolderForAdapterPosition(gamePosition) != null);
        cards.findViewHolderForAdapterPosition(gamePosition).itemView.findViewById(R.id.card_image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LandscapeWebViewActivity.class.getName(), started.getComponent().getClassName());

        // a news card, once scrolled to and shown, opens its picture full screen
        int newsPosition = position(cards, "n1");
        ((LinearLayoutManager) cards.getLayoutManager()).scrollToPositionWithOffset(newsPosition, StreamCardContainer.getEmptyCardWidth());
        waitFor(() -> cards.findViewHolderForAdapterPosition(newsPosition) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        cards.findViewHolderForAdapterPosition(newsPosition).itemView.findViewById(R.id.card_image).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ImageFullScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Held upright before the landscape lock takes hold, the home screen builds nothing and still resumes. */
    @Test
    @Config(qualifiers = "port")
    public void aPortraitStartResumesWithoutItsViews() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
    }
}

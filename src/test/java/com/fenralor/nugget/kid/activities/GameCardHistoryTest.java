package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.kid.layout.StreamCardContainer;
import com.fenralor.nugget.kid.onboarding.OnBoardingStep;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.FirebaseUrls;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A game card writes the user's view history when it is left after its game was launched
 * and it was shown for at least 20 s; a shorter showing writes nothing. The card measures with
 * System.currentTimeMillis through CatalogUtils, so that class is instrumented here and reads the
 * Robolectric clock that idleFor advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", instrumentedPackages = "com.fenralor.nugget.model.CatalogUtils")
public class GameCardHistoryTest {

    private static void showCard(RecyclerView cards, int position) throws InterruptedException {
        ((LinearLayoutManager) cards.getLayoutManager()).scrollToPositionWithOffset(position, StreamCardContainer.getEmptyCardWidth());
        HomeStreamTest.waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aLaunchedGameShownTwentySecondsIsRecordedAndAShorterOneIsNot() throws Exception {
        Prefs.setOnBoardingStep(OnBoardingStep.SWIPE);
        for (String id : new String[] {"g1", "g2"}) {
            Map<String, Object> game = HomeStreamTest.record(id, "games", "Game " + id, "https://games.example/" + id + "/index.html");
            game.put("portrait", false);
            HomeStreamTest.seedStreamItem("winky", id, "games", game);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView cards = activity.findViewById(R.id.full_card_recycler_view);
        HomeStreamTest.waitFor(() -> HomeStreamTest.position(cards, "g2") > 0);
        int first = HomeStreamTest.position(cards, "g1");
        int second = HomeStreamTest.position(cards, "g2");
        String history = FirebaseUrls.firebaseUserHistoryURI(Prefs.getUserId(), CatalogUtils.getCurrentDate());

        // g1 shown, launched, 21 s, then left for g2
        showCard(cards, first);
        cards.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.card_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        showCard(cards, second);

        Map<?, ?> records = (Map<?, ?>) StoredValue.read(history);
        assertEquals(1, records.size());
        Map<?, ?> record = (Map<?, ?>) records.values().iterator().next();
        assertEquals("g1", record.get("viewedDataId"));
        assertEquals("games", record.get("dataType"));
        assertTrue(((Number) record.get("duration")).intValue() >= 20000);

        // g2 launched but left after 5 s: nothing more is written
        cards.findViewHolderForAdapterPosition(second).itemView.findViewById(R.id.card_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        showCard(cards, first);
        assertEquals(1, ((Map<?, ?>) StoredValue.read(history)).size());
    }
}

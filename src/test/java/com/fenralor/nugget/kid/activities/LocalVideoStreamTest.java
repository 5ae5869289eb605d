package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.onboarding.OnBoardingStep;
import com.fenralor.nugget.model.CatalogUtils;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A local_videos entry of the stream is looked up in the built-in card catalog; one the
 * catalog does not hold is skipped, and the cards after it still show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LocalVideoStreamTest {

    @Test
    public void aLocalVideoMissingFromTheCatalogDoesNotHoldBackTheCardsAfterIt() throws Exception {
        Prefs.setOnBoardingStep(OnBoardingStep.SWIPE);
        int priority = CatalogUtils.getStreamPriorityOffsetFromDate(CatalogUtils.getIndiaTimeAsYYYYMMDDInt());
        // same date: "a_lv" comes before "g1" in the stream
        FirebaseDatabase.getInstance().getReference("leader_stream/mixed/winky/a_lv").setValue("local_videos", priority);
        Map<String, Object> game = HomeStreamTest.record("g1", "games", "Jump Frog", "https://games.example/frog/index.html");
        HomeStreamTest.seedStreamItem("winky", "g1", "games", game);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView cards = activity.findViewById(R.id.full_card_recycler_view);
        HomeStreamTest.waitFor(() -> HomeStreamTest.position(cards, "g1") > 0);

        assertEquals(1, HomeStreamTest.position(cards, "g1"));
        assertEquals(3, cards.getAdapter().getItemCount());
    }
}

/*
 * Checks that SubStreamActivity, opened with the "offline" tag after the connection flag has
 * turned false, shows the not-connected message, hides the go-online message, and lists the
 * built-in game at adapter position 1. ConnectionStateService is created and the main looper is
 * idled before the flag is flipped, so the service is already watching when the change arrives.
 * The activity is built only after that, so it starts in the offline state.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.fullcardstream.FullCardAdapter;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.connectivity.ConnectionStateService;
import com.fenralor.nugget.kid.content2.ContentType;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The offline sub-stream, opened while offline, shows the built-in game and the offline message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SubStreamOfflineTest {

    @Test
    public void theOfflineStreamShowsTheBuiltInCardAndTheNotConnectedMessage() {
        // the connection watch reads the stand-in's ".info/connected": online, then offline
        Robolectric.buildService(ConnectionStateService.class).create();
        // Idling after create lets the service's first read of the flag land before the flag
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Writing false only after the service runs gives it a change to observe.
        FirebaseDatabase.getInstance().getReference(".info/connected").setValue(false);
        shadowOf(Looper.getMainLooper()).idle();

        SubStreamActivity activity = Robolectric.buildActivity(SubStreamActivity.class,
                SubStreamActivity.newIntent(RuntimeEnvironment.getApplication(), "offline", "Offline")).setup().get();
        // Idling once more lets the adapter and the message views take on the offline state before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_connected_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.go_online_message).getVisibility());
        RecyclerView cards = activity.findViewById(R.id.full_card_recycler_view);
        // FullCardAdapter's own getItem gives the card data at position 1, the first card.
        CardSlot.CardData first = ((FullCardAdapter) cards.getAdapter()).getItem(1);
        assertNotNull(first);
        assertEquals("Foxy Go", first.getTitle());
        assertEquals(ContentType.GAME.getCode(), cards.getAdapter().getItemViewType(1));
        // With the game at position 1 and a count of 3, the only other items are at positions 0
        // and 2, so no further card was added.
        assertEquals(3, cards.getAdapter().getItemCount());
    }
}

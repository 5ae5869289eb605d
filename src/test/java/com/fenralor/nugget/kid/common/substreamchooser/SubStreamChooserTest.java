/*
 * Checks that HomeActivity's sub-stream button puts a SubStreamChooserFragment into
 * fragment_holder and makes the holder visible. It also checks that the chooser's exit button
 * removes the fragment, sets the holder back to INVISIBLE, and leaves the card list visible. Each
 * click is followed by a main-looper idle so the fragment transaction has committed before
 * findFragmentById is called.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sub-stream button opens the chooser in the shared holder; its exit closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SubStreamChooserTest {

    @Test
    public void theSubStreamButtonOpensTheChooserAndItsExitClosesIt() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling after setup finishes posted startup work before the first click.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.sub_stream_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_holder) instanceof SubStreamChooserFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_holder).getVisibility());

        activity.findViewById(R.id.substream_chooser_exit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_holder));
        // INVISIBLE and not GONE is expected, so the holder keeps its space after closing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.full_card_recycler_view).getVisibility());
    }
}

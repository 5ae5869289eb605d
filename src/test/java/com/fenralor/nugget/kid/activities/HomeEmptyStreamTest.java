package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.onboarding.OnBoardingStep;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A profile whose mixed stream holds nothing shows the empty view after 15 s. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeEmptyStreamTest {

    @Test
    public void anEmptyStreamShowsTheEmptyView() throws Exception {
        // a returning user: the swipe tour (which puts two built-in cards first) is done
        Prefs.setOnBoardingStep(OnBoardingStep.SWIPE);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeStreamTest.waitFor(() -> "winky".equals(Prefs.getProfileId()));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_error).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}

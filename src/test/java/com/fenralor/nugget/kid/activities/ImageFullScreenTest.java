/*
 * Opens the full-screen image viewer from a notification intent and checks its title, the back
 * button that leads to the category menu, and a second notification arriving while the viewer is
 * already on top. Each test idles the main looper so posted work fills the views before they are
 * read.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ImageFullScreenTest {

    @Test
    public void factFromNotificationShowsTitleAndBackOpensHomeMenu() {
        // The intent carries an image path from the app's assets and the fact text that becomes
        // the title.
        Intent intent = ImageFullScreenActivity.newNotificationIntent(RuntimeEnvironment.getApplication(),
                "file:///android_asset/flappy_birds/flappy_fox.png", "Foxes sleep in dens");
        ImageFullScreenActivity viewer = Robolectric.buildActivity(ImageFullScreenActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Foxes sleep in dens",
                ((TextView) viewer.findViewById(R.id.full_screen_title_text)).getText().toString());

        // Back from a viewer opened by a notification starts CategoryMenu and finishes the viewer.
        viewer.findViewById(R.id.image_full_screen_back_button).performClick();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CategoryMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    /** A second fact's notice, tapped while the first fact is on top, shows the second fact. */
    @Test
    public void aSecondFactReplacesTheOneOnTop() {
        ActivityController<ImageFullScreenActivity> controller = Robolectric.buildActivity(ImageFullScreenActivity.class,
                ImageFullScreenActivity.newNotificationIntent(RuntimeEnvironment.getApplication(),
                        "file:///android_asset/flappy_birds/flappy_fox.png", "Foxes sleep in dens")).setup();
        // newIntent hands the second notification to the activity already running instead of
        // building a new one, and after idling its title must show the second fact.
        controller.newIntent(ImageFullScreenActivity.newNotificationIntent(RuntimeEnvironment.getApplication(),
                "file:///android_asset/flappy_birds/flappy_fox.png", "Owls turn their heads"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Owls turn their heads",
                ((TextView) controller.get().findViewById(R.id.full_screen_title_text)).getText().toString());
    }
}

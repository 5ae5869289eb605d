package com.fenralor.nugget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;
import com.fenralor.nugget.kid.startup.SplashScreenActivity;
import com.fenralor.nugget.model.ContentItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a launcher does: NuggetApplication, then the launcher activity
 * SplashScreenActivity (landscape, storage permission granted), the catalogue load it starts, the
 * splash video's completion, and the home menu CategoryMenu with the catalogue's tiles. Prints the
 * screens reached and the tile titles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AppStartTest {

    @Test
    public void launcherReachesHomeMenuWithCatalogueTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        assertTrue(app instanceof NuggetApplication);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + splash.get().getClass().getSimpleName());

        // The splash starts the catalogue load; run that service as the system would.
        Intent load = shadowOf(app).getNextStartedService();
        assertNotNull("splash started no catalogue load", load);
        assertEquals(LoadJsonDataToDbService.class.getName(), load.getComponent().getClassName());
        Robolectric.buildIntentService(LoadJsonDataToDbService.class, load).create().handleIntent();
        System.out.println("Service: " + load.getComponent().getShortClassName() + " loaded the catalogue");

        // The splash video ends.
        VideoView video = splash.get().findViewById(R.id.splash_video_view);
        assertNotNull(shadowOf(video).getOnCompletionListener());
        String videoUri = shadowOf(video).getVideoURIString();
        System.out.println("Splash video: " + videoUri + " (raw/" + app.getResources()
                .getResourceEntryName(Integer.parseInt(videoUri.substring(videoUri.lastIndexOf('/') + 1))) + ")");
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CategoryMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        RecyclerView tiles = menu.findViewById(R.id.category_list_view);
        List<String> titles = tileTitles(menu);
        System.out.println("Tiles (" + tiles.getAdapter().getItemCount() + "): " + titles);
        assertEquals(titles.size(), tiles.getAdapter().getItemCount());
        assertEquals("English Game", titles.get(0));
        assertTrue(titles.contains("Latest"));
        assertTrue(titles.contains("Offline Rhyme"));
        assertTrue(titles.contains("Discover"));
    }

    /**
     * The titles of the home menu's tiles, in order; a stream row (Latest, Discover) is followed by
     * the titles of the catalogue items it shows.
     */
    private static List<String> tileTitles(CategoryMenu menu) throws Exception {
        Field field = CategoryMenu.class.getDeclaredField("menuItems");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Object tile : (List<?>) field.get(menu)) {
            Method getTitle = tile.getClass().getMethod("getTitle");
            getTitle.setAccessible(true);
            Method getItems = tile.getClass().getMethod("getItems");
            getItems.setAccessible(true);
            String title = (String) getTitle.invoke(tile);
            List<?> items = (List<?>) getItems.invoke(tile);
            if (items != null) {
                List<String> shown = new ArrayList<>();
                for (Object item : items) {
                    shown.add(((ContentItem2) item).getTitle());
                }
                System.out.println("  " + title + " row: " + shown);
            }
            titles.add(title);
        }
        return titles;
    }
}

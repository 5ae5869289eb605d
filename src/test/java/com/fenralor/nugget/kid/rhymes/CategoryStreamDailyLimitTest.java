/*
 * Checks that a download goes through despite the day's download count. It points the storage
 * property at a temp directory, writes a small game zip there and loads the catalogue by running
 * the service synchronously. It then sets up a US user past the trial sessions with three
 * downloads recorded. Next it opens the math game stream, taps the download overlay of the second
 * item and checks that no alert dialog appeared. Finally it polls until the item is no longer
 * marked downloading and asserts that it is cached as downloaded.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The daily download limit binds only the free tier (RemoteConfig.isFreeTier, which follows the
 * ad unlock that the code keeps off): a lapsed user past today's count of downloads still gets a
 * free item, and the limit dialog does not show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CategoryStreamDailyLimitTest {

    @Test
    public void dailyCountDoesNotStopALapsedUserOutsideTheFreeTier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Files.createTempDirectory("storage").toFile();
        // The property is set before the catalogue load and the stream start, so both see the temp
        // directory.
        System.setProperty("nugget.storage.dir", storage.getPath());
        File zip = new File(storage, "games/cb_matchfruitsandvegetables.zip");
        zip.getParentFile().mkdirs();
        // Both entry names start with the folder cb_matchfruitsandvegetables, the same name the
        // zip file carries.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("cb_matchfruitsandvegetables/"));
            out.putNextEntry(new ZipEntry("cb_matchfruitsandvegetables/index.html"));
            out.write("<html>game</html>".getBytes("UTF-8"));
        }
        Robolectric.buildIntentService(LoadJsonDataToDbService.class,
                LoadJsonDataToDbService.createIntent(app, true, false, true)).create().handleIntent();
        // a US user past the trial sessions who has downloaded three items today, the limit
        Prefs.trySaveCountry("US");
        Prefs.setSessionNumber(4);
        // Three recorded downloads is the day's count that the comment above calls the limit.
        for (int i = 0; i < 3; i++) {
            Prefs.recordDownload();
        }

        CategoryStream stream = Robolectric.buildActivity(CategoryStream.class,
                CategoryStream.createIntentForCategory(app, Category.CB_MATH_GAME)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = stream.findViewById(R.id.category_stream_recycler_view);
        // The tap lands on adapter position 1; the null check right after shows the tap raised no
        // limit prompt.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download_overlay).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String id = "games_cb_matchfruitsandvegetables";
        // The download runs off the main thread, so this polls for up to 500 rounds of 50 ms
        // looper time plus a 20 ms real sleep, about 10 s of sleeping. The loop stops as soon as
        // the item is no longer marked downloading.
        for (int i = 0; i < 500 && Prefs.isDownloading(id, DataType.GAMES); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A timeout in the loop above shows up only here, as this assertion failing.
        assertTrue(Prefs.isDownloadedCached(id, DataType.GAMES, false));
    }
}

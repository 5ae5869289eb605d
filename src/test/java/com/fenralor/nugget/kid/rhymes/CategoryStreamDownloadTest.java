/*
 * Exercises the download, cancel and remove paths of the stream cards against the catalogue loaded
 * in setUp, with zips written into a temporary folder named by the system property
 * nugget.storage.dir. Each test opens the stream through openStream, reaches a card by adapter
 * position with card, taps its overlay or buttons, and then polls the download status with
 * waitForDownload. That helper alternates simulated main-looper time with real sleeps so that
 * background work can move on. layOut lets a second tap land while the first download is still
 * under way. Assertions read Prefs status, files under the app's external files folder, toasts and
 * card views.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Download, cancel and remove from the stream cards. The Storage stand-in serves the files of the
 * folder named by nugget.storage.dir; a catalogue url gs://bucket/<path> is the file <path> there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CategoryStreamDownloadTest {

    private Application app;
    /**
     * A fresh temporary folder for each test, so zips served by one test never show up in another.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = Files.createTempDirectory("storage").toFile();
        // Set before the catalogue loads and before any card is tapped, so every download in the
        // test reads from this test's folder.
        System.setProperty("nugget.storage.dir", storage.getPath());
        // the catalogue as loaded with the CB games on, which brings the games to download
        Robolectric.buildIntentService(LoadJsonDataToDbService.class,
                LoadJsonDataToDbService.createIntent(app, true, false, true)).create().handleIntent();
    }

    /** Puts a zip of the given entries at the path of a catalogue url in the stand-in's folder. */
    private void serveZip(String objectPath, String... entries) throws Exception {
        // objectPath is relative to the folder; for example, "games/cb_countingshapes.zip" lands
        // at <storage>/games/cb_countingshapes.zip, and mkdirs creates the games folder first.
        File zip = new File(storage, objectPath);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Entries ending in "/" become directory entries with no data. Every other entry
                // gets the same small HTML body, so "cb_countingshapes/index.html" unzips to a
                // real file.
                if (!entry.endsWith("/")) {
                    out.write("<html>game</html>".getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
    }

    private CategoryStream openStream(Intent intent) {
        CategoryStream stream = Robolectric.buildActivity(CategoryStream.class, intent).setup().get();
        // Runs the work already posted to the main thread so the grid has bound its view holders
        // before card looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return stream;
    }

    private static View card(CategoryStream stream, int position) {
        RecyclerView grid = stream.findViewById(R.id.category_stream_recycler_view);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for an unbound card. Position 0 is the stream's banner, so item cards start at 1.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The layout pass of the next frame, without running the main looper's other work (which
     * would let the first download finish before the second card is tapped).
     */
    private static void layOut(CategoryStream stream) {
        View root = stream.getWindow().getDecorView();
        // Measures and lays out the decor view at its present size. This lets the RecyclerView
        // apply the adapter changes from a tap, so card sees current holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** Lets the copy thread and the unzip task run until the status leaves queued/downloading. */
    private static void waitForDownload(String dataId, DataType type) throws Exception {
        // At most 500 rounds of 50 ms of looper time and 20 ms of real sleep, which is about 10 s
        // of real waiting. If the status never leaves downloading, the loop simply ends and the
        // test's later assertions report it.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // isDownloading turns false on success and on failure alike, so both end the wait.
            if (!Prefs.isDownloading(dataId, type)) {
                return;
            }
            // idleFor only advances the main looper's clock, so a real sleep is what gives other
            // threads time to run.
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadedGameIsUnzippedAndOpensFromItsCard() throws Exception {
        // One folder entry and its page, which after unzipping must sit at
        // offline_games/cb_countingshapes/index.html, as checked below.
        serveZip("games/cb_countingshapes.zip", "cb_countingshapes/", "cb_countingshapes/index.html");
        CategoryStream stream = openStream(CategoryStream.createIntentForCategory(app, Category.CB_LANG_GAME));

        card(stream, 1).findViewById(R.id.download_overlay).performClick();
        // The status is already downloading right after the tap, before any looper work runs.
        assertTrue(Prefs.isDownloading("games_cb_countingshapes", DataType.GAMES));
        waitForDownload("games_cb_countingshapes", DataType.GAMES);

        assertTrue(Prefs.isDownloadedCached("games_cb_countingshapes", DataType.GAMES, false));
        File page = new File(app.getExternalFilesDir(null), "offline_games/cb_countingshapes/index.html");
        assertTrue(page.isFile());
        assertEquals("Downloaded!", ShadowToast.getTextOfLatestToast());

        card(stream, 1).findViewById(R.id.category_stream_card_image).performClick();
        Intent game = shadowOf(stream).getNextStartedActivity();
        assertEquals("file:///" + page.getPath(),
                game.getStringExtra("com.fenralor.nugget.kid.rhymes.GameWebActivity.game_url"));
    }

    @Test
    public void cancelTakesAQueuedItemOutOfTheQueue() throws Exception {
        // two books: the first one downloads, the second waits in the queue
        CategoryStream stream = openStream(CategoryStream.createIntentForDataType(app, DataType.IBOOK));
        card(stream, 1).findViewById(R.id.download_overlay).performClick();
        // Only layout runs here and not the looper, so the first book is still in progress when
        // the second card is tapped.
        layOut(stream);
        card(stream, 2).findViewById(R.id.download_overlay).performClick();
        layOut(stream);
        // The test does not fix which book sits at which position. It takes the queued one from
        // Prefs and treats the other as the one downloading.
        String second = Prefs.isQueued("ibook_the_busy_bus", DataType.IBOOK)
                ? "ibook_the_busy_bus" : "ibook_the_four_seasons";
        String first = second.equals("ibook_the_busy_bus") ? "ibook_the_four_seasons" : "ibook_the_busy_bus";
        assertTrue(Prefs.isQueued(second, DataType.IBOOK));

        // Cancelling the queued card drops it at once, as the toast and its cleared status show,
        // while the first download keeps its status.
        card(stream, 2).findViewById(R.id.cancel_download_btn).performClick();
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.isDownloading(second, DataType.IBOOK));
        assertTrue(Prefs.isDownloading(first, DataType.IBOOK));
        // the first one fails, as nothing is served, and leaves an empty queue
        waitForDownload(first, DataType.IBOOK);
        // After the first download ends, the cancelled item must not have been started from the
        // queue.
        assertFalse(Prefs.isDownloading(second, DataType.IBOOK));
    }

    @Test
    public void removeAsksThenDeletesTheFilesAndResetsTheStatus() throws Exception {
        // The id names the zip, the folder and the files inside it. For example,
        // videos/local_videos_counting_to_ten.zip unpacks to
        // offline_rhymes/local_videos_counting_to_ten/local_videos_counting_to_ten.3gp.
        String id = "local_videos_counting_to_ten";
        serveZip("videos/" + id + ".zip", id + "/", id + "/" + id + ".3gp", id + "/" + id + ".srt");
        CategoryStream stream = openStream(CategoryStream.createIntentForCategory(app, Category.LEARNING_VIDEOS));
        card(stream, 1).findViewById(R.id.download_overlay).performClick();
        waitForDownload(id, DataType.LOCAL_VIDEOS);
        File folder = new File(app.getExternalFilesDir(null), "offline_rhymes/" + id);
        assertTrue(new File(folder, id + ".3gp").isFile());
        View delete = card(stream, 1).findViewById(R.id.delete_button);
        // A downloaded card shows its delete button.
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // The delete tap only opens a confirmation; nothing is removed until its positive button
        // is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove Counting to Ten ?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any main-thread work the confirm queued before the folder, status and card are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(folder.exists());
        assertFalse(Prefs.isDownloadedCached(id, DataType.LOCAL_VIDEOS, false));
        // The card returns to its download button, the same as an item never fetched.
        assertEquals(View.VISIBLE, card(stream, 1).findViewById(R.id.category_stream_download_button).getVisibility());
    }

    @Test
    public void failedDownloadOfAMissingFileResetsTheCard() throws Exception {
        // nothing is served at the book's url
        CategoryStream stream = openStream(CategoryStream.createIntentForCategory(app, Category.IBOOK));
        // No file exists at the book's path in the folder, so the download has nothing to fetch.
        card(stream, 1).findViewById(R.id.download_overlay).performClick();
        waitForDownload("ibook_the_busy_bus", DataType.IBOOK);

        // startsWith, because the failure toast goes on past this prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Downloading failed."));
        assertFalse(Prefs.isDownloadedCached("ibook_the_busy_bus", DataType.IBOOK, false));
        assertEquals(View.VISIBLE, card(stream, 1).findViewById(R.id.category_stream_download_button).getVisibility());
    }
}

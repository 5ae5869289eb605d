/*
 * A Robolectric test drives the auto update from the app-start trigger to its results. A local
 * HTTP server is started before the test and stopped after it, and it answers every path with a
 * fixed body, so image downloads succeed without the network. The test seeds the repository with
 * an old item, writes one new and one deleted item under "auto_push/cb_games", and puts the app in
 * the background with an earlier notice already posted. It then runs the queued service intent,
 * waits for the downloads, and checks the stored rows, the image file and notification 300.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.kid.rhymes.CategoryStream;
import com.fenralor.nugget.model.ContentItem2;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The auto update, started as the app starts it, saves the pushed items, fetches their
 * images from a server on this machine, removes deleted items and posts the content notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateDataServiceTest {

    private HttpServer server;

    @Before
    public void startImageServer() throws Exception {
        // Port 0 lets the system pick a free port, so the address is known only after creation; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The root context matches every request path, so any image name under this server gets
        // status 200 and the same 11-byte body.
        server.createContext("/", exchange -> {
            byte[] body = "image bytes".getBytes("UTF-8");
            // The length is sent before the body, so it must equal the number of bytes written
            // below.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response stream through try-with-resources ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopImageServer() {
        // A delay of 0 stops the server at once and frees the port for the next test.
        server.stop(0);
    }

    /**
     * Builds one pushed item in the map shape the service reads from the database: always a game
     * in "offline_game" with url "index.html". Callers add optional keys such as notificationTitle
     * or isDeleted.
     */
    static Map<String, Object> pushItem(String dataId, String title, String imagePath, int seq) {
        Map<String, Object> item = new HashMap<>();
        item.put("dataId", dataId);
        item.put("title", title);
        item.put("dataType", "games");
        item.put("category", "offline_game");
        item.put("imagePath", imagePath);
        item.put("url", "index.html");
        item.put("sequenceNumber", seq);
        return item;
    }

    @Test
    public void savesNewItemsRemovesDeletedOnesAndNotifiesTheFirstNewItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentRepository repository = new ContentRepository(app);
        // Seeds "old_game" so the deletion push has a row to remove.
        repository.saveContent(new ContentItem2("Old Game", "old_game", "http://localhost/old.png", "games", 5,
                "offline_game", "index.html", false, "", "", false, 0, "", 0L), false);

        // Uses the port chosen by the local server, so the download reaches the handler above.
        String imageUrl = "http://localhost:" + server.getAddress().getPort() + "/moon_maze.png";
        Map<String, Object> fresh = pushItem("moon_maze", "Moon Maze", imageUrl, 1);
        // The notification is expected to carry this title instead of one built from the item.
        fresh.put("notificationTitle", "A new maze to solve!");
        Map<String, Object> deleted = pushItem("old_game", "Old Game", imageUrl, 2);
        // With isDeleted set, the service must remove "old_game", and getContentById then returns
        // null.
        deleted.put("isDeleted", true);
        Map<String, Object> autoPush = new HashMap<>();
        autoPush.put("moon_maze", fresh);
        autoPush.put("old_game", deleted);
        FirebaseDatabase.getInstance().getReference("auto_push/cb_games").setValue(autoPush);
        // the app is in the background
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        // an earlier notice of another item, still untapped
        NotificationServiceTest.receiveMessage();

        // This call only queues the service intent; Robolectric does not run started services, so
        // the test takes the intent from the shadow application and runs it.
        AutoUpdateDataService.startAutoUpdate(app, "Notification_Trigger_App_Start");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoUpdateDataService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(AutoUpdateDataService.class, started).create().handleIntent();
        // The image download completes on other threads, so assertions must wait for it.
        waitForDownloads();

        assertEquals("Moon Maze", repository.getContentById("moon_maze").getTitle());
        assertNull(repository.getContentById("old_game"));
        assertTrue(new File(ImageLoader.getImageFilePath(app, "moon_maze", true)).exists());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 300 is also used by the earlier notice from receiveMessage, so a matching title here
        // proves the new item's notice replaced it.
        Notification notification = shadowOf(manager).getNotification(300);
        assertNotNull(notification);
        assertEquals("A new maze to solve!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notice must open CategoryStream on the pushed item's category.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CategoryStream.class.getName(), opens.getComponent().getClassName());
        assertEquals("offline_game", opens.getStringExtra("category"));
    }

    /**
     * Runs the main looper until the image downloads have ended and their results are posted.
     */
    static void waitForDownloads() throws InterruptedException {
        // Caps the wait at 20 seconds, so a counter that never pauses cannot hang the test.
        long end = System.currentTimeMillis() + 20000;
        do {
            // Runs the main-looper tasks that downloads have posted; the sleep gives the worker
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!AppManager.getInstance().getPendingItemCounter().isPaused() && System.currentTimeMillis() < end);
        // One more pass runs tasks posted after the last check, so the results of the final
        // download are applied before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

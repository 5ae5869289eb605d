/*
 * Runs the app-start auto update with the home menu in front. A local HTTP server serves a
 * three-byte body as the new item's image, and a push entry is written under auto_push/cb_games in
 * Firebase Database. The service is run synchronously from the intent startAutoUpdate queued,
 * then, once downloads finish, the main looper's clock is moved forward so the menu's delayed
 * dialog appears. The dialog's positive button must open the item's category, and no notification
 * with id 300 may be posted.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;

import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.rhymes.CategoryStream;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The auto update at the app start with the app in front: ten seconds after the new item is saved the home
 * menu offers it in the new-game dialog, whose "Show" opens its category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AutoUpdateDataServiceForegroundTest {

    @Test
    public void homeMenuOffersTheNewItemAndShowOpensItsCategory() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the image url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length, 3, matches the three bytes written, so the response ends
            // cleanly.
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the service may write the downloaded image.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Prefs.setBirthYear(2016);
        String imageUrl = "http://localhost:" + server.getAddress().getPort() + "/star_count.jpg";
        FirebaseDatabase.getInstance().getReference("auto_push/cb_games").setValue(Collections.singletonMap("star_count",
                AutoUpdateDataServiceTest.pushItem("star_count", "Star Count", imageUrl, 1)));

        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // as the menu's start-up (onAppStarted) does
        AutoUpdateDataService.startAutoUpdate(menu, "Notification_Trigger_App_Start");
        // startAutoUpdate only queues the service; the test takes that intent and checks its
        // trigger extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoUpdateDataService.class.getName(), started.getComponent().getClassName());
        assertEquals("Notification_Trigger_App_Start", started.getStringExtra("extra_trigger"));
        // handleIntent runs the update on the test thread, so the new item is saved before the
        // downloads are awaited.
        Robolectric.buildIntentService(AutoUpdateDataService.class, started).create().handleIntent();
        AutoUpdateDataServiceTest.waitForDownloads();
        // Stopped once the image has been fetched, before the clock moves on.
        server.stop(0);
        // Advances the main looper's clock so work delayed within that window runs.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New! Star Count", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(CategoryStream.class.getName(), opened.getComponent().getClassName());
        assertEquals("offline_game", opened.getStringExtra("category"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification with id 300 is posted, since the offer came through the dialog.
        assertNull(shadowOf(manager).getNotification(300));
    }
}

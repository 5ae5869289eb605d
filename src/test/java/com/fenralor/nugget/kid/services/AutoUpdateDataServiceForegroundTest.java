package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fenralor.nugget.model.ContentItem2;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 18 with the app in front at its start: the first new item is broadcast as new_data_available
 * ten seconds later instead of being notified.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateDataServiceForegroundTest {

    @Test
    public void broadcastsTheNewItemTenSecondsLater() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        String imageUrl = "http://localhost:" + server.getAddress().getPort() + "/star_count.jpg";
        FirebaseDatabase.getInstance().getReference("auto_push/cb_games").setValue(Collections.singletonMap("star_count",
                AutoUpdateDataServiceTest.pushItem("star_count", "Star Count", imageUrl, 1)));
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("new_data_available"));

        AutoUpdateDataService.startAutoUpdate(app, "Notification_Trigger_App_Start");
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AutoUpdateDataService.class, started).create().get().onHandleIntent(started);
        AutoUpdateDataServiceTest.waitForDownloads();
        server.stop(0);
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        assertEquals(1, received.size());
        ContentItem2 item = (ContentItem2) received.get(0).getSerializableExtra("school_data");
        assertEquals("star_count", item.getDataId());
        assertTrue(received.get(0).getBooleanExtra("is_fresh", false));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(300));
    }
}

// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config). There is no
// config server: it serves the defaults the app sets from its defaults XML resource
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>), or from a map given to
// setDefaults (as a test sets a console value); fetch and activation complete at once.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private boolean fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the key/value entries of the XML resource into the defaults. */
    public synchronized void setDefaults(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources()
                .getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad defaults XML resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** Adds or replaces defaults from a map (values as their strings), as a console would set them. */
    public synchronized void setDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Succeeds at once: there are no server values beyond the defaults. */
    public Task<Void> fetch() {
        synchronized (this) {
            fetched = true;
        }
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /** True once after each fetch; the values served stay the defaults. */
    public synchronized boolean activateFetched() {
        boolean activated = fetched;
        fetched = false;
        return activated;
    }

    /** The value for the key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}

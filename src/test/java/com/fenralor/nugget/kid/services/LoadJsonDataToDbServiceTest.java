/*
 * Each test runs LoadJsonDataToDbService synchronously with the intent the splash builds. It then
 * reads the offline table through the content provider into a map from data_id to category. With
 * the CB flag off, the load must keep the non-CB games and record the JSON version and the loaded
 * flag. With the flag on, it must keep the CB games and drop the English and math games.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.fenralor.nugget.helpers.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The catalogue load reads the bundled assets/data/offline_data.json (13 items, two of them
 * in the CB game categories) and writes the allowed rows through the content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadJsonDataToDbServiceTest {

    /**
     * The tests read stored rows back through this provider URI rather than through the database
     * directly.
     */
    private static final Uri OFFLINE_TABLE =
            Uri.parse("content://com.fenralor.nugget.content.provider/offline_table");

    @Test
    public void loadsBundledCatalogueWithoutCbGamesAndSetsPrefs() {
        Map<String, String> rows = load(false);

        // Of the 13 bundled items, the two CB games are dropped, which leaves 11.
        assertEquals(11, rows.size());
        assertEquals("english_game", rows.get("games_alphabettracing"));
        assertEquals("math_game", rows.get("games_matchfruitsvegetables"));
        assertEquals("offline_rhyme", rows.get("toko_rhymes_2_ima_little_teapot"));
        assertFalse(rows.containsValue("cb_lang_game"));
        assertFalse(rows.containsValue("cb_math_game"));
        // A default of 0 would mean the version was never written; the load must store 319.
        assertEquals(319, Prefs.getPrefs().getInt("offline_json_version", 0));
        assertTrue(Prefs.isOfflineTableLoaded());
    }

    @Test
    public void withCbGamesActiveKeepsCbGamesAndDropsTheOthers() {
        Map<String, String> rows = load(true);

        // Of the 13 items, three are dropped this time, which leaves 10.
        assertEquals(10, rows.size());
        assertEquals("cb_lang_game", rows.get("games_cb_countingshapes"));
        assertEquals("cb_math_game", rows.get("games_cb_matchfruitsandvegetables"));
        assertFalse(rows.containsValue("english_game"));
        assertFalse(rows.containsValue("math_game"));
    }

    /** Runs the service as the splash starts it; returns data_id to category of the stored rows. */
    private static Map<String, String> load(boolean cbActive) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildIntentService(LoadJsonDataToDbService.class,
                LoadJsonDataToDbService.createIntent(app, true, false, cbActive)).create().handleIntent();
        Map<String, String> rows = new HashMap<>();
        // With no selection the query returns every row; try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(OFFLINE_TABLE,
                new String[]{"data_id", "category"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // A repeated data_id would overwrite its earlier entry, so the size asserts count
                // distinct ids.
                rows.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return rows;
    }
}

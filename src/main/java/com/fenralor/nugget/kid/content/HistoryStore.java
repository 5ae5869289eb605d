/*
 * Reads and writes history rows through the provider: series_history for recent series and the
 * last viewed video index, offline_history for recent offline games and new entries. Both
 * recent-history methods take the five newest rows by timestamp and return them in a
 * LongSparseArray keyed by negated timestamp. recordHistory writes the id, the current time and
 * the Game serialized to JSON by the shared ObjectMapper.
 */
package com.fenralor.nugget.kid.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.LongSparseArray;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenralor.nugget.model.Game;

public class HistoryStore {

    private static final String TAG = HistoryStore.class.getSimpleName();

    private ObjectMapper mapper;
    private ContentResolver resolver;

    public HistoryStore(ContentResolver resolver) {
        this.resolver = resolver;
        this.mapper = new ObjectMapper();
    }

    public LongSparseArray<String> getRecentSeriesHistory() {
        // Example: timestamps 1000 and 2000 become keys -1000 and -2000, and ascending key order
        // puts -2000, the newer entry, at index 0. Two rows with equal timestamps share a key, so
        // the later put replaces the earlier.
        LongSparseArray<String> history = new LongSparseArray<>();

        final Cursor c = resolver.query(NuggetContentProvider.seriesHistoryUri,
            new String[]{"id", "timestamp"},
            null, null, "timestamp DESC LIMIT 5");

        if (c != null) {
            try {
                final int idCol = c.getColumnIndex("id");
                final int timestampCol = c.getColumnIndex("timestamp");

                // The bound of 5 matches the LIMIT 5 in the sort order, so both cap the result at
                // five entries.
                for (int count = 0; count < 5 && c.moveToNext(); count++) {
                    String id = c.getString(idCol);
                    long timestamp = c.getLong(timestampCol);
                    // Negated so the newest entries come first in key order
                    history.put(-timestamp, id);
                }
            } finally {
                c.close();
            }
        }

        return history;
    }

    /**
     * Returns the last_viewed_video_index of the first row whose id equals gameId, or -1 when no
     * row matches or the cursor is null.
     */
    public int getLastViewedIndex(String gameId) {
        int index = -1;

        final Cursor c = resolver.query(NuggetContentProvider.seriesHistoryUri,
            new String[]{"last_viewed_video_index"},
            "id=?", new String[]{gameId}, null);

        if (c != null) {
            try {
                if (c.moveToNext()) {
                    final int viewIndexCol = c.getColumnIndex("last_viewed_video_index");
                    index = c.getInt(viewIndexCol);
                }
            } finally {
                c.close();
            }
        }

        return index;
    }

    /**
     * The timestamp is taken at call time. When serialization throws JsonProcessingException, the
     * method returns and nothing is inserted.
     */
    public void recordHistory(String id, Game game) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("timestamp", System.currentTimeMillis());
        try {
            values.put("data", mapper.writeValueAsString(game));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Error in writing history data.", e);
            return;
        }

        resolver.insert(NuggetContentProvider.offlineHistoryUri, values);
    }

    /**
     * Same steps as getRecentSeriesHistory but on offline_history, the table that both
     * recordHistory and HistoryRecorder.recordOfflineHistory insert into.
     */
    public LongSparseArray<String> getRecentOfflineHistory() {
        LongSparseArray<String> history = new LongSparseArray<>();

        final Cursor c = resolver.query(NuggetContentProvider.offlineHistoryUri,
            new String[]{"id", "timestamp"},
            null, null, "timestamp DESC LIMIT 5");

        if (c != null) {
            try {
                final int idCol = c.getColumnIndex("id");
                final int timestampCol = c.getColumnIndex("timestamp");

                for (int count = 0; count < 5 && c.moveToNext(); count++) {
                    String id = c.getString(idCol);
                    long timestamp = c.getLong(timestampCol);
                    // Negated so the newest entries come first in key order
                    history.put(-timestamp, id);
                }
            } finally {
                c.close();
            }
        }

        return history;
    }
}

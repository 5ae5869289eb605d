/*
 * Static helper that inserts one offline-history row holding the game id and the current time in
 * milliseconds; a null context or resolver makes the call do nothing.
 */
package com.fenralor.nugget.kid.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenralor.nugget.helpers.ContentHelper;

public class HistoryRecorder {

    private static final String TAG = HistoryRecorder.class.getSimpleName();

    private HistoryRecorder() {
        // Suppress default constructor for noninstantiability
    }

    /**
     * Unlike HistoryStore.recordHistory, the row has no data column holding a serialized Game.
     */
    public static void recordOfflineHistory(Context context, String gameId) {
        ContentValues values = new ContentValues();
        values.put("id", gameId);
        values.put("timestamp", System.currentTimeMillis());

        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                ContentHelper.logInfo(TAG, "Adding to history " + values);
                resolver.insert(NuggetContentProvider.offlineHistoryUri, values);
            }
        }
    }
}

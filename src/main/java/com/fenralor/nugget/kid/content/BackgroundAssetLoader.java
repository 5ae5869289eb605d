/*
 * Picks one background asset set at random from the background_assets table, skipping the one
 * Prefs holds as the last background theme, and parses its JSON column into an AssetSetCollection.
 * loadRandomAsset first counts the eligible rows through the private countAssets with the same
 * filter, then draws an index in that range and fetches only that row. The public countAssets
 * counts every row with no filter.
 */
package com.fenralor.nugget.kid.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.AssetSetCollection;

import java.io.IOException;
import java.util.Random;

public class BackgroundAssetLoader {

    private static final String TAG = BackgroundAssetLoader.class.getSimpleName();

    private ContentResolver resolver;
    private ObjectMapper mapper;

    public BackgroundAssetLoader(ContentResolver resolver) {
        this.resolver = resolver;
        this.mapper = new ObjectMapper();
    }

    public AssetSetCollection loadRandomAsset() {
        // Eliminate the repeat of the last background asset
        String lastBgAsset = Prefs.getLastBgTheme();
        // Uses the same selection and argument as the query below, so the random offset stays
        // within the rows that query can return.
        final int assetCount = countAssets("bg_asset_id!=?", new String[]{lastBgAsset});
        AssetSetCollection assets = null;
        // Random.nextInt(0) throws IllegalArgumentException, so having no eligible asset skips the
        // query and returns null.
        if (assetCount != 0) {
            // Example: with 4 eligible assets, nextInt(4) yields 0 to 3, and OFFSET 2 returns the
            // third row in asset_set_object order.
            final int randomIndex = new Random().nextInt(assetCount);

            // LIMIT and OFFSET ride in the sortOrder argument, which NuggetContentProvider hands
            // unchanged to the table accessor. If no row comes back, assets stays null.
            final Cursor assetQuery = resolver.query(NuggetContentProvider.backgroundAssetsUri,
                new String[]{"asset_set_object"},
                "bg_asset_id!=?",
                new String[]{lastBgAsset},
                "asset_set_object LIMIT 1 OFFSET " + randomIndex);

            if (assetQuery != null) {
                try {
                    if (assetQuery.moveToFirst()) {
                        final int jsonColumn = assetQuery.getColumnIndex("asset_set_object");
                        // A parse failure is logged and leaves assets null; the cursor is closed
                        // in finally either way.
                        assets = mapper.readValue(assetQuery.getString(jsonColumn), AssetSetCollection.class);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IO Exception", e);
                } finally {
                    assetQuery.close();
                }
            }
        }

        return assets;
    }

    public int countAssets() {
        return countAssets(null, null);
    }

    /**
     * Reads the first column of the first row of a "count (*)" projection; a null cursor or no row
     * gives 0, and a null selection counts every row.
     */
    private int countAssets(String selection, String[] selectionArgs) {
        final Cursor assetQuery = resolver.query(NuggetContentProvider.backgroundAssetsUri,
            new String[]{"count (*)"}, selection, selectionArgs, null);

        int numAssets = 0;

        if (assetQuery != null) {
            try {
                if (assetQuery.moveToFirst()) {
                    numAssets = assetQuery.getInt(0);
                }
            } finally {
                assetQuery.close();
            }
        }

        return numAssets;
    }

}

/*
 * Loads every row of inventory_items through the provider into a list of InventoryItem objects,
 * one per row in cursor order, reading the four columns named in the projection. A null cursor or
 * an empty table gives an empty list, not null. InventoryItem is a plain holder whose id is not
 * set by the constructor and stays 0 until setId is called.
 */
package com.fenralor.nugget.kid.content;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class InventoryLoader {

    private static final String TAG = InventoryLoader.class.getSimpleName();

    private ContentResolver resolver;

    public InventoryLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public List<InventoryItem> loadAll() {
        List<InventoryItem> all = new ArrayList<>();
        String[] cols = new String[] {
            "cloudinary_id",
            "title",
            "rarity_score",
            "inventory_id"
        };

        Cursor invQuery = resolver.query(NuggetContentProvider.inventoryItemsUri, cols, null, null, null);

        if (invQuery != null) {
            // Indices are looked up once by name, so the loop does not depend on the order of
            // entries in cols.
            final int cloudIdIndex = invQuery.getColumnIndex("cloudinary_id");
            final int titleIndex = invQuery.getColumnIndex("title");
            final int scoreIndex = invQuery.getColumnIndex("rarity_score");
            final int invIdIndex = invQuery.getColumnIndex("inventory_id");

            try {
                // Each row adds exactly one item, so the list size equals the number of rows the
                // cursor returns.
                while (invQuery.moveToNext()) {
                    final String cloudId = invQuery.getString(cloudIdIndex);
                    final String title = invQuery.getString(titleIndex);
                    final int score = invQuery.getInt(scoreIndex);
                    final String invId = invQuery.getString(invIdIndex);
                    all.add(new InventoryItem(cloudId, title, score, invId));
                }
            } finally {
                invQuery.close();
            }
        }

        return all;
    }

    /**
     * cloudinaryId, title, rarityScore and inventoryId are set only by the constructor and have no
     * setters, so id is the only field that can change after construction.
     */
    public static class InventoryItem {
        private String cloudinaryId;
        private String title;
        private int rarityScore;
        private String inventoryId;
        /**
         * loadAll never sets this, so items it returns all report 0 here.
         */
        private long id;

        public InventoryItem(String cloudinaryId, String title, int rarityScore, String inventoryId) {
            this.cloudinaryId = cloudinaryId;
            this.title = title;
            this.rarityScore = rarityScore;
            this.inventoryId = inventoryId;
        }

        public String getCloudinaryId() {
            return cloudinaryId;
        }

        public String getTitle() {
            return title;
        }

        public int getRarityScore() {
            return rarityScore;
        }

        public String getInventoryId() {
            return inventoryId;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }

}

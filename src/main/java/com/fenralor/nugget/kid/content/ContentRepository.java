/*
 * Stores catalog items in the offline content table behind NuggetContentProvider and reads them
 * back as ContentItem2 lists, through a ContentResolver taken from the given Context. Incoming
 * catalogs enter through refreshContent, which saves each item that passes the category and device
 * filters and, on updates, deletes stored offline games and known legacy ids that the new catalog
 * no longer lists. showFactNotification decides which incoming items need their images downloaded,
 * picks one target item and hands the work to ImageDownloader tasks. Every query builds a Cursor
 * and passes it to readContentList, which always closes it. Any path that calls handleContentFound
 * or handleContentRequest needs setListener to have been called first, because the listener is
 * used without a null check.
 */
package com.fenralor.nugget.kid.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.helpers.StorageUtils;
import com.fenralor.nugget.kid.common.PendingItemCounter;
import com.fenralor.nugget.kid.download.DownloadExecutor;
import com.fenralor.nugget.kid.download.ImageDownloader;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.services.FactNotificationService;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.Module;
import com.fenralor.nugget.model.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes catalog rows through NuggetContentProvider.offlineTableUri, and decides which incoming items
 * are stored, downloaded, deleted or offered to the listener.
 */
public class ContentRepository {
    private static final String TAG = ContentRepository.class.getSimpleName();

    /**
     * Resolver taken once from the context; every query, insert and delete goes through it to
     * NuggetContentProvider.offlineTableUri.
     */
    private final ContentResolver resolver;
    /**
     * Kept for building local image file paths when downloads are queued.
     */
    private Context context;
    /**
     * Full projection used by every query except loadDataTypes; readContentList looks up each of
     * these names, so a column added here also needs reading there and writing in saveContent.
     */
    private String[] columns;
    /**
     * Receives selected and requested items; it is called without a null check, so it must be set
     * before handleContentFound or handleContentRequest run.
     */
    private ContentListener listener;

    /**
     * Callbacks for items chosen to be shown: onContentSelected comes from handleContentFound and
     * onContentRequested from handleContentRequest, each with the caller's source string.
     */
    public interface ContentListener {
        void onContentSelected(ContentItem2 contentItem, String source);
        void onContentRequested(ContentItem2 contentItem, String source);
    }

    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    public ContentRepository(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
        columns = new String[]{
                "data_id",
                "data_type",
                "title",
                "image_path",
                "sequence_num",
                "category",
                "url",
                "is_portrait",
                "module",
                "is_premium",
                "difficulty",
                "description",
                "size"
        };
    }

    /**
     * Maps each data_id in the category to its parsed DataType, using a two-column projection so
     * the full row is not read; removeStaleOfflineData needs the type to know which files to
     * delete. A null cursor gives an empty map.
     */
    private Map<String, DataType> loadDataTypes(Category category) {
        Map<String, DataType> dataTypes = new HashMap<>();
        Cursor cursor = queryByCategory(category, new String[]{"data_id", "data_type"});
        if (cursor != null) {
            try {
                int colIdPos = cursor.getColumnIndex("data_id");
                int colTypePos = cursor.getColumnIndex("data_type");
                while (cursor.moveToNext()) {
                    dataTypes.put(cursor.getString(colIdPos),DataType.fromString(cursor.getString(colTypePos)));
                }
            }finally {
                cursor.close();
            }
        }
        return dataTypes;
    }

    /**
     * Picks a single filter by precedence: module wins over dataType, and both null falls back to
     * category, where a null category returns every row. Each branch has its own sort order.
     */
    public List<ContentItem2> queryContentList(Category category, Module module, DataType dataType) {
        Cursor cursor;
        if (module != null) {
            cursor = queryByModule(module);
        }else if (dataType != null) {
            cursor = queryByDataType(dataType);
        }else {
            cursor = queryByCategory(category, columns);
        }

        return readContentList(cursor);
    }

    public List<ContentItem2> getRelatedContent(String dataId, Category category, int count) {
        Cursor cursor = queryRelated(dataId, category, count);
        return readContentList(cursor);
    }

    /**
     * Turns each cursor row into a ContentItem2 and closes the cursor in finally even if reading
     * fails. A null cursor, as queryByDataIds returns when no usable id is given, yields an empty
     * list, so callers never get null.
     */
    @NonNull
    private List<ContentItem2> readContentList(Cursor cursor) {
        LinkedList<ContentItem2> items = new LinkedList<>();
        if (cursor != null) {
            try {
                final int colIdIndex = cursor.getColumnIndex("data_id");
                final int colDataTypeIndex = cursor.getColumnIndex("data_type");
                final int colTitleIndex = cursor.getColumnIndex("title");
                final int colImagePathIndex = cursor.getColumnIndex("image_path");
                final int colSequenceNumberIndex = cursor.getColumnIndex("sequence_num");
                final int colCategoryIndex = cursor.getColumnIndex("category");
                final int colUrlIndex = cursor.getColumnIndex("url");
                final int colIsPortraitIndex = cursor.getColumnIndex("is_portrait");
                final int colModuleIndex = cursor.getColumnIndex("module");
                final int colIsPremiumIndex = cursor.getColumnIndex("is_premium");
                final int colDifficultyIndex = cursor.getColumnIndex("difficulty");
                final int colDescriptionIndex = cursor.getColumnIndex("description");
                final int colSizeIndex = cursor.getColumnIndex("size");

                while (cursor.moveToNext()) {
                    String title = cursor.getString(colTitleIndex);
                    String dataId = cursor.getString(colIdIndex);

                    String dataType = cursor.getString(colDataTypeIndex);
                    String imagePath = cursor.getString(colImagePathIndex);
                    int sequenceNumber = cursor.getInt(colSequenceNumberIndex);
                    String category = cursor.getString(colCategoryIndex);
                    String url = cursor.getString(colUrlIndex);
                    // Only a stored 1 counts as true; 0, any other number or a missing value reads
                    // as false.
                    boolean isPortrait = (cursor.getInt(colIsPortraitIndex) == 1) ? true : false;
                    String module = cursor.getString(colModuleIndex);
                    boolean isPremium = (cursor.getInt(colIsPremiumIndex) == 1) ? true :false;
                    int difficulty = cursor.getInt(colDifficultyIndex);
                    String description = cursor.getString(colDescriptionIndex);
                    long size = cursor.getLong(colSizeIndex);

                    // The empty string fills the ContentItem2 slot that has no column in the
                    // table.
                    items.add(new ContentItem2(title, dataId, imagePath, dataType, sequenceNumber, category, url, isPortrait, "", module, isPremium, difficulty, description, size));
                }
            }finally {
                cursor.close();
            }
        }
        return items;
    }

    private Cursor queryByDataType(DataType dataType) {
        String[] args = new String[] {dataType.getDataTypeStr()};
        // Rows come grouped by category, then in sequence order within each category.
        return resolver.query(NuggetContentProvider.offlineTableUri, columns, "data_type=?", args, "category ASC, sequence_num ASC");
    }

    private Cursor queryByModule(Module module) {
        String[] args = new String[] {module.getModuleStr()};
        // data_type DESC puts the types in reverse text order before sequence order within each
        // type.
        return resolver.query(NuggetContentProvider.offlineTableUri, columns, "module=?", args, "data_type DESC, sequence_num ASC");
    }

    /**
     * Builds one placeholder per non-empty id, for example ["a", "", "b"] gives "(data_id=? OR
     * data_id=?)" with args {a, b}. A null or empty list, or one made only of empty ids, returns
     * null and so reads as an empty list.
     */
    private Cursor queryByDataIds(List<String> dataIds, boolean isFilterOfflineId) {
        Cursor cursor = null;
        if (dataIds != null && !dataIds.isEmpty()) {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("(");
            boolean first = true;
            List<String> ids = new LinkedList<>();
            for(String id: dataIds) {
                if (StringUtils.isNotEmpty(id)) {
                    if (!first) {
                        whereClause.append(" OR ");
                    }
                    whereClause.append("data_id").append("=?");
                    ids.add(id);
                    first = false;
                }
            }

            if (!ids.isEmpty()) {
                whereClause.append(")");
                // Also drops ids that appear in the offline_history table, so callers using this
                // option never get back something already viewed.
                if (isFilterOfflineId) {
                    whereClause.append(" AND ").append("data_id")
                            .append(" NOT IN ").append("(SELECT ").append("id")
                            .append(" FROM ").append("offline_history").append(")");
                }

                String[] args = ids.toArray(new String[0]);
                // A null sort order leaves the row order to the provider, so it need not follow
                // the order of dataIds.
                cursor = resolver.query(NuggetContentProvider.offlineTableUri, columns, whereClause.toString(), args , null);
            }
        }
        return cursor;
    }

    /**
     * With a category, returns rows of that category other than dataId; with a null category no
     * where clause is set, so dataId itself can be returned.
     */
    private Cursor queryRelated(String dataId, Category category, int count) {
        String whereClause = null;
        String[] args = null;
        if (category != null) {
            whereClause = "category=? AND data_id <>? ";
            args = new String[] {category.getCategoryStr(), dataId};
        }

        String orderBy = "sequence_num ASC";
        // The count is appended to the sort order text as a LIMIT clause, for example count 4
        // gives "sequence_num ASC limit 4"; zero or negative leaves the result unlimited.
        if (count > 0) {
            orderBy += " limit "+count;
        }
        return resolver.query(NuggetContentProvider.offlineTableUri, columns, whereClause, args, orderBy);
    }

    /**
     * Takes its own projection so loadDataTypes can ask for just two columns; a null category
     * selects every row.
     */
    private Cursor queryByCategory(Category category, String[] columns) {
        String whereClause = null;
        String[] args = null;
        if (category != null) {
            whereClause = "category=?";
            args = new String[] {category.getCategoryStr()};
        }
        String orderBy = "sequence_num ASC";
        return resolver.query(NuggetContentProvider.offlineTableUri, columns, whereClause, args, orderBy);
    }

    /**
     * Excludes the OFFLINE_GAME category, the two language and math game categories chosen by
     * build flavour and the ONLINE_VIDEOS data type; the four placeholders are filled in that
     * order by args.
     */
    private Cursor queryDiscoverable(boolean filterOfflineHistory, int offset, int limit, boolean isCompatibleBuild) {
        String where = "category<>? AND category<>? AND category<>? AND data_type<>? ";

        if (filterOfflineHistory) {
            //If item is in history we don't want to show it to user
            where = where +" AND data_id NOT IN (SELECT id FROM offline_history)";
        }
        String langCategoryBc = Category.CB_LANG_GAME.getCategoryStr();
        String mathCategoryBc = Category.CB_MATH_GAME.getCategoryStr();

        // The compatible build excludes ENGLISH_GAME and MATH_GAME, the other build excludes the
        // CB_ pair; isCategoryBlocked blocks the opposite pair from being stored at all.
        if (isCompatibleBuild) {
            langCategoryBc = Category.ENGLISH_GAME.getCategoryStr();
            mathCategoryBc = Category.MATH_GAME.getCategoryStr();
        }
        String[] args = new String[] {Category.OFFLINE_GAME.getCategoryStr(), langCategoryBc, mathCategoryBc, DataType.ONLINE_VIDEOS.getDataTypeStr()};

        String orderBy = "sequence_num ASC";
        // Paging applies only when both values are usable, for example limit 10 and offset 0 gives
        // "limit 10 offset 0"; a limit of 0 or an offset below 0 returns all matching rows.
        if ((limit > 0) && (offset > -1)) {
            orderBy = orderBy+" limit "+limit +" offset "+offset;
        }
        return resolver.query(NuggetContentProvider.offlineTableUri, columns, where, args, orderBy);
    }

    /**
     * Selects stored rows whose id is among the most recent history entries, leaving out the two
     * game ids written into the subquery text.
     */
    private Cursor queryOfflineHistory(int offset, int limit) {
        String where = "data_id IN (SELECT id FROM offline_history" +
                " WHERE (id <> 'games_learnenglish' AND id <> 'games_learnmath')"
                +" ORDER BY timestamp DESC ";
        // LIMIT and OFFSET sit inside the subquery, so they choose which history ids count,
        // ordered newest first; the outer query has no sort order, so the returned rows follow
        // whatever order the provider gives.
        if ((limit > 0) && (offset > -1)) {
            where = where+" LIMIT "+limit +" OFFSET "+offset;
        }
        where = where + " )";
        String orderBy = null;
        return resolver.query(NuggetContentProvider.offlineTableUri, columns, where, null , orderBy);
    }

    /**
     * Deletes only the table row; removeObsoleteData also removes the item's files. An empty id
     * deletes nothing.
     */
    public void deleteContent(String id) {
        if (StringUtils.isNotEmpty(id)) {
            String where = "data_id=?";
            String[] args = new String[] {id};
            resolver.delete(NuggetContentProvider.offlineTableUri, where, args);
        }
    }

    /**
     * Saves each item in turn, and on updates collects the ids that were actually stored, so
     * filtered items count as missing from the new catalog.
     */
    public void refreshContent(List<ContentItem2> items, boolean isUpdate, boolean isCompatibleBuild) {
        List<String> dataIds = new LinkedList<>();
        for(ContentItem2 item: items) {
            if (saveContent(item, isCompatibleBuild)) {
                if (isUpdate) {
                    dataIds.add(item.getDataId());
                }
            }
        }
        // Stale data is removed only from the third session on and only for updates; saving
        // happens first so the new ids can be subtracted from what is stored.
        if (Prefs.getSessionNumber() > 2) {
            if (isUpdate) {
                removeStaleOfflineData(dataIds);
            }
        }
    }

    /**
     * Aborts when hasEnoughItems reports too few saved ids, so a short or failed catalog cannot
     * wipe stored content. Otherwise every stored OFFLINE_GAME id plus every legacy id not in
     * dataIds is removed, for example stored {a, b} with dataIds {a} removes b and all legacy ids.
     */
    private void removeStaleOfflineData(List<String> dataIds) {
        boolean isMissingDates = hasEnoughItems(dataIds);
        if (!isMissingDates) {
            Map<String, DataType> dataTypes = loadDataTypes(Category.OFFLINE_GAME);
            HashMap<String, DataType> obsoleteIds = new HashMap<>();
            obsoleteIds.putAll(dataTypes);
            obsoleteIds.putAll(getLegacyDataTypes());

            for(String id: dataIds) {
                if (obsoleteIds.containsKey(id)) {
                    obsoleteIds.remove(id);
                }
            }

            //Remove old items which are not contained in the new list
            for(Map.Entry<String, DataType> entry: obsoleteIds.entrySet()) {
                String id = entry.getKey();
                DataType type = entry.getValue();
                removeObsoleteData(id, type);
            }
        }
    }

    /**
     * Removes the table row first, then the item's files when a type is known; a failed file
     * delete is logged, any exception from it is swallowed, and the row stays deleted either way.
     */
    private void removeObsoleteData(String dataId, DataType dataType) {
        if (StringUtils.isNotEmpty(dataId)) {
            ContentHelper.logInfo(TAG, "Removing obsolete data " + dataId);
            deleteContent(dataId);

            if(dataType != null) {
                try {
                    boolean isDeleted = StorageUtils.deleteItemFiles(dataId, dataType);
                    if (!isDeleted) {
                        ContentHelper.logErrorMessage(TAG, "Error unable to delete " + dataId + " type:" + dataType);
                    } else {
                        ContentHelper.logInfo(TAG, "Deleted data for " + dataId);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Fixed ids with their types, added to the removal candidates on every stale-data pass so
     * their files get deleted when the catalog does not list them.
     */
    private Map<String, DataType> getLegacyDataTypes() {
        Map<String, DataType> legacyIds = new HashMap<>();
        legacyIds.put("coloring_book_bed", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_chipmunks", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_eating", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_flower", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_ladybug", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_plane", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_simpsons", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_teacher", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_truck", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_veg", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_veghappy", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_shinchan", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_princess", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_pokemon", DataType.COLORING_BOOK);
        legacyIds.put("coloring_book_girls", DataType.COLORING_BOOK);
        legacyIds.put("jigsaw_jungle", DataType.JIGSAW_4x4);
        legacyIds.put("jigsaw_picture1", DataType.JIGSAW_4x4);
        legacyIds.put("jigsaw_picture2", DataType.JIGSAW_6x6);
        return legacyIds;
    }

    /**
     * Returns true when the list is too short: fewer than 10 ids, or fewer than 5 when any free
     * category is active. For example 8 ids returns true in the normal case but false when a free
     * category is on.
     */
    private boolean hasEnoughItems(List<String> dataIds) {
        int MIN_DATA_COUNT = 10;
        if (ContentHelper.isAnyFreeCategory()) {
            MIN_DATA_COUNT = 5;
        }

        boolean isMissingDates = false;
        if (dataIds.size() < MIN_DATA_COUNT) {
            String message = "Expected at least " + MIN_DATA_COUNT + " data items, found only " + dataIds.size();
            Log.e(TAG, message);
            isMissingDates = true;
        }
        return isMissingDates;
    }

    /**
     * Inserts one row when isContentAllowed returns false for the item, and returns whether it
     * did. Category, module and description pass through StringUtils.getCleanStr, and an empty
     * description falls back to the cleaned notification title.
     */
    public boolean saveContent(ContentItem2 item, boolean isCompatibleBuild) {
        boolean isSaved = false;
        String dataId = item.getDataId();
        String dataType = item.getDataType();
        Category category = Category.fromString(item.getCategory());
        //Ignore filtered content
        if (!isContentAllowed(dataId, DataType.fromString(dataType), category, isCompatibleBuild)) {
            String safeCategory = StringUtils.getCleanStr(item.getCategory());
            String safeModule = StringUtils.getCleanStr(item.getModuleName());
            String safeDescription = StringUtils.getCleanStr(item.getDescription());
            if (StringUtils.isEmpty(safeDescription)) {
                safeDescription = StringUtils.getCleanStr(item.getNotificationTitle());
            }
            ContentValues values = new ContentValues();
            values.put("data_id", dataId);
            values.put("data_type", dataType);
            values.put("title", item.getTitle());
            values.put("image_path", item.getImagePath());
            values.put("sequence_num", item.getSequenceNumber());
            values.put("category", safeCategory);
            values.put("url", item.getUrl());
            values.put("is_portrait", item.getIsPortrait() ? 1 : 0);
            values.put("module", safeModule);
            values.put("difficulty", item.getDifficultyScore());
            values.put("description", safeDescription);
            values.put("size", item.getDownloadSize());
            values.put("is_premium", item.getIsPremium() ? 1 : 0);
            // This always inserts; how a repeated data_id is handled is up to the provider and
            // table definition.
            resolver.insert(NuggetContentProvider.offlineTableUri, values);
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * Returns true when the item must be skipped: an empty id, a null type, a blocked category, or
     * on KitKat or earlier an id that CategoryMenu treats as a game category. It returns false
     * only when every check passes, and both saveContent and handleContentItems rely on that
     * meaning.
     */
    private boolean isContentAllowed(String dataId, DataType dataType, Category category, boolean isCompatibleBuild) {
        boolean isFilterContent = true;
        if (!StringUtils.isEmpty(dataId) && dataType != null) {
            if (isCategoryBlocked(category, isCompatibleBuild)) {
                ContentHelper.logInfo(TAG, "Ignored category " + dataId + " cbActive:" + isCompatibleBuild);
            } else {
                boolean isGameRestricted = ContentHelper.isKitKatOrEarlier();
                if (!isGameRestricted || !CategoryMenu.isGameCategory(dataId)) {
                    isFilterContent = false;
                }
            }
        }
        return isFilterContent;
    }

    /**
     * Shows the item only when Prefs.isNotificationDue(true, source) returns false, then records
     * the trigger so the same source is not shown again; a null item does nothing.
     */
    public void handleContentFound(ContentItem2 item, String source) {
        if (item != null) {
            boolean isNoShow = Prefs.isNotificationDue(true, source);
            if (!isNoShow) {
                listener.onContentSelected(item, source);
                Prefs.recordNotificationTrigger(true, source);
            }
        }
    }

    /**
     * Looks up dataId while leaving out ids already in history; if that finds nothing, including
     * when dataId is empty, one random discoverable item is used instead. Returns true only when
     * an item was found and handed to the listener.
     */
    public boolean handleContentRequest(String dataId, String source, boolean isCompatibleBuild) {
        boolean isContentFound = false;
        ContentItem2 item = null;
        //Retrieve and show content of given ID
        List<String> dataIds = singleIdList(dataId);

        List<ContentItem2> items = getContentByIds(dataIds);
        if (!items.isEmpty()) {
            item = items.get(0);
        }

        if (item == null) {
            //Retrieve super set of content in device
            ContentHelper.logInfo(TAG, "Trying discover data ");
            List<ContentItem2> itemSet = discoverContent(1, isCompatibleBuild);
            if (!itemSet.isEmpty()) {
                item = itemSet.get(0);
            }

        } else {
            ContentHelper.logInfo(TAG, "Found requested data "+dataId);
        }
        if (item != null && item.getDataId() != null) {
            //No double notifications with same source
            if (!Prefs.isNotificationDue(false, source)) {
                listener.onContentRequested(item, source);
                Prefs.recordNotificationTrigger(false, source);
                isContentFound = true;
            }
        }
        return isContentFound;
    }

    /**
     * Starts FactNotificationService only when no free category is active and the application
     * context is available; otherwise nothing happens.
     */
    private void startFactService(String dataId, String source) {
        if (!ContentHelper.isAnyFreeCategory()) {
            Context context = AppManager.getInstance().getContext();
            if (context != null) {
                context.startService(FactNotificationService.createIntent(context, source, dataId));
            }
        }
    }

    /**
     * handleContentItems runs first. When it reports the target was queued for download,
     * handleContentRequest is skipped and the fact service starts; otherwise handleContentRequest
     * runs and the fact service starts only if it did not reach the listener.
     */
    public void showFactNotification(List<ContentItem2> items, List<String> offlineDataIds, boolean isUpdate, String dataId, String source, boolean isCompatibleBuild) {
        boolean hasItems = handleContentItems(items, offlineDataIds, isUpdate, dataId, source, isCompatibleBuild);
        if (hasItems || !handleContentRequest(dataId, source, isCompatibleBuild)) {
            ContentHelper.logInfo(TAG, "Triggering fact notification");
            startFactService(dataId, source);
        }
    }

    /**
     * Sets the pending count to the number of incoming items, looks up which offlineDataIds are
     * already stored, and picks a target id with findTargetId. Items that are skipped, deleted or
     * already stored are marked done at once; items handed to the downloader are not marked done
     * here.
     */
    private boolean handleContentItems(List<ContentItem2> items, List<String> offlineDataIds, boolean isUpdate, String activeDataId, String source, boolean isCompatibleBuild) {
        boolean targetDataFound = false;
        if (items != null) {
            PendingItemCounter notifier = AppManager.getInstance().getPendingItemCounter();
            notifier.setPendingCount(items.size());
            List<ContentItem2> allItems = getContentByIdsUnfiltered(offlineDataIds);
            Map<String, ContentItem2> allItemsMap = indexByDataId(allItems);
            String targetDataId = findTargetId(activeDataId, items, allItemsMap);
            DownloadExecutor downloadExecutor = DownloadExecutor.getInstance();

            int downloadCount = 0;
            for (ContentItem2 item : items) {
                boolean isItemDone = false;
                String itemDataId = item.getDataId();
                String dataType = item.getDataType();
                boolean isLocalExists = allItemsMap.containsKey(itemDataId);
                ContentItem2 oldItem = null;
                if (isLocalExists) {
                    oldItem = allItemsMap.get(itemDataId);
                }

                // An item stored as free and now sent as premium is kept free, so content already
                // stored as free stays free.
                if (isNewlyPremium(item, oldItem)) {
                    item.setIsPremium(false);
                }

                boolean forceUpdate = shouldForceUpdate(isUpdate, item, oldItem);
                if (isContentAllowed(itemDataId, DataType.fromString(dataType), Category.fromString(item.getCategory()), isCompatibleBuild)) {
                    ContentHelper.logInfo(TAG, "Ignoring " + itemDataId);
                    isItemDone = true;
                } else if (item.getIsDeleted()) {
                    deleteOfflineEntry(allItemsMap, itemDataId, dataType);
                    isItemDone = true;
                } else {
                    // Do not download items with large images in the first session
                    if (Prefs.getSessionNumber() <= 1 && DataType.hasLargeImages(dataType)) {
                        ContentHelper.logInfo(TAG, "Skipping items with large images " + itemDataId);
                        isItemDone = true;
                    } else if (forceUpdate || !isLocalExists) {
                        ContentHelper.logInfo(TAG, "Updating data " + itemDataId + " forceUpdate: " + forceUpdate);

                        if (itemDataId.equals(targetDataId)) {
                            targetDataFound = true;
                        }
                        ++downloadCount;
                        // Only the target item is force-downloaded; the return value tells
                        // whether any item was the target.
                        downloadImage(context, item, itemDataId.equals(targetDataId), source, downloadExecutor, isCompatibleBuild);
                    } else {
                        isItemDone = true;
                    }
                }

                if (isItemDone) {
                    notifier.markItemDone(itemDataId, true);
                }
            }
        }
        return targetDataFound;
    }

    /**
     * True for the game pair that does not belong to the current build flavour, and, when any free
     * mode is on, for every category except that mode's own. A null category is blocked only
     * through the free-mode checks.
     */
    private boolean isCategoryBlocked(Category category, boolean isCompatibleBuild) {
        //Skip duplicate categories
        return (isCompatibleBuild && (Category.MATH_GAME.equals(category) || Category.ENGLISH_GAME.equals(category)))
                || (!isCompatibleBuild && (Category.CB_LANG_GAME.equals(category) || Category.CB_MATH_GAME.equals(category)))
                || (ContentHelper.isMathFree() && (Category.MATH_GAME.equals(category) == false))
                || (ContentHelper.isLanguageFree() && (Category.ENGLISH_GAME.equals(category) == false))
                || (ContentHelper.isEbooksFree() && (Category.EDUCATIONAL_BOOKS.equals(category) == false))
                || (ContentHelper.isLearnVideoFree() && (Category.LEARNING_VIDEOS.equals(category) == false));
    }

    /**
     * A repeated data_id keeps the last item read.
     */
    private Map<String, ContentItem2> indexByDataId(List<ContentItem2> allItems) {
        Map<String, ContentItem2> allItemsMap = new HashMap<>();
        for(ContentItem2 anItem: allItems) {
            allItemsMap.put(anItem.getDataId(), anItem);
        }
        return allItemsMap;
    }

    /**
     * Forces a refresh only on updates, and only for types without large images whose stored
     * record is not marked as recorded in the offline JSON.
     */
    private boolean shouldForceUpdate(boolean isUpdate, ContentItem2 newItem, ContentItem2 oldItem) {
        boolean isForceUpdate = false;
        boolean isMarkedForOffline = ContentItem2.isRecordInOfflineJson(oldItem);
        if (isUpdate) {
            isForceUpdate = (DataType.hasLargeImages(newItem.getDataType()) == false) && isMarkedForOffline == false;
        }
        return isForceUpdate;
    }

    /**
     * True only when an already stored item was free and the new copy says premium; a new item,
     * with no stored copy, is never flagged.
     */
    private boolean isNewlyPremium(ContentItem2 newItem, ContentItem2 oldItem) {
        String itemDataId = newItem.getDataId();
        boolean isFreeFromPremium = false;
        if (newItem.getIsPremium() && oldItem != null && (!oldItem.getIsPremium())) {
            ContentHelper.logInfo(TAG, "An old non-premium marked as premium now "+itemDataId);
            isFreeFromPremium = true;
        }
        return isFreeFromPremium;
    }

    /**
     * Starts with the first item not already stored, but activeDataId wins whenever it appears in
     * items. For example items [a, b, c] with a stored and active c gives c; with active x it
     * gives b; if every item is stored and active is absent, the result is null.
     */
    private String findTargetId(String activeDataId, List<ContentItem2> items, Map<String, ContentItem2> allItemsMap) {
        String targetDataId = null;
        for (ContentItem2 item : items) {
            if ((targetDataId == null) && (allItemsMap != null)) {
                //Find non-existing item as target
                if (allItemsMap.containsKey(item.getDataId()) == false) {
                    targetDataId = item.getDataId();
                }
            }

            if (item.getDataId().equals(activeDataId)) {
                targetDataId = activeDataId;
            }
        }

        return targetDataId;
    }

    /**
     * The local file path depends on whether the image path contains ".png", ignoring case, so
     * imagePath must not be null. The download runs on the shared executor, and the task gets this
     * repository, the source and the force flag.
     */
    private void downloadImage(Context context, @NonNull  ContentItem2 item, boolean isForceDownload, String source, DownloadExecutor downloadExecutor, boolean isCompatibleBuild) {
        String imagePath = item.getImagePath();
        String dataId = item.getDataId();
        String localFilePath = ImageLoader.getImageFilePath(context, dataId, imagePath.toLowerCase().contains(".png"));
        ContentHelper.logInfo(TAG, "Downloading image for "+dataId);
        downloadExecutor.getExecutor().execute(new ImageDownloader(item, localFilePath, this, isForceDownload, source, isCompatibleBuild));
    }

    /**
     * Only ids present in the stored map are removed; the type comes from the incoming item's type
     * string.
     */
    private void deleteOfflineEntry(Map<String, ContentItem2> allItemsMap, String dataId, String dataType) {
        if (allItemsMap.containsKey(dataId)) {
            removeObsoleteData(dataId, DataType.fromString(dataType));
            ContentHelper.logInfo(TAG, "Delete offline content id: " + dataId);
        }
    }

    /**
     * Reads up to count times 10 discoverable rows not in history, then takes count of them in the
     * order of the indices CatalogUtils.getRandomizedIntArray returns. For example count 1 reads
     * at most 10 rows and returns one; a count below 1 or an empty table returns an empty list.
     */
    public List<ContentItem2> discoverContent(int count, boolean isStatic) {
        List<ContentItem2> items = new ArrayList<>();
        if (count >= 1) {
            Cursor cursor = queryDiscoverable(true, 0, count *10, isStatic);
            List<ContentItem2> superSet = readContentList(cursor);
            int superSize = superSet.size();
            ContentHelper.logInfo(TAG, "Discover super set size "+superSize);
            //Loops through super set and choose randomly
            int[] randomOrder = CatalogUtils.getRandomizedIntArray(superSize);
            for(int position: randomOrder) {
                items.add(superSet.get(position));
                if (items.size() >= count) {
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Same filters as discovery but keeps items already in history and returns them in sequence
     * order; a size of 0 or less removes the limit.
     */
    public List<ContentItem2> getLatestContent(int size, boolean isStatic) {
        Cursor cursor = queryDiscoverable(false, 0, size, isStatic);
        return readContentList(cursor);
    }

    /**
     * A size of 0 or less returns every matching history item.
     */
    public List<ContentItem2> getOfflineHistory(int size) {
        Cursor cursor = queryOfflineHistory(0, size);

        return readContentList(cursor);
    }

    /**
     * Includes ids already in history; returns null for an empty id or an id that is not stored.
     */
    public ContentItem2 getContentById(String dataId) {
        List<String> dataIds = singleIdList(dataId);

        List<ContentItem2> items = getContentByIdsUnfiltered(dataIds);
        ContentItem2 record = null;
        if (!items.isEmpty()) {
            record = items.get(0);
        }
        return record;
    }

    /**
     * Wraps one id in a list, or returns an empty list for an empty id so the query layer returns
     * no rows.
     */
    @NonNull
    private List<String> singleIdList(String dataId) {
        List<String> dataIds = new LinkedList<>();
        if (StringUtils.isNotEmpty(dataId)) {
            dataIds.add(dataId);
        }
        return dataIds;
    }

    /**
     * Returns stored rows for the ids, including ones already in offline history.
     */
    public List<ContentItem2> getContentByIdsUnfiltered(List<String> dataIds) {
        return queryContentByIds(dataIds, false);
    }

    /**
     * Same as getContentByIdsUnfiltered but leaves out ids found in offline_history.
     */
    public List<ContentItem2> getContentByIds(List<String> dataIds) {
        return queryContentByIds(dataIds, true);
    }

    private List<ContentItem2> queryContentByIds(List<String> dataIds, boolean isFilterOfflineId) {
        Cursor cursor = queryByDataIds(dataIds, isFilterOfflineId);
        return readContentList(cursor);
    }
}

package com.fenralor.nugget.model;

/**
 * Paths of the app's nodes in the Firebase Realtime Database, relative to its root. Every builder
 * gives "" when an id it needs is empty (or a type it needs is missing or not a content type), so
 * callers can test the path before using it. Ids that may hold characters Firebase forbids in a
 * key (e-mails, order ids) are cleaned with StringUtils.getCleanFbaseKey. A true debug flag puts
 * the node under the "debug" root.
 */
public class FirebaseUrls {
    private static final String USERS = "users";
    private static final String LEADER_STREAM = "leader_stream";
    private static final String DATA = "data";
    private static final String DEBUG_ROOT = "debug";

    /**
     * Upper bound of the ages read from request parameters.
     */
    private static final int MAX_AGE = 18;

    /**
     * Joins the segments with "/", or gives "" if any segment is empty.
     */
    private static String path(String... segments) {
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            if (StringUtils.isEmpty(segment)) {
                return "";
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    private static String debugPath(boolean debug, String... segments) {
        String path = path(segments);
        return (debug && StringUtils.isNotEmpty(path)) ? DEBUG_ROOT + "/" + path : path;
    }

    private static String typeStr(DataType2 type) {
        return (type == null) ? "" : type.getDataTypeStr();
    }

    public static String firebaseUserURI(String userId, DataType2 type) {
        return path(USERS, userId, typeStr(type));
    }

    public static String firebaseUserStarURI(String userId) {
        return path(USERS, userId, "stars");
    }

    /**
     * The user's inventory; its children are keyed by inventory id and hold a CountedItem.
     */
    public static String firebaseUserInventoryURI(String userId) {
        return path(USERS, userId, "inventory");
    }

    public static String firebaseUserInventoryURI(String userId, String itemId) {
        return path(USERS, userId, "inventory", itemId);
    }

    /**
     * The user's history of one day (yyyyMMdd); entries are pushed under it.
     */
    public static String firebaseUserHistoryURI(String userId, String yyyymmdd) {
        return path(DataType2.USER_HISTORY.getDataTypeStr(), userId, yyyymmdd);
    }

    /**
     * The DataItem entries the parent summary streams for a user.
     */
    public static String firebaseHistoryStreamURI(String userId) {
        return path(DataType2.USER_HISTORY.getDataTypeStr(), userId, "stream");
    }

    public static String firebaseHistorySummaryURI(String userId, String summaryId) {
        return path(DataType2.HISTORY_SUMMARY.getDataTypeStr(), userId, summaryId);
    }

    public static String firebaseSpecialInfoURI(String dataId) {
        return path(DataType2.SPECIAL_INFO.getDataTypeStr(), dataId);
    }

    /**
     * The content record of a data item; "" for a type that has no content class.
     */
    public static String firebaseDataURI(String dataId, DataType2 type) {
        if (getDataClassFromDataType(type) == null) {
            return "";
        }
        return path(DATA, typeStr(type), dataId);
    }

    /**
     * Where flagged content is copied to.
     */
    public static String firebaseUnsafeDataURI(String dataId, DataType2 type) {
        return path(DataType2.NOT_SAFE.getDataTypeStr(), typeStr(type), dataId);
    }

    public static String firebaseMismatchDataURI(String userId, String dataId) {
        return path(USERS, userId, "mismatch", dataId);
    }

    public static String firebaseLeaderMixedStreamURI(String uid) {
        return path(LEADER_STREAM, "mixed", uid);
    }

    public static String firebaseLeaderMixedStreamURI(String userId, String dataId) {
        return path(LEADER_STREAM, "mixed", userId, dataId);
    }

    public static String firebaseLeaderDailyMixedStreamURI(String userId, String streamId, String dataId) {
        return path(LEADER_STREAM, "daily", userId, streamId, dataId);
    }

    public static String firebaseTagLeaderStreamURI(String tagId, String profileId) {
        return path(LEADER_STREAM, DataType2.TAG.getDataTypeStr(), tagId, profileId);
    }

    public static String firebaseFavoriteStreamURI(String uid) {
        return path(LEADER_STREAM, "favorite", uid);
    }

    /**
     * The sub-streams of a profile; their keys are the sub-stream ids.
     */
    public static String firebaseLeaderSubStreamsURI(String profileId) {
        return path(DataType2.LEADER_PROFILE.getDataTypeStr(), profileId, "sub_streams");
    }

    public static String firebaseQuestURI(String questId) {
        return path(DataType2.QUEST.getDataTypeStr(), questId);
    }

    /**
     * The catalogue of inventory items.
     */
    public static String firebaseInventoryDb() {
        return DataType2.INVENTORY_DATABASE.getDataTypeStr();
    }

    public static String firebaseNewsUrl() {
        return DataType2.NEWS.getDataTypeStr();
    }

    /**
     * The node holding the AppVersionConfig.
     */
    public static String firebaseUpgradeControlUri() {
        return "app_version_config";
    }

    /**
     * The location that reports whether this client is connected to the database.
     */
    public static String firebaseConnectTestUri() {
        return ".info/connected";
    }

    /**
     * Answers of one feedback kind ("YN" or "QA") given by a user.
     */
    public static String firebaseUserResponseUri(String type, String uid) {
        return path("user_response", type, uid);
    }

    public static String firebaseUserFeedbackUrl(String uid, boolean debug) {
        return debugPath(debug, "user_feedback", uid);
    }

    public static String firebaseImproveFeedbackUrl(String email, boolean debug) {
        return debugPath(debug, "improve_feedback", StringUtils.getCleanFbaseKey(email));
    }

    public static String firebasePurchaseSaveUrl(String userId, String orderId, boolean debug) {
        return debugPath(debug, "purchases", userId, StringUtils.getCleanFbaseKey(orderId));
    }

    /**
     * The school data of a user. The sharded layout puts it under the first character of the uid.
     */
    public static String firebaseSchoolDataUrl(String uid, boolean sharded, boolean debug) {
        if (StringUtils.isEmpty(uid)) {
            return "";
        }
        return sharded
                ? debugPath(debug, "school_data_sharded", uid.substring(0, 1), uid)
                : debugPath(debug, "school_data", uid);
    }

    /**
     * The content pushed to the apps of one type; its children are ContentItem2 records.
     */
    public static String firebaseAutoPushUrl(AppType appType) {
        return path("auto_push", (appType == null) ? "" : appType.getDataTypeStr());
    }

    /**
     * The pushed content for users with the cb games active.
     */
    public static String firebaseAutoPushUrlWithChhotaBheem() {
        return path("auto_push", "cb_games");
    }

    /**
     * The model class of a content type's records; null for types without one.
     */
    public static Class<? extends ContentItem> getDataClassFromDataType(DataType2 type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case FUN_VIDEOS:
            case LEARN_VIDEOS:
            case SERIES_VIDEOS:
                return Video.class;
            case GAMES:
                return Game.class;
            case SERIES:
                return Series.class;
            case GIF:
                return GifItem.class;
            case NEWS:
                return NewsItem.class;
            case QUEST:
                return Quest.class;
            default:
                return null;
        }
    }

    /**
     * The User-Agent sent with requests to media hosts.
     */
    public static String getRedditUserAgent() {
        return "android:com.fenralor.nugget:v1.0";
    }

    public static Integer maxAge() {
        return MAX_AGE;
    }
}

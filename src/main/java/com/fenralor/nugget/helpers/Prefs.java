/*
 * A static facade over one private SharedPreferences file holds the app's flags, counters,
 * timestamps, ids and download states. Every getter fetches the preferences again through
 * AppManager's context, and every setter opens its own editor and applies one key, so AppManager
 * must hold a context before any call. Some setters do more than store a value. setSessionNumber
 * restarts the trial session, setDownloadStatus clears download progress, and trySaveCountry also
 * updates the cb games state and the user session. Several time checks use the same 12-hour window
 * (43,200,000 ms) against CatalogUtils' clock.
 */
package com.fenralor.nugget.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.kid.onboarding.OnBoardingStep;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DownloadStatus;
import com.fenralor.nugget.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Prefs {
    private static final String TAG = Prefs.class.getSimpleName();


    /**
     * Forms a per-day counter together with last_dwnld_date: the count belongs only to the day
     * stored there (see recordDownload).
     */
    private static int getLastDwnldCount() {
        return getPrefs().getInt("last_dwnld_count", 0);
    }

    /**
     * The day is stored as the int from CatalogUtils.getLocalDateYYYYMMDDInt, and 0 means nothing
     * has been recorded yet.
     */
    private static int getLastDwnldDate() {
        return getPrefs().getInt("last_dwnld_date", 0);
    }

    /**
     * Each call opens a fresh editor, so every setter below commits only its own key. Two setters
     * called in a row are two separate apply() writes, not one atomic change.
     */
    private static SharedPreferences.Editor getEditor() {
        final AppManager singletons = AppManager.getInstance();
        return singletons.getContext().getSharedPreferences("com.fenralor.nugget.common.pref", Context.MODE_PRIVATE).edit();
    }

    /**
     * Must name the same file as getEditor, or writes and reads would go to different preference
     * files.
     */
    public static SharedPreferences getPrefs() {
        final AppManager singletons = AppManager.getInstance();
        return singletons.getContext().getSharedPreferences("com.fenralor.nugget.common.pref", Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key instead of storing it, so the getter falls back to its default.
     * For example, setProfileId(null) makes getProfileId return null again.
     */
    private static void setString(final String key, final String value) {
        final SharedPreferences.Editor mEditor = getEditor();
        if (value == null) {
            mEditor.remove(key);
        } else {
            mEditor.putString(key, value);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called straight after sees the new value.
        mEditor.apply();
    }

    private static void setBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor mEditor = getEditor();
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    private static void setInt(final String key, final int value) {
        final SharedPreferences.Editor mEditor = getEditor();
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    private static void setLong(final String key, final long value) {
        final SharedPreferences.Editor mEditor = getEditor();
        mEditor.putLong(key, value);
        mEditor.apply();
    }

    private static void removeKey(final String key) {
        final SharedPreferences.Editor mEditor = getEditor();
        mEditor.remove(key);
        mEditor.apply();
    }

    /**
     * An unset key reads as "", and the isEmpty check turns that into null, so callers see null
     * rather than an empty id.
     */
    public static String getProfileId() {
        String prof = getPrefs().getString("profile_id", "");
        if (StringUtils.isEmpty(prof)) { return null; }
        return prof;
    }

    public static void setProfileId(String profId) {
        setString("profile_id", profId);
    }

    public static String getStreamType() {
        return getPrefs().getString("stream_type", "");
    }

    public static void setStreamType(String streamType) {
        setString("stream_type", streamType);
    }

    public static String getStreamId() {
        return getPrefs().getString("stream_id", "");
    }

    public static void setStreamId(String streamId) {
        setString("stream_id", streamId);
    }

    @Deprecated
    public static String getUserId() {
        return getPrefs().getString("user_id", "");
    }

    public static void setUserId(String userId) {
        setString("user_id", userId);
    }

    /**
     * When saveUserCreateTime has never run, this returns a Date at epoch 0, not null.
     */
    public static Date getUserCreateTime() {
        return new Date(getPrefs().getLong("user_create_time", 0));
    }

    /**
     * Overwrites on every call, so calling it again moves the stored create time forward.
     */
    public static void saveUserCreateTime() {
        long curTime = new Date().getTime();
        setLong("user_create_time", curTime);
        ContentHelper.logInfo(TAG, "Create Time: " + curTime);
    }

    public static int getUserStarScore() {
        return getPrefs().getInt("user_star_score", 0);
    }

    public static void setUserStarScore(int score) {
        setInt("user_star_score", score);
    }

    public static boolean isNewItemIntroShown() {
        return getPrefs().getBoolean("new_item_intro_shown", false);
    }

    public static void setNewItemIntroShown(boolean isIntroShown) {
        setBoolean("new_item_intro_shown", isIntroShown);
    }

    public static String getLastBgTheme() {
        return getPrefs().getString("last_bg_theme", "");
    }

    public static void setLastBgTheme(String lastBgTheme) {
        setString("last_bg_theme", lastBgTheme);
    }

    /**
     * The step is stored as its order number. NOT_STARTED's order is the default, and
     * fromOrderAfter maps the number back to a step.
     */
    public static OnBoardingStep getOnBoardingStep() {
        int orderAfter = getPrefs().getInt("on_boarding_step", OnBoardingStep.NOT_STARTED.getOrder());
        return OnBoardingStep.fromOrderAfter(orderAfter);
    }

    /**
     * Persists the step just reached and returns the next one from OnBoardingStep.getNext, so a
     * caller can advance in one call.
     */
    public static OnBoardingStep setOnBoardingStep(OnBoardingStep step) {
        setInt("on_boarding_step", step.getOrder());
        return OnBoardingStep.getNext(step);
    }

    public static int getSessionNumber() {
        return getPrefs().getInt("session_number", 0);
    }

    /**
     * Besides saving the number, this re-runs the user session's trial setup through AppManager,
     * so that session must already exist.
     */
    public static void setSessionNumber(int num) {
        setInt("session_number", num);
        AppManager singletons = AppManager.getInstance();
        singletons.getUserSession().initTrialSession();
    }

    public static int getFeedbackSessionNum() {
        return getPrefs().getInt("feedback_fragment_session_num", -1);
    }

    public static void setFeedbackSessionNum(int num) {
        setInt("feedback_fragment_session_num", num);
    }

    public static int getUsageDayNumber() {
        return getPrefs().getInt("usage_day_number", 99999);
    }

    public static void setUsageDayNumber(int num) {
        setInt("usage_day_number", num);
    }

    /**
     * Unlike most string getters here, this returns null rather than "" when the key is unset.
     */
    public static String getEditorialDate() {
        return getPrefs().getString("editorial_date", null);
    }

    public static void setDeviceRegistered(boolean bool) {
        setBoolean("device_registered", bool);
    }

    public static void setOfflineTableLoaded(boolean bool) {
        setBoolean("offline_table_loaded_v5", bool);
    }

    public static boolean isOfflineTableLoaded() {
        return getPrefs().getBoolean("offline_table_loaded_v5", false);
    }

    public static void setOfflineJsonVersion(int ver) {
        setInt("offline_json_version", ver);
    }

    private static int getOfflineJsonVersion() {
        return getPrefs().getInt("offline_json_version", 0);
    }

    /**
     * True while the stored version is below the fixed threshold 319, which includes the unset
     * case, where the version reads 0.
     */
    public static boolean isOfflineDataStale() {
        return getOfflineJsonVersion() < 319;
    }

    public static int getAutopushVersion() {
        return getPrefs().getInt("autopush_version", 0);
    }

    public static void setAutopushVersion(int ver) {
        setInt("autopush_version", ver);
    }

    public static void markUserDetailUpdated() {
        setBoolean("mixpanel_userdetail_updated", true);
    }

    public static boolean isUserDetailUpdated() {
        return getPrefs().getBoolean("mixpanel_userdetail_updated", false);
    }

    public static void markNotificationRegistered() {
        setBoolean("mixpanel_notification_registered", true);
    }

    public static boolean isNotificationRegistered() {
        return getPrefs().getBoolean("mixpanel_notification_registered", false);
    }

    public static void setSchoolUserUuid(String uuid) {
        setString("school_user_uuid", uuid);
    }

    public static String getSchoolUserUuid() {
        return getPrefs().getString("school_user_uuid", "");
    }

    public static void setAndroidId(String androidId) {
        setString("android_id", androidId);
    }

    public static String getAndroidId() {
        return getPrefs().getString("android_id", "");
    }

    public static String getInstallReferrer() {
        return getPrefs().getString("install_referrer", "");
    }

    /**
     * Both DOWNLOADING and QUEUED count as in progress. Calling equals on the constant keeps the
     * check working whatever string comes back.
     */
    public static boolean isDownloading(String dataId, DataType dataType) {
        String downloadStatus = getDownloadStatus(dataId, dataType);
        return DownloadStatus.DOWNLOADING.getStatusStr().equals(downloadStatus)
            || DownloadStatus.QUEUED.getStatusStr().equals(downloadStatus);
    }

    /**
     * True only when the caller says the item is not cached and the stored status is DOWNLOADED.
     */
    public static boolean isDownloadedCached(String dataId, DataType dataType, boolean isCached) {
        return !isCached && getDownloadStatus(dataId, dataType).equals(DownloadStatus.DOWNLOADED.getStatusStr());
    }

    public static boolean isQueued(String dataId, DataType dataType) {
        return getDownloadStatus(dataId, dataType).equals(DownloadStatus.QUEUED.getStatusStr());
    }

    /**
     * The status lives under the key "<dataTypeStr>_<dataId>". With a null type or an empty id no
     * key is read, and NO_DOWNLOAD's string is returned, the same as for an id never stored.
     */
    private static String getDownloadStatus(String dataId, DataType dataType) {
        String downloadStatus = DownloadStatus.NO_DOWNLOAD.getStatusStr();
        if (dataType != null && !StringUtils.isEmpty(dataId)) {
            downloadStatus = getPrefs().getString(dataType.getDataTypeStr() + "_" + dataId, downloadStatus);
        }
        return downloadStatus;
    }

    /**
     * Writes under the same "<type>_<id>" key that getDownloadStatus reads, and a null type gives
     * "_" + dataId. Any status other than DOWNLOADING ends the download, so it also removes the
     * stored progress key and sets the queue's progress for the id to -1.
     */
    public static void setDownloadStatus(String dataId, DataType dataType, DownloadStatus status) {
        String typeStr = (dataType != null)? dataType.getDataTypeStr() : "";
        setString(typeStr + "_" + dataId, status.getStatusStr());
        if (status != DownloadStatus.DOWNLOADING) {
            clearDownloading(dataId);
            AppManager singletons = AppManager.getInstance();
            singletons.getDownloadQueue().setProgress(dataId, -1);
        }
    }

    /**
     * Reads the key equal to the bare id, with no type prefix, and parses it with
     * DownloadStatus.fromString using a null fallback. An empty id, or any exception while
     * parsing, yields null.
     */
    public static DownloadStatus getStoredDownloadStatus(String dataId) {
        DownloadStatus downloadStatus = null;
        if (StringUtils.isNotEmpty(dataId)) {
            try {
                downloadStatus = DownloadStatus.fromString(getPrefs().getString(dataId, null), null);
            } catch (Exception e) {
                // ignore
            }
        }
        return downloadStatus;
    }

    /**
     * Progress is kept under "downloading:<id>", a key separate from the status, and
     * setDownloadStatus removes it once the status leaves DOWNLOADING.
     */
    public static void setDownloadingProgress(String dataId, int progressPct) {
        setInt("downloading:" + dataId, progressPct);
    }

    private static void clearDownloading(String dataId) {
        removeKey("downloading:" + dataId);
    }

    public static void markAnyItemDownloaded() {
        setBoolean("any_item_downloaded", true);
    }

    public static boolean isAnyItemDownloaded() {
        return getPrefs().getBoolean("any_item_downloaded", false);
    }

    public static void setLastNotificationData(String notificationData) {
        setString("last_notification_data", notificationData);
    }

    public static String getLastNotificationData() {
        return getPrefs().getString("last_notification_data", "");
    }

    /**
     * These are two separate apply() writes, and a null argument removes its key through
     * setString.
     */
    public static void setNewCatAndData(String categoryStr, String dataId) {
        setString("new_cat_id", categoryStr);
        setString("new_data_id", dataId);
    }

    public static void setAutoThumbDownloadComplete(String catId) {
        setString("auto_thumb_download_complete", catId);
    }

    public static String getAutoThumbDownloadComplete() {
        return getPrefs().getString("auto_thumb_download_complete", "");
    }

    /**
     * True while less than 12 hours have passed since the stored time, and false when unset (0).
     * For example, stored 1,000,000 and now 40,000,000 gives 44,200,000 > 40,000,000, so true.
     */
    public static boolean isFactNotified() {
        long lastFactTs = getPrefs().getLong("fact_notified", 0);
        return lastFactTs + 43200000L > CatalogUtils.getCurrentTimestampMs();
    }

    public static void setFactNotified(long ts) {
        setLong("fact_notified", ts);
    }

    /**
     * Uses the same 12-hour window as isFactNotified, on its own key. isOfflineResurfaceRecent and
     * isMixpanelNotifiedRecent follow the same pattern.
     */
    private static boolean isAutoupdateRecent() {
        long lastAutoupdateTs = getPrefs().getLong("last_autoupdate_ts", 0);
        return lastAutoupdateTs + 43200000L > CatalogUtils.getCurrentTimestampMs();
    }

    private static void setLastAutoupdateTs(long ts) {
        setLong("last_autoupdate_ts", ts);
    }

    private static boolean isOfflineResurfaceRecent() {
        long ts = getPrefs().getLong("last_offline_resurface_ts", 0);
        return ts + 43200000L > CatalogUtils.getCurrentTimestampMs();
    }

    private static void setLastOfflineResurfaceTs(long ts) {
        setLong("last_offline_resurface_ts", ts);
    }

    private static boolean isMixpanelNotifiedRecent() {
        // While logging is enabled the window is skipped and this always reports not recent.
        if (ContentHelper.isLoggingEnabled()) {  return false; }
        long ts = getPrefs().getLong("last_mixpanel_notified_ts", 0);
        return ts + 43200000L > CatalogUtils.getCurrentTimestampMs();
    }

    private static void setLastMixpanelNotifiedTs(long ts) {
        setLong("last_mixpanel_notified_ts", ts);
    }

    /**
     * Picks one of three separate timestamps. A matching trigger string checks its own key
     * whatever hasNewContent is; otherwise new-content and resurfacing notifications are tracked
     * apart. It returns true when the chosen kind fired within the last 12 hours.
     */
    public static boolean isNotificationDue(boolean hasNewContent, String trigger) {
        if ("Notification_Trigger_Mixpanel".equals(trigger)) {
            return isMixpanelNotifiedRecent();
        }
        return hasNewContent ? isAutoupdateRecent() : isOfflineResurfaceRecent();
    }

    /**
     * Uses the same branch order as isNotificationDue, so stamping the current time restarts the
     * 12-hour window for that kind only.
     */
    public static void recordNotificationTrigger(boolean hasNewContent, String trigger) {
        long ts = CatalogUtils.getCurrentTimestampMs();
        if ("Notification_Trigger_Mixpanel".equals(trigger)) {
            setLastMixpanelNotifiedTs(ts);
        } else if (hasNewContent) {
            setLastAutoupdateTs(ts);
        } else {
            setLastOfflineResurfaceTs(ts);
        }
    }

    /**
     * Never returns null: a missing or empty CSV yields a new empty LinkedList, and otherwise
     * CatalogUtils parses the stored string.
     */
    @NonNull
    public static List<String> getAutopushDataIds() {
        String autopushDataIdCsv = getPrefs().getString("autopush_dataid_csv", null);
        if (StringUtils.isEmpty(autopushDataIdCsv)) { return new LinkedList<>(); }
        return CatalogUtils.getCsvToList(autopushDataIdCsv);
    }

    /**
     * Returns the raw stored string and gives "none" rather than an empty value when unset, unlike
     * getAutopushDataIds.
     */
    public static String getAutopushDataIdCsv() {
        return getPrefs().getString("autopush_dataid_csv", "none");
    }

    /**
     * Null or empty input leaves the stored CSV untouched, so this method cannot clear it. Sorting
     * a copy keeps the caller's list order and makes the same ids always store the same CSV, so
     * [b, a] and [a, b] store the same string.
     */
    public static void setAutopushDataIds(List<String> autopushDataIds) {
        if (autopushDataIds != null && !autopushDataIds.isEmpty()) {
            // sort copy and set
            List<String> copy = new ArrayList<>(autopushDataIds.size());
            copy.addAll(autopushDataIds);
            Collections.sort(copy);
            setString("autopush_dataid_csv", CatalogUtils.getCSVStringFromList(copy));
        }
    }

    public static String getUserCountry() {
        return getPrefs().getString("user_country", null);
    }

    /*
     * Saves the given country unless a valid one is already stored.
     * Returns false only when neither the stored nor the given country is valid.
     */
    public static boolean trySaveCountry(String userCountry) {
        boolean needRedraw = true;
        if (CountryDetector.isValidCountryCode(getUserCountry())) {
            // It's set
            ContentHelper.logInfo(TAG, "Valid Country already saved");
        } else if (CountryDetector.isValidCountryCode(userCountry)) {
            // It is not set, but this that was passed in is valid
            ContentHelper.logInfo(TAG, "Location - Shared Pref setting country " + userCountry);
            // Stored upper-cased with Locale.US so the case mapping does not depend on the device
            // locale. The user session below still receives the argument exactly as passed.
            setString("user_country", userCountry.toUpperCase(Locale.US));

            // Must run after the country is written, because updateCbGamesState reads it back
            // through getUserCountry.
            updateCbGamesState();

            // This is -1 if no first version was ever recorded.
            int versionCode = getUserFirstVersion();
            AppManager singletons = AppManager.getInstance();
            singletons.getUserSession().setCountry(userCountry, versionCode);
        } else {
            needRedraw = false;
        }
        return needRedraw;
    }

    public static boolean hasPaymentEventIds() {
        return StringUtils.isNotEmpty(getPaymentEventFiredIds());
    }

    /**
     * The stored list passes through StringUtils.getCleanStr, and hasPaymentEventIds tests this
     * cleaned form.
     */
    public static String getPaymentEventFiredIds() {
        String existingIds = getPrefs().getString("payment_event_fired_ids", "");
        return StringUtils.getCleanStr(existingIds);
    }

    public static boolean hasFiredPaymentEvent(String paymentEventId) {
        if (StringUtils.isEmpty(paymentEventId)) { return false; }
        String existingIds = getPrefs().getString("payment_event_fired_ids", "");
        String cleanExistingIds = StringUtils.getCleanStr(existingIds);
        // Membership is a String.contains test on the colon-joined string, so the id is matched as
        // a substring of it.
        return  cleanExistingIds.contains(paymentEventId);
    }

    public static void recordPaymentEventFired(String paymentEventId) {
        if (StringUtils.isEmpty(paymentEventId)) { return; }
        String existingIds = getPrefs().getString("payment_event_fired_ids", "");
        String cleanExistingIds = StringUtils.getCleanStr(existingIds);
        if (!cleanExistingIds.contains(paymentEventId)) {
            // A ':' is added only when entries already exist. For example, "" plus "a" stores "a",
            // and then "b" stores "a:b"; an id already contained is not appended again.
            cleanExistingIds += StringUtils.isNotEmpty(cleanExistingIds)? ":" : "";
            setString("payment_event_fired_ids", cleanExistingIds + paymentEventId);
        }
    }

    public static void setPromoData(String promoData) {
        setString("promo_data", promoData);
    }

    public static String getPromoData() {
        return getPrefs().getString("promo_data", null);
    }

    public static void setUserFirstVersion(int versionCode) {
        // Only version codes above 233 are stored. Lower ones are ignored, and the previous value
        // (default -1) stays.
        if (versionCode > 233) {
            setInt("user_first_version", versionCode);
        }
    }

    public static int getUserFirstVersion() {
        return getPrefs().getInt("user_first_version", -1);
    }

    public static void setSchoolDataSaved(boolean schoolDataSaved) {
        setBoolean("school_data_saved", schoolDataSaved);
    }

    public static boolean isSchoolDataSaved() {
        return getPrefs().getBoolean("school_data_saved", false);
    }

    public static String getFirebaseUid() {
        return getPrefs().getString("firebase_uid", "");
    }

    public static void setFirebaseUid(String uid) {
        setString("firebase_uid", uid);
    }

    public static int getReferralSavedLevel() {
        return getPrefs().getInt("referral_saved_level", 0);
    }

    public static void setReferralSavedLevel(int level) {
        setInt("referral_saved_level", level);
    }

    public static void setReferralFreeTs(long timestamp) {
        setLong("referral_free_ts", timestamp);
    }

    public static long getReferralFreeTs() {
        return getPrefs().getLong("referral_free_ts", 0);
    }

    public static void setReferralSubscribeTs(long timestamp) {
        setLong("referral_subscribe", timestamp);
    }

    public static long getReferralSubscribeTs() {
        return getPrefs().getLong("referral_subscribe", 0);
    }

    public static void setReferralInstallTs(long timestamp) {
        setLong("referral_install", timestamp);
    }

    public static long getReferralInstallTs() {
        return getPrefs().getLong("referral_install", 0);
    }

    public static void setTrialEndTs(long timestamp) {
        setLong("trial_end_ts", timestamp);
    }

    public static long getTrialEndTs() {
        return getPrefs().getLong("trial_end_ts", 0);
    }

    /*
     * If the difference is more than an hour, we'll save
     */
    public static void saveServerTimeOffset(long serverTimestamp) {
        // Within an hour the stored offset is left as it was, not reset to 0. For example, a
        // server 10,000,000 ms ahead stores 10,000,000, while one 1,000,000 ms ahead stores
        // nothing.
        long delta = Math.abs(serverTimestamp - CatalogUtils.getCurrentTimestampMs());
        if (delta > 3600000L) {
            // Signed difference that reads the clock a second time, so it can differ by a few ms
            // from the delta tested above.
            long offset = serverTimestamp - CatalogUtils.getCurrentTimestampMs();
            setLong("current_ts_from_server", offset);
        }
    }

    public static long getServerTimeOffset() {
        // Positive when the server clock is ahead of the phone, negative when behind
        return getPrefs().getLong("current_ts_from_server", 0);
    }

    /*
     * Cross session flag
     */
    public static void markTrialPopupShown() {
        setBoolean("trial_popup_shown", true);
    }

    public static boolean isTrialPopupShown() {
        return getPrefs().getBoolean("trial_popup_shown", false);
    }

    public static void setServerLastTs(long utcTime) {
        // Values at or below the fixed lower bound are rejected and only logged, which keeps the
        // previous stored value.
        if (utcTime > 1514764800000L) {
            setLong("server_last_ts", utcTime);
        } else {
            ContentHelper.logErrorMessage(TAG, "Server last timestamp bad not set " + utcTime);
        }
    }

    public static long getServerLastTs() {
        return getPrefs().getLong("server_last_ts", 0);
    }

    public static boolean isCbGamesActive() {
        String cbGamesStateVal = getPrefs().getString("cb_games_state", null);
        // Only the exact string "active" counts, so unset (null) or "disabled" gives false.
        return StringUtils.isNotEmpty(cbGamesStateVal) && "active".equals(cbGamesStateVal);
    }

    /*
     * Called from trySaveCountry, after that has conditioned on country being valid
     * So no need to test it here
     */
    private static void updateCbGamesState() {
        String state = "disabled";

        int firstVersion = getUserFirstVersion(); // returns -1 if unknown
        // Active only for first versions strictly between 253 and 283 with a stored country of IN
        // in any case. For example, 260 with IN gives active, while 283 or the unknown -1 gives
        // disabled.
        if (253 < firstVersion
                && firstVersion < 283
                && "IN".equalsIgnoreCase(getUserCountry()))
        { state = "active"; }

        ContentHelper.logInfo(TAG, "Location Chhota Bheem state " + state);
        setString("cb_games_state", state);
    }

    /**
     * Returns true exactly once across runs: the first call reads the default true and flips the
     * key to false, and later calls read false.
     */
    public static boolean consumeFirstTimePermRequest() {
        boolean firstTime = getPrefs().getBoolean("first_time_perm_req", true);
        if (firstTime) {
            setBoolean("first_time_perm_req", false);
        }
        return firstTime;
    }

    public static int getSessionPopupShown() {
        return getPrefs().getInt("session_popup_shown", 0);
    }

    public static void setSessionPopupShown(int sessionNo) {
        setInt("session_popup_shown", sessionNo);
    }

    public static int getBirthYear() {
        return getPrefs().getInt("birth_year", 0);
    }

    public static void setBirthYear(int year) {
        // Years outside 1901 to 2099 are ignored, leaving the previous value (0 if never set).
        if (year > 1900 && year < 2100) {
            setInt("birth_year", year);
        }
    }

    public static boolean isTrialOnceEnabled() {
        return getPrefs().getBoolean("trial_once_enabled", false);
    }

    private static String getTrialSessionState() {
        return getPrefs().getString("trial_session_state", null);
    }

    /**
     * When trial_once_enabled is true it overrides the stored state: the trial counts as active
     * and never as inactive. With the state unset and the flag false, both isTrialActive and
     * isTrialInactive return false.
     */
    public static boolean isTrialActive() {
        return "active".equals(getTrialSessionState()) || isTrialOnceEnabled();
    }

    public static boolean isTrialInactive() {
        return "in_active".equals(getTrialSessionState()) && !isTrialOnceEnabled();
    }

    public static void setTrialSessionState(boolean isTrialAdt) {
        // Write-once: only the first call, while the state is still empty, stores "active" or
        // "in_active", and later calls change nothing.
        if (StringUtils.isEmpty(getTrialSessionState())) {
            setString("trial_session_state", (isTrialAdt)? "active" : "in_active");
        }
    }

    static void incrementContentViewNumber() {
        // The count starts at 0 when unset, so the first call stores 1.
        setInt("content_view_number", (getContentViewNumber() + 1));
    }

    public static int getContentViewNumber() {
        return getPrefs().getInt("content_view_number", 0);
    }

    public static void markRatingDiagDisabled() {
        setBoolean("rating_diag_disabled", true);
    }

    public static boolean isRatingDiagDisabled() {
        return getPrefs().getBoolean("rating_diag_disabled", false);
    }

    public static boolean isNotiTopicRegistered() { return getPrefs().getBoolean("noti_topic_reged", false); }

    public static void markNotiTopicRegistered() {
        setBoolean("noti_topic_reged", true);
    }

    public static void markImprovementFeedbackDisabled() {
        setBoolean("improvement_feedback_disable", true);
    }

    public static boolean isImprovementFeedbackDisabled() {
        return getPrefs().getBoolean("improvement_feedback_disable", false);
    }

    public static void recordDownload() {
        ContentHelper.logInfo(TAG, "Increment download counter");
        int today = CatalogUtils.getLocalDateYYYYMMDDInt();
        if (today != 0) {
            // A later day than the stored one restarts the count at 1 and records that day. The
            // same day adds one, so 3 becomes 4. When CatalogUtils returns 0 for today, nothing is
            // counted.
            if (today > getLastDwnldDate()) {
                setLastDwnldDate(today);
                setLastDwnldCount(1);
            } else {
                setLastDwnldCount(getLastDwnldCount() + 1);
            }
        }
    }

    /**
     * Returns the stored count only when its day equals today. A count from another day, or a
     * today value of 0, reads as 0, so no reset write is needed when the day changes.
     */
    static int getTodayDownloadCount() {
        int today = CatalogUtils.getLocalDateYYYYMMDDInt();
        int downloadCount = 0;
        if (today != 0) {
            int ldate = getLastDwnldDate();
            if (today == ldate) {
                downloadCount = getLastDwnldCount();
            }
        }
        return downloadCount;
    }

    private static void setLastDwnldCount(int lastDwnldCount) {
        setInt("last_dwnld_count", lastDwnldCount);
    }

    private static void setLastDwnldDate(int lastDwnldDate) {
        setInt("last_dwnld_date", lastDwnldDate);
    }
}

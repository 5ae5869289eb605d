/*
 * Wraps one FirebaseRemoteConfig instance that the private constructor loads with bundled XML
 * defaults and then refreshes by an asynchronous fetch. Every getter reads its key through
 * getRemoteString at call time, so values switch from the defaults to fetched ones once the fetch
 * completes and activateFetched runs. Boolean flags count only an exact string match, and integer
 * values pass through StringUtils.getCleanInt.
 */
package com.fenralor.nugget.kid.common;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.model.StringUtils;

public class RemoteConfig {

    private static final String TAG = RemoteConfig.class.getSimpleName();

    /**
     * Created lazily by getInstance on first use; constructing it starts the fetch, so the first
     * call also starts network work.
     */
    private static RemoteConfig instance = null;

    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfig() {
        initRemoteConfig();
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set before fetching so getters return bundled values while the fetch is
        // pending or after it fails.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values stay hidden from getString until activated here; a
                            // failed fetch keeps the earlier or default values and is only logged.
                            remoteConfig.activateFetched();
                        } else {
                            ContentHelper.logError(TAG, "Unsuccessful fetching remote config ", task.getException());
                        }
                    }
                });
    }

    public String getRemoteString(String key) {
        return remoteConfig != null ? remoteConfig.getString(key) : "";
    }

    public String getFestiveImage() {
        return getRemoteString("festive_image");
    }

    public boolean isKidLockEnabled() {
        // Only the exact lowercase string "true" turns a flag on; "TRUE", "1" or an empty value
        // all read as false.
        return "true".equals(getRemoteString("enable_subscribe_kid_lock"));
    }

    /**
     * Matches by substring on the raw CSV, so with timed_buy_country_csv "IN,PH" the code "IN"
     * returns true; an empty CSV or empty country code returns false.
     */
    public boolean isTimedBuyCountry(final String countryCode) {
        final String countryCsv = getRemoteString("timed_buy_country_csv");
        return StringUtils.isNotEmpty(countryCsv) &&
                StringUtils.isNotEmpty(countryCode) &&
                countryCsv.contains(countryCode);
    }

    public boolean isBuyButtonOverSub() {
        return "true".equals(getRemoteString("buy_btn_over_sub_btn"));
    }

    public boolean isAllVoiceDisabled() {
        return "true".equals(getRemoteString("disable_all_app_voice"));
    }

    public boolean isCbVoiceDisabled() {
        return "true".equals(getRemoteString("disable_cb_app_voice"));
    }

    /**
     * Inverted flag: trial sessions stay allowed unless disable_trial_sessions is exactly "true".
     */
    public boolean isTrialSessionsAllowed() {
        return !"true".equals(getRemoteString("disable_trial_sessions"));
    }

    public boolean isSubV2Enabled() {
        return "true".equals(getRemoteString("enable_sub_v2"));
    }

    public int getMaxTrialSessions() {
        return StringUtils.getCleanInt(getRemoteString("max_trial_sessions"));
    }

    public boolean isYearlyNineUsd() {
        return "true".equals(getRemoteString("yearly_nine_usd_sub"));
    }

    public int getPricingExperiment() {
        // 0 when the yearly nine USD subscription is enabled
        return isYearlyNineUsd() ? 0 : StringUtils.getCleanInt(getRemoteString("pricing_experiment"));
    }

    public String getFeedbackQuestion() {
        return StringUtils.getCleanStr(getRemoteString("feedback_question"));
    }

    public int getFeedbackSessionNum() {
        return StringUtils.getCleanInt(getRemoteString("feedback_question_session_num"));
    }

    public boolean isFreeWeekEnabled() {
        return "true".equals(getRemoteString("enable_freeweek"));
    }

    public boolean isGamePauseDialogDisabled() {
        return "true".equals(getRemoteString("disable_game_pause_dialog"));
    }

    public boolean isAdUnlockEnabled() {
        return false;
    }
    public boolean isUnlockAllWithAds() {
        return isAdUnlockEnabled() && "true".equals(getRemoteString("unlock_all_with_ads"));
    }

    /**
     * The free tier unlocks everything with ads, under the free daily download limit; it follows
     * isUnlockAllWithAds.
     */
    public boolean isFreeTier() {
        return isUnlockAllWithAds();
    }

    public int getFreeDailyDownloadLimit() {
        int freeDailyDownloadLimit = StringUtils.getCleanInt(getRemoteString("free_ver_daily_download_limit"));
        // Enforces a floor of 3, so a configured 0 or 1 yields 3 while 5 stays 5.
        return freeDailyDownloadLimit < 3 ? 3 : freeDailyDownloadLimit;
    }
}

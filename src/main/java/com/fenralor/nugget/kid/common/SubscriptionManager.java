/*
 * Holds the app's purchase and entitlement state in a lazily created singleton: billing code feeds
 * it SKU details and purchases through addSkuDetails, addPurchase and resetPurchases, while
 * setCountry and initTrialSession load country and trial-session state. Access checks such as
 * hasAccess, isSubscribed, isTrial and isReferral derive from lastPurchasedSku, the
 * learnEnglishState flags, Prefs timestamps compared with installTime, and the country state. The
 * SKU getters pick which product to offer from the build range, timed-purchase status and
 * RemoteConfig values. When logging is enabled and debug mode is toggled on, most checks return a
 * matching debug flag instead of real state.
 */
package com.fenralor.nugget.kid.common;

import android.support.annotation.NonNull;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.CountryDetector;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.subscription.billing.Purchase;
import com.fenralor.nugget.kid.subscription.billing.SkuDetails;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.SubscriptionType;
import com.fenralor.nugget.model.UserStage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class SubscriptionManager {

    private static final String TAG = SubscriptionManager.class.getSimpleName();

    private static SubscriptionManager instance = null;

    /**
     * Consulted only on builds at most 241, where it picks between the plan3 and plain monthly
     * SKUs.
     */
    private static final Set<String> developedCountries = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "AT", "BE", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT",
            "LV", "LU", "NL", "NO", "PL", "PT", "SK", "SI", "ES", "SE", "CH", "GB", "IL", "JP",
            "KR", "CA", "US", "AU", "NZ", "CL")));

    /**
     * Subscription product ids; together with buyOnceSkus and learnEnglishSkus they form allSkus,
     * in that order.
     */
    private static final List<String> subscriptionSkus = Collections.unmodifiableList(Arrays.asList(
            "ss_sku_subscription_v6_1_month",
            "ss_sku_subscription_v2_1_month",
            "ss_sku_subscription_v2_6_month",
            "ss_sku_subscription_v2_1_year",
            "ss_sku_subscription_v3_1_month",
            "ss_sku_subscription_v3_6_month",
            "ss_sku_subscription_v3_1_year",
            "ss_sku_subscription_v5_1_week",
            "ss_sku_subscription_v5_1_month",
            "ss_sku_subscription_v4_1_month",
            "ss_sku_subscription",
            "ss_sku_subscription_plan3",
            "ss_sku_subscription_1_month_discounted",
            "ss_sku_subscription_1_year_discounted",
            "ss_sku_subscription_1_year",
            "ss_sku_subscription_new_1_month",
            "ss_sku_subscription_new_6_month",
            "ss_sku_subscription_new_1_year",
            "ss_sku_subscription_new_1_year_discounted"));

    private static final List<String> buyOnceSkus = Collections.unmodifiableList(Arrays.asList(
            "ss_sku_v6_buy_once",
            "ss_sku_buy_once_pack",
            "ss_sku_buy_once_plan2",
            "ss_sku_buy_once_v4",
            "ss_sku_buy_one_month",
            "ss_sku_buy_six_months",
            "ss_sku_buy_one_year"
    ));

    /**
     * Purchases of these SKUs set learnEnglishState instead of lastPurchasedSku, so they never
     * change the subscription-type checks.
     */
    private static final List<String> learnEnglishSkus = Collections.unmodifiableList(Collections.singletonList("ss_sku_game_learn_english"));

    /**
     * Used by isPremiumCountry only together with the rank condition; indiaCountry matches
     * regardless of rank.
     */
    private static final Set<String> promoCountries = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "IN", "PH", "PK", "MY")));

    private static final Set<String> indiaCountry = Collections.unmodifiableSet(Collections.singleton("IN"));

    /**
     * isFreeContent is an exact, case-sensitive membership test against these ids.
     */
    private static final Set<String> freeContentIds = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "games_cb_alphabettrace",
            "games_cb_matchfruitsandvegetables",
            "games_cb_clothesfortheseason",
            "games_cb_numbertrace",
            "games_cb_stairtothestars",
            "games_cb_oddevenninja",
            "games_alphabettracing",
            "games_alphabetshop",
            "games_matchfruitsvegetables",
            "games_numbertrace",
            "games_stairstothestars",
            "games_fallingfruits",
            // songs
            "videos_additionsong",
            "toko_rhymes_18_colorsong",
            "videos_farmsong",
            // book
            "book--Kn41_c3zmzyKa_hYZ8J",
            "book--Kn8uK7w_mmaHAqjLXfw",
            "book--KmG3I9s0VwYhjT4tIRC",
            "book--Kn-BgkijQkKfGcff_eK",
            "book--KpuywycOn6YxpXgTazC",
            "book--Kpxu2afAWSRcM59Kf3B",
            "book--KpGBwRDlpDvC-YN_5Tq",
            "book--Ktuk1BafwEtZUaVb05J",
            "book--KqmC8a25goU7HVlwFZR",
            "book--KqfjTlVc3HAqgR8FRcO",
            "book--KqfygINxjrPWmfbI-4d",
            // big ben, pasta, 68
            "jigsaw_big_ben",
            "jigsaw_68",
            "jigsaw_pasta",
            // Free nursery rhymes
            "toko_rhymes_1_baba_black_sheep",
            "toko_rhymes_2_ima_little_teapot",
            "toko_rhymes_3_jack_and_jill",
            // learning games
            "games_learnenglish",
            "games_learnmath"
    )));

    // Order ids whose purchases are ignored.
    private static final Map<String, Boolean> knownOrderIds = Collections.unmodifiableMap(new HashMap<String, Boolean>() {{
        put("GPA.3302-6102-3850-49142", true);
        put("GPA.3386-3540-4541-34188", true);
        put("GPA.3357-6129-3736-55179", true);
        put("GPA.3301-1863-0076-10507", true);
        put("GPA.3304-3256-5833-54087", true);
        put("GPA.3323-9642-0294-52535", true);
        put("GPA.3314-1521-9286-47519", true);
        put("GPA.3353-8022-3213-70328", true);
        put("GPA.3312-0358-5282-36007", true);
        put("GPA.3305-3857-9077-62042", true);
        put("GPA.3314-5786-3333-10364", true);
        put("GPA.3343-1994-1229-24024", true);
    }});

    /**
     * Declared after the three SKU lists because static fields initialize in textual order; above
     * them, buildAllSkus would call addAll with null lists and throw a NullPointerException during
     * class initialization.
     */
    private static final List<String> allSkus = buildAllSkus();

    private String userId;

    /**
     * Pre-seeded with every learn-English SKU mapped to false, so isLearnEnglish's containsKey
     * check passes and only the flag value decides.
     */
    private Map<String, Boolean> learnEnglishState = buildLearnEnglishState();

    /**
     * debugMode and the flags below take effect only while ContentHelper.isLoggingEnabled() is
     * true; each is flipped by its toggle method.
     */
    private boolean debugMode = false;
    private boolean debugPremium = false;
    private boolean debugMonthlySub = false;
    private boolean debugBuyOnce = false;
    private boolean debugLearnEnglish = false;
    private boolean debugBuyOncePack = false;
    private boolean debugYearlySub = false;
    private boolean debugYearlyDiscounted = false;
    private boolean debugSubscription = false;
    private boolean debugSixMonth = false;
    private boolean debugReferral = false;
    private boolean debugTrial = false;
    private boolean debugTimedBuy = false;

    private String countryCode = null;
    /**
     * Most recent non-learn-English SKU passed to addPurchase; the subscription-type checks and
     * the expiry label compare against it, and null means there is no such purchase.
     */
    private String lastPurchasedSku = null;

    private boolean premiumByCountry = false;

    private boolean trialSessionEnabled = false;
    /**
     * Filled by initTrialSession and consulted only while trialSessionEnabled is true.
     */
    private int trialSessionsLeft = 0;

    private HashMap<String, HashSet<String>> skuCategories = new HashMap<>();
    private HashMap<String, Boolean> skuEnabled = new HashMap<>();
    private HashMap<String, HashSet<String>> skuBundles = new HashMap<>();

    private HashMap<String, SkuDetails> skuDetails = new HashMap<>();

    private HashMap<String, Purchase> purchases = new HashMap<>();

    /**
     * Captured once when the singleton is created; referral and trial timestamps from Prefs count
     * only when later than this, and getWeeksSinceInstall measures from it.
     */
    private long installTime = ContentHelper.getServerTimeMs();

    private SubscriptionManager() {

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    void addSkuDetails(String sku, SkuDetails skuDetails) {
        // Empty SKUs and null details are dropped; a repeated SKU replaces the earlier details.
        if (StringUtils.isNotEmpty(sku) && skuDetails != null) {
            this.skuDetails.put(sku, skuDetails);
        }
    }

    void resetPurchases() {
        if (purchases != null) {
            purchases.clear();
        }
        // Keys are kept and set to false rather than removed, preserving the seeded entries that
        // isLearnEnglish expects.
        if (learnEnglishState != null && !learnEnglishState.isEmpty()) {
            for (String s : learnEnglishState.keySet()) {
                learnEnglishState.put(s, false);
            }
        }
        lastPurchasedSku = null;
    }

    public static boolean isKnownOrder(String orderId) {
        return StringUtils.isNotEmpty(orderId) && knownOrderIds.containsKey(orderId);
    }

    void addPurchase(String sku, Purchase purchase) {
        // Purchases whose order id is in knownOrderIds are logged and skipped just like null
        // purchases or empty SKUs, so they grant nothing.
        if (purchase == null || isKnownOrder(purchase.getOrderId()) || StringUtils.isEmpty(sku)) {
            ContentHelper.logInfo(TAG, "Skipping purchase " + sku);
            return;
        }

        purchases.put(sku, purchase);

        if (learnEnglishSkus.contains(sku)) {
            learnEnglishState.put(sku, true);
        } else {
            // Call order matters: when several non-learn-English purchases arrive, the last one
            // added becomes lastPurchasedSku, while all of them stay in purchases.
            lastPurchasedSku = sku;
        }
    }

    /**
     * Keys the result by order id, so two purchases sharing an order id keep only one SKU; entries
     * with a null purchase or an empty order id or SKU are left out, and an empty map comes back
     * when nothing is stored.
     */
    public Map<String, String> getPurchaseInfo() {
        Map<String, String> purch = new HashMap<>();
        if (purchases == null || purchases.isEmpty()) {
            return purch;
        }

        for (Map.Entry<String, Purchase> entry : purchases.entrySet()) {
            if (entry.getValue() != null) {
                Purchase p = entry.getValue();
                String orderId = p.getOrderId();
                String skuId = p.getSku();
                if (StringUtils.isNotEmpty(orderId) && StringUtils.isNotEmpty(skuId)) {
                    purch.put(orderId, skuId);
                }
            }
        }
        return purch;
    }

    public SkuDetails getActiveSkuDetails() {

        // In debug mode the flags are tried in a fixed order, so with both debugMonthlySub and
        // debugYearlySub on the monthly details win; with none set the result is null even if real
        // purchases exist.
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            if (debugMonthlySub) {
                return getSkuDetails(getDefaultMonthlySku());
            } else if (debugYearlySub) {
                return getSkuDetails("ss_sku_subscription_1_year");
            } else if (debugYearlyDiscounted) {
                return getSkuDetails("ss_sku_subscription_1_year_discounted");
            } else if (debugLearnEnglish) {
                return getSkuDetails("ss_sku_game_learn_english");
            } else if (debugBuyOnce) {
                return getSkuDetails("ss_sku_buy_once_plan2");
            } else if (debugBuyOncePack) {
                return getSkuDetails("ss_sku_buy_once_pack");
            }
            return null;
        } else {
            if (isLearnEnglish()) {
                return getSkuDetails("ss_sku_game_learn_english");
            }
        }
        // Returns null when lastPurchasedSku is null or its details were never added.
        return getSkuDetails(lastPurchasedSku);
    }

    public boolean hasAccess() {
        return isSubscribed() || isTrial() || isReferral();
    }

    public boolean isSubscribed() {

        // ContentHelper.isFreeOrCategory() is checked before debug mode, so no debug flag can turn
        // it off; in debug mode the result otherwise follows debugLearnEnglish or debugBuyOnce.
        if (ContentHelper.isFreeOrCategory() || isLearnEnglish()) {
            return true;
        }

        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugBuyOnce;
        }

        // Any stored non-learn-English purchase makes the user subscribed, whichever SKU it was.
        return StringUtils.isNotEmpty(lastPurchasedSku);
    }

    public boolean isTimedPurchase() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugTimedBuy;
        }

        // Needs a known non-premium country and a match in the remote timed_buy_country_csv, so a
        // null country code gives false.
        return isRestrictedCountry() && AppManager.getInstance().getRemoteConfig().isTimedBuyCountry(countryCode);
    }

    public boolean isSixMonthSub() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugSixMonth;
        }
        return "ss_sku_subscription_new_6_month".equals(lastPurchasedSku);
    }

    public boolean isReferral() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugReferral;
        }
        // The referral counts only while its stored timestamp is later than installTime.
        return Prefs.getReferralFreeTs() > installTime;
    }

    public boolean isTrial() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugTrial;
        }
        // Session trials take precedence: once initTrialSession enables them, the result is
        // whether sessions remain, and the isBuildBetween241And245 timestamp trial is not
        // consulted.
        if (trialSessionEnabled) {
            return !(trialSessionsLeft <= 0);
        } else if (ContentHelper.isBuildBetween241And245()) {
            return Prefs.getTrialEndTs() > installTime;
        } else {
            return false;
        }
    }

    public boolean isBuyOncePlan2() {
        // Shares debugBuyOnce with isSubscribed, so that one flag makes a debug user both
        // subscribed and on plan2.
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugBuyOnce;
        }
        return "ss_sku_buy_once_plan2".equals(lastPurchasedSku);
    }

    public boolean isBuyOncePack() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugBuyOncePack;
        }
        return "ss_sku_buy_once_pack".equals(lastPurchasedSku);
    }

    public boolean isYearlySub() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugYearlySub;
        }
        return "ss_sku_subscription_1_year".equals(lastPurchasedSku);
    }

    public boolean isYearlyDiscounted() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugYearlyDiscounted;
        }
        return "ss_sku_subscription_1_year_discounted".equals(lastPurchasedSku);
    }

    public boolean isPlan3() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugMonthlySub;
        }
        // ss_sku_subscription_1_month_discounted satisfies both this check and isMonthlySub.
        return "ss_sku_subscription_1_month_discounted".equals(lastPurchasedSku) ||
                "ss_sku_subscription_plan3".equals(lastPurchasedSku);
    }

    public boolean isMonthlySub() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugSubscription;
        }
        return "ss_sku_subscription_1_month_discounted".equals(lastPurchasedSku) ||
                "ss_sku_subscription".equals(lastPurchasedSku);
    }

    public boolean isDiscountedBuyOnce() {
        // Reads promo data saved in Prefs and checks the discount type of its code; a null parse
        // result gives false.
        ShareHelper.ShareData data = ShareHelper.parsePromo(Prefs.getPromoData());
        if (data != null && SubscriptionType.DISCOUNTED_BUY_ONCE.equals(ShareHelper.getDiscountType(data.getCode()))) {
            return true;
        }
        return false;
    }

    public boolean isLearnEnglish() {
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugLearnEnglish;
        }

        // The containsKey guard keeps get from returning null, which would throw on unboxing;
        // resetPurchases keeps the key with a false value.
        return learnEnglishState.containsKey("ss_sku_game_learn_english") && learnEnglishState.get("ss_sku_game_learn_english");
    }

    public SkuDetails getSkuDetails(String sku) {
        // Null or unknown SKUs give null, for example before details have been added.
        if (sku != null && skuDetails.containsKey(sku)) {
            return skuDetails.get(sku);
        }
        return null;
    }

    /**
     * Builds a fresh list on each call, buy-once SKUs first and then learn-English ones, wrapped
     * as unmodifiable.
     */
    List<String> getOneTimeSkus() {
        List<String> buyOnce = new LinkedList<>();
        buyOnce.addAll(buyOnceSkus);
        buyOnce.addAll(learnEnglishSkus);
        return Collections.unmodifiableList(buyOnce);
    }

    List<String> getSubscriptionSkus() {
        return subscriptionSkus;
    }

    List<String> getAllSkus() {
        return allSkus;
    }

    public String getDefaultMonthlySku() {

        String defaultSku = null;

        // Precedence is build range, then timed purchase, then remote config, where
        // yearly_nine_usd_sub beats enable_sub_v2, which beats pricing_experiment. For example,
        // with both flags off and pricing_experiment 2 the weekly v5 SKU is returned; an unlisted
        // experiment such as 0 falls back to v3 monthly.
        if (ContentHelper.isBuildAtMost241()) {
            defaultSku = developedCountries.contains(countryCode) ? "ss_sku_subscription_plan3" : "ss_sku_subscription";
        } else if (isTimedPurchase()) {
            defaultSku = "ss_sku_buy_one_month";
        } else {

            RemoteConfig rc = AppManager.getInstance().getRemoteConfig();

            if (rc.isYearlyNineUsd()) {
                defaultSku = "ss_sku_subscription_new_1_month";
            } else if (rc.isSubV2Enabled()) {
                defaultSku = "ss_sku_subscription_v2_1_month";
            } else {
                int experiment = rc.getPricingExperiment();
                if (experiment == 3) {
                    defaultSku = "ss_sku_subscription_v6_1_month";
                } else if (experiment == 1) {
                    defaultSku = "ss_sku_subscription_v4_1_month";
                } else if (experiment == 2) {
                    defaultSku = "ss_sku_subscription_v5_1_week";
                } else {
                    defaultSku = "ss_sku_subscription_v3_1_month";
                }
            }
        }
        return defaultSku;
    }

    public String getYearlySku() {
        String defaultSku = null;
        // Same precedence as getDefaultMonthlySku; on experiments 1, 2 and 3 the yearly slot
        // offers a buy-once SKU instead of a yearly subscription.
        if (ContentHelper.isBuildAtMost241()) {
            defaultSku = "ss_sku_subscription_1_year";
        } else if (isTimedPurchase()) {
            defaultSku = "ss_sku_buy_one_year";
        } else {
            RemoteConfig rc = AppManager.getInstance().getRemoteConfig();
            if (rc.isYearlyNineUsd()) {
                defaultSku = "ss_sku_subscription_new_1_year";
            } else if (rc.isSubV2Enabled()) {
                defaultSku = "ss_sku_subscription_v2_1_year";
            } else {
                int experiment = rc.getPricingExperiment();
                if (experiment == 1 || experiment == 2) {
                    defaultSku = "ss_sku_buy_once_v4";
                } else if (experiment == 3) {
                    defaultSku = "ss_sku_v6_buy_once";
                } else {
                    defaultSku = "ss_sku_subscription_v3_1_year";
                }
            }
        }
        return defaultSku;
    }

    public String getSixMonthSku() {
        String defaultSku = null;
        // Builds at most 241 return null and experiments 1 and 3 return an empty string;
        // experiment 2 fills this slot with the v5 monthly SKU.
        if (ContentHelper.isBuildAtMost241()) {
        } else if (isTimedPurchase()) {
            defaultSku = "ss_sku_buy_six_months";
        } else {
            RemoteConfig rc = AppManager.getInstance().getRemoteConfig();
            if (rc.isYearlyNineUsd()) {
                defaultSku = "ss_sku_subscription_new_6_month";
            } else if (rc.isSubV2Enabled()) {
                defaultSku = "ss_sku_subscription_v2_6_month";
            } else {
                int experiment = rc.getPricingExperiment();
                if (experiment == 1 || experiment == 3) {
                    defaultSku = "";
                } else if (experiment == 2) {
                    defaultSku = "ss_sku_subscription_v5_1_month";
                } else {
                    defaultSku = "ss_sku_subscription_v3_6_month";
                }
            }
        }
        return defaultSku;
    }

    public String getDiscountedYearlySku() {
        String defaultSku = null;
        if (ContentHelper.isBuildAtMost241()) {
            defaultSku = "ss_sku_subscription_1_year_discounted";
        } else {
            RemoteConfig rc = AppManager.getInstance().getRemoteConfig();
            // Either remote flag selects the new discounted yearly SKU, otherwise the v2 yearly
            // SKU is reused; timed-purchase status is not consulted here.
            if (rc.isSubV2Enabled() || rc.isYearlyNineUsd()) {
                defaultSku = "ss_sku_subscription_new_1_year_discounted";
            } else {
                defaultSku = "ss_sku_subscription_v2_1_year";
            }
        }
        return defaultSku;
    }

    public String getDiscountedMonthlySku() {
        String defaultSku = null;
        if (ContentHelper.isBuildAtMost241()) {
            // Only builds at most 241 get a value; later builds return null. Developed countries
            // get the plain monthly SKU, all others the discounted one.
            defaultSku = developedCountries.contains(countryCode) ? "ss_sku_subscription" : "ss_sku_subscription_1_month_discounted";
        }
        return defaultSku;
    }

    public boolean isPremium() {
        if ("premium".equals("")) {
            return false;
        }
        if (ContentHelper.isLoggingEnabled() && debugMode) {
            return debugPremium;
        }
        // premiumByCountry is recomputed only by setCountry, so it stays false until a country is
        // set.
        return premiumByCountry;
    }

    public boolean isRestrictedCountry() {
        // A null country, which setCountry stores for invalid codes, is never restricted, so
        // paywall and timed-purchase logic treat it as unrestricted.
        return countryCode != null && !isPremium();
    }

    public static boolean isFreeContent(String contentId) {
        return freeContentIds.contains(contentId);
    }

    void logState() {
        ContentHelper.logInfo(TAG, "============ PURCHASED ================");
        // Relies on addPurchase and addSkuDetails never storing null values, since toString is
        // called on each.
        for (Map.Entry<String, Purchase> entry : purchases.entrySet()) {
            ContentHelper.logInfo(TAG, entry.getKey() + " Purchased " + entry.getValue().toString());
        }
        ContentHelper.logInfo(TAG, "============ SKU Details ================");
        for (Map.Entry<String, SkuDetails> entry : skuDetails.entrySet()) {
            String sku = entry.getKey();
            ContentHelper.logInfo(TAG, sku + " skuList:" + entry.getValue().toString());
        }
        ContentHelper.logInfo(TAG, "============================");
    }

    public String getPurchaseSummary() {
        if (purchases.isEmpty()) {
            return "No items purchased.";
        }
        StringBuilder builder = new StringBuilder();
        // Each entry is written as order id, comma, SKU and a trailing space, so two purchases
        // give "id1,skuA id2,skuB ".
        for (Purchase purchase : purchases.values()) {
            builder.append(purchase.getOrderId()).append(",").append(purchase.getSku()).append(" ");
        }
        return builder.toString();
    }

    public boolean hasSkuDetails() {
        return !skuDetails.isEmpty();
    }

    private static List<String> buildAllSkus() {
        List<String> skus = new LinkedList<>();
        skus.addAll(subscriptionSkus);
        skus.addAll(buyOnceSkus);
        skus.addAll(learnEnglishSkus);
        return Collections.unmodifiableList(skus);
    }

    private static Map<String, Boolean> buildLearnEnglishState() {
        Map<String, Boolean> learnState = new HashMap<>();
        for (String sku : learnEnglishSkus) {
            learnState.put(sku, false);
        }
        return learnState;
    }

    public void setCountry(String cc, int rank) {
        if (CountryDetector.isValidCountryCode(cc)) {
            // Locale.US keeps uppercasing independent of the device locale; an invalid code clears
            // any earlier country, and premiumByCountry is recomputed either way.
            countryCode = cc.toUpperCase(Locale.US);
        } else {
            countryCode = null;
        }
        premiumByCountry = isPremiumCountry(countryCode, rank);
        ContentHelper.logInfo(TAG, "Country " + countryCode + " Premium: " + isRestrictedCountry());
    }

    static boolean isPremiumCountry(final String countryCode, final int rank) {
        if (ContentHelper.isBuildAtMost241()) {
            // && binds tighter than ||, so this reads (rank <= 233 and a promo country) or India:
            // IN is premium at any rank, while PH is premium at rank 200 but not at 500. Later
            // builds never grant premium by country.
            return rank <= 233 && promoCountries.contains(countryCode) || indiaCountry.contains(countryCode);
        } else {
            return false;
        }
    }

    public void toggleDebugMode() {
        debugMode = !debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void toggleCountryOverride() {
        // A saved country of IN becomes US, and any other saved value becomes IN.
        Prefs.trySaveCountry("IN".equals(Prefs.getUserCountry()) ? "US" : "IN");
    }

    public void toggleDebugBuyOnce() {
        debugBuyOnce = !debugBuyOnce;
    }

    public void toggleDebugMonthlySub() {
        debugMonthlySub = !debugMonthlySub;
    }

    public void toggleDebugBuyOncePack() {
        debugBuyOncePack = !debugBuyOncePack;
    }

    public void toggleDebugLearnEnglish() {
        debugLearnEnglish = !debugLearnEnglish;
    }

    public void toggleDebugYearlySub() {
        debugYearlySub = !debugYearlySub;
    }

    public void toggleDebugYearlyDiscounted() {
        debugYearlyDiscounted = !debugYearlyDiscounted;
    }

    public void toggleDebugSubscription() {
        debugSubscription = !debugSubscription;
    }

    public void toggleDebugReferral() {
        debugReferral = !debugReferral;
    }

    public void toggleDebugSixMonth() {
        debugSixMonth = !debugSixMonth;
    }

    public void toggleDebugTrial() {
        debugTrial = !debugTrial;
    }

    public void toggleDebugTimedBuy() {
        debugTimedBuy = !debugTimedBuy;
    }

    public boolean isRestricted() {
        return isRestrictedCountry();
    }

    public static boolean isPromo50(String promo) {
        return "promo_50".equals(promo);
    }

    public int getWeeksSinceInstall() {
        final long referralExpiredTs = Prefs.getReferralFreeTs();
        // Returns 0 unless a referral timestamp later than installTime is stored.
        if (referralExpiredTs <= installTime) return 0;

        final DateTime installDate = new DateTime(installTime);
        final DateTime referralDate = new DateTime(referralExpiredTs);
        // Whole days between the two dates, rounded up to weeks: 10 days gives 10 / 7 = 1.43 and
        // so 2, while exactly 14 days gives 2.
        final double numDays = Days.daysBetween(installDate, referralDate).getDays();
        final double numWeeks = numDays / 7.0;
        return (int) Math.ceil(numWeeks);
    }

    @NonNull
    UserStage getSubscriptionStatus() {
        // Checks run in priority order, so an active subscription hides referral and trial state
        // and the expired stages are reached only when nothing is active; a recorded payment event
        // outranks expired referral and trial timestamps.
        if (isSubscribed()) return UserStage.SUBSCRIBED;
        if (isReferral()) return UserStage.REFERRAL;
        if (isTrial()) return UserStage.TRIAL;

        final String eventIds = Prefs.getPaymentEventFiredIds();
        if (StringUtils.isNotEmpty(eventIds)) return UserStage.SUBSCRIPTION_EXPIRED;

        final long referralExpiredTs = Prefs.getReferralFreeTs();
        if (referralExpiredTs > 0) return UserStage.REFERRAL_EXPIRED;

        final long trialExpiredTs = Prefs.getTrialEndTs();
        if (trialExpiredTs > 0) return UserStage.TRIAL_EXPIRED;

        return UserStage.DEFAULT;
    }

    public boolean isLapsed() {
        // Only users in a known non-premium country can be lapsed; a running trial does not
        // prevent it.
        return isRestrictedCountry() && !isSubscribed() && !isReferral();
    }

    /**
     * Unlike hasAccess, premium country status counts here and trials do not.
     */
    public boolean hasAnyAccess() {
        return isPremium() || isSubscribed() || isReferral();
    }

    public static boolean isTimedSku(final String skuId) {
        // These three buy-once SKUs are the only ones calculateExpiry gives a non-zero expiry.
        return "ss_sku_buy_one_month".equals(skuId) ||
                "ss_sku_buy_six_months".equals(skuId) ||
                "ss_sku_buy_one_year".equals(skuId);
    }

    public boolean isPurchaseActive(final Purchase purchase) {
        if (purchase == null) return false;
        // Non-timed SKUs and purchase times before the 1514764800000L threshold give an expiry of
        // 0, which falls below the threshold and yields false.
        final long expiryTs = calculateExpiry(purchase.getSku(), purchase.getPurchaseTime());
        if (expiryTs >= 1514764800000L) {
            final long nowTs = Prefs.getServerLastTs();
            return nowTs > expiryTs;
        }
        return false;
    }

    private long calculateExpiry(final String skuId, final long purchaseTs) {
        long timedPurchaseExpiryTs = 0L;
        if (isTimedSku(skuId) && purchaseTs >= 1514764800000L) {
            // Every timed SKU gets one extra day on top of its period: a one-month purchase at
            // time T expires at T + 32 days, six months at T + 184 days, and a year at T + 367
            // days.
            final long oneDayMs = 24L * 60L * 60L * 1000L;
            final long thirtyOneDaysMs = 31L * oneDayMs;
            final long sixMonthsMs = 183L * oneDayMs;
            final long yearMs = 366L * oneDayMs;
            timedPurchaseExpiryTs = purchaseTs + oneDayMs;

            if ("ss_sku_buy_one_year".equals(skuId)) {
                timedPurchaseExpiryTs += yearMs;
            } else if ("ss_sku_buy_six_months".equals(skuId)) {
                timedPurchaseExpiryTs += sixMonthsMs;
            } else {
                // The remaining timed SKU, ss_sku_buy_one_month, gets 31 days.
                timedPurchaseExpiryTs += thirtyOneDaysMs;
            }
        }
        return timedPurchaseExpiryTs;
    }

    public String getPurchaseExpiryLabel() {
        // An empty string comes back when lastPurchasedSku has no stored purchase or is not a
        // timed SKU, since calculateExpiry then returns 0.
        if (purchases.containsKey(lastPurchasedSku)) {
            final Purchase purchase = purchases.get(lastPurchasedSku);
            final long expiryTs = calculateExpiry(lastPurchasedSku, purchase.getPurchaseTime());
            if (expiryTs > 1514764800000L) {
                return CatalogUtils.getFormattedDateFromMs(expiryTs, "MMM dd, yyyy");
            }
        }
        return "";
    }

    /**
     * Must run before isTrial, isTrialExhausted or shouldPlayWelcome can report a session trial,
     * since trialSessionEnabled starts false and is set only here.
     */
    public void initTrialSession() {
        final RemoteConfig rc = AppManager.getInstance().getRemoteConfig();
        // A trial already active in Prefs keeps trial sessions on even when the remote flag or
        // build check fails, but Prefs.isTrialInactive overrides both; the result is written back
        // to Prefs.
        boolean canTrial = (rc.isTrialSessionsAllowed() && ContentHelper.isBuildAbove265()) ||
                Prefs.isTrialActive();
        if (Prefs.isTrialInactive()) {
            canTrial = false;
        }

        Prefs.setTrialSessionState(canTrial);
        trialSessionEnabled = canTrial;
        if (trialSessionEnabled) {
            ContentHelper.logInfo(TAG, "ApiHelper Trial session enabled ");
            int sessionNumber = Prefs.getSessionNumber();
            if (sessionNumber <= rc.getMaxTrialSessions()) {
                // Counts the current session as usable: with max_trial_sessions 3, session 1
                // leaves 3, session 3 leaves 1, and session 4 takes the else branch with 0.
                trialSessionsLeft = rc.getMaxTrialSessions() - sessionNumber + 1;

            } else {
                trialSessionsLeft = 0;
            }
            ContentHelper.logInfo(TAG, "ApiHelper sessions left " + trialSessionsLeft);
        } else {
            ContentHelper.logInfo(TAG, "ApiHelper session disabled ");
        }
    }

    public int getTrialSessionsLeft() {
        return trialSessionsLeft;
    }

    public boolean isTrialExhausted() {
        // Applies only to session trials: no sessions left, or Prefs.isTrialOnceEnabled(), ends
        // the trial; when session trials are off this is false.
        return trialSessionEnabled && (trialSessionsLeft < 1 || Prefs.isTrialOnceEnabled());
    }


    public boolean isTrialSessionEnabled() {
        return trialSessionEnabled;
    }

    /**
     * The home menu greets every session of a running session trial; session 0 is covered by the
     * caller.
     */
    public boolean shouldPlayWelcome() {
        return trialSessionEnabled && !isTrialExhausted();
    }

    public boolean shouldShowPaywall() {
        final RemoteConfig rc = AppManager.getInstance().getRemoteConfig();
        // In a restricted country the result is true only when free week is disabled and there is
        // no referral; for example, a referral user in a restricted country gets false, while any
        // unrestricted or unknown country gets true.
        boolean showPaywall = rc.isFreeWeekEnabled();
        if (isReferral() && !showPaywall) {
            showPaywall = true;
        }
        if (!isRestrictedCountry()) {
            return true;
        } else {
            return !showPaywall;
        }
    }
}

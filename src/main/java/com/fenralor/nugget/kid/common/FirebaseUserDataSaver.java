/*
 * Writes the user's profile and purchase records to Firebase Realtime Database, using Prefs both
 * as the data source and as the record of what has already been saved. saveUserData and
 * saveUserDataForced build a UserProfile from Prefs, subscribe once to FCM notification topics in
 * the super school edition, then write the profile under the school-data URL; a successful write
 * marks it saved and triggers FreeWeekSync. savePaymentsForUser and savePaymentSuccess turn
 * purchases into PromoCode records and route them through savePurchaseForUser, which skips order
 * ids already recorded in Prefs. All members are static and the class cannot be instantiated.
 */
package com.fenralor.nugget.kid.common;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.user.UserProperty;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.PromoCode;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper class that saves UserData and payment information
 */
public class FirebaseUserDataSaver {

    private static final String logTag = FirebaseUserDataSaver.class.getSimpleName();

    private FirebaseUserDataSaver() {
        // Used as helper class, so no construction is needed
    }

    /**
     * Writes the profile only if Prefs says it has not been saved yet, unless the one-time topic
     * subscription in saveUserDataForced forces it.
     */
    public static boolean saveUserData(final String uid) {
        return saveUserDataForced(uid, false);
    }

    /**
     * Saves UserData into Firebase
     */
    public static boolean saveUserDataForced(final String uid, boolean forceUpdate) {
        // With forceUpdate true the profile is rewritten even when Prefs already marks it saved.
        UserProfile userData = buildUserData();

        // Topic registration happens at most once: the flag is set right after subscribing, so it
        // is not retried even if the later write fails, and the first registration also forces the
        // profile write.
        if (!Prefs.isNotiTopicRegistered() && ContentHelper.isSuperSchoolEdition()) {
            forceUpdate = true;
            subscribeToTopics(userData);
            Prefs.markNotiTopicRegistered();
        }

        return writeUserData(uid, forceUpdate, userData);
    }

    /**
     * Returns true whenever the write branch is entered, even if the URL or school uid is empty or
     * the call throws and is swallowed, so it reports an attempt rather than a confirmed save; it
     * returns false only when skipped as already saved.
     */
    private static boolean writeUserData(final String uid, boolean forceUpdate, final UserProfile userData) {
        boolean writePerformed = false;
        // The uid is stored in Prefs even when the write is skipped.
        Prefs.setFirebaseUid(uid);
        if (!forceUpdate && Prefs.isSchoolDataSaved()) {
            ContentHelper.logInfo(logTag, "Save user data [Ignored] already saved");
        } else {
            final String url = FirebaseUrls.firebaseSchoolDataUrl(uid, ContentHelper.isBuildAbove277(), false);
            // Both the URL and the school uid must be non-empty; otherwise nothing is written and
            // an error is logged.
            if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(userData.getSchoolUid())) {
                try {
                    FirebaseDatabase.getInstance()
                            .b(url)
                            .a(userData, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // Only a null error marks the data saved; on failure the flag
                                    // stays unset, so the next saveUserData call tries again.
                                    // After success, free weeks and referral state are synced.
                                    if (databaseError == null) {
                                        Prefs.setSchoolDataSaved(true);
                                        ContentHelper.logInfo(logTag, "Save user data [Success] " + url);
                                        FreeWeekSync.requestFreeWeeks();
                                        FreeWeekSync.updateReferral();
                                    } else {
                                        ContentHelper.logError(logTag, "Save user data [Failed] ", databaseError.c());
                                    }
                                }
                            });
                } catch (Exception ex) {
                    ContentHelper.logError(logTag, "Exception while saving school data to firebase ", ex);

                    // With logging enabled the exception is rethrown as IllegalStateException;
                    // otherwise it is only logged and the method still returns true.
                    if (ContentHelper.isLoggingEnabled()) {
                        throw new IllegalStateException(ex);
                    }
                }
            } else {
                ContentHelper.logErrorMessage(logTag, "Save user data [Failed] Invalid user id");
            }

            writePerformed = true;
        }
        return writePerformed;
    }

    /**
     * Builds our custom UserData
     */
    private static UserProfile buildUserData() {
        // The profile is assembled from Prefs plus the current FCM instance value; nothing is read
        // from the database.
        UserProfile userProfile = new UserProfile();
        userProfile.setSchoolUid(Prefs.getSchoolUserUuid());

        userProfile.setOrderIds(Prefs.getPaymentEventFiredIds());
        userProfile.setFirstVersion(Prefs.getUserFirstVersion());

        userProfile.setInstallReferrer(Prefs.getInstallReferrer());
        userProfile.setCountryCode(Prefs.getUserCountry());
        userProfile.setCreateTime(Prefs.getUserCreateTime().getTime());
        userProfile.setFcmToken(FirebaseInstanceId.getInstance().d());

        // A birth year of 0 means not set, so the field is left at its default.
        int yob = Prefs.getBirthYear();
        if (yob != 0) {
            userProfile.setBirthYear(yob);
        }

        userProfile.setTopicsEnabled(true);

        return userProfile;
    }


    /**
     * The general and country topics are always added, the birth-year topic only when yob is
     * nonzero and the install-date topic only when createTime is positive. For example, with yob 0
     * and createTime 0 exactly two topics are subscribed.
     */
    private static void subscribeToTopics(@NonNull UserProfile userData) {
        List<String> topics = new ArrayList<>();
        topics.add(UserProperty.getGeneralKey());
        long yob = userData.getBirthYear();
        if (yob != 0) {
            topics.add(UserProperty.getYobKey(yob));
        }

        String countryCode = userData.getCountryCode();
        topics.add(UserProperty.getCountryKey(countryCode));

        long createTime = userData.getCreateTime();
        if (createTime > 0) {
            topics.add(UserProperty.getInstallDateKey(createTime));
        }

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        for (String topic : topics) {
            ContentHelper.logInfo(logTag, "Subscribing to notification topic " + topic);
            messaging.a(topic);
        }
    }

    /**
     * Saves the pending payment events of the user into Firebase
     */
    public static void savePaymentsForUser(final String uid) {
        ContentHelper.logInfo(logTag, "savePaymentSuccessToFirebaseOnce - Saving after firebase logged in");

        // Promo data is parsed once and, when present, its code and sender are copied onto every
        // purchase record.
        ShareHelper.ShareData shareData = ShareHelper.parsePromo(Prefs.getPromoData());
        final String buyerId = Prefs.getSchoolUserUuid();
        final String countryCode = Prefs.getUserCountry();

        // Each purchase-info entry maps an order id to a SKU and yields one PromoCode; orders
        // already recorded in Prefs are skipped inside savePurchaseForUser.
        for (Map.Entry<String, String> entry : AppManager.getInstance().getUserSession().getPurchaseInfo().entrySet()) {
            PromoCode promoCode = new PromoCode();
            promoCode.setOrderId(entry.getKey());
            promoCode.setSku(entry.getValue());
            promoCode.setBuyerId(buyerId);
            promoCode.setCountryCode(countryCode);
            promoCode.setModifiedTs(ContentHelper.getServerTimeMs());
            promoCode.setVersion(319L);

            if (shareData != null) {
                promoCode.setPromoCode(shareData.getCode());
                promoCode.setPromoSenderId(shareData.getSender());
            }

            savePurchaseForUser(uid, promoCode);
        }
    }


    /**
     * Null promo codes are ignored, and without a signed-in Firebase user nothing is saved beyond
     * an error log.
     */
    static void savePaymentSuccess(final PromoCode promoCode) {
        if (promoCode != null) {

            FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            if (currentFirebaseUser == null) {
                ContentHelper.logErrorMessage(logTag, "savePaymentSuccessToFirebaseOnce - Firebase not logged in");
            } else {
                savePurchaseForUser(currentFirebaseUser.a(), promoCode);
            }
        }
    }

    /**
     * Deduplicates by order id against Prefs, so an order already recorded is not written again;
     * an empty purchase URL aborts with an error log.
     */
    private static void savePurchaseForUser(String userId, final PromoCode promoCode) {
        String orderId = promoCode.getOrderId();
        if (Prefs.hasFiredPaymentEvent(orderId)) {
            ContentHelper.logErrorMessage(logTag, "Already saved payment " + orderId);
        } else {
            String userPurchaseUrl = FirebaseUrls.firebasePurchaseSaveUrl(userId, orderId, false);
            ContentHelper.logErrorMessage(logTag, "Saving Payment Success " + userPurchaseUrl);
            if(StringUtils.isEmpty(userPurchaseUrl)) {
                ContentHelper.logErrorMessage(logTag, "savePaymentSuccessToFirebaseOnce - Invalid user id");
            } else {
                ContentHelper.logInfo(logTag, "savePaymentSuccessToFirebaseOnce - Save purchase and postSuccessfulReferral");
                writePurchase(FirebaseDatabase.getInstance().b(userPurchaseUrl), promoCode);
            }
        }
    }

    /**
     * The completion listener records the order id in Prefs, which makes later savePurchaseForUser
     * calls skip it, and refreshes referral state.
     */
    private static void writePurchase(DatabaseReference dbRef, final PromoCode promoCode) {
        try {
            dbRef.a(promoCode)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Prefs.recordPaymentEventFired(promoCode.getOrderId());
                        FreeWeekSync.updateReferral();
                    }
                });
        } catch (Exception ex) {
            ContentHelper.logError(logTag, "Exception while saving purchase to firebase ", ex);

            // Same rethrow-when-logging rule as writeUserData.
            if (ContentHelper.isLoggingEnabled()) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Returns null when no user is signed in or when reading the auth instance throws; the
     * exception is logged, not propagated.
     */
    public static FirebaseUser getCurrentFirebaseUser() {
        FirebaseUser currentFirebaseUser = null;
        try {
            currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        } catch (Exception ex) {
            ContentHelper.logError(logTag, "Exception while getting fb current user", ex);
        }

        return currentFirebaseUser;
    }
}

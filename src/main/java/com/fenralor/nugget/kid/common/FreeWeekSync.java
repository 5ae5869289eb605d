/*
 * Reports referral credit to the backend and fetches free-week and trial data, storing the results
 * in Prefs. updateReferral parses the saved promo data, gets a fresh Firebase ID token and passes
 * it to sendReferralUpdate. That method posts the invite unless Prefs already records the current
 * referral level. requestFreeWeeks, skipped while the session wants the paywall, does the same
 * token step and then posts to a build-dependent endpoint. The JSON reply is applied in order:
 * trial week, free week, server time, then trial session count. Both requests go through the app's
 * Volley queue, so their results arrive later in callbacks.
 */
package com.fenralor.nugget.kid.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Entitlement;
import com.fenralor.nugget.model.Session;
import com.fenralor.nugget.model.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeWeekSync {
    private static final String TAG = FreeWeekSync.class.getSimpleName();

    /**
     * The private constructor leaves only the static methods; no instance is ever created.
     */
    private FreeWeekSync() {
    }

    // Reports the referral from the dynamic link data to the server
    // once a firebase id token is available
    public static void updateReferral() {
        // Any exception here is logged, and it is rethrown as IllegalStateException only when
        // logging is enabled. With logging off, the failure is silent and no referral is sent.
        try {
            ContentHelper.logInfo(TAG, "UpdateReferral called");

            // Invalid dynamic link data
            String promoData = Prefs.getPromoData();
            // A null result from parsing stops the method before Firebase is touched.
            ShareHelper.ShareData shareData = ShareHelper.parsePromo(promoData);
            if (shareData == null){
                ContentHelper.logErrorMessage(TAG, "UpdateReferral - Invalid dynamic link data");
                return;
            }

            // Firebase not logged in
            FirebaseUser currentFirebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
            if (currentFirebaseUser == null) {
                ContentHelper.logErrorMessage(TAG, "UpdateReferral - Firebase not logged in");
                return;
            }

            // Get the firebase id token from user
            final String uid = currentFirebaseUser.getUid();
            // Sender and code are captured as finals so the success listener can still read them
            // after updateReferral has returned.
            final String sender = shareData.getSender();
            final String code = shareData.getCode();

            // Passing true forces Firebase to refresh the token instead of reusing a cached one.
            // Only a success listener is attached, so if getting the token fails, nothing is
            // posted and nothing is logged here.
            Task<GetTokenResult> task = currentFirebaseUser.getIdToken(true);
            task.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult result) {
                    sendReferralUpdate(result.getToken(), sender, uid, code);
                }
            });

        } catch (Exception e) {
            ContentHelper.logError(TAG, "Exception in updating referral", e);
            if (ContentHelper.isLoggingEnabled()) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void sendReferralUpdate(final String firebaseIdToken, final String senderId, final String receiverId, final String promoCode) {

        // Only sender, receiver and token are checked; promoCode is posted as given.
        if (StringUtils.isEmpty(senderId) || StringUtils.isEmpty(receiverId) || StringUtils.isEmpty(firebaseIdToken)) {
            ContentHelper.logErrorMessage(TAG, "UpdateReferral - Empty params");
            return;
        }

        // A payment counts as done when any payment event id has been stored in Prefs.
        final boolean paymentDone = StringUtils.isNotEmpty(Prefs.getPaymentEventFiredIds());
        int savedLevel = Prefs.getReferralSavedLevel();
        // The saved level only rises. Level 2 always skips. Level 1 skips until a payment is seen,
        // then posts again to reach level 2. Lower levels always post. Example: saved 1 with no
        // payment returns here, while saved 1 with a payment sends with newLevel 2.
        if (savedLevel >= 2 || savedLevel == 1 && !paymentDone) {
            ContentHelper.logInfo(TAG, "[ignored] Referrals saved");
            return;
        }

        // newLevel is fixed when the request is built. It is stored only in onResponse, so a
        // failed post leaves the level unchanged and the next call retries.
        final int newLevel = paymentDone ? 2 : 1;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("nugget.backend.url", "https://api.backend.example") + "/invite-success",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ContentHelper.logInfo(TAG, "Referral Updated " + response);
                        // Only a successful response advances the stored level; the error listener
                        // below just logs.
                        Prefs.setReferralSavedLevel(newLevel);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ContentHelper.logError(TAG, "Error in updating referral ", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body of the POST. The values come from the
                // final arguments and the flags captured above.
                Map<String, String> params = new HashMap<>();

                params.put("firebase_id_token", firebaseIdToken);
                params.put("sender_id", senderId);
                params.put("receiver_id", receiverId);
                params.put("receiver_sharded", String.valueOf(ContentHelper.isBuildAbove277()));
                params.put("promo_code", promoCode);
                params.put("payment_done", String.valueOf(paymentDone));
                params.put("debug", String.valueOf(false));

                return params;
            }
        };
        // Queuing returns at once; the outcome arrives later on one of the two listeners.
        AppManager.getInstance().getVolleyQueue().addRequest(stringRequest);
    }


    public static void requestFreeWeeks() {

        // This check sits outside the try, so an exception thrown while reading the session is not
        // caught by this method.
        if (AppManager.getInstance().getUserSession().shouldShowPaywall()) {
            ContentHelper.logInfo(TAG, "FreeWeeks request ignored");
            return;
        }

        try {
            ContentHelper.logInfo(TAG, "Get Free Weeks Called");

            FirebaseUser user = FirebaseUserDataSaver.getCurrentFirebaseUser();
            if (user == null) {
                ContentHelper.logErrorMessage(TAG, "UpdateFreeWeek - Firebase not logged in");
                // With logging enabled, the exception thrown here is caught by the catch below,
                // logged, and rethrown wrapped in a second IllegalStateException.
                if (ContentHelper.isLoggingEnabled()) {
                    throw new IllegalStateException("Firebase not logged in");
                }
                return;
            }

            final String uid = user.getUid();
            // Like the referral path, this forces a token refresh, and only the success case
            // continues.
            Task<GetTokenResult> task = user.getIdToken(true);
            task.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult result) {
                    String firebaseIdToken = result.getToken();
                    requestTrialData(uid, firebaseIdToken);
                }
            });

        } catch (Exception e) {
            ContentHelper.logError(TAG, "Exception in get free weeks", e);
            if (ContentHelper.isLoggingEnabled()) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The trial flags are read once, before sending, so the URL, the cur_session value and
     * applyTrialSessions all use the same snapshot even if the session changes before the reply.
     */
    private static void requestTrialData(final String userId, final String firebaseIdToken) {

        final SubscriptionManager subscriptionManager = AppManager.getInstance().getUserSession();
        final boolean trialSessionEnabled = subscriptionManager.isTrialSessionEnabled();
        final boolean trialExhausted = subscriptionManager.isTrialExhausted();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                freeWeeksUrl(trialSessionEnabled),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty reply gives null, which becomes the exception below and
                            // lands in the same catch as malformed JSON.
                            JSONObject responseJson = parseResponse(response);
                            if (responseJson == null) {
                                throw new IllegalStateException("Invalid response from server ");
                            }
                            // Each apply step can throw JSONException, and the first failure skips
                            // the rest. Example: a reply with free_till_ms but no installed key
                            // fails in applyFreeWeek, so server time and trial sessions are not
                            // stored.
                            applyTrialWeek(responseJson);
                            applyFreeWeek(responseJson);
                            applyServerTime(responseJson);
                            applyTrialSessions(responseJson, trialSessionEnabled);
                        } catch (Exception e) {
                            ContentHelper.logError(TAG, "Error parsing response", e);
                            if (ContentHelper.isLoggingEnabled()) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is only logged; nothing in Prefs changes and no retry
                // is scheduled here.
                String trace = CatalogUtils.getStackTrace(error);
                ContentHelper.logErrorMessage(TAG, "Error getting free week & trial data " + trace);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("firebase_id_token", firebaseIdToken);
                params.put("user_id", userId);
                params.put("user_sharded", String.valueOf(ContentHelper.isBuildAbove277()));
                params.put("cur_session", String.valueOf(sessionParam(trialExhausted)));
                params.put("debug", String.valueOf(false));

                return params;
            }
        };
        // Unlike the referral post, this request goes through addRequestWithTimeout with the value
        // 10000.
        AppManager.getInstance().getVolleyQueue().addRequestWithTimeout(stringRequest, 10000);
    }

    /**
     * Returns "0" once the trial is exhausted. Otherwise it returns the locally stored session
     * number, so the server sees how far this device has got.
     */
    private static String sessionParam(boolean trialExhausted) {
        String sessionParam;
        if (trialExhausted) {
            ContentHelper.logInfo(TAG, "Trial session Expired ");
            sessionParam = "0";
        } else {
            sessionParam = String.valueOf(Prefs.getSessionNumber());
        }
        return sessionParam;
    }

    @NonNull
    private static String freeWeeksUrl(boolean trialSessionEnabled) {
        // Builds above 245 pick the endpoint by the trial-session flag; older builds always use
        // the combined endpoint. The server's base URL is the setting nugget.backend.url.
        String backend = System.getProperty("nugget.backend.url", "https://api.backend.example");
        if (ContentHelper.isBuildAbove245()) {
            return trialSessionEnabled
                    ? backend + "/trial-session-and-free-weeks"
                    : backend + "/free-weeks";
        } else {
            return backend + "/trail-and-free-weeks";
        }
    }

    private static void applyTrialSessions(@NonNull JSONObject jsonObject, boolean trialSessionEnabled) throws JSONException {

        if (!trialSessionEnabled) {
            return;
        }

        // The server may omit the count; that is logged and the local number is kept.
        if (!jsonObject.has("trial_sessions_used")) {
            ContentHelper.logErrorMessage(TAG, "Trial session not in api response ");
            return;
        }

        int latestSession = jsonObject.getInt("trial_sessions_used");
        int oldSession = Prefs.getSessionNumber();
        // The stored session number only moves forward. Example: server 6 with local 5 stores 6,
        // while server 3 or 5 with local 5 keeps 5.
        if (latestSession > oldSession) {
            ContentHelper.logInfo(TAG, "Updating new session number: " + latestSession + " old: " + oldSession);
            Prefs.setSessionNumber(latestSession);
        } else {
            ContentHelper.logInfo(TAG, "Ignoring Server session number : " + latestSession + " old: " + oldSession);
        }
    }

    private static void applyServerTime(@NonNull JSONObject jsonObject) throws JSONException {
        // If the key is absent, the previously stored server time stays.
        if (jsonObject.has("current_time_ms")) {
            long serverCurTs = jsonObject.getLong("current_time_ms");
            Prefs.setServerLastTs(serverCurTs);
        }
    }

    private static void applyFreeWeek(@NonNull JSONObject jsonObject) throws JSONException {
        Entitlement entitlement = parseFreeWeek(jsonObject);
        // A missing or too-small free week leaves the earlier referral timestamps in Prefs
        // untouched.
        if (entitlement == null) {
            ContentHelper.logErrorMessage(TAG, "No free week found");
        } else {
            ContentHelper.logInfo(TAG, "Free till " + entitlement.getFreeTillMs());
            ContentHelper.logInfo(TAG, "Installs " + entitlement.getInstalled());
            ContentHelper.logInfo(TAG, "Subscribed " + entitlement.getPurchased());

            Prefs.setReferralFreeTs(entitlement.getFreeTillMs());
            Prefs.setReferralInstallTs(entitlement.getInstalled());
            Prefs.setReferralSubscribeTs(entitlement.getPurchased());
        }
    }

    private static Entitlement parseFreeWeek(JSONObject jsonObject) throws JSONException {
        Entitlement entitlement = new Entitlement();
        //Free week
        if (jsonObject.has("free_till_ms")) {
            long freeTillMs = jsonObject.getLong("free_till_ms");

            // Any free_till_ms under 100, such as 0, is treated as no free week.
            if (freeTillMs < 100L) {
                return null;
            }

            // Once free_till_ms is valid, installed and purchased are required; if either is
            // missing, getLong throws and the JSONException reaches onResponse's catch.
            long install = jsonObject.getLong("installed");
            long subscribe = jsonObject.getLong("purchased");

            entitlement.setFreeTillMs(freeTillMs);
            entitlement.setInstalled(install);
            entitlement.setPurchased(subscribe);
            ContentHelper.logInfo(TAG, "f:" + freeTillMs + " i:" + install + " p:" + subscribe);
            return entitlement;
        }
        return null;
    }

    @Nullable
    private static JSONObject parseResponse(String response) throws JSONException {
        if (StringUtils.isEmpty(response)) {
            return null;
        }

        // The raw reply is written to the log only when logging is enabled.
        if (ContentHelper.isLoggingEnabled()) {
            ContentHelper.logInfo(TAG, "Server Response: " + response);
        }
        // Text that is not a JSON object makes this constructor throw JSONException to the caller.
        return new JSONObject(response);
    }

    private static void applyTrialWeek(@NonNull JSONObject jsonObject) throws JSONException {
        // Outside this build check, the reply's trial fields are not read, so the stored trial end
        // and server offset stay as they were.
        if (!ContentHelper.isBuildBetween241And245()) {
            return;
        }

        Session session = parseTrialWeek(jsonObject);
        if (session == null) {
            ContentHelper.logErrorMessage(TAG, "No trial week data found");
        } else {
            ContentHelper.logInfo(TAG, "Trial Data: End Ts " + session.getEndTs());
            ContentHelper.logInfo(TAG, "Trial Data: Current Server Ts " + session.getCurrentTs());
            Prefs.setTrialEndTs(session.getEndTs());
            // The offset setter is given the server's current time taken from the reply.
            Prefs.saveServerTimeOffset(session.getCurrentTs());
        }
    }

    private static Session parseTrialWeek(JSONObject jsonObject) throws JSONException {
        Session session = new Session();
        if (jsonObject.has("trial_till_ms")) {
            long trialTillMs = jsonObject.getLong("trial_till_ms");
            // The same under-100 rule as the free week applies: such values mean no trial data.
            if (trialTillMs < 100L) {
                return null;
            }

            // Here current_time_ms is required, and a missing key throws. applyServerTime reads
            // the same key but treats it as optional.
            long curTs = jsonObject.getLong("current_time_ms");
            session.setEndTs(trialTillMs);
            session.setCurrentTs(curTs);

            ContentHelper.logInfo(TAG, "t:" + trialTillMs + " c:" + curTs);
            return session;
        }
        return null;
    }
}

/*
 * Turns app activity (sessions, screen visits, downloads, errors, payments and invites) into
 * Firebase Analytics events. Each public track method packs its arguments into a JSONObject of
 * properties and passes it to trackEvent. trackEvent drops empty names, suppresses repeats of
 * flagged event names and hands the rest to logFirebaseEvent, which flattens the properties into a
 * Bundle. The single shared instance keeps in-memory once-only flags for chosen events and error
 * messages, plus a session flag that startSession sets and endSession clears. Stored counters and
 * user identifiers come from Prefs, so starting a session also advances the saved session number
 * and refreshes user properties.
 */
package com.fenralor.nugget.kid.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.Module;
import com.fenralor.nugget.model.PromoCode;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.SubscriptionType;
import com.fenralor.nugget.model.CatalogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks various user activities for analytics purpose
 */
public class AnalyticsTracker {

  private static final String logTag = AnalyticsTracker.class.getSimpleName();
  @SuppressLint("StaticFieldLeak")
  private static AnalyticsTracker instance = null;
  private String senderId;
  /**
   * True between startSession and endSession, so that repeated activity creations within one
   * session count it only once.
   */
  private boolean sessionStarted;
  /**
   * Event names that may be sent only once per instance: false means not yet sent, true means
   * already sent. Names absent from the map are never suppressed.
   */
  private Map<String, Boolean> trackedEvents;
  /**
   * The same once-only scheme as trackedEvents, but keyed by error message, and shared by
   * trackErrorDetails and trackPaymentErrorDetails.
   */
  private Map<String, Boolean> trackedErrors;

  private AnalyticsTracker(Context context) {
    senderId = context.getString(R.string.gcm_defaultSenderId);
    sessionStarted = false;
    trackedEvents = buildEventFlags();
    trackedErrors = buildErrorFlags();
  }

  /**
   * Identify extremely verbose errors that should be captured only once
   */
  private Map<String, Boolean> buildErrorFlags() {
    // Keys are matched exactly, including case and any trailing space, against the errorMsg
    // argument; any message not listed here is reported every time.
    Map<String, Boolean> eventMap = new HashMap<>();
    eventMap.put("Image not downloaded", false);
    eventMap.put("InApp Products Query Error 1", false);
    eventMap.put("InApp Products Setup Error 1", false);
    eventMap.put("InApp Products Query Error 2", false);
    eventMap.put("InApp Products Query Error 3", false);
    eventMap.put("Sku NotFound Error ", false);
    eventMap.put("Missing sku", false);
    eventMap.put("User owned sku not listed", false);
    eventMap.put("Purchase Success", false);
    return eventMap;
  }

  /**
   * Only "Anonymous_Login" is limited to one send; every other event name passes through freely.
   */
  private static Map<String, Boolean> buildEventFlags() {
    Map<String, Boolean> eventMap = new HashMap<>();
    eventMap.put("Anonymous_Login", false);
    return eventMap;
  }

  /**
   * Lazily creates the shared instance on first call; later calls ignore the context argument, so
   * the flags in both maps live as long as the instance.
   */
  public static AnalyticsTracker getInstance(Context context) {
    if (null == instance) {
      instance = new AnalyticsTracker(context);
    }
    return instance;
  }

  /**
   * Single exit point for every event. The checkUnique argument is not consulted here; suppression
   * depends only on whether the name is a key of trackedEvents.
   */
  private void trackEvent(String eventName, JSONObject jsonObject, boolean checkUnique) {
    if (StringUtils.isEmpty(eventName)) {
      ContentHelper.logInfo(logTag, "Empty event name ignoring");
      return;
    }
    // The flag is flipped before the logging check below, so a flagged event counts as used even
    // when nothing is sent.
    if (trackedEvents.containsKey(eventName)) {
      if (trackedEvents.get(eventName)) {
        ContentHelper.logInfo(logTag, "Mixpanel duplicate track ignored");
        return;
      }
      trackedEvents.put(eventName, true);
    }

    // Events reach Firebase only when ContentHelper reports logging disabled; otherwise they are
    // just written to the log.
    if (!ContentHelper.isLoggingEnabled()) {
      logFirebaseEvent(eventName, jsonObject);
      ContentHelper.logInfo(logTag, "Firebase tracked " + eventName);
    } else {
      ContentHelper.logInfo(logTag, "Mixpanel track ignored [Debug/Beta] " + eventName);
      return;
    }
  }

  /**
   * Pushes identity, payment, referrer, country, install date, session and stage attributes so
   * that later events can be segmented by them. Nothing happens if AppManager has no analytics
   * object.
   */
  private void setUserProperties(int sessionNumber) {
    FirebaseAnalytics firebaseAnalytics = AppManager.getInstance().getAnalytics();
    if (null != firebaseAnalytics) {
      firebaseAnalytics.setUserProperty("school_id", Prefs.getSchoolUserUuid());
      firebaseAnalytics.setUserProperty("fbase_id", Prefs.getFirebaseUid());
      // A user counts as paid as soon as any payment event id has been stored in Prefs.
      firebaseAnalytics.setUserProperty("paid_user", StringUtils.isNotEmpty(Prefs.getPaymentEventFiredIds()) ? "true" : "false");
      String referrer = Prefs.getInstallReferrer();
      if (StringUtils.isNotEmpty(referrer)) {
        // Referrers longer than 30 characters are shortened before being set as a user property.
        if (referrer.length() > 30) {
          referrer = referrer.substring(0, 29);
        }
        firebaseAnalytics.setUserProperty("install_referrer", referrer);
      }
      firebaseAnalytics.setUserProperty("country_code", Prefs.getUserCountry());
      // The stored creation time is converted to a YYYYMMDD integer in India time; for example 2
      // March 2021 becomes 20210302.
      firebaseAnalytics.setUserProperty("install_date", String.valueOf(CatalogUtils.getIndiaTimeAsYYYYMMDDInt(Prefs.getUserCreateTime())));
      firebaseAnalytics.setUserProperty("App_Session_", String.valueOf(sessionNumber));
      String appSource = "";
      if (StringUtils.isNotEmpty(appSource)) {
        firebaseAnalytics.setUserProperty("app_source", appSource);
      }
      firebaseAnalytics.setUserProperty("stage", AppManager.getInstance().getUserSession().getSubscriptionStatus().getUserStageStr());

      // A birth year of 0 or below is treated as unknown and left unset.
      if (Prefs.getBirthYear() > 0) {
        firebaseAnalytics.setUserProperty("birth_year", String.valueOf(Prefs.getBirthYear()));
      }
    }
  }

  /**
   * Each JSON value is converted to its string form, so numbers such as kbps become text in the
   * Bundle.
   */
  private void logFirebaseEvent(String eventName, JSONObject jsonObject) {
    FirebaseAnalytics firebaseAnalytics = AppManager.getInstance().getAnalytics();
    if (null != firebaseAnalytics) {
      Bundle bundle = new Bundle();
      if (null != jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
          try {
            String key = keys.next();
            String value = String.valueOf(jsonObject.get(key));
            // Values whose string form is empty are dropped instead of being sent as blank
            // parameters.
            if (StringUtils.isNotEmpty(value)) {
              bundle.putString(key, value);
            }
          } catch (JSONException e) {
            ContentHelper.logError(logTag, "Json Exception while parsing props data.", e);
          }
        }
      }
      // Added after the loop, so it replaces any "school_id" property supplied by the caller.
      bundle.putString("school_id", Prefs.getSchoolUserUuid());
      firebaseAnalytics.logEvent(eventName, bundle);
    }
  }

  public void trackValue(String value, String valueStr) {
    trackValueWithDataId(value, valueStr, "");
  }

  /**
   * Here the event name is the first argument, and valueStr travels as its "value" property.
   */
  public void trackValueWithDataId(String value, String valueStr, String dataId) {
    try {
      JSONObject props = new JSONObject();
      props.put("value", valueStr);
      if (StringUtils.isNotEmpty(dataId)) {
        props.put("dataid", dataId);
      }
      trackEvent(value, props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  /**
   * startTime must be in milliseconds, because it is subtracted from getCurrentTimestampMs. The
   * download counter in Prefs is bumped before anything else, even if building the event fails.
   */
  public void trackDownloadSuccess(String dataId, long startTime, long fileSize) {
    Prefs.recordDownload();

    // For example, 4,500 ms elapsed gives 4 seconds by integer division.
    long timeTakenSeconds = (CatalogUtils.getCurrentTimestampMs() - startTime) / 1000;
    // Sub-second downloads round down to 0, and the clamp to 1 keeps the kbps division from
    // dividing by zero.
    if (timeTakenSeconds <= 1) {
      timeTakenSeconds = 1;
    }
    // For example, 2,097,152 bytes gives 2,048 KB, and over 4 seconds that is 512 kbps. Files
    // under 1,024 bytes give 0 KB, so kbytes and kbps are left out.
    long fileSizeKbs = fileSize / 1024;
    long kbps = fileSizeKbs / timeTakenSeconds;
    try {
      JSONObject props = new JSONObject();
      props.put("value", "Download_Success");
      if (StringUtils.isNotEmpty(dataId)) {
        props.put("dataid", dataId);
      }
      props.put("timeSec", timeTakenSeconds);
      if (kbps > 0) {
        props.put("kbps", kbps);
      }
      if (fileSizeKbs > 0) {
        props.put("kbytes", fileSizeKbs);
      }
      ContentHelper.logInfo(logTag, "Data ID: " + dataId + " Time: " + timeTakenSeconds + " KBs: " + fileSizeKbs);
      trackEvent("Download", props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public void trackDownload(String value, String dataId, DataType dataType) {
    trackDownloadWithException(value, dataId, dataType, null);
  }

  /**
   * The failure is written to the error log first, even when ex is null, and then sent under the
   * shared "Download" event name with value describing the outcome.
   */
  public void trackDownloadWithException(String value, String dataId, DataType dataType, Throwable ex) {
    ContentHelper.logError(logTag, value + " id:" + dataId, ex);
    try {
      JSONObject props = new JSONObject();
      props.put("value", value);
      if (StringUtils.isNotEmpty(dataId)) {
        props.put("dataid", dataId);
      }
      if (dataType != null) {
        props.put("datatype", dataType.getDataTypeStr());
      }
      if (null != ex) {
        props.put("exception", CatalogUtils.getStackTrace(ex));
      }
      trackEvent("Download", props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  /**
   * Like trackValue, but the number is stored as a JSON int; startSession and endSession use it
   * for session number and exit duration.
   */
  public void trackIntValue(String value, int intValue) {
    try {
      JSONObject props = new JSONObject();
      props.put("value", intValue);
      trackEvent(value, props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public void trackLongValue(String value, long longValue) {
    try {
      JSONObject props = new JSONObject();
      props.put("value", longValue);
      trackEvent(value, props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public void trackNotification(String value, String valueStr, String dataId, String trigger, String notiType) {
    try {
      JSONObject props = new JSONObject();
      props.put("value", valueStr);
      if (StringUtils.isNotEmpty(dataId)) {
        props.put("dataid", dataId);
      }
      if (StringUtils.isNotEmpty(trigger)) {
        props.put("trigger", trigger);
      }
      if (StringUtils.isNotEmpty(notiType)) {
        props.put("notificationType", notiType);
      }
      trackEvent(value, props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  /**
   * The null check on instance passes whenever this runs on the instance returned by getInstance.
   * The event records the current number and then stores number + 1, so the first session is
   * reported as whatever Prefs returns initially.
   */
  public void startSession() {
    if (!sessionStarted) {
      if (null != instance) {
        int sessionNumber = Prefs.getSessionNumber();
        trackIntValue("App_Session_", sessionNumber);
        setUserProperties(sessionNumber);
        Prefs.setSessionNumber(sessionNumber + 1);
        sessionStarted = true;
      }
    }
  }

  /**
   * duration is sent as-is; clearing the flag lets the next trackActivityCreate start a new
   * session.
   */
  public void endSession(int duration) {
    trackIntValue("Exit_App", duration);
    sessionStarted = false;
  }

  public void trackActivityCreate(String activityName) {
    trackActivityEvent(activityName, null, null, null, null, 0, true);
  }

  public void trackActivityPause(String activityName, long duration) {
    trackActivityEvent(activityName, null, null, null, null, duration, false);
  }

  public void trackActivity(String activityName, Category category, Module module, long duration) {
    trackActivityEvent(activityName, category, module, null, null, duration, false);
  }

  public void trackActivityWithData(String activityName, Category category, DataType dataType, String dataId, long duration) {
    trackActivityEvent(activityName, category, null, dataType, dataId, duration, false);
  }

  /**
   * Every activity variant reports under the one event name "On_CreateActivity", with activityName
   * as its value. Creation and pause are told apart only by whether a duration is present.
   */
  private void trackActivityEvent(String activityName, Category category, Module module,
                                  DataType dataType, String dataId, long duration, boolean activityOnCreate) {
    if (activityOnCreate) {
      ContentHelper.logInfo(logTag, "ApiHelper OnCreate called ");
      // Runs before the activity event so that the session event and user properties are sent
      // first.
      startSession();
    } else {
      ContentHelper.logInfo(logTag, "ApiHelper On Pause called ");
    }

    try {
      JSONObject props = new JSONObject();
      props.put("value", activityName);

      if (category != null) {
        props.put("category", category.getCategoryStr());
      }

      if (module != null) {
        props.put("module", module.getModuleStr());
      }

      if (dataType != null) {
        props.put("datatype", dataType.getDataTypeStr());
      }
      if (StringUtils.isNotEmpty(dataId)) {
        props.put("dataid", dataId);
      }

      // A duration of 0 or less is omitted, which is why creation events carry no duration.
      if (duration > 0) {
        props.put("duration", duration);
      }
      trackEvent("On_CreateActivity", props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public void trackError(String errorName, String errorMsg) {
    trackErrorDetails(errorName, errorMsg, (String) null, null);
  }

  public void trackErrorWithDataId(String errorName, String errorMsg, String dataId) {
    trackErrorDetails(errorName, errorMsg, dataId, null);
  }

  public void trackErrorWithException(String errorName, String errorMsg, Exception ex) {
    trackErrorDetails(errorName, errorMsg, (String) null, ex);
  }

  /**
   * Always logged locally under errorName as the tag. The once-only check is keyed by errorMsg,
   * not errorName, so different tags with the same listed message share one flag.
   */
  public void trackErrorDetails(String errorName, String errorMsg, String dataId, Exception ex) {
    ContentHelper.logError(errorName, errorMsg, ex);
    if (trackedErrors.containsKey(errorMsg)) {
      if (trackedErrors.get(errorMsg)) {
        return;
      }
      trackedErrors.put(errorMsg, true);
    }

    try {
      JSONObject props = new JSONObject();
      props.put("tag", errorName);

      if (StringUtils.isNotEmpty(errorMsg)) {
        props.put("error", errorMsg);
      }
      if (StringUtils.isNotEmpty(dataId)) {
        props.put("dataid", dataId);
      }
      if (ex != null) {
        props.put("exception", CatalogUtils.getStackTrace(ex));
      }
      trackEvent("App_Error", props, true);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }


  /**
   * Payment errors go under the "Payment" event name, keyed for once-only suppression by errorMsg
   * like the other error paths.
   */
  public void trackPaymentError(@NonNull String errorMsg, String detailMsg) {
    trackPaymentErrorDetails(errorMsg, detailMsg, null, "");
  }

  public void trackPaymentErrorWithSku(@NonNull String errorMsg, String detailMsg, String sku) {
    trackPaymentErrorDetails(errorMsg, detailMsg, null, sku);
  }

  public void trackPaymentErrorWithException(@NonNull String errorMsg, String detailMsg, Exception ex) {
    trackPaymentErrorDetails(errorMsg, detailMsg, ex, "");
  }

  public void trackPaymentErrorDetails(@NonNull String errorMsg, String detailMsg, Exception ex, String sku) {
    // Unlike trackErrorDetails, the check runs before local logging, so a suppressed repeat is not
    // logged either.
    if (trackedErrors.containsKey(errorMsg)) {
      if (trackedErrors.get(errorMsg)) {
        return;
      }
      trackedErrors.put(errorMsg, true);
    }
    ContentHelper.logError(logTag, "Payment error " + errorMsg + ":" + detailMsg, ex);
    try {
      JSONObject props = new JSONObject();
      props.put("value", errorMsg);
      if (StringUtils.isNotEmpty(detailMsg)) {
        props.put("error", detailMsg);
      }
      if (ex != null) {
        props.put("exception", CatalogUtils.getStackTrace(ex));
      }
      if (StringUtils.isNotEmpty(sku)) {
        props.put("sku", sku);
      }
      trackEvent("Payment", props, true);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public void trackPurchase(@NonNull String paymentStatusMessage) {
    trackPurchaseDetails(paymentStatusMessage, null, null, 0, null);
  }

  public void trackPurchaseWithSku(String paymentStatusMessage, String sku) {
    trackPurchaseDetails(paymentStatusMessage, sku, null, 0, null);
  }

  public void trackPurchaseWithOrder(@NonNull String paymentStatusMessage, String sku, String orderId) {
    trackPurchaseDetails(paymentStatusMessage, sku, null, 0, orderId);
  }

  public void trackPurchaseWithItem(@NonNull String paymentStatusMessage, String sku, ContentItem2 item) {
    trackPurchaseDetails(paymentStatusMessage, sku, item, 0, null);
  }

  /**
   * Sends one "Payment" event per status. When the status is "Purchase Success" it also fills a
   * PromoCode with the same fields and hands it to FirebaseUserDataSaver.
   */
  public void trackPurchaseDetails(@NonNull String paymentStatusMessage, String sku, ContentItem2 endContentRow, long timeTakenMs, String orderId) {
    // Only success events are blocked by the stored fired-order record; other statuses for the
    // same orderId are still sent.
    boolean duplicate = Prefs.hasFiredPaymentEvent(orderId);
    boolean purchaseSuccess = "Purchase Success".equals(paymentStatusMessage);
    // An order recognised by SubscriptionManager is skipped whatever the status.
    if ((purchaseSuccess && duplicate) || SubscriptionManager.isKnownOrder(orderId)) {
      ContentHelper.logInfo(logTag, "Ignoring duplicate/dev payment success " + orderId);
      return;
    }
    String uniqueId = Prefs.getSchoolUserUuid();
    // The stored promo data, when it parses, adds promo code, sender and discount type to both the
    // event and the PromoCode.
    ShareHelper.ShareData shareData = ShareHelper.parsePromo(Prefs.getPromoData());
    try {
      JSONObject props = new JSONObject();
      PromoCode promoCode = new PromoCode();

      props.put("value", paymentStatusMessage);
      if (endContentRow != null) {
        Category category = Category.fromString(endContentRow.getCategory());
        if (category != null) {
          props.put("category", category.getCategoryStr());
        }

        Module module = Module.fromString(endContentRow.getModuleName());
        if (module != null) {
          props.put("module", module.getModuleStr());
        }

        DataType dataType = DataType.fromString(endContentRow.getDataType());
        if (dataType != null) {
          props.put("datatype", dataType.getDataTypeStr());
        }

        String dataId = endContentRow.getDataId();
        if (StringUtils.isNotEmpty(dataId)) {
          props.put("dataid", dataId);
        }
      }

      if (shareData != null) {
        String shareCode = shareData.getCode();
        if (StringUtils.isNotEmpty(shareCode)) {
          props.put("promoCode", shareCode);
          promoCode.setPromoCode(shareCode);
        }
        String shareSender = shareData.getSender();
        if (StringUtils.isNotEmpty(shareSender)) {
          props.put("senderId", shareSender);
          promoCode.setPromoSenderId(shareSender);
        }
        SubscriptionType promoType = ShareHelper.getDiscountType(shareData.getCode());
        if (promoType != null) {
          String promo = promoType.getSubscriptionTypeStr();
          props.put("promoType", promo);
          ContentHelper.logInfo(logTag, ">> promoType " + promo);
          promoCode.setPromoType(promo);
        }
      }
      if (StringUtils.isNotEmpty(uniqueId)) {
        props.put("buyerId", uniqueId);
        promoCode.setBuyerId(uniqueId);
      }
      if (StringUtils.isNotEmpty(sku)) {
        props.put("sku", sku);
        promoCode.setSku(sku);
      }
      if (StringUtils.isNotEmpty(orderId)) {
        props.put("orderId", orderId);
        ContentHelper.logInfo(logTag, ">> orderId " + orderId);
        promoCode.setOrderId(orderId);
      }
      if (timeTakenMs > 0) {
        props.put("timeMs", timeTakenMs);
      }

      props.put("Android_id", Prefs.getAndroidId());
      String countryCode = Prefs.getUserCountry();
      props.put("country_code", countryCode);
      promoCode.setCountryCode(countryCode);
      trackEvent("Payment", props, false);

      // The server time stamps the record, so its time does not depend on the device clock.
      if (purchaseSuccess) {
        promoCode.setModifiedTs(ContentHelper.getServerTimeMs());
        promoCode.setVersion(319L);
        FirebaseUserDataSaver.savePaymentSuccess(promoCode); //Track Payment
      }
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public boolean isSendDisabled() {
    return false;
  }

  public boolean isSendEnabled() {
    return true;
  }

  public void trackInviteSent(String promoCode, String senderId) {
    try {
      JSONObject props = new JSONObject();
      props.put("value", "Sending");
      if (StringUtils.isNotEmpty(promoCode)) {
        props.put("promoCode", promoCode);
      }
      if (StringUtils.isNotEmpty(senderId)) {
        props.put("senderId", senderId);
      }
      trackEvent("Invite", props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public void trackInviteReceived(String promoCode, String senderId) {
    String receiverId = Prefs.getSchoolUserUuid();

    try {
      JSONObject props = new JSONObject();
      props.put("value", "Received");
      if (StringUtils.isNotEmpty(promoCode)) {
        props.put("promoCode", promoCode);
      }
      if (StringUtils.isNotEmpty(receiverId)) {
        props.put("receiverId", receiverId);
      }
      if (StringUtils.isNotEmpty(senderId)) {
        props.put("senderId", senderId);
      }
      trackEvent("Invite", props, false);
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Exception tracking mixpanelAPI event ", e);
    }
  }

  public String getShareText() {
    return "Super School: Check today's fact!";
  }

  /**
   * Marks registration only once a non-empty token is available; if the token is empty, the next
   * call tries again.
   */
  public void registerPushNotifications() {
    if (Prefs.isNotificationRegistered()) {
      ContentHelper.logInfo(logTag, "User already registered for mixpanel notifications");
      return;
    }

    String token = FirebaseInstanceId.a().d();
    if (StringUtils.isEmpty(token)) {
      return;
    }

    Prefs.markNotificationRegistered();
  }

  /**
   * Runs once per install: it needs a stored user id and saves the creation time before reading it
   * back into createTs.
   */
  public void updateUserProfile() {
    if (Prefs.isUserDetailUpdated()) {
      ContentHelper.logInfo(logTag, "User detail already updated in mixpanelAPI");
      return;
    }

    String uniqueId = Prefs.getSchoolUserUuid();
    if (StringUtils.isEmpty(uniqueId)) {
      ContentHelper.logErrorMessage(logTag, "User id not yet set");
      return;
    }
    Prefs.saveUserCreateTime();

    JSONObject props = new JSONObject();
    try {
      props.put("$email", "user@mail.example");
      props.put("$name", "User");
      props.put("createTs", Prefs.getUserCreateTime().getTime());
      props.put("Android_id", Prefs.getAndroidId());
      String countryCode = Prefs.getUserCountry();
      if (StringUtils.isNotEmpty(countryCode)) {
        props.put("country_code", countryCode);
      }
    } catch (JSONException e) {
      ContentHelper.logError(logTag, "Error setting mixpanelAPI json", e);
    }
    // Set even when building the JSON failed, so a failure here is not retried.
    Prefs.markUserDetailUpdated();
  }

  /**
   * Unlike trackDownloadSuccess, startTime here must be in seconds.
   */
  public static long getElapsedSeconds(long startTime) {
    return CatalogUtils.getCurrentTimestampSeconds() - startTime;
  }
}

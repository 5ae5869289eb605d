/*
 * Refreshes the app's auto-push content in a background IntentService and turns the result into a
 * notification or an in-app broadcast. onHandleIntent reads an optional data id and trigger. With
 * a network connection and a successful tryAcquire on the app's pending-item counter, it runs
 * runAutoUpdate. That uses the current Firebase user, or first completes the mAuth.c() task,
 * before autoUpdateFromDefaultUrl resolves a url and fetchSchoolData reads it, stores the ids and
 * passes the items to a ContentRepository whose listener is this service. cbActive and handler
 * carry state between these asynchronous steps.
 */
package com.fenralor.nugget.kid.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.NetworkUtils;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.kid.common.FreeWeekSync;
import com.fenralor.nugget.kid.common.NotificationHelper;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.model.AppType;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AutoUpdateDataService extends IntentService implements ContentRepository.ContentListener {
    private static final String logTag = AutoUpdateDataService.class.getSimpleName();
    /**
     * A new main-looper handler is created in each onContentSelected call. onDestroy removes
     * whatever runnables it still holds, such as a broadcast still inside its 10-second delay.
     */
    private Handler handler = null;
    /**
     * Set from Prefs at the start of every onHandleIntent and read again when the database
     * callback fires, so the callback sees the field's value at that moment.
     */
    private Boolean cbActive;

    public AutoUpdateDataService() {
        super("AutoUpdateDataService");
    }

    /**
     * Runs on the IntentService worker thread, and a null intent does nothing. Offline, only the
     * "Notification_Trigger_Mixpanel" trigger does any work, asking the repository for local
     * content; every other trigger is logged and dropped.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        ContentHelper.logInfo(logTag, "AutoUpdate starting");
        // refresh everything when the stored autopush version is older than 319
        boolean updateAll = 319 > Prefs.getAutopushVersion();
        cbActive = Prefs.isCbGamesActive();
        if (intent != null) {
            String dataId = null;
            // A missing extra stays null. startAutoUpdate leaves out empty strings, so an empty
            // trigger or data id also arrives here as null.
            if (intent.hasExtra("dataId")) {
                dataId = intent.getStringExtra("dataId");
            }
            String trigger = null;
            if (intent.hasExtra("extra_trigger")) {
                trigger = intent.getStringExtra("extra_trigger");
            }
            // A new repository is made for each intent, with this service as listener, so its
            // callbacks reach onContentSelected and onContentRequested below.
            ContentRepository repository = new ContentRepository(this);
            repository.setListener(this);
            if (NetworkUtils.isConnected(this)) {
                // The run proceeds only when tryAcquire returns true. Each failure path
                // (an exception here, a failed sign-in, a cancelled read) calls
                // setPaused(false).
                if (AppManager.getInstance().getPendingItemCounter().tryAcquire()) {
                    ContentHelper.logInfo(logTag, "Auto update start");
                    // Only exceptions thrown synchronously are caught here. Failures reported
                    // later through callbacks clear the pause inside those callbacks.
                    try {
                        runAutoUpdate(repository, updateAll, dataId, trigger);
                    } catch (Exception e) {
                        Log.e(logTag, "Auto update failed to start", e);
                        AppManager.getInstance().getPendingItemCounter().setPaused(false);
                    }
                } else {
                    ContentHelper.logInfo(logTag, "Skipping Auto update");
                }
            } else if ("Notification_Trigger_Mixpanel".equals(trigger)) {
                ContentHelper.logInfo(logTag, "No network - Showing offline notification");
                // The repository handles the request with the cbActive just read and reports back
                // through the listener set above.
                repository.handleContentRequest(dataId, trigger, cbActive);
            } else {
                ContentHelper.logInfo(logTag, "No network - Skipping Auto update");
            }
        }
    }

    /**
     * Both paths lead to the same fetch. With a current user, the fetch starts at once; without
     * one, it starts only from the completion listener of mAuth.c(). The tracker records "Return"
     * for an existing user, or "Success" or "Error" joined with the trigger for the other path.
     */
    private void runAutoUpdate(final ContentRepository repository, final boolean updateAll, final String dataId, final String trigger) {
        final AnalyticsTracker tracker = AppManager.getInstance().getAnalyticsTracker();

        FirebaseUser firebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
        if (firebaseUser != null) {
            String firebaseUserKey = firebaseUser.a();
            ContentHelper.logInfo(logTag, "Anonymous firebase user: " + firebaseUserKey);
            tracker.trackValueWithDataId("Anonymous_Login", "Return", firebaseUserKey);
            // The fetch is asynchronous, so saveUserData below runs before its data arrives.
            // requestFreeWeeks is called only when saveUserData returns false.
            autoUpdateFromDefaultUrl(repository, updateAll, dataId, trigger);
            if (!FirebaseUserDataSaver.saveUserData(firebaseUserKey)) {
                FreeWeekSync.requestFreeWeeks();
            }
        } else {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.c()
                .a(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        boolean success = false;
                        // success stays false unless task.b() is true and a current user then
                        // exists, so a completed task with no user still counts as a failure.
                        if (task.b()) {
                            FirebaseUser firebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
                            if (firebaseUser != null) {
                                success = true;
                                String firebaseUserKey = firebaseUser.a();
                                // The label is a plain concatenation: trigger "DbUpdateService"
                                // gives "SuccessDbUpdateService", and a null trigger gives
                                // "Successnull".
                                tracker.trackValueWithDataId("Anonymous_Login", "Success" + trigger, firebaseUserKey);
                                ContentHelper.logInfo(logTag, "signInAnonymously:success New User: " + firebaseUserKey);
                                autoUpdateFromDefaultUrl(repository, updateAll, dataId, trigger);
                                // For a new user, both payments and user data are saved, and the
                                // result of saveUserData is ignored here.
                                FirebaseUserDataSaver.savePaymentsForUser(firebaseUserKey);
                                FirebaseUserDataSaver.saveUserData(firebaseUserKey);
                            }
                        }
                        // Clearing the pause lets startAutoUpdate, which does nothing while the
                        // counter reports paused, start this service again.
                        if (!success) {
                            AppManager.getInstance().getPendingItemCounter().setPaused(false);

                            tracker.trackValue("Anonymous_Login", "Error" + trigger);
                            tracker.trackErrorWithException(logTag, "Login AutoUpdate Error", task.d());
                        }
                    }
                });
        }
    }

    /**
     * The app type is always built from "super_school". An empty url ends the run here without any
     * database read.
     */
    private void autoUpdateFromDefaultUrl(ContentRepository repository, boolean updateAll, String dataId, String trigger) {
        AppType appType = AppType.fromString("super_school");
        String um = getAutoPushUrl(appType);
        if (!StringUtils.isEmpty(um)) {
            ContentHelper.logInfo(AutoUpdateDataService.logTag, "Auto update url " + um);
            fetchSchoolData(um, repository, updateAll, dataId, trigger);
        }
    }
    public static void startAutoUpdate(Context context, String trigger) {
        startAutoUpdate(context, trigger, null);
    }

    /**
     * Entry point for other components; for example, DbUpdateService passes its log tag as the
     * trigger. Nothing starts when context is null or the pending-item counter reports paused.
     */
    public static void startAutoUpdate(Context context, String trigger, String dataId) {
        if (context != null && !AppManager.getInstance().getPendingItemCounter().isPaused()) {
            Intent updateIntent = new Intent(context, AutoUpdateDataService.class);
            if (StringUtils.isNotEmpty(trigger)) {
                updateIntent.putExtra("extra_trigger", trigger);
            }
            if (StringUtils.isNotEmpty(dataId)) {
                updateIntent.putExtra("dataId", dataId);
            }
            context.startService(updateIntent);
        } else {
            ContentHelper.logInfo(logTag, "Skipping, auto update completed once");
        }
    }

    /**
     * Registers one ValueEventListener on the query built from url and "sequenceNumber".
     * onDataChange converts each child and hands the lists to the repository; onCancelled logs the
     * error and clears the pause.
     */
    public void fetchSchoolData(final String url, final ContentRepository repository, final boolean updateAll, final String dataId, final String trigger) {
        FirebaseDatabase.a()
                .b(url)
                .b("sequenceNumber")
                .b(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ContentHelper.logInfo(AutoUpdateDataService.logTag, "Auto Updating School Data count:" + dataSnapshot.b() + " updateAll:" + updateAll);
                        List<ContentItem2> dataList = new ArrayList<>();
                        // Parallel to dataList: an id is added exactly when its item is, so both
                        // lists keep the same order and length.
                        List<String> idList = new LinkedList<>();

                        for (DataSnapshot child : dataSnapshot.e()) {
                            // A child that fails to convert is reported to analytics and skipped,
                            // so one bad entry does not stop the rest.
                            try {
                                ContentItem2 catContent = child.getValue(ContentItem2.class);
                                // Example: children with data ids "a", "" and "b" give dataList
                                // and idList two entries each, for "a" and "b".
                                if (catContent != null && StringUtils.isNotEmpty(catContent.getDataId())) {
                                    dataList.add(catContent);
                                    idList.add(catContent.getDataId());
                                }
                            } catch (Exception e) {
                                AppManager.getInstance().getAnalyticsTracker().trackErrorWithException(logTag, "Firebase Error", e);
                            }
                        }
                        // Saved even when no child passed, which stores an empty list.
                        Prefs.setAutopushDataIds(idList);
                        repository.showFactNotification(dataList, idList, updateAll, dataId, trigger, cbActive);
                        // The version is stamped only after a completed read. Example: a stored
                        // version of 300 makes updateAll true; after this read 319 is stored, so
                        // the next run computes 319 > 319, which is false. A cancelled read stores
                        // nothing, so updateAll stays true.
                        if (updateAll) {
                            Prefs.setAutopushVersion(319);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        ContentHelper.logError(logTag, "Data cannot be retrieved. ", databaseError.c());
                        AppManager.getInstance().getPendingItemCounter().setPaused(false);
                    }
                });
    }

    /**
     * Records the item's category and data id in Prefs, then either broadcasts it locally or shows
     * a notification, both from the main looper.
     */
    @Override
    public void onContentSelected(final ContentItem2 contentItem, final String trigger) {
        ContentHelper.logInfo(logTag, "Fresh Notification data " + contentItem.getDataId() + " trigger " + trigger);
        Prefs.setNewCatAndData(contentItem.getCategory(), contentItem.getDataId());

        handler = new Handler(Looper.getMainLooper());

        // Both conditions are needed. With the app in the foreground but trigger
        // "DbUpdateService", the else branch shows a notification.
        if (isAppInForeground(this) && "Notification_Trigger_App_Start".equals(trigger)) {
            // 10000 ms gives a 10-second delay before "new_data_available" is broadcast with the
            // item under "school_data" and is_fresh set to true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent broadcastIntent = new Intent("new_data_available");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("school_data", contentItem);
                    bundle.putBoolean("is_fresh", true);

                    broadcastIntent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(AutoUpdateDataService.this).sendBroadcast(broadcastIntent);
                }
            }, 10000L);
        } else {
            ContentHelper.logInfo(logTag, "onFreshDataLoaded Notification");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContentHelper.logInfo(logTag, "onFreshDataLoaded Notification Triggered");
                    NotificationHelper.show(AutoUpdateDataService.this, contentItem, true, trigger);
                }
            });
        }
    }

    /**
     * Shows the item with the flag false, where onContentSelected passes true, and leaves Prefs
     * untouched.
     */
    @Override
    public void onContentRequested(final ContentItem2 contentItem, final String trigger) {
        Log.i(logTag, "Offline Notification data " + contentItem.getDataId() + " trigger: " + trigger);
        NotificationHelper.show(AutoUpdateDataService.this, contentItem, false, trigger);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Returns true only when a running process has foreground importance and a name equal to the
     * package name. A process with a suffixed name such as "pkg:remote" does not match, and a null
     * ActivityManager or process list gives false.
     */
    private boolean isAppInForeground (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> services = am.getRunningAppProcesses();
        if (services == null) return false;

        final String thisPkgName = context.getPackageName();
        Iterator<ActivityManager.RunningAppProcessInfo> it = services.iterator();

        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = it.next();
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (info.processName.equals(thisPkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A DEBUG type returns the debug url first. Otherwise, isCbGamesActive or a first version
     * above 273 selects the alternative auto-push url. For example, first version 274 selects it,
     * while 273 with isCbGamesActive false gets the url for the type.
     */
    private static String getAutoPushUrl(final AppType appType) {
        if (AppType.DEBUG.equals(appType)) {
            return FirebaseUrls.firebaseAutoPushUrl(AppType.DEBUG);
        } else if (Prefs.isCbGamesActive() || Prefs.getUserFirstVersion() > 273) {
            return FirebaseUrls.firebaseAutoPushUrlWithChhotaBheem();
        } else {
            return FirebaseUrls.firebaseAutoPushUrl(appType);
        }
    }
}

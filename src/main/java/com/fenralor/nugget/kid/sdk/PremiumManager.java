/*
 * Tracks premium status as a shared counter: callers increment and decrement it, and isPremium
 * reports true only while it is above zero. For example, two increments and one decrement leave 1,
 * which is still premium. init runs initSdk at most once per instance by flipping an atomic flag,
 * and isConnected reads that flag. The static lifecycle and result hooks, like onPurchaseResult
 * and refreshState, only write log lines. getInstance creates the single instance on its first
 * call and returns it afterwards.
 */
package com.fenralor.nugget.kid.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.rhymes.NsdkBaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PremiumManager
{
    private static final String TAG = PremiumManager.class.getSimpleName();
    private static PremiumManager instance = null;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private AtomicBoolean flagSet = new AtomicBoolean(false);
    /**
     * Atomic, so increments and decrements from different threads are not lost; more decrements
     * than increments take it below zero.
     */
    private AtomicInteger premiumCounter = new AtomicInteger(0);

    private boolean enabled = false;

    private PremiumManager()
    {
    }

    public static PremiumManager getInstance()
    {
        if (instance == null)
        {
            instance = new PremiumManager();
        }
        return instance;
    }

    public void incrementCounter()
    {
        int newValue = premiumCounter.incrementAndGet();
        ContentHelper.logInfo(TAG, "NSDK Premium Counter Incremented " + newValue);
    }

    public void decrementCounter()
    {
        int newValue = premiumCounter.decrementAndGet();
        ContentHelper.logInfo(TAG, "NSDK Premium Counter Decremented " + newValue);
    }

    public boolean isPremium()
    {
        // A negative count reads as not premium, just as zero does.
        return premiumCounter.get() > 0;
    }

    public void init(Application application)
    {
        // compareAndSet lets exactly one caller flip the flag and run initSdk; any later or
        // concurrent call only logs that init already happened.
        if (initialized != null && initialized.compareAndSet(false, true))
        {
            // The flag is already set at this point, so the instance counts as initialized
            // whatever initSdk returns.
            boolean success = initSdk(application);
            ContentHelper.logInfo(TAG, "NSDK Application Init success: " + success);
        }
        else
        {
            ContentHelper.logInfo(TAG, "NSDK Application Already Inited");
        }
    }

    /**
     * True once init has run, whatever initSdk reported.
     */
    public boolean isConnected()
    {
        return initialized.get();
    }

    /**
     * Called with the result of a purchase started for request code 1001; like the lifecycle
     * hooks, it only logs.
     */
    public void onPurchaseResult()
    {
        ContentHelper.logInfo(TAG, "NSDK onPurchaseResult premium: " + isPremium());
    }

    /**
     * Called before the interstitial checks; like the lifecycle hooks, it only logs.
     */
    public void refreshState()
    {
        ContentHelper.logInfo(TAG, "NSDK refreshState premium: " + isPremium());
    }

    /**
     * These static hooks use no instance state; the try/catch keeps an exception thrown while
     * logging from reaching the calling activity.
     */
    public static void onResume(NsdkBaseActivity activity)
    {

        try
        {
            ContentHelper.logInfo(TAG, "NSDK onResume success");
        }
        catch (Exception exception)
        {
            ContentHelper.logError(TAG, "NSDK onResume failed", exception);
        }
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        try
        {
            ContentHelper.logInfo(TAG, "NSDK onActivityResult success");
        }
        catch (Exception exception)
        {
            ContentHelper.logError(TAG, "NSDK onActivityResult failed ", exception);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults, Activity activity)
    {
        try
        {
            ContentHelper.logInfo(TAG, "NSDK onRequestPermissionsResult success");
        }
        catch (Exception exception)
        {
            ContentHelper.logError(TAG, "NSDK onRequestPermissionsResult failed ", exception);
        }
    }

    public static void onPause(NsdkBaseActivity activity)
    {
        try
        {
            ContentHelper.logInfo(TAG, "NSDK onPause success");
        }
        catch (Exception exception)
        {
            ContentHelper.logError(TAG, "NSDK onPause failed ", exception);
        }
    }

    public static void onDestroy()
    {
        try
        {
            ContentHelper.logInfo(TAG, "NSDK onDestroy success");
        }
        catch (Exception exception)
        {
            ContentHelper.logError(TAG, "NSDK onDestroy failed", exception);
        }

    }

    public static void onBackPressed()
    {
        try
        {
            ContentHelper.logInfo(TAG, "NSDK onBackPressed success");
        }
        catch (Exception exception)
        {
            ContentHelper.logError(TAG, "NSDK onBackPressed failed", exception);
        }
    }

    /**
     * Returns false in every case, so init logs a success value of false.
     */
    private static boolean initSdk(Application application)
    {
        boolean success = false;
        return success;
    }

    public static void onStart(Activity activity)
    {

        try
        {
            ContentHelper.logInfo(TAG, "NSDK onstart success");
        }
        catch (Exception e)
        {
            ContentHelper.logError(TAG, "NSDK onstart failed", e);
        }
    }

    public static void onStop(Activity activity)
    {

        try
        {
            ContentHelper.logInfo(TAG, "NSDK onStop success");
        }
        catch (Exception e)
        {
            ContentHelper.logError(TAG, "NSDK onStop failed", e);
        }
    }

}

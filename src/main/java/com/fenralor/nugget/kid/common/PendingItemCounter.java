package com.fenralor.nugget.kid.common;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;

/**
 *
 * Keeps the count of pending items to process,
 * and pauses processing once no pending items are left
 *
 * This class is a singleton
 */

public class PendingItemCounter {

    private static PendingItemCounter instance = null;

    private AtomicInteger pendingCount;
    private AtomicBoolean busy;
    private volatile boolean paused;
    private static final String LOG_TAG = PendingItemCounter.class.getSimpleName();

    private PendingItemCounter() {
        // Starts at 1, so one markItemDone before setPendingCount reaches 0 and pauses.
        pendingCount = new AtomicInteger(1);
        busy = new AtomicBoolean(false);
        paused = false;
    }

    public static synchronized PendingItemCounter getInstance() {
        if (instance == null) {
            instance = new PendingItemCounter();
        }
        return instance;
    }

    //returns false if paused or already acquired
    public boolean tryAcquire(){
        if (paused){
            return false;
        }

        // Only one caller gets true until setPaused clears busy.
        return busy.compareAndSet(false,true);
    }

    public void setPaused(boolean value){
        // Always releases the busy flag, so setPaused(false) also frees the current holder.
        paused = value;
        busy.set(false);
    }

    public boolean isPaused(){
        return paused;
    }

    //Set the pending count
    public void setPendingCount(int value) {
        ContentHelper.logInfo(LOG_TAG, "Items to process " + value);
        pendingCount.set(value);
    }

    //mark one item done
    //returns pending item count
    public int markItemDone(String dataId, boolean skipped){
        // Any count below 1 marks the last item. Going from 1 to 0 stores "final_id:" plus the id
        // and pauses; further calls keep going negative.
        int numItems = pendingCount.decrementAndGet();
        String data = dataId;
        if (numItems < 1){
            //All item processed
            data = "final_id:" + dataId;
            setPaused(true);
        }

        Prefs.setAutoThumbDownloadComplete(data);
        ContentHelper.logInfo(LOG_TAG,"[Done] Pending item count:" + numItems
                            + " dataId:" + dataId + " skipped:" + skipped);
        return numItems;
    }

    public boolean isActive(){
        // True only while acquired and at least one item is left.
        return busy.get() && pendingCount.get() > 0; //returns whether items are still being processed
    }
}

// Stand-in for com.google.android.gms.gcm.GcmNetworkManager (play-services-gcm): the result codes a
// GcmTaskService returns from onRunTask, and a scheduler that keeps the tasks it is given (one per
// tag, a newer one replacing the older) but runs none; a run may read them and call onRunTask.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private static final GcmNetworkManager INSTANCE = new GcmNetworkManager();

    private final Map<String, PeriodicTask> scheduled = new LinkedHashMap<>();

    private GcmNetworkManager() {
    }

    public static GcmNetworkManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void schedule(PeriodicTask task) {
        scheduled.put(task.getTag(), task);
    }

    /** The tasks scheduled so far, in the order they were first scheduled. */
    public synchronized List<PeriodicTask> getScheduledTasks() {
        return new ArrayList<>(scheduled.values());
    }
}

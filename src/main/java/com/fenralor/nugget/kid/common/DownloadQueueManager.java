/*
 * Tracks content downloads through one shared instance: enqueue marks an item QUEUED in Prefs and
 * appends it to a FIFO queue, processNext hands the head item to Downloader without removing it,
 * and removeAndNext drops an item before starting whatever is now at the head. A per-id progress
 * map and a per-id task map sit beside the queue. The task map is filled only through putTask, so
 * cancel and isRunning find a task only after a caller has registered one for that id. isAllowed
 * checks ids against a fixed set, narrowed to one id when test mode is on.
 */
package com.fenralor.nugget.kid.common;

import com.google.firebase.e.c;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Downloader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DownloadStatus;
import com.fenralor.nugget.model.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueueManager {

    private static final String logTag = DownloadQueueManager.class.getSimpleName();
    private static DownloadQueueManager instance = null;
    /**
     * Ids that pass isAllowed when test mode is off.
     */
    private static final Set<String> gameIds = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("games_alphabettracing", "games_alphabetshop", "games_matchfruitsvegetables", "toko_rhymes_2_ima_little_teapot")));

    /**
     * With test mode on, only this single id passes isAllowed.
     */
    private static final Set<String> teapotIds = Collections.unmodifiableSet(
            new HashSet<>(Collections.singletonList("toko_rhymes_2_ima_little_teapot")));
    /**
     * Holds only values from 0 to 99, because setProgress deletes the entry for anything else, so
     * a missing key reads as no progress recorded.
     */
    private Map<String, Integer> progressMap;
    private Map<String, c> tasks;
    private LinkedBlockingQueue<ContentItem2> queue;
    private boolean testMode;

    private DownloadQueueManager() {
        testMode = false;
        progressMap = new HashMap<>();
        tasks = new HashMap<>();
        queue = new LinkedBlockingQueue<>();
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public int getProgress(String dataId) {
        // Returns -1 for an empty id or an id with no stored value, including one whose progress
        // reached 100.
        if (!StringUtils.isNotEmpty(dataId) || progressMap == null || !progressMap.containsKey(dataId)) {
            return -1;
        }
        return progressMap.get(dataId);
    }

    public void setProgress(String dataId, int progress) {
        if (StringUtils.isNotEmpty(dataId) && progressMap != null) {
            // For example 100 or -5 removes the entry, after which getProgress returns -1 for that
            // id.
            if (progress >= 0 && progress < 100) {
                progressMap.put(dataId, progress);
            } else {
                progressMap.remove(dataId);
            }
        }
    }

    /**
     * Created on the first call and the same object is returned afterwards.
     */
    public static DownloadQueueManager getInstance() {
        if (instance == null) {
            instance = new DownloadQueueManager();
        }

        return instance;
    }

    public boolean isAllowed(String dataId) {
        if (testMode) {
            return teapotIds.contains(dataId);
        }

        return gameIds.contains(dataId);
    }

    /**
     * Empty ids and null tasks are ignored; a second call with the same id replaces the earlier
     * task.
     */
    public void putTask(String dataId, c task) {
        if (StringUtils.isNotEmpty(dataId) && task != null) {
            tasks.put(dataId, task);
        }
    }

    private c getTask(String dataId) {
        if (tasks.containsKey(dataId)) {
            return tasks.get(dataId);
        }

        return null;
    }

    private void removeTask(String dataId) {
        if (tasks.containsKey(dataId)) {
            tasks.remove(dataId);
        }
    }

    public void enqueue(ContentItem2 item) {
        // The queue is unbounded, so put does not wait for space; the QUEUED status is written
        // before the put in every case.
        Prefs.setDownloadStatus(item.getDataId(), DataType.fromString(item.getDataType()), DownloadStatus.QUEUED);
        try {
            queue.put(item);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int getQueueSize() {
        return queue.size();
    }


    private void removeFromQueue(String dataId) {
        if (!queue.isEmpty()) {
            boolean result = removeById(dataId);
            ContentHelper.logInfo(logTag, "Removing " + dataId + " " + result);
        }
    }

    private boolean removeById(String dataId) {
        // Removes only the first item whose id matches, so an id enqueued twice leaves the second
        // copy in the queue.
        for (ContentItem2 item : queue) {
            if (dataId.equals(item.getDataId())) {
                return queue.remove(item);
            }
        }

        return false;
    }

    public void processNext() {
        if (queue.isEmpty()) {
            ContentHelper.logErrorMessage(logTag, "Queue is empty");
        } else {
            // peek leaves the head in place, so the item stays at the front until removeItem or
            // removeAndNext takes it out; calling this twice without a removal starts the same
            // item again.
            ContentItem2 next = queue.peek();
            if (next != null) {
                Downloader.download(next);
            }
        }
    }

    public void cancel(String dataId) {
        c task = getTask(dataId);
        if (task != null) {
            task.n();
        }
    }

    public boolean isRunning(String dataId) {
        c task = getTask(dataId);
        return task != null && task.e();
    }

    public void removeAndNext(String dataId) {
        removeItem(dataId);
        processNext();
    }

    /**
     * The queue removal is logged only when the queue is non-empty, while the task entry is
     * removed either way.
     */
    public void removeItem(String dataId) {
        removeFromQueue(dataId);
        removeTask(dataId);
    }
}

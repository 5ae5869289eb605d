/*
 * Holds one process-wide thread pool for downloads. It is created eagerly in a static initializer
 * and handed out through getInstance, and callers submit their work to getExecutor().
 */
package com.fenralor.nugget.kid.download;

import com.fenralor.nugget.helpers.ContentHelper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor {

    private static DownloadExecutor instance = null;
    private final static int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private final ThreadPoolExecutor executor;
    private static final String TAG = DownloadExecutor.class.getSimpleName();

    static {
        instance = new DownloadExecutor();
    }

    private DownloadExecutor() {
        final LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<>();
        // Core and maximum sizes are both 2 over an unbounded queue, so at most two tasks run at
        // once and extra tasks wait instead of being rejected; CORE_COUNT is only logged.
        executor = new ThreadPoolExecutor(2, 2, 1, KEEP_ALIVE_UNIT, linkedBlockingQueue);
        ContentHelper.logInfo(TAG, "Num Cores " + CORE_COUNT);
    }

    public static DownloadExecutor getInstance() {
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}

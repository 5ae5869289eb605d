/*
 * Downloads one content item from its URL into a temp file through a Firebase task, then hands the
 * file to FileSaver.UnzipTask to extract under the app's external files directory in a folder
 * chosen by data type. Status and progress are kept in Prefs and in DownloadQueueManager. Each
 * early exit and the completion listener call removeAndNext, so the queue moves on. Errors go
 * through handleDownloadError, which picks a toast and an analytics key.
 */
package com.fenralor.nugget.helpers;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.kid.content2.OfflineFolders;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DownloadStatus;

import java.io.File;
import java.io.FileInputStream;

/**
 * Helper class for downloading assets and saving via File Saver
 */
public class Downloader {

    // Tag used for logging.
    public static final String TAG = Downloader.class.getSimpleName();

    // utility class, no instantiation
    private Downloader() {
    }

    /**
     * Status is set to DOWNLOADING before the folder lookup, and reset to NO_DOWNLOAD if the data
     * type has no offline folder.
     */
    public static void download(final ContentItem2 item) {
        final DataType dataType = DataType.fromString(item.getDataType());
        final String dataId = item.getDataId();
        String url = item.getUrl();

        if (ContentHelper.isDailyLimitReached()) {
            // Check limits - If we reached max, then avoid downloading anything
            ContentHelper.logInfo(TAG, "Avoid downloading after limit reached");
            AppManager.getInstance().getDownloadQueue().removeAndNext(dataId);
            // handleDownloadError recognises this case by its exact message text, so the two
            // strings must change together.
            handleDownloadError(item, new IllegalStateException("Download limit reached"));
            return;
        }

        // Mark this item as downloading in local prefs
        Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.DOWNLOADING);

        final String folder = OfflineFolders.offlineFolder(dataType);
        if (folder == null) {
            Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.NO_DOWNLOAD);
            AppManager.getInstance().getDownloadQueue().removeAndNext(dataId);
            return;
        }
        // Start time later passed to trackDownloadSuccess along with the total byte count.
        final long startTimeMs = CatalogUtils.getCurrentTimestampMs();
        com.google.firebase.e.h ref = com.google.firebase.e.d.a().a(url);
        try {
            // The prefix is DIRECTORY_DOWNLOADS and the suffix is the dataId, in the default temp
            // directory.
            final File temp = File.createTempFile(Environment.DIRECTORY_DOWNLOADS, dataId);
            com.google.firebase.e.c task = ref.a(temp);
            // Registered under dataId so the queue can report progress and track this task.
            AppManager.getInstance().getDownloadQueue().putTask(dataId, task);
            task.b(new OnSuccessListener<com.google.firebase.e.c.a_2>() {
                @Override
                public void a(com.google.firebase.e.c.a_2 snapshot) {
                    ContentHelper.logInfo(TAG, "Download success " + dataId);
                    try {
                        // The folder string is appended directly to the files-directory path, so
                        // it must carry its own leading separator.
                        final String extract = AppManager.getInstance().getContext()
                                .getExternalFilesDir(null) + folder;
                        final FileSaver.SaveRequest saveRequest = new FileSaver.SaveRequest(dataId, dataType, extract,
                                new FileInputStream(temp), temp);
                        // After this point, the unzip task owns the stream and the temp file.
                        // Failures before it starts are reported through reportSaveError.
                        new FileSaver.UnzipTask().execute(new FileSaver.SaveRequest[]{saveRequest});
                    } catch (Exception ex) {
                        FileSaver.reportSaveError(dataId, dataType, ex);
                    }
                }
            }).b(new OnFailureListener() {
                @Override
                public void a(@NonNull Exception e) {
                    // The temp file is deleted only on failure; on success it is handed to
                    // FileSaver.
                    temp.delete();
                    handleDownloadError(item, e);
                }
            }).a(new com.google.firebase.e.f<com.google.firebase.e.c.a_2>() {

                // Starts at 2, so nothing is recorded until progress passes 2, and after that only
                // increases are stored.
                private int lastProgress = 2;

                @Override
                public void a(com.google.firebase.e.c.a_2 snapshot) {
                    if (snapshot != null) {
                        long totalBytes = snapshot.b();
                        long bytesTransferred = snapshot.a();
                        // The multiply happens in long before dividing, so precision is kept. For
                        // example, 3000 of 8000 bytes gives 300000/8000 = 37.
                        int downloadProgress = (int) (100 * bytesTransferred / totalBytes);

                        // Progress is capped at 95 while downloading; completion is handled separately.
                        if (lastProgress < downloadProgress && downloadProgress <= 95) {
                            lastProgress = downloadProgress;
                            AppManager.getInstance().getDownloadQueue().setProgress(dataId, lastProgress);
                            Prefs.setDownloadingProgress(dataId, lastProgress);
                            ContentHelper.logInfo(TAG, "Downloading set for :" + dataId + " progress" + lastProgress);
                        }
                        // Success analytics is sent from the progress callback once at least 99%
                        // and all bytes are reported.
                        if (downloadProgress >= 99 && bytesTransferred >= totalBytes) {
                            // Detect download has completed successfully.
                            AppManager.getInstance().getAnalyticsTracker().trackDownloadSuccess(dataId, startTimeMs, totalBytes);
                        }
                    }
                }
            }).b(new OnCompleteListener<com.google.firebase.e.c.a_2>() {
                @Override
                public void a(@NonNull Task<com.google.firebase.e.c.a_2> task) {
                    ContentHelper.logInfo(TAG, "Download completed for " + dataId);
                    // The complete listener runs after either success or failure, so the queue
                    // advances in both cases.
                    AppManager.getInstance().getDownloadQueue().removeAndNext(dataId);
                }
            });
        } catch (Exception ex) {
            // Catches failures creating the temp file or building the task. The item is removed
            // from the queue before the error is handled.
            AppManager.getInstance().getDownloadQueue().removeAndNext(dataId);
            handleDownloadError(item, ex);
        }
    }

    /**
     * Chooses one of three outcomes in order: cancelled, if the queue still reports dataId as
     * running; limit, if the message matches the literal; otherwise a generic failure. Every path
     * resets the status to NO_DOWNLOAD and sends the exception to analytics under the chosen key.
     */
    private static void handleDownloadError(ContentItem2 item, Exception ex) {
        String dataId = item.getDataId();
        DataType dataType = DataType.fromString(item.getDataType());

        String key;
        if (AppManager.getInstance().getDownloadQueue().isRunning(dataId)) {
            key = "Download_cancelled";
            Toast.makeText(
                    AppManager.getInstance().getContext(), "Download cancelled",
                    Toast.LENGTH_SHORT).show();
        } else if (ex != null && "Download limit reached".equals(ex.getMessage())) {
            ContentHelper.logInfo(TAG, "Download limit reached" + item.getDataId());
            key = "Download_limit";
            Toast.makeText(
                    AppManager.getInstance().getContext(), "Download limit reached",
                    Toast.LENGTH_SHORT).show();
        } else {
            key = "Download_Failure_v2";
            Toast.makeText(
                    AppManager.getInstance().getContext(),
                    "Downloading failed. Check internet and restart Super School.",
                    Toast.LENGTH_LONG).show();
        }

        // Mark this set as no longer download in local prefs
        Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.NO_DOWNLOAD);
        AppManager.getInstance().getAnalyticsTracker().trackDownloadWithException(key, dataId, dataType, ex);
    }
}

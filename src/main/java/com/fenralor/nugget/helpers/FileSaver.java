/*
 * Saves a downloaded item from an open file stream into its target directory on a background
 * thread, then records the outcome on the main thread. A caller builds a SaveRequest and runs
 * UnzipTask; doInBackground either copies the stream to a single .mp4 file (TOKO_RHYMES) or
 * unpacks it as a zip, updating download progress to 97 and 99 along the way. onPostExecute turns
 * the SaveResult into either a DOWNLOADED status plus a success analytics event, or a toast, a
 * NO_DOWNLOAD status and a failure event.
 */
package com.fenralor.nugget.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DownloadStatus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileSaver {
    private static final String TAG = FileSaver.class.getSimpleName();

    private FileSaver() {
    }

    /**
     * Runs from handleResult inside onPostExecute, which is on the main thread, so showing the
     * toast here is allowed; setting NO_DOWNLOAD clears the item's download status after a failed
     * save.
     */
    static void reportSaveError(String name, DataType type, Exception e) {
        Context context = AppManager.getInstance().getContext();
        String message = "Error while saving! Check storage.";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Prefs.setDownloadStatus(name, type, DownloadStatus.NO_DOWNLOAD);
        AppManager.getInstance().getAnalyticsTracker().trackDownloadWithException("Save_Unzip_Failed", name, type, e);
    }

    @SuppressWarnings("WeakerAccess")
    static class SaveResult {
        String name;
        DataType type;
        boolean success;

        SaveResult(String name, DataType type, boolean success) {
            this.name = name;
            this.type = type;
            this.success = success;
        }
    }

    @SuppressWarnings("WeakerAccess")
    static class SaveRequest {
        String name;
        DataType type;
        String targetDir;
        FileInputStream source;
        File cacheFile;

        SaveRequest(String name, DataType type, String targetDir, FileInputStream source, File cacheFile) {
            this.name = name;
            this.type = type;
            this.targetDir = targetDir;
            this.source = source;
            this.cacheFile = cacheFile;
        }
    }

    @SuppressWarnings("WeakerAccess")
    static class UnzipTask extends AsyncTask<SaveRequest, Integer, SaveResult> {
        @Override
        protected SaveResult doInBackground(SaveRequest[] data) {
            return saveInBackground(data);
        }

        @Override
        protected void onPostExecute(SaveResult result) {
            handleResult(result);
        }

        protected SaveResult saveInBackground(SaveRequest... data) {
            String name = data[0].name;
            DataType type = data[0].type;
            String targetDir = data[0].targetDir;
            FileInputStream source = data[0].source;
            File cacheFile = data[0].cacheFile;
            boolean success;
            // Rhymes arrive as a single video that is copied as-is; every other type is treated as
            // a zip archive.
            if (DataType.TOKO_RHYMES.equals(type)) {
                String targetFileName = name + ".mp4";
                success = writeStreamToFile(source, targetDir, targetFileName);
            } else {
                // Existing files for the item are removed before unpacking, so entries left over
                // from a previous copy do not mix with the new ones.
                if (CatalogUtils.isNotNull(name, type))
                    StorageUtils.deleteItemFiles(name, type);
                AppManager.getInstance().getDownloadQueue().setProgress(name, 97);
                Prefs.setDownloadingProgress(name, 97);
                success = unzip(source, targetDir);
            }
            // Progress stops at 99 here; the item is only marked DOWNLOADED later in
            // onSaveSuccess, on the main thread.
            AppManager.getInstance().getDownloadQueue().setProgress(name, 99);
            Prefs.setDownloadingProgress(name, 99);
            // Runs whether or not the save succeeded.
            deleteCacheFile(name, cacheFile);
            return new SaveResult(name, type, success);
        }

        private void deleteCacheFile(String name, File cacheFile) {
            if (cacheFile != null) {
                if (cacheFile.delete())
                    ContentHelper.logInfo(TAG, "Deleted cache file of " + name);
                else
                    ContentHelper.logErrorMessage(TAG, "Error deleting cache file of " + name);
            }
        }

        protected void handleResult(SaveResult result) {
            boolean success = result.success;
            String name = result.name;
            DataType type = result.type;
            if (success)
                onSaveSuccess(name, type);
            else
                reportSaveError(name, type, null);
        }

        @SuppressWarnings("WeakerAccess")
        private void onSaveSuccess(String name, DataType type) {
            Prefs.setDownloadStatus(name, type, DownloadStatus.DOWNLOADED);
            AppManager.getInstance().getAnalyticsTracker().trackDownload("Save_Unzip_Success", name, type);
            if (!Prefs.isAnyItemDownloaded()) {
                Prefs.markAnyItemDownloaded();
            }
        }

        /**
         * Copies the stream in 1 KB chunks to targetDir + targetFileName and returns false if any
         * IOException occurs; both streams are closed in the finally block, even after an error.
         */
        private boolean writeStreamToFile(FileInputStream source, String targetDir, String targetFileName) {
            boolean value;
            int bufferLen;
            ensureDir(targetDir);
            byte[] buffer = new byte[1024];
            FileOutputStream fos = null;
            value = true;
            try {
                fos = new FileOutputStream(targetDir + targetFileName);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                while ((bufferLen = source.read(buffer)) != -1)
                    bos.write(buffer, 0, bufferLen);
                ContentHelper.closeQuietly(TAG, source, bos, fos);
            } catch (IOException e) {
                value = false;
                Log.e(TAG, "Save file failed", e);
            } finally {
                ContentHelper.closeQuietly(TAG, fos, source);
            }
            return value;
        }

        /**
         * Unpacks each entry to targetDir + entry name, creating directory entries and copying
         * file entries in 1 KB chunks. Any exception, including a rejected entry path, stops the
         * loop and makes the method return false.
         */
        private boolean unzip(FileInputStream source, String targetDir) {
            boolean value;
            FileOutputStream fos = null;
            int bufferLen;
            ZipEntry ze;
            ZipInputStream zis = new ZipInputStream(source);
            value = true;
            try {
                while ((ze = zis.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    // Example: with targetDir "/data/games/", an entry "../x" resolves to
                    // "/data/x", which fails the check, so the IOException ends the unzip with
                    // false.
                    if (!isInsideDir(targetDir, targetDir + fileName))
                        throw new IOException("Zip entry outside target dir: " + fileName);
                    if (ze.isDirectory())
                        ensureDir(targetDir + fileName);
                    else {
                        fos = new FileOutputStream(targetDir + fileName);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        byte[] buffer = new byte[1024];
                        while ((bufferLen = zis.read(buffer)) != -1)
                            bos.write(buffer, 0, bufferLen);
                        zis.closeEntry();
                        ContentHelper.closeQuietly(TAG, bos, fos);
                        // Cleared after each entry so the finally block only closes a stream left
                        // open by a failure partway through an entry.
                        fos = null;
                    }
                }
                ContentHelper.closeQuietly(TAG, zis);
            } catch (Exception e) {
                value = false;
                Log.e(TAG, "Unzip error ", e);
            } finally {
                ContentHelper.closeQuietly(TAG, fos, zis, source);
            }
            return value;
        }

        // Rejects zip entry paths that would resolve outside the target directory
        private boolean isInsideDir(String dir, String path) throws IOException {
            // The trailing separator stops a sibling such as "/data/gamesX" from passing as inside
            // "/data/games".
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        }

        private boolean ensureDir(String path) {
            File dir = new File(path);
            // Returns true if the directory already exists or could be created.
            return dir.exists() || dir.mkdirs();
        }
    }


}

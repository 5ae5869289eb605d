/*
 * Reads free and total space on the internal data partition and on external storage, and formats
 * byte counts as text for display. The byte getters read StatFs block counts and multiply them by
 * the block size; the text getters pass the results through formatBytes. External values are 0
 * when external storage is not mounted. deleteItemFiles builds the storage path of a downloaded
 * item from its type and id, then deletes that file or directory tree.
 */
package com.fenralor.nugget.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.kid.content2.OfflineFolders;
import com.fenralor.nugget.model.DataType;

import java.io.File;

public class StorageUtils {
    public static final String TAG = StorageUtils.class.getSimpleName();

    private static long getInternalFreeBytes() {
        File file = Environment.getDataDirectory();
        StatFs stats = new StatFs(file.getPath());
        return getAvailableBytes(stats);
    }

    private static long getInternalTotalBytes() {
        File file = Environment.getDataDirectory();
        StatFs stats = new StatFs(file.getPath());
        return getTotalBytes(stats);
    }

    static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns 0 rather than failing when external storage is not in the MEDIA_MOUNTED state.
     */
    private static long getExternalFreeBytes() {
        long value = 0;
        if (isExternalMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(file.getPath());
            value = getAvailableBytes(stats);
        }
        return value;
    }

    public static long getExternalTotalBytes() {
        long value = 0;
        if (isExternalMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(file.getPath());
            value = getTotalBytes(stats);
        }
        return value;
    }

    public static String getInternalFreeText() {
        long bytes = getInternalFreeBytes();
        return formatBytes(bytes);
    }

    public static String getInternalTotalText() {
        long bytes = getInternalTotalBytes();
        return formatBytes(bytes);
    }

    public static String getExternalFreeText() {
        long bytes = getExternalFreeBytes();
        return formatBytes(bytes);
    }

    public static String getExternalTotalText() {
        long bytes = getExternalTotalBytes();
        return formatBytes(bytes);
    }

    @SuppressWarnings("deprecation")
    private static long getAvailableBytes(StatFs stats) {
        // API 18 added the long-returning StatFs methods; older devices fall back to the int
        // versions.
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stats.getBlockSizeLong() : stats.getBlockSize();
        long blocks = Build.VERSION.SDK_INT >= 18 ? stats.getAvailableBlocksLong() : stats.getAvailableBlocks();
        return blockSize * blocks;
    }

    @SuppressWarnings("deprecation")
    private static long getTotalBytes(StatFs stats) {
        long blockSize = Build.VERSION.SDK_INT >= 18 ? stats.getBlockSizeLong() : stats.getBlockSize();
        long blocks = Build.VERSION.SDK_INT >= 18 ? stats.getBlockCountLong() : stats.getBlockCount();
        return blockSize * blocks;
    }

    /**
     * Divides by 1024 at most twice, so the largest unit is MB and the result is truncated. For
     * example, 5,242,880 bytes gives 5120 KB and then "5 MB", and a value under 1024 is returned
     * as a plain number with no unit.
     */
    private static String formatBytes(long bytes) {
        String str = null;
        long kbytes = bytes;
        if (bytes >= 1024) {
            str = " KB";
            kbytes = bytes / 1024;
            if (kbytes >= 1024) {
                str = " MB";
                kbytes = kbytes / 1024;
            }
        }
        StringBuilder padded = new StringBuilder(Long.toString(kbytes));
        // Inserts commas from the right every three digits: "2048000" becomes "2048,000" and then
        // "2,048,000".
        for (int i = padded.length() - 3; i > 0; i -= 3)
            padded.insert(i, ',');
        if (str != null)
            padded.append(str);
        return padded.toString();
    }

    /**
     * Deletes the children of a directory before the directory itself, because a non-empty
     * directory cannot be deleted. The result only reflects whether the top-level file or
     * directory was deleted, and null gives false.
     */
    private static boolean deleteRecursively(File file) {
        boolean value = false;
        if (file != null) {
            if (file.isDirectory())
                for (File child : file.listFiles())
                    if (!deleteRecursively(child)) {
                    }
            value = file.delete();
        }
        return value;
    }

    /**
     * Returns false for any type not matched below, and for a game whose id is 6 characters or
     * shorter.
     */
    public static boolean deleteItemFiles(String id, DataType type) {
        Context context = AppManager.getInstance().getContext();
        boolean value = false;
        if (DataType.GAMES.equals(type) && (id.length() > 6)) {
            // Game folders are named after the id without its first 6 characters.
            String path = context.getExternalFilesDir(null) + OfflineFolders.offlineFolder(DataType.GAMES) + id.substring(6) + "/";
            ContentHelper.logInfo(TAG, "Deleting game dir " + path);
            value = deleteRecursively(new File(path));
        } else if (DataType.LOCAL_VIDEOS.equals(type)) {
            String path = context.getExternalFilesDir(null) + OfflineFolders.offlineFolder(DataType.LOCAL_VIDEOS) + id + "/";
            ContentHelper.logInfo(TAG, "Deleting local video " + path);
            value = deleteRecursively(new File(path));
        } else if (DataType.TOKO_RHYMES.equals(type)) {
            String path = context.getExternalFilesDir(null) + OfflineFolders.offlineFolder(DataType.TOKO_RHYMES) + id + ".mp4";
            ContentHelper.logInfo(TAG, "Deleting acme rhymes mp4 " + path);
            value = deleteRecursively(new File(path));
        } else if (DataType.COLORING_BOOK.equals(type)) {
            String path = context.getExternalFilesDir(null) + OfflineFolders.offlineFolder(DataType.COLORING_BOOK) + id + ".png";
            ContentHelper.logInfo(TAG, "Deleting coloring book " + path);
            value = deleteRecursively(new File(path));
        } else if (DataType.isJigsaw(type)) {
            // Jigsaw types each use their own offline folder, so the type passed in is used here
            // rather than one fixed type.
            String path = context.getExternalFilesDir(null) + OfflineFolders.offlineFolder(type) + id + ".jpg";
            ContentHelper.logInfo(TAG, "Deleting jigsaw " + path);
            value = deleteRecursively(new File(path));
        } else if (DataType.IBOOK.equals(type)) {
            String path = context.getExternalFilesDir(null) + OfflineFolders.offlineFolder(DataType.IBOOK) + id + "/";
            ContentHelper.logInfo(TAG, "Deleting jigsaw " + path);
            value = deleteRecursively(new File(path));
        }
        return value;
    }
}

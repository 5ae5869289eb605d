/*
 * Static helpers that turn catalog items into images, launch intents and download-state UI for the
 * app's content screens. An image path is read by its first characters. A local prefix becomes a
 * drawable or a bundled asset URL. Other prefixes become a Cloudinary URL, a cached-file path or
 * the original web address, and showImage and loadBitmap both route non-drawable paths through
 * resolveImagePath. openContent first checks the download limit, then picks a player for the data
 * type, and after a successful launch records history through onDownloadFinished. The bind methods
 * read, and startDownload and cancelDownload change, download state kept in Prefs and in the
 * AppManager download queue.
 */
package com.fenralor.nugget.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cloudinary.Transformation;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.DownloadQueueManager;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.content.HistoryRecorder;
import com.fenralor.nugget.kid.content2.OfflineFolders;
import com.fenralor.nugget.kid.ibookplayer.IbookPlayerActivity;
import com.fenralor.nugget.kid.rhymes.BaseGameActivity;
import com.fenralor.nugget.kid.rhymes.CategoryStream;
import com.fenralor.nugget.kid.rhymes.DownloadViewHolder;
import com.fenralor.nugget.kid.rhymes.LandscapeWebViewActivity;
import com.fenralor.nugget.kid.rhymes.LocalVideoPlayerActivity;
import com.fenralor.nugget.kid.rhymes.PortraitWebViewActivity;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DownloadStatus;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.SubscriptionType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContentHelper {

    private static final String TAG = ContentHelper.class.getSimpleName();

    /**
     * Prefers the featured image, sent through Cloudinary at height 360; otherwise returns the
     * default image string unchanged. A null item or two empty fields fall back to an empty
     * string, so callers can hand the result straight to a loader.
     */
    public static String getContentImageUrl(ContentItem contentItem) {
        if (contentItem != null) {
            String featuredImage = contentItem.getFeaturedImage();
            if (StringUtils.isNotEmpty(featuredImage)) {
                return buildCloudinaryUrl(featuredImage, 360);
            } else {
                String defaultImage = contentItem.getDefaultImage();
                if (StringUtils.isNotEmpty(defaultImage)) {
                    return defaultImage;
                }
            }
        }
        return "";
    }

    /**
     * Builds a delivery URL for the given public id with a fill crop at the given height, using
     * the shared Cloudinary instance from AppManager; only the height is set in the
     * transformation. Empty or null content yields an empty string instead.
     */
    public static String buildCloudinaryUrl(String content, Integer height) {
        if (StringUtils.isNotEmpty(content)) {
            return AppManager.getInstance().getCloudinary().url()
                    .transformation(new Transformation().height(height).crop("fill"))
                    .generate(content);
        } else {
            return "";
        }
    }

    /**
     * Resolves a drawable name, with or without the local: prefix, to a resource id in this app's
     * package. Example: local:datatype_icon_book is looked up as datatype_icon_book. getIdentifier
     * returns 0 when no drawable matches, and that case, a null context or a null string all fall
     * back to the sad-network drawable.
     */
    public static int getDrawableResId(Context context, String resIdWithProtocol) {
        if (CatalogUtils.isNotNull(context, resIdWithProtocol)) {
            if (resIdWithProtocol.startsWith("local:")) {
                String resIdNumber = stripLocalPrefix(resIdWithProtocol);
                @SuppressLint("DiscouragedApi")
                int resId = context.getResources()
                        .getIdentifier(resIdNumber, "drawable", context.getPackageName());
                if (resId != 0) {
                    return resId;
                }
            } else {
                String resIdNumber = resIdWithProtocol;
                @SuppressLint("DiscouragedApi")
                int resId = context.getResources()
                        .getIdentifier(resIdNumber, "drawable", context.getPackageName());
                if (resId != 0) {
                    return resId;
                }
            }
        }
        return R.drawable.oops_sad_network_character;
    }

    /**
     * Drops the first six characters, the length of local:, without checking that the prefix is
     * present. A string shorter than six characters throws StringIndexOutOfBoundsException.
     * Example: local:star becomes star.
     */
    public static String stripLocalPrefix(String resIdWithProtocol) {
        return resIdWithProtocol.substring(6);
    }

    /**
     * Decodes synchronously on the calling thread, and data must be non-null. Local images of
     * ordinary types come from drawable resources; everything else goes through resolveImagePath
     * and is read as a file. Returns null when the path is empty, the file is missing or decoding
     * fails.
     */
    public static Bitmap loadBitmap(Context context, ContentItem2 data) {
        Bitmap myBitmap = null;
        if (isLocalImageForType(data.getDataType(), data.getImagePath())) {
            String resIdWithProtocol = data.getImagePath();
            int resId = getDrawableResId(context, resIdWithProtocol);
            myBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            InputStream inputStream = null;
            try {
                String imagePath = resolveImagePath(context, data);
                if (StringUtils.isEmpty(imagePath)) {
                    ContentHelper.logErrorMessage(TAG, "Image path: null id:" + data.getDataId());
                } else {
                    File imgFile = new File(imagePath);
                    if (imgFile.exists()) {
                        inputStream = new FileInputStream(imgFile);
                        myBitmap = BitmapFactory.decodeStream(inputStream);
                    }
                }
            } catch (IOException e) {
                logError(TAG, "Image load error.", e);
            } finally {
                // Runs on every path, including a read error, so the stream opened above is
                // released; a null stream is skipped.
                closeQuietly(TAG, inputStream);
            }
        }
        return myBitmap;
    }

    /**
     * Gates logInfo and logError; while this returns false those helpers write nothing.
     */
    public static boolean isLoggingEnabled() {
        return false;
    }

    /**
     * Loads the item's image into imageView. Jigsaw and coloring-book images get a fixed scale
     * type; other types keep whatever scale type the view already has, which carries over when
     * views are recycled between item types. Local drawables go through Glide with the sad-network
     * fallback on error; other paths are resolved and handed to ImageLoader. When any argument is
     * null or the resolved path is empty, nothing is loaded and the view keeps its previous
     * content.
     */
    public static void showImage(Context context, ImageView imageView, ContentItem2 data) {
        if (CatalogUtils.isNotNull(context, imageView, data)) {
            DataType dataType = DataType.fromString(data.getDataType());
            if (DataType.isJigsaw(dataType)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (DataType.COLORING_BOOK.equals(dataType)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            String imagePath = data.getImagePath();
            if (isLocalImage(dataType, imagePath)) {
                String resIdWithProtocol = imagePath;
                // The resource lookup uses the application context from AppManager, not the passed
                // context; both report the same package name, so the id is the same.
                int resId = getDrawableResId(AppManager.getInstance().getContext(), resIdWithProtocol);
                logInfo(TAG, "Image resource:" + resId + " data:" + data.getDataId());
                Glide.with(context).load(Integer.valueOf(resId))
                        .error(R.drawable.oops_sad_network_character).into(imageView);
            } else {
                String newImagePath = resolveImagePath(context, data);
                if (StringUtils.isEmpty(newImagePath)) {
                    ContentHelper.logErrorMessage(TAG, "Image path: null id:" + data.getDataId());
                } else {
                    logInfo(TAG, "Image path:" + newImagePath + " data:" + data.getDataId());
                    ImageLoader.loadImage(context, imageView, newImagePath);
                }
            }
        } else {
            ContentHelper.logErrorMessage(TAG, "Image load error null");
        }
    }

    /**
     * Both log helpers write only when isLoggingEnabled returns true; logErrorMessage passes a
     * null throwable, which Log.e accepts.
     */
    public static void logInfo(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable cause) {
        if (isLoggingEnabled()) {
            Log.e(tag, msg, cause);
        }
    }

    public static void logErrorMessage(String tag, String msg) {
        logError(tag, msg, null);
    }

    /**
     * Adapter for callers holding the raw type string; DataType.fromString decides the enum value.
     */
    private static boolean isLocalImageForType(String dataType, String imagePath) {
        return isLocalImage(DataType.fromString(dataType), imagePath);
    }

    private static boolean isLocalImage(DataType dataType, String imagePath) {
        return CatalogUtils.isNotNull(dataType, imagePath) &&
                imagePath.startsWith("local")
                && !DataType.COLORING_BOOK.equals(dataType)
                && !DataType.isJigsaw(dataType);
    }

    /**
     * Maps an item's image path to something a loader can open, chosen by the path's first four
     * characters. Returns null when the path, id or type is missing, or when the prefix is
     * unknown. A non-empty path shorter than four characters throws
     * StringIndexOutOfBoundsException from the substring below.
     */
    public static String resolveImagePath(Context context, ContentItem2 data) {
        String imagePath = data.getImagePath();
        String dataId = data.getDataId();
        DataType dataType = DataType.fromString(data.getDataType());
        if (StringUtils.isEmpty(imagePath) || StringUtils.isEmpty(dataId) ||
                dataType == null) {
            return null;
        }
        String intent = imagePath.substring(0, 4);
        switch (intent) {
            case "clou": {
                // Skips an 11-character prefix and uses the rest as the public id, at height 200
                // rather than the 360 used by getContentImageUrl.
                String publicId = imagePath.substring(11);
                return buildCloudinaryUrl(publicId, 200);
            }

            case "loca": {
                imagePath = imagePath.substring(6);
                if (DataType.COLORING_BOOK.equals(dataType)) {
                    return "file:///android_asset/coloring_book/books/" + imagePath + ".png";
                } else if (DataType.isJigsaw(dataType)) {
                    return "file:///android_asset/jigsaw/assets/" + imagePath + ".jpg";
                }
            }

            case "http": {
                // Images on the two matched hosts are not returned as web addresses.
                // ImageLoader.getImageFilePath is asked for a path keyed by the data id, told
                // whether the URL mentions .png in any letter case. Any other web address is
                // returned unchanged.
                boolean png = imagePath.toLowerCase().contains(".png");
                if ((imagePath.contains("image-cdn.example") ||
                        imagePath.contains("imagebucket1"))) {
                    return ImageLoader.getImageFilePath(context, dataId, png);
                } else {
                    return imagePath;
                }
            }

            default: {
                return null;
            }
        }


    }

    /**
     * KitKat is API 19 and Lollipop is API 21, so API 20 satisfies neither this check nor the one
     * below.
     */
    public static boolean isKitKatOrEarlier() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Closes each non-null item in order; an IOException from one is logged and does not stop the
     * rest. A null array is ignored.
     */
    public static void closeQuietly(String tag, Closeable... items) {
        if (items != null) {
            for (Closeable item : items) {
                if (item != null) {
                    try {
                        item.close();
                    } catch (IOException ex) {
                        logError(tag, "Exception while closing", ex);
                    }
                }
            }
        }
    }

    /**
     * Chooses the icon from the raw type string, and games or any unknown type get the game icon.
     * isDark appends _red; for example, jigsaw_4x4 with isDark gives datatype_icon_jigsaw_red. The
     * name goes through getDrawableResId, so a missing variant shows the sad-network drawable. An
     * empty type returns early and leaves the view's current image.
     */
    public static void setDataTypeIcon(Context context, String dataType, ImageView iconImageView,
                                       boolean isDark) {
        if (StringUtils.isEmpty(dataType)) {
            return;
        }
        String iconResName;
        switch (dataType) {
            case "ibook": {
                iconResName = "datatype_icon_book";
                break;
            }
            case "videos":
            case "local_videos":
            case "toko_rhymes": {
                iconResName = "datatype_icon_video";
                break;
            }
            case "coloring_book": {
                iconResName = "datatype_icon_color";
                break;
            }
            case "jigsaw_3x3":
            case "jigsaw_4x4":
            case "jigsaw_6x6": {
                iconResName = "datatype_icon_jigsaw";
                break;
            }
            case "games":
            default: {
                iconResName = "datatype_icon_game";
            }
        }
        if (isDark) {
            iconResName = iconResName + "_red";
        }
        int iconId = getDrawableResId(context, iconResName);
        iconImageView.setImageResource(iconId);
    }

    /**
     * A null or empty type gives lowercase awesome content, while an unknown non-empty type gives
     * capitalised Awesome content. videos and local_videos map to Rhyme, and toko_rhymes maps to
     * Video.
     */
    public static String getDataTypeDisplayName(String dataType) {
        String name;
        if (StringUtils.isEmpty(dataType)) {
            name = "awesome content";
        } else {
            switch (dataType) {
                case "videos":
                case "local_videos": {
                    name = "Rhyme";
                    break;
                }
                case "toko_rhymes": {
                    name = "Video";
                    break;
                }
                case "ibook": {
                    name = "Book";
                    break;
                }
                case "coloring_book": {
                    name = "Coloring Page";
                    break;
                }
                case "jigsaw_3x3":
                case "jigsaw_4x4":
                case "jigsaw_6x6": {
                    name = "Jigsaw";
                    break;
                }
                case "games": {
                    name = "Game";
                    break;
                }
                default: {
                    name = "Awesome content";
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Matches its own set of type strings, different from those handled above; anything unmatched,
     * including null, becomes item. The plural adds a bare s: ibook with plural true gives books,
     * and coloring_book gives pages.
     */
    public static String getItemNoun(String dataType, boolean plural) {
        String type = "item";
        if (StringUtils.isNotEmpty(dataType)) {
            switch (dataType) {
                case "ibook":
                case "educational_books": {
                    type = "book";
                    break;
                }
                case "english_game":
                case "math_game":
                case "offline_game": {
                    type = "game";
                    break;
                }
                case "learning_videos":
                    type = "video";
                    break;
                case "offline_rhyme": {
                    type = "rhyme";
                    break;
                }
                case "coloring_book": {
                    type = "page";
                    break;
                }
                case "jigsaw": {
                    type = "jigsaw";
                    break;
                }
                default: {
                    type = "item";
                    break;
                }
            }
        }
        return type + (plural ? "s" : "");
    }

    /**
     * Goes through openIbookPlayer, which launches the parent book without waiting for a result.
     */
    public static void openParentBook(Activity activity) {
        if (activity != null) {
            openIbookPlayer(activity, "parent_book");
        }
    }

    /**
     * Reads the platform dimension named navigation_bar_height from the application resources;
     * returns 0 when the platform does not define it.
     */
    private static int getNavigationBarHeight() {
        int result = 0;
        Resources resources = AppManager.getInstance().getContext().getResources();
        if (resources != null) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * activity must be non-null. Returns the default display's size in pixels, with x as width and
     * y as height.
     */
    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Adds the navigation bar height to the display's longer side, so the result does not depend
     * on orientation. Example: a 1080x1920 display with a 126-pixel bar gives 2046.
     */
    public static int getFullScreenHeight(Activity activity) {
        return getNavigationBarHeight() + getLongerSide(activity);
    }

    private static int getLongerSide(Activity activity) {
        Point size = getDisplaySize(activity);
        return (size.x > size.y) ? size.x : size.y;
    }

    /**
     * Returns the smaller of width and height; for a square display both branches give the same
     * value.
     */
    public static int getShorterSide(Activity activity) {
        Point size = getDisplaySize(activity);
        return (size.y < size.x) ? size.y : size.x;
    }

    public static Intent openGame(Activity activity, ContentItem2 gameData,
                                  String dataId, boolean blockedOnOldDevice) {
        dataId = stripLocalPrefix(dataId);
        String gamePath = "file:///android_asset/games/" + dataId + "/index.html";
        if (!blockedOnOldDevice) {
            String offlinePath = OfflineFolders.offlineFolder(DataType.GAMES);
            gamePath = "file:///" + activity.getExternalFilesDir(null) + offlinePath
                    + dataId + "/index.html";
        }
        Intent intent = gameData.getIsPortrait() ?
                PortraitWebViewActivity.createIntent(AppManager.getInstance().getContext(), gamePath, gameData) :
                LandscapeWebViewActivity.createIntent(AppManager.getInstance().getContext(), gamePath, gameData);
        return intent;
    }

    /**
     * Starts the book player with the id as the data_id extra. The parent book starts without a
     * result; every other book uses request code 1001, the same code the other players use, so the
     * caller's result handler sees it. Returns false without starting anything when either
     * argument is null.
     */
    public static boolean openIbookPlayer(Activity activity, String dataId) {
        if (CatalogUtils.isNotNull(activity, dataId)) {
            Intent intent = new Intent(activity, IbookPlayerActivity.class);
            intent.putExtra("data_id", dataId);
            if ("parent_book".equals(dataId)) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, 1001);
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the error to the analytics tracker and shows the message as a short toast on activity.
     */
    private static void reportLoadError(Activity activity, String errorMessage, Exception cause) {
        AppManager.getInstance().getAnalyticsTracker().trackErrorWithException(TAG, errorMessage, cause);
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens an item and returns true only when something was launched. When the download limit
     * applies, an ad may be shown and false is returned. Coloring books and jigsaws open at once
     * from their web pages. Books, games, local videos and rhymes open only when cached as
     * downloaded or when isBlockedOnOldDevice holds. Each success goes through onDownloadFinished.
     */
    public static boolean openContent(BaseGameActivity activity, ContentItem2 data) {
        if (CatalogUtils.isNotNull(activity, data)) {
            boolean playable = false;
            Intent launchIntent = null;
            String dataId = data.getDataId();
            DataType dataType = DataType.fromString(data.getDataType());
            if (isDownloadLimited(data)) {
                activity.showAdIfNeeded();
            } else {
                if (DataType.COLORING_BOOK.equals(dataType)) {
                    playable = openColoringBook(activity, data, dataId);
                } else if (DataType.isJigsaw(dataType)) {
                    playable = openJigsaw(activity, data, dataId, dataType);
                }
                // Computed for every type, but it can be true only for games and rhymes, so other
                // types rely on the download cache alone.
                boolean blockedOnOldDevice = isBlockedOnOldDevice(dataId, dataType);
                // Coloring-book and jigsaw types match none of the branches below and leave
                // launchIntent null, so the playable value set above is kept.
                if (Prefs.isDownloadedCached(dataId, dataType, false) || blockedOnOldDevice) {
                    if (DataType.IBOOK.equals(dataType)) {
                        playable = openIbookPlayer(activity, dataId);
                    } else if (DataType.GAMES.equals(dataType)) {
                        launchIntent = openGame(activity, data, dataId, blockedOnOldDevice);
                    } else if (DataType.LOCAL_VIDEOS.equals(dataType)) {
                        // A local video sits in a folder named by its id and holds a file with the
                        // same name; for id v1 the path ends in the offline folder followed by
                        // v1/v1.
                        String offlinePath = OfflineFolders.
                                offlineFolder(dataType);
                        launchIntent = LocalVideoPlayerActivity.
                                createIntent(activity, activity.getExternalFilesDir(null) +
                                        offlinePath + dataId + "/" + dataId, data);
                    } else if (DataType.TOKO_RHYMES.equals(dataType)) {
                        String offlineLcoation = OfflineFolders.
                                offlineFolder(dataType);
                        String videoPath = activity.getExternalFilesDir(null) +
                                offlineLcoation + dataId + ".mp4";
                        // The four-argument createIntent, with its extra true argument, is used
                        // only when the rhyme is blocked on old device.
                        if (blockedOnOldDevice) {
                            launchIntent = LocalVideoPlayerActivity
                                    .createIntent(activity, videoPath, data, true);
                        } else {
                            launchIntent = LocalVideoPlayerActivity
                                    .createIntent(activity, videoPath, data);
                        }
                    }
                    if (launchIntent != null) {
                        // This one game is started without a result; every other launch intent
                        // uses request code 1001.
                        if ("games_alphabettracing".equals(dataId)) {
                            activity.startActivity(launchIntent);
                        } else {
                            activity.startActivityForResult(launchIntent, 1001);
                        }
                        playable = true;
                    }
                }
                // A failed open skips onDownloadFinished, so no history or view count is recorded
                // for an item that did not start.
                if (playable) {
                    onDownloadFinished(data);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the jigsaw page URL from the external files directory, the id, the first four
     * characters of the image path as imagetype, descriptions gathered by ContentImageSummary, the
     * type and the item's description. It then starts the page in the landscape web view with
     * request code 1001. A null external directory or an encoding failure goes to reportLoadError
     * and returns false.
     */
    private static boolean openJigsaw(Activity activity, ContentItem2 data,
                                      String dataId, DataType dataType) {
        ContentImageSummary contentImageSummary = new ContentImageSummary(activity, dataId, Category.JIGSAW, 10);
        String imagePath = data.getImagePath();
        String imageType = imagePath.substring(0, 4);
        boolean openStatus = false;
        try {
            File externalFilesDir = activity.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                // String.valueOf turns a null description into the text null before it is encoded.
                String description = data.getDescription();
                // The external dir and the descriptions are URL-encoded; the other values are
                // appended as they are.
                String encodedPath = "file:///android_asset/jigsaw/index.html?local_file_path=" +
                        URLEncoder.encode(externalFilesDir.toString(), "UTF-8")
                        + "&jigsaw=" + dataId + "&imagetype=" + imageType +
                        "&otherAppLocalBookIds=" + URLEncoder.encode(contentImageSummary.getLocalImageDescriptions(), "UTF-8")
                        + "&otherDeviceLocalBookIds=" + URLEncoder.encode(contentImageSummary.getHttpImageDescriptions(), "UTF-8")
                        + "&type=" + dataType.getDataTypeStr() + "&islocal=true" +
                        "&fact=" + URLEncoder.encode(String.valueOf(description), "UTF-8");
                activity.startActivityForResult(LandscapeWebViewActivity
                                .createIntent(AppManager.getInstance().getContext(),
                                        encodedPath, data),
                        1001);
                openStatus = true;
            } else {
                // Thrown so a missing directory takes the same reporting path as an encoding
                // failure.
                throw new IllegalStateException("External path null");
            }
        } catch (UnsupportedEncodingException | IllegalStateException e) {
            reportLoadError(activity, "Error loading jigsaw", e);
        }
        return openStatus;
    }

    /**
     * Follows the same flow as openJigsaw but loads the coloring-book page with a book parameter.
     * Here only the external directory is URL-encoded; the image id lists from ContentImageSummary
     * are appended as they are.
     */
    private static boolean openColoringBook(Activity activity, ContentItem2 data, String dataId) {
        ContentImageSummary contentImageSummary = new ContentImageSummary(activity, dataId, Category.COLORING_BOOK, 10);
        String imagePath = data.getImagePath();
        String imageType = imagePath.substring(0, 4);
        boolean openStatus = false;
        try {
            File externalFilesDir = activity.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                String encodedPath = "file:///android_asset/coloring_book/index.html?local_file_path=" +
                        URLEncoder.encode(externalFilesDir.toString(), "UTF-8")
                        + "&book=" + dataId + "&imagetype=" + imageType +
                        "&otherAppLocalBookIds=" + contentImageSummary.getLocalImageIds()
                        + "&otherDeviceLocalBookIds=" + contentImageSummary.getHttpImageIds();
                activity.startActivityForResult(LandscapeWebViewActivity
                                .createIntent(AppManager.getInstance().getContext(),
                                        encodedPath, data),
                        1001);
                openStatus = true;
            } else {
                throw new IllegalStateException("External path null");
            }
        } catch (UnsupportedEncodingException | IllegalStateException e) {
            reportLoadError(activity, "Error loading coloring book ", e);
        }
        return openStatus;
    }

    /**
     * True only above KitKat, for games or rhymes, and when the download queue allows this id;
     * dataType must be non-null.
     */
    public static boolean isBlockedOnOldDevice(String dataId, DataType dataType) {
        return !ContentHelper.isKitKatOrEarlier() &&
                (dataType.equals(DataType.GAMES) || dataType.equals(DataType.TOKO_RHYMES)) &&
                AppManager.getInstance().getDownloadQueue().isAllowed(dataId);
    }

    /**
     * Non-downloadable types count as playable at once; others need the cached download status,
     * with the free flag passed through to Prefs.
     */
    public static boolean isPlayable(String dataId, DataType dataType, boolean free) {
        return DataType.isNonDownloadable(dataType) ||
                Prefs.isDownloadedCached(dataId, dataType, free);
    }

    /**
     * Called after each successful open. Removes the id from the content category index, records
     * offline history and increments the content view counter. A null item or an empty id does
     * nothing.
     */
    private static void onDownloadFinished(ContentItem2 item) {
        if (item != null) {
            String dataId = item.getDataId();
            if (StringUtils.isNotEmpty(dataId)) {
                AppManager.getInstance().getContentCategoryIndex().removeDataId(dataId);
                HistoryRecorder.recordOfflineHistory(AppManager.getInstance().getContext(), dataId);
                Prefs.incrementContentViewNumber();
            }
        }
    }

    /**
     * data must be non-null. Reads the item's progress from the shared download queue and passes
     * it to bindProgressState.
     */
    public static void bindDownloadState(DownloadViewHolder holder, ContentItem2 data, boolean free) {
        String dataId = data.getDataId();
        DataType dataType = DataType.fromString(data.getDataType());
        DownloadQueueManager downloadQueue = AppManager.getInstance().getDownloadQueue();
        int progress = downloadQueue.getProgress(dataId);
        bindProgressState(holder, dataId, dataType, progress, free);
    }

    /**
     * Sets the holder's overlay, progress and button visibility for four states. Queued shows the
     * spinner and cancel. Downloading, with progress 0 or more, shows the bar at that value and
     * hides cancel from 95 up, so 96 shows the bar with no cancel. Idle, with negative progress,
     * shows the lock for free users and the download button otherwise. Playable or blocked items
     * hide the overlay.
     */
    public static void bindProgressState(DownloadViewHolder holder, String dataId,
                                         DataType dataType, int progress, boolean free) {
        if (!isPlayable(dataId, dataType, free) &&
                !isBlockedOnOldDevice(dataId, dataType)) {
            // Checked before progress, so a queued item shows the spinner even when the queue
            // already reports a progress value.
            if (Prefs.isQueued(dataId, dataType)) {
                holder.downloadOverlay.setVisibility(View.VISIBLE);
                holder.indeterminateProgress.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.lockButton.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadOverlay.setVisibility(View.VISIBLE);
                holder.indeterminateProgress.setVisibility(View.GONE);
                if (progress >= 0) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setProgress(progress);
                    // Near completion the cancel button is hidden, so the last few percent cannot
                    // be cancelled from this view.
                    if (progress < 95) {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.cancelButton.setVisibility(View.GONE);
                    }
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.lockButton.setVisibility(View.GONE);
                } else {
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    if (free) {
                        holder.lockButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.GONE);
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.lockButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            holder.downloadOverlay.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            // Users whose first version is 241 or lower are exempt from the premium lock here;
            // blocked items get the lock for free users regardless of version.
            if ((!ContentHelper.isBuildAtMost241() &&
                    DataType.isNonDownloadablePremium(dataType)) ||
                    isBlockedOnOldDevice(dataId, dataType)) {
                if (free) {
                    holder.lockButton.setVisibility(View.VISIBLE);
                } else {
                    holder.lockButton.setVisibility(View.GONE);
                }
            } else {
                holder.lockButton.setVisibility(View.GONE);
            }
            holder.indeterminateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Controls the size label and the delete button. Blocked items and freeForPremiumUser items
     * show neither. Otherwise delete appears when the download is cached, and the size appears
     * only for non-free items that are not yet playable; for free items mbStr stays null, so the
     * label is hidden.
     */
    public static void bindSizeLabel(DownloadViewHolder holder, String dataId, DataType dataType, long size,
                                     boolean free, boolean freeForPremiumUser) {
        if (isBlockedOnOldDevice(dataId, dataType)) {
            holder.downloadSize.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            if (freeForPremiumUser) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.downloadSize.setVisibility(View.GONE);
            } else {
                if (Prefs.isDownloadedCached(dataId, dataType, false)) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                String mbStr = null;
                if (!free) {
                    mbStr = CatalogUtils.getMbStr(size);
                }
                if (!isPlayable(dataId, dataType, false) && mbStr != null) {
                    holder.downloadSize.setText(mbStr);
                    holder.downloadSize.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadSize.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes fragment in a committed transaction on the activity's fragment manager and does
     * nothing if either argument is null. commit() schedules the removal asynchronously and throws
     * IllegalStateException if called after the activity has saved its state.
     */
    public static void removeFragment(Fragment fragment, Activity activity) {
        if (fragment != null && activity != null) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction =
                        fragmentManager.beginTransaction();
                if (fragmentTransaction != null) {
                    fragmentTransaction = fragmentTransaction.remove(fragment);
                    if (fragmentTransaction != null) {
                        fragmentTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * The build checks compare the stored first version number with fixed thresholds. At most 241
     * includes 241, above 245 starts at 246, at least 292 includes 292, and the between check
     * covers 242 to 245.
     */
    public static boolean isBuildAtMost241() {
        return Prefs.getUserFirstVersion() <= 241;
    }

    public static boolean isBuildAbove245() {
        return Prefs.getUserFirstVersion() > 245;
    }

    public static boolean isBuildAbove265() {return Prefs.getUserFirstVersion() > 265;}

    public static boolean isBuildAbove277() {return Prefs.getUserFirstVersion() > 277;}

    public static boolean isBuildAtLeast292() {return Prefs.getUserFirstVersion() >= 292;}

    public static boolean isBuildBetween241And245() {
        int userFirstVersion = Prefs.getUserFirstVersion();
        return userFirstVersion > 241 && userFirstVersion <= 245;
    }

    /**
     * All three must hold: the remote config is not in its free tier, SubscriptionManager does not
     * list the id as free content, and the type can be downloaded.
     */
    private static boolean canDownload(String dataId, DataType dataType) {
        return !AppManager.getInstance().getRemoteConfig().isFreeTier()
                && !SubscriptionManager.isFreeContent(dataId)
                && !DataType.isNonDownloadable(dataType);
    }

    /**
     * A null item gives false. openContent and startDownload use this to divert to showAdIfNeeded
     * instead of opening or downloading.
     */
    public static boolean isDownloadLimited(ContentItem2 item) {
        return item != null && isLimitReached(item.getDataId(),
                DataType.fromString(item.getDataType()));
    }

    /**
     * A missing id or type gives false. Otherwise the item must pass canDownload, the session must
     * report a restricted country, and the session must lack access.
     */
    private static boolean isLimitReached(String dataId, DataType dataType) {
        if (!StringUtils.isEmpty(dataId) && dataType != null) {
            SubscriptionManager subscriptionManager = AppManager.getInstance().getUserSession();
            return canDownload(dataId, dataType) && subscriptionManager.isRestrictedCountry()
                    && !subscriptionManager.hasAccess();
        } else {
            return false;
        }
    }

    /**
     * Adds the stored server offset to the local clock. For example, a local 1,000,000 ms with an
     * offset of -500 gives 999,500 ms, and a zero offset returns local time.
     */
    public static long getServerTimeMs() {
        return CatalogUtils.getCurrentTimestampMs() + Prefs.getServerTimeOffset();
    }

    public static boolean isFreeOrCategory() {
        return isFreeEdition() || isAnyFreeCategory();
    }

    public static boolean isFreeCategory() { return isAnyFreeCategory(); }

    public static boolean isSuperSchoolEdition() { return "super_school".equals("super_school");}

    public static boolean isAnyFreeCategory() {
        return isEbooksFree() || isLanguageFree() || isMathFree() || isLearnVideoFree();
    }

    public static boolean isLanguageFree() {
        return "language-free".equals("");
    }

    public static boolean isEbooksFree() { return "ebooks-free".equals("");}

    public static boolean isMathFree() {
        return "math-free".equals("");
    }

    public static boolean isLearnVideoFree() {
        return "learn-video-free".equals("");
    }

    public static boolean isFreeEdition() {
        return "free".equals("");
    }

    /**
     * Starts a download only when the queue reports progress 0 or less for the id. The checks run
     * in order: the download limit shows an ad, the daily limit shows its dialog, and no network
     * shows the no-internet dialog. Only local videos, games, rhymes and books are enqueued; other
     * types do nothing. The views are touched only on the enqueue path, so they must be non-null
     * then.
     */
    public static void startDownload(ContentItem2 item, BaseGameActivity baseActivity,
                                     ImageView downloadImageView, ImageView optionsImageView,
                                     ProgressBar bar, ImageView cancelImageView) {
        if (item != null) {
            String dataId = item.getDataId();
            String dataType = item.getDataType();
            DownloadQueueManager manager = AppManager.getInstance().getDownloadQueue();
            if (manager.getProgress(dataId) <= 0) {
                if (isDownloadLimited(item)) {
                    baseActivity.showAdIfNeeded();
                } else {
                    if (isDailyLimitReached()) {
                        ContentHelper.showDailyLimitDialog(baseActivity);
                    } else if (NetworkUtils.isConnected(baseActivity)) {
                        if (DataType.LOCAL_VIDEOS.getDataTypeStr().equals(dataType) ||
                                DataType.GAMES.getDataTypeStr().equals(dataType)
                                || DataType.TOKO_RHYMES.getDataTypeStr().equals(dataType)
                                || DataType.IBOOK.getDataTypeStr().equals(dataType)) {
                            downloadImageView.setVisibility(View.GONE);
                            optionsImageView.setVisibility(View.GONE);
                            bar.setVisibility(View.VISIBLE);
                            cancelImageView.setVisibility(View.VISIBLE);
                            manager.enqueue(item);
                            // processNext is called only when this item is the sole queue entry;
                            // when other items are already queued it is not called here.
                            if (manager.getQueueSize() == 1) {
                                manager.processNext();
                            }
                            // Progress 2 is written to both the queue and Prefs, which puts the
                            // item above the 0 threshold checked at the top of this method.
                            manager.setProgress(item.getDataId(), 2);
                            Prefs.setDownloadingProgress(item.getDataId(), 2);
                        }
                    } else {
                        ContentHelper.showNoInternetDialog(baseActivity);
                    }
                }

            }
        }
    }

    /**
     * True only for a free-tier config, a lapsed session and today's count at or above the remote
     * limit. With a limit of 5, a count of 5 blocks the next download, and a limit of 0 blocks
     * every download for such users.
     */
    public static boolean isDailyLimitReached() {
        int dailyLimit = AppManager.getInstance().getRemoteConfig().getFreeDailyDownloadLimit();
        AppManager appManager = AppManager.getInstance();
        return appManager.getRemoteConfig().isFreeTier()
                && appManager.getUserSession().isLapsed()
                && Prefs.getTodayDownloadCount() >= dailyLimit;
    }

    /**
     * Shows the trial notice with the limit read from remote config when the dialog is built. The
     * positive button opens the default subscription interstitial, and tapping outside dismisses
     * the dialog.
     */
    public static void showFreeTrialDialog(BaseGameActivity baseActivity) {
        AlertDialog.Builder alertDialogBuilder = createAlertDialogBuilder(baseActivity);
        alertDialogBuilder
                .setIcon(R.drawable.star)
                .setTitle("Free Trial Information")
                .setMessage("You are using free trial. This might show Ads. " +
                        "Daily download limit of " + AppManager.getInstance().getRemoteConfig().getFreeDailyDownloadLimit()
                        + " items applied.")
                .setPositiveButton(R.string.subscribe_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (baseActivity != null) {
                            baseActivity.showInterstitial(SubscriptionType.DEFAULT);
                        }
                    }
                })
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Matches the trial dialog with the buttons swapped: OK is the positive button and subscribe
     * is the negative one.
     */
    public static void showDailyLimitDialog(BaseGameActivity baseActivity) {
        AlertDialog.Builder alertDialogBuilder = createAlertDialogBuilder(baseActivity);
        alertDialogBuilder
                .setIcon(R.drawable.warning)
                .setTitle("Daily download limit reached!")
                .setMessage("Daily download limit reached in your free version of Super School. Please try tomorrow.")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.subscribe_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (baseActivity != null) {
                            baseActivity.showInterstitial(SubscriptionType.DEFAULT);
                        }
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Called from startDownload when NetworkUtils reports no connection; the dialog has a single
     * OK button.
     */
    private static void showNoInternetDialog(BaseGameActivity activity) {
        AlertDialog.Builder alertDialogBuilder = createAlertDialogBuilder(activity);
        alertDialogBuilder
                .setIcon(R.drawable.warning)
                .setTitle("No Internet!")
                .setMessage("Go online to download")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * item must be non-null. A queued item is removed from the queue here and its status reset to
     * NO_DOWNLOAD. A running one is handed to manager.cancel, and this method does not change its
     * stored status.
     */
    public static void cancelDownload(ContentItem2 item, CategoryStream categoryStream) {
        String dataId = item.getDataId();
        DataType dataType = DataType.fromString(item.getDataType());
        DownloadQueueManager manager = AppManager.getInstance().getDownloadQueue();
        if (Prefs.isQueued(dataId, dataType)) {
            logInfo(TAG, "Removed download from queue");
            Toast.makeText(categoryStream, "Download cancelled", Toast.LENGTH_SHORT).show();
            manager.removeItem(dataId);
            Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.NO_DOWNLOAD);
        } else {
            Toast.makeText(categoryStream, "Download cancelling", Toast.LENGTH_SHORT).show();
            manager.cancel(dataId);
        }
    }

    /**
     * Asks before deleting an item's offline files. The stored status is reset to NO_DOWNLOAD only
     * when StorageUtils reports that the deletion succeeded; otherwise the status is left
     * unchanged. Cancel returns the screen to immersive mode.
     */
    public static void confirmRemoveOffline(ContentItem2 item, BaseGameActivity categoryStream) {
        String dataId = item.getDataId();
        DataType dataType = DataType.fromString(item.getDataType());
        String mTitle = item.getTitle();
        AlertDialog.Builder alertDialogBuilder = createAlertDialogBuilder(categoryStream);
        alertDialogBuilder
                .setIcon(R.drawable.warning)
                .setTitle("Remove from offline")
                .setMessage("Do you want to remove " + mTitle + " ?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (StorageUtils.deleteItemFiles(dataId, dataType)) {
                            Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.NO_DOWNLOAD);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        FullscreenHelper.enterImmersiveMode(categoryStream);
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * From Android O onward the builder uses the Material light alert theme explicitly; earlier
     * versions use the context's default dialog theme.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alertDialogBuilder = new AlertDialog.
                    Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context);
        }
        return alertDialogBuilder;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * v must already have layout params, which it gets once added to a parent or given params
     * directly; otherwise the field writes throw a NullPointerException. The same params object is
     * updated and set back, which makes the view request a new layout.
     */
    public static void setViewSize(View v, int width, int height) {
        if (v != null) {
            ViewGroup.LayoutParams originalLayoutParams = v.getLayoutParams();
            originalLayoutParams.width = width;
            originalLayoutParams.height = height;
            v.setLayoutParams(originalLayoutParams);
        }
    }
}

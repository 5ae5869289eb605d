package com.fenralor.nugget.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenralor.nugget.kid.content2.OfflineFolders;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.StringUtils;

import java.io.File;

/**
 * The app's image loading on Glide, and the paths of the locally cached images. A path is either
 * a URL or a local file path; Glide reads both.
 */
public class ImageLoader {

    /**
     * Loads the image at pathOrUrl into the view; an empty path loads nothing.
     */
    public static void loadImage(Context context, ImageView imageView, String pathOrUrl) {
        loadImage(context, imageView, null, pathOrUrl);
    }

    /**
     * Loads url into the view, showing the image at thumbnailPath (may be null) while it loads.
     */
    public static void loadImage(Context context, ImageView imageView, String thumbnailPath, String url) {
        DrawableRequestBuilder<String> request = buildRequest(context, thumbnailPath, url);
        if (request != null) {
            request.into(imageView);
        }
    }

    /**
     * Like loadImage with a thumbnail; the progress bar is shown while url loads and hidden once it
     * has loaded or failed.
     */
    public static void loadImageWithProgress(Activity activity, ImageView imageView, String thumbnailPath,
                                             String url, final ProgressBar progressBar) {
        DrawableRequestBuilder<String> request = buildRequest(activity, thumbnailPath, url);
        if (request == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                hide(progressBar);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                hide(progressBar);
                return false;
            }
        }).into(imageView);
    }

    /**
     * Loads url into the view; an empty url leaves the view as it is.
     */
    public static void loadImageFromUrl(Activity activity, String url, ImageView imageView) {
        loadImage(activity, imageView, null, url);
    }

    /**
     * Where the image of a content item is cached on the device: the item's data id with a .png or
     * .jpg extension, in the folder of the downloaded coloring books and jigsaws.
     */
    public static String getImageFilePath(Context context, String dataId, boolean png) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir + OfflineFolders.offlineFolder(DataType.COLORING_BOOK) + dataId + (png ? ".png" : ".jpg");
    }

    private static DrawableRequestBuilder<String> buildRequest(Context context, String thumbnailPath, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return null;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            request = request.thumbnail(Glide.with(context).load(thumbnailPath));
        }
        return request;
    }

    private static void hide(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}

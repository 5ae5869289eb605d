/*
 * Image card manager whose start() only makes the primary image visible, with no animation. It
 * always passes null as the secondary image and stores showImage from its constructor.
 */
package com.fenralor.nugget.kid.cardanimations;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.fenralor.nugget.kid.base.BaseActivity;

public class ImageCardAnimationManager extends CardAnimationManager {
    private final boolean showImage;

    public ImageCardAnimationManager(View root, @Nullable ImageView primaryImageView, boolean showImage, BaseActivity activity) {
        super(root, primaryImageView, null, activity);
        this.showImage = showImage;
    }

    @Override
    public void start() {
        if (primaryImageView != null) {
            primaryImageView.setVisibility(View.VISIBLE);
        }
    }
}

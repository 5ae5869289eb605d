/*
 * Video card manager that binds two more text views and extends clearAnimations to hide them and
 * end its pending animator set. Its constructor is protected, so only subclasses create it.
 */
package com.fenralor.nugget.kid.cardanimations;

import android.animation.AnimatorSet;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.fenralor.nugget.R;

public class VideoCardAnimationManager extends CardAnimationManager {
    @Nullable @BindView(R.id.extra_info_curated) TextView extraInfoCurated;
    @Nullable @BindView(R.id.extra_info_youtube) TextView extraInfoYoutube;

    private AnimatorSet pendingAnimators;

    @Override
    public void clearAnimations() {
        // Runs the base reset first, which the base method's @CallSuper requires.
        super.clearAnimations();
        if (pendingAnimators != null) {
            // end() moves the animators to their final values and fires their end listeners,
            // whereas cancel() stops them where they are.
            pendingAnimators.end();
        }

        if (extraInfoCurated != null) {
            extraInfoCurated.clearAnimation();
            extraInfoCurated.setVisibility(View.GONE);
        }

        if (extraInfoYoutube != null) {
            extraInfoYoutube.clearAnimation();
            extraInfoYoutube.setVisibility(View.GONE);
        }
    }

    protected VideoCardAnimationManager() {
        super(null, null, null, null);
    }
}

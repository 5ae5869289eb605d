/*
 * Game card manager. start() shows the primary image and plays the shake animation from the shake
 * resource on it. The shake's listener then scales the primary up and holds it, while a color
 * filter darkens the secondary image. The next start() removes that filter before shaking again.
 */
package com.fenralor.nugget.kid.cardanimations;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.base.BaseActivity;

public class GameCardAnimationManager extends CardAnimationManager {
    private Animation scaleUpAnimation;
    private Animation shakeAnimation;

    private static final String TAG = GameCardAnimationManager.class.getSimpleName();

    public GameCardAnimationManager(View root, @Nullable ImageView primaryImageView,
                                    @Nullable ImageView secondaryImageView, BaseActivity activity) {
        super(root, primaryImageView, secondaryImageView, activity);
        initGameAnimations();
    }

    @Override
    public void start() {
        if (secondaryImageView != null) {
            // Removes the filter left by the previous shake's end, so the secondary is drawn
            // normally while the primary shakes.
            secondaryImageView.clearColorFilter();
        }
        if (primaryImageView != null) {
            primaryImageView.setVisibility(View.VISIBLE);
            primaryImageView.startAnimation(shakeAnimation);
        }
    }

    private void initShakeAnimation() {
        Log.i(TAG, "Init: game wiggle animation setter");
        shakeAnimation = AnimationUtils.loadAnimation(appManager.getContext(), R.anim.shake);
        shakeAnimation.setStartTime(500);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (primaryImageView != null) {
                    // The listener reads scaleUpAnimation when the shake ends, not when it is
                    // created, so the order of the two init calls does not matter.
                    primaryImageView.startAnimation(scaleUpAnimation);
                }

                if (secondaryImageView != null) {
                    secondaryImageView.setColorFilter(Color.parseColor("#77000000"));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initScaleUpAnimation() {
        Log.i(TAG, "Init: game scale up animation setter");

        // The pivot is at the view's center, so a 100 px image grows to 150 px, spreading 25 px
        // each way, and fillAfter holds it at that size.
        scaleUpAnimation = new ScaleAnimation(1, 1.5f,
                1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setDuration(300);
        scaleUpAnimation.setFillAfter(true);
    }

    private void initGameAnimations() {
        Log.i(TAG, "Init: Game main animation");
        initShakeAnimation();
        initScaleUpAnimation();
    }
}

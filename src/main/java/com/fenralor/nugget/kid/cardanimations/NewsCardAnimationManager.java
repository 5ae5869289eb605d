/*
 * News card manager. start() slides the primary image down by a margin read from resources. At the
 * same time it runs a chain on the secondary image: scale up to five times its size, scale back to
 * 3.5 times, then fade out. Each step starts the next from its listener. The animations are built
 * once in the constructor and reused on every start().
 */
package com.fenralor.nugget.kid.cardanimations;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.base.BaseActivity;

public class NewsCardAnimationManager extends CardAnimationManager {
    private TranslateAnimation translateAnimation;
    private ScaleAnimation scaleUpAnimation;
    private ScaleAnimation scaleDownAnimation;
    private Animation fadeOutAnimation;

    private static final String TAG = NewsCardAnimationManager.class.getSimpleName();

    public NewsCardAnimationManager(View root, @Nullable ImageView primaryImageView,
                                    @Nullable ImageView secondaryImageView, BaseActivity baseActivity) {
        super(root, primaryImageView, secondaryImageView, baseActivity);
        // Converts the dimension resource to whole pixels, which is the unit TranslateAnimation
        // expects below.
        final int margin = baseActivity.getResources().getDimensionPixelSize(R.dimen.news_card_anim_margin);

        initNewsMainAnimation(margin);
    }

    @Override
    public void start() {
        // Both images start in the same frame, so the slide (500 ms) and the secondary chain (300
        // + 300 + 500 ms) overlap.
        if (primaryImageView != null) {
            primaryImageView.startAnimation(translateAnimation);
        }

        if (secondaryImageView != null) {
            secondaryImageView.startAnimation(scaleUpAnimation);
        }
    }

    private void initNewsMainAnimation(int margin) {
        Log.i(TAG, "Init: News Main anim");
        // Arguments are fromX, toX, fromY, toY in pixels, so only the vertical position changes.
        // With a margin of 24 the image moves 24 px down and stays there through fillAfter.
        initTranslateAnimation(0, 0, 0, margin);
        initScaleUpAnimation();
        initScaleDownAnimation();
        fadeOutAnimation = createFadeOut(500);
    }

    private void initTranslateAnimation(int xFrom, int xTo, int yFrom, int yTo) {
        Log.i(TAG, "Init: latest news translate animation setter");
        translateAnimation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
    }

    private void initScaleUpAnimation() {
        Log.i(TAG, "Init: news scale up animation setter");
        // Scales around the center from 1 to 5 times, so a 40 px image reaches 200 px after 300
        // ms.
        scaleUpAnimation = new ScaleAnimation(1, 5,
                1, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleUpAnimation.setDuration(300);
        scaleUpAnimation.setFillAfter(true);

        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (secondaryImageView != null) {
                    // Next step in the chain, starting only after the scale-up ends.
                    secondaryImageView.startAnimation(scaleDownAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing
            }
        });
    }

    private void initScaleDownAnimation() {
        Log.i(TAG, "Init: news scale down animation setter");
        // Starts at 5 to match where the scale-up stopped, then settles at 3.5 times, so a 40 px
        // image ends at 140 px.
        scaleDownAnimation = new ScaleAnimation(5, 3.5f,
                5, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setDuration(300);
        scaleDownAnimation.setFillAfter(true);

        scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (secondaryImageView != null) {
                    // The last step of the chain, using the 500 ms fade built once in
                    // initNewsMainAnimation.
                    secondaryImageView.startAnimation(fadeOutAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing
            }
        });
    }

}

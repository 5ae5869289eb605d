/*
 * Animates screen transitions. It runs circular reveal and hide of a container, centred at a point
 * passed in a Bundle, together with a colour fade on the container's foreground_view. It also
 * provides bounce and repeating-scale effects loaded from XML. The Bundle keys button_width and
 * button_height are used as the centre x and y, and container_width and container_height give the
 * radius as the diagonal. Below API 21 the reveal does nothing, and the hide skips straight to the
 * listener.
 */
package com.fenralor.nugget.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenralor.nugget.R;
import com.fenralor.nugget.model.CatalogUtils;

/**
 * Reveal, fade and bounce animations for screens.
 */
public class AnimationHelper {

    /**
     * Waits for the next layout pass before starting, so the view has a size when the reveal
     * begins. The radius grows from 0 to the diagonal; for example, a 300x400 container gives 500.
     */
    public static void revealOnLayout(
            final View container,
            final Bundle animationParams,
            final int startBackground,
            final int endBackground
    ) {
        if (Build.VERSION.SDK_INT >= 21) {
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                @TargetApi(21)
                public void onLayoutChange(
                        View v,
                        int left,
                        int top,
                        int right,
                        int bottom,
                        int oldLeft,
                        int oldTop,
                        int oldRight,
                        int oldBottom
                ) {
                    // Removed first so that relayouts during the animation do not start it again.
                    v.removeOnLayoutChangeListener(this);
                    Animator generator = ViewAnimationUtils.createCircularReveal(
                            v,
                            animationParams.getInt("button_width"),
                            animationParams.getInt("button_height"),
                            0,
                            (float) Math.hypot(
                                    animationParams.getInt("container_width"),
                                    animationParams.getInt("container_height")
                            )
                    ).setDuration(500);
                    generator.setInterpolator(new FastOutSlowInInterpolator());
                    generator.start();
                    // The fade runs alongside the reveal, and both last 500 ms.
                    fadeBackground(container.findViewById(R.id.foreground_view), startBackground, endBackground);
                }
            });
        }
    }

    public interface AnimationEndListener {
        void onAnimationFinished();
    }

    public static void hideWithReveal(
            final View container,
            final Bundle animationParams,
            final AnimationEndListener listener,
            final int startBackground,
            final int endBackground
    ) {
        // When the CatalogUtils check on listener and params fails, the API is below 21, or the
        // container is null, nothing animates. The listener, if present, is still told the
        // animation finished, so callers continue either way.
        if (!CatalogUtils.isNotNull(listener, animationParams)
                || Build.VERSION.SDK_INT < 21
                || container == null
                ) {
            if (listener != null) listener.onAnimationFinished();
            return;
        }
        // The reverse of the reveal: the radius shrinks from the diagonal to 0.
        Animator hider = ViewAnimationUtils.createCircularReveal(
                container,
                animationParams.getInt("button_width"),
                animationParams.getInt("button_height"),
                (float) Math.hypot(
                        animationParams.getInt("container_width"),
                        animationParams.getInt("container_height")
                ),
                0
        ).setDuration(500);
        hider.setInterpolator(new FastOutSlowInInterpolator());
        hider.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end, so the container stays visible while the circle shrinks.
                if (container != null) container.setVisibility(View.GONE);
                if (listener != null) listener.onAnimationFinished();
            }
        });
        hider.start();
        fadeBackground(container.findViewById(R.id.foreground_view), startBackground, endBackground);
    }

    /**
     * ArgbEvaluator blends each colour channel separately rather than stepping through integer
     * values. The view is made visible at the start and GONE at the end, so the overlay shows only
     * during the 500 ms fade.
     */
    private static void fadeBackground(
            final View container,
            int startBackground,
            int endBackground
    ) {
        ValueAnimator anim = new ValueAnimator();
        anim.setIntValues(startBackground, endBackground);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                container.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * Bounce does a short bounce effect given any view
     */
    public static void bounceShort(Activity activity, View view) {
        bounce(activity, view, 200);
    }

    /**
     * Bounce does a long bounce effect given any view
     */
    public static void bounceLong(Activity activity, View view) {
        bounce(activity, view, 600);
    }

    /**
     * Null activity or view makes this a no-op. The duration set here overrides whatever the XML
     * animation declares.
     */
    private static void bounce(Activity activity, View view, long duration) {
        if (activity == null || view == null) return;
        // Load the bounce animation
        Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce);

        // Custom interpolator to force the bounce effect
        bounce.setInterpolator(new DampedCosineInterpolator(0.15, 10));
        bounce.setDuration(duration);

        view.startAnimation(bounce);
    }

    /**
     * Creates a repeating scale animation
     *
     * @param count the number of times to repeat the scale animation
     */
    public static Animation createRepeatingScale(Activity activity, int count) {
        Animation scale = AnimationUtils.loadAnimation(activity, R.anim.scale);
        // Android plays the animation once, then repeats it count times, so count 2 gives three
        // plays in total.
        scale.setRepeatCount(count);
        return scale;
    }
}

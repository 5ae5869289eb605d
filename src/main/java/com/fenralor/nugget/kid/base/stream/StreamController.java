/*
 * Builds the three scrolling background layers and the wallpaper of the stream screen, and plays
 * its reward animations. The constructor picks a random asset set and records its theme title in
 * Prefs. It then looks up the box and score views and wires each layer RecyclerView with its own
 * horizontal LinearLayoutManager, a BackgroundAdapter and a TouchBlocker. Layers use the asset
 * set's files when it has layers and building them succeeds; otherwise they use bundled drawables.
 * Views are found by id in the activity, so its layout must already be inflated, and
 * playBoxAnimation, playStarAnimation and animateScore act on the views found here.
 */
package com.fenralor.nugget.kid.base.stream;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.base.background.BackgroundManager;
import com.fenralor.nugget.kid.base.background.BackgroundShuffler;
import com.fenralor.nugget.kid.base.background.adapter.BackgroundAdapter;
import com.fenralor.nugget.kid.base.background.adapter.TouchBlocker;
import com.fenralor.nugget.kid.layout.CustomFontTextView;
import com.fenralor.nugget.model.AssetSetCollection;

import java.util.List;

public class StreamController {
    private static final String TAG = StreamController.class.getSimpleName();
    private final BaseActivity activity;
    /**
     * Passed as the target width for file-backed layers, and halved to get the box drop distance.
     */
    private final int screenWidth;
    private final BackgroundManager backgroundSet;
    private final BackgroundShuffler backgroundBinder;
    private int boxSize;
    private RecyclerView layer0View;
    private RecyclerView layer1View;
    private RecyclerView layer2View;
    private ImageView boxView;
    private CustomFontTextView scoreText;
    private ImageView starView;
    private AnimationDrawable starAnimation;

    public StreamController(BaseActivity activity) {
        this.activity = activity;
        this.screenWidth = AppManager.getInstance().getScreenHeight();
        // Pixel size requested for the box image URL in playBoxAnimation.
        this.boxSize = activity.getResources().getDimensionPixelSize(R.dimen.inventory_card_into_box_size);

        this.backgroundSet = new BackgroundManager();
        // Wraps backgroundSet; layer 1 takes its file or drawable lists from this shuffler instead
        // of from the manager directly.
        this.backgroundBinder = new BackgroundShuffler(backgroundSet);
        AssetSetCollection assetSetCollection = AppManager.getInstance().getBackgroundAssetLoader().loadRandomAsset();
        if (assetSetCollection != null) {
            // Loaded before setupBackgrounds runs at the end of the constructor, since that method
            // asks backgroundSet for its layers.
            this.backgroundSet.load(assetSetCollection);
            Prefs.setLastBgTheme(assetSetCollection.getTitle());
        } else {
            // With no asset set, the stored title is reset to empty and backgroundSet is left
            // without a loaded set.
            Prefs.setLastBgTheme("");
            Log.d(TAG, "AssetSet null");
        }

        bindBoxView();
        setupBackgrounds();
    }

    private void setupBackgrounds() {
        Log.i(TAG, "Setup background resources");
        // Each RecyclerView needs its own LayoutManager, because RecyclerView refuses one already
        // attached to another view; hence three instances.
        LinearLayoutManager layoutManager0 = new LinearLayoutManager(activity);
        layoutManager0.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        BackgroundAdapter adapterBackground0 = null;
        BackgroundAdapter adapterBackground1 = null;
        BackgroundAdapter adapterBackground2 = null;

        // Any exception while building the file adapters is logged. The resource fallback below
        // then takes over for all three layers.
        if (backgroundSet.hasLayers()) {
            try {
                adapterBackground0 = BackgroundAdapter.ofFiles(R.layout.stream_background_layer_0,
                        screenWidth, backgroundSet.getLayerFiles(BackgroundManager.BackgroundLayer.LAYER_0));
                // Layer 1 takes a shuffled list from backgroundBinder, while layers 0 and 2 keep
                // the manager's order.
                adapterBackground1 = BackgroundAdapter.ofFiles(R.layout.stream_background_layer_1,
                        screenWidth, backgroundBinder.shuffledFiles(BackgroundManager.BackgroundLayer.LAYER_1));
                adapterBackground2 = BackgroundAdapter.ofFiles(R.layout.stream_background_layer_2,
                        screenWidth, backgroundSet.getLayerFiles(BackgroundManager.BackgroundLayer.LAYER_2));
                List<String> wallpapers = backgroundSet.getLayerFiles(BackgroundManager.BackgroundLayer.WALLPAPER);
                // Only the first wallpaper file is shown; a null or empty list leaves
                // stream_wallpaper as it is.
                if (wallpapers != null && wallpapers.size() > 0) {
                    Glide.with(this.activity)
                            .load(wallpapers.get(0))
                            .into((ImageView) this.activity.findViewById(R.id.stream_wallpaper));
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error in setting custom background", ex);
                // Resetting only adapter 0 is enough, because the fallback below is keyed on it
                // and then rebuilds all three adapters.
                adapterBackground0 = null;
            }
        }

        // Fall back to the bundled drawables when no custom layer-0 background is available.
        if (adapterBackground0 == null) {
            adapterBackground0 = BackgroundAdapter.ofResources(R.layout.stream_background_layer_0,
                    backgroundSet.getDrawableIds(BackgroundManager.BackgroundLayer.LAYER_0));
            adapterBackground1 = BackgroundAdapter.ofResources(R.layout.stream_background_layer_1,
                    backgroundBinder.shuffledDrawables(BackgroundManager.BackgroundLayer.LAYER_1));
            adapterBackground2 = BackgroundAdapter.ofResources(R.layout.stream_background_layer_2,
                    backgroundSet.getDrawableIds(BackgroundManager.BackgroundLayer.LAYER_2));
        }

        layer0View = (RecyclerView) activity.findViewById(R.id.stream_bg_layer_0);
        // Each layer view is optional in the layout; a missing one is skipped and its field stays
        // null.
        if (layer0View != null) {
            layer0View.setLayoutManager(layoutManager0);
            layer0View.setAdapter(adapterBackground0);
            layer0View.addOnItemTouchListener(new TouchBlocker());
        }
        layer1View = (RecyclerView) activity.findViewById(R.id.stream_bg_layer_1);
        if (layer1View != null) {
            layer1View.setLayoutManager(layoutManager1);
            layer1View.setAdapter(adapterBackground1);
            layer1View.addOnItemTouchListener(new TouchBlocker());
        }
        layer2View = (RecyclerView) activity.findViewById(R.id.stream_bg_layer_2);
        if (layer2View != null) {
            layer2View.setLayoutManager(layoutManager2);
            layer2View.setAdapter(adapterBackground2);
            layer2View.addOnItemTouchListener(new TouchBlocker());
        }
    }

    private void bindBoxView() {
        boxView = (ImageView) activity.findViewById(R.id.inventory_card_into_box);
        scoreText = (CustomFontTextView) activity.findViewById(R.id.star_score_text);
        starView = (ImageView) activity.findViewById(R.id.star_score_image);
    }

    public void playBoxAnimation(String imageId) {
        // The image URL is built for the given id at boxSize pixels, and loading starts before the
        // drop animation below.
        com.fenralor.nugget.helpers.ImageLoader.loadImage(this.boxView.getContext(),
                this.boxView, null, ContentHelper.buildCloudinaryUrl(imageId, boxSize));

        // true makes the set share its AccelerateDecelerate interpolator with its children.
        // fillAfter keeps the last frame applied after the 1000 ms run.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1000);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Moves the box straight down from where it sits by screenWidth / 2 pixels, using integer
        // division, so 1080 gives 540 pixels. The x offsets and the y start are zero.
        TranslateAnimation animationDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, screenWidth / 2
        );

        animationSet.addAnimation(animationDown);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(1000);
        alpha.setFillAfter(true);

        animationSet.addAnimation(alpha);
        // The box is shown only while the set runs and is set to GONE when it ends, so it is
        // hidden again after each drop.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                StreamController.this.boxView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                StreamController.this.boxView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        boxView.startAnimation(animationSet);
    }

    public void playStarAnimation() {
        // Every call makes the star visible and gives it a fresh animation drawable as background;
        // the drawable read back is the one that gets started.
        this.starView.setVisibility(View.VISIBLE);
        this.starView.setBackgroundResource(R.drawable.star_score_update_animation);
        // The cast needs star_score_update_animation to be an animation-list drawable, or it
        // throws ClassCastException.
        starAnimation = (AnimationDrawable) starView.getBackground();
        starAnimation.start();
    }

    public void animateScore(int value) {
        if (scoreText.getText() != null) {
            ValueAnimator valueAnimator = new ValueAnimator();
            // Animates from the stored score S to S + value.
            valueAnimator.setObjectValues(Prefs.getUserStarScore(),
                    Prefs.getUserStarScore() + value);
            // The new total is saved before the animation starts, so Prefs already holds it even
            // if the count-up is cut short.
            Prefs.setUserStarScore(Prefs.getUserStarScore() + value);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scoreText.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });

            valueAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // Interpolates between the integer ends and rounds: from 10 to 15 at fraction
                    // 0.5 gives 12.5, rounded to 13, which the update listener above writes as
                    // text.
                    return interpolate(fraction, (Integer) startValue, (Integer) endValue);
                }

                public Integer interpolate(float fraction, Integer startValue, Integer endValue) {
                    return Math.round(startValue + (endValue - startValue) * fraction);
                } });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }
    }

}

/*
 * Base for the card animation managers. The constructor binds the card's views from the root,
 * keeps the optional primary and secondary images, and builds a fade-in and a pulse animator
 * before any subclass constructor runs. Subclasses override start() to play their own sequence on
 * the two images. They reset the card through clearAnimations(), which overrides must chain
 * through super, to drop pending handler work, stop the animations held here and hide the card's
 * parts. createFadeOut gives each caller its own fade.
 */
package com.fenralor.nugget.kid.cardanimations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.layout.CustomFontTextView;
import com.fenralor.nugget.kid.layout.InventoryCard;

public abstract class CardAnimationManager {
    @BindView(R.id.foxy_bubble_image_holder)
    ImageView foxyBubbleImageHolder;

    /**
     * Marked nullable so that binding does not fail when a card layout lacks the view.
     */
    @Nullable @BindView(R.id.title_text) TextView titleTextView;
    @Nullable @BindView(R.id.extra_info_created) TextView extraInfoCreated;
    @Nullable @BindView(R.id.extra_info_channel_name) TextView extraInfoChannelName;
    @Nullable @BindView(R.id.star_reward_from_gift) ImageView starRewardFromGift;
    @Nullable @BindView(R.id.item_reward_from_gift) InventoryCard itemRewardFromGift;
    @Nullable @BindView(R.id.num_of_star_reward) CustomFontTextView numOfStarReward;
    @Nullable @BindView(R.id.stream_card_view) CardView streamCardView;

    @Nullable final ImageView primaryImageView;
    @Nullable final ImageView secondaryImageView;

    /**
     * clearAnimations removes everything posted to this handler, so delayed steps queued here
     * cannot fire after a reset.
     */
    protected final Handler handler;

    protected final AppManager appManager;
    private final int appConfigValue;

    private Animation fadeInAnimation;
    private ValueAnimator pulseAnimator;
    private AnimatorSet animatorSet;

    private static final String TAG = CardAnimationManager.class.getSimpleName();

    private final BaseActivity activity;

    protected CardAnimationManager(View root, @Nullable ImageView primaryImageView, @Nullable ImageView secondaryImageView,
                                   BaseActivity activity) {
        // Binding goes through the runtime class of this, so bound fields declared in subclasses
        // are filled here too; a field initializer in a subclass would run after this call and
        // overwrite the bound view.
        ButterKnife.bind(this, root);
        this.primaryImageView = primaryImageView;
        this.secondaryImageView = secondaryImageView;

        // The no-argument Handler attaches to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, normally the main thread.
        this.handler = new Handler();
        this.appManager = AppManager.getInstance();
        this.activity = activity;
        this.appConfigValue = appManager.getScreenWidth();

        initFadeIn();
        initGiftAnimation();
    }

    /**
     * Does nothing here; subclasses override it to start their sequence.
     */
    public void start() {
    }

    /**
     * Returns a new instance on each call, so callers never share timing state. The fade is
     * linear, so with animTime 500 a view is at alpha 0.5 after 250 ms, and fillAfter keeps it
     * transparent once the fade ends.
     */
    Animation createFadeOut(long animTime) {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setDuration(animTime);
        fadeOutAnimation.setFillAfter(true);
        return fadeOutAnimation;
    }

    private void initFadeIn() {
        // Goes from invisible to opaque over 500 ms and stays opaque afterwards because of
        // fillAfter.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        initPulseAnimator();
    }

    private void initGiftAnimation() {
        Log.i(TAG, "Gift translation animation setter");
    }

    @CallSuper
    public void clearAnimations() {
        // Passing null removes every callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "Clearing all animations");

        if (primaryImageView != null) {
            primaryImageView.clearAnimation();
            primaryImageView.setVisibility(View.GONE);
        }

        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }

        if (secondaryImageView != null) {
            secondaryImageView.clearAnimation();
        }

        if (titleTextView != null) {
            titleTextView.setVisibility(View.GONE);
        }

        if (extraInfoCreated != null) {
            extraInfoCreated.clearAnimation();
            extraInfoCreated.setVisibility(View.GONE);
        }

        if (extraInfoChannelName != null) {
            extraInfoChannelName.clearAnimation();
            extraInfoChannelName.setVisibility(View.GONE);
        }

        if (starRewardFromGift != null) {
            starRewardFromGift.setVisibility(View.GONE);
        }

        if (itemRewardFromGift != null) {
            itemRewardFromGift.setVisibility(View.GONE);
        }

        numOfStarReward.setVisibility(View.GONE);

        // Cancelling a running pulse also fires its onAnimationEnd, which starts a fade-out on the
        // bubble. The clearAnimation call below runs after it and removes that fade.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        // INVISIBLE rather than GONE, so the bubble keeps its space in the layout.
        foxyBubbleImageHolder.setVisibility(View.INVISIBLE);
        foxyBubbleImageHolder.clearAnimation();

        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }


    private void initPulseAnimator() {
        // Two reverse repeats give three 700 ms runs: 26 to 18, back to 26, then to 18, for 2100
        // ms in total.
        pulseAnimator = ValueAnimator.ofFloat(26.0f, 18.0f);
        pulseAnimator.setDuration(700);
        pulseAnimator.setRepeatCount(2);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);

        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (Float) animation.getAnimatedValue();
                    }
                }
        );

        pulseAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once all runs finish, the bubble fades out over 500 ms.
                        foxyBubbleImageHolder.startAnimation(createFadeOut(500));
                    }
                });
    }


}

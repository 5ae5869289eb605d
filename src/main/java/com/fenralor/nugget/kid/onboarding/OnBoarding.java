/*
 * Runs two guided tours as overlays: a swipe demo on the home screen and a back-button demo on a
 * sub stream screen. Each entry point checks the persisted step held in currentStep, the
 * connection state and the shared AppManager ready flag. It then inflates a ViewStub overlay and
 * moves a pointer with animators and Handler delays. When a sequence finishes, advanceTo removes
 * the overlay, clears the ready flag and stores the step through Prefs.
 */
package com.fenralor.nugget.kid.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.kid.activities.SubStreamActivity;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardCatalog;

public class OnBoarding {

  /**
   * Read from Prefs once when the class loads, and afterwards changed only by advanceTo, so it
   * mirrors the stored step.
   */
  private static OnBoardingStep currentStep = Prefs.getOnBoardingStep();

  public static void showSwipeOnBoarding(final HomeActivity activity) {
    if (currentStep != OnBoardingStep.SWIPE) {
      return;
    }

    AppManager appManager = AppManager.getInstance();
    // An unknown (null) connection state counts as connected, so only an explicit false blocks the
    // tour.
    Boolean isReadyForTour = appManager.getConnectionState() == null || appManager.getConnectionState();
    // The ready flag acts as a busy marker: it is set before inflating and cleared on an early
    // exit or in removeOverlay, so two overlays never start together.
    if (!isReadyForTour || appManager.isReady()) {
      return;
    }

    appManager.setReady(true);

    ViewStub stub = (ViewStub) ButterKnife.findById(activity, R.id.swipe_on_boarding_stub);
    // Without the stub the overlay cannot be shown, so the flag is reset to let a later call try
    // again.
    if (stub == null) {
      appManager.setReady(false);
      return;
    }

    // Removes two catalog cards, looked up by fixed ids, from the stream before the overlay
    // appears.
    activity.removeCard(CardCatalog.getCard("qXwy6M5eATY"));
    activity.removeCard(CardCatalog.getCard("G4920heeipU"));

    stub.inflate();

    final ImageView pointer = (ImageView) ButterKnife.findById(activity, R.id.on_boarding_pointer);
    final ImageView pointerTouch = (ImageView) ButterKnife.findById(activity, R.id.on_boarding_pointer_touch);

    // The pointer travels between +swipeSpan and -swipeSpan; for example, a span of 100 px gives a
    // 200 px sweep.
    int swipeSpan = activity.getResources().getDimensionPixelSize(R.dimen.swipe_on_boarding_stream_pointer_swipe_span);

    AnimatorSet tapPointer = new AnimatorSet();
    tapPointer.setStartDelay(500);
    tapPointer.playTogether(
        ObjectAnimator.ofFloat(pointer, "scaleX", 1.0f, 0.75f),
        ObjectAnimator.ofFloat(pointer, "scaleY", 1.0f, 0.75f)
    );
    tapPointer.setDuration(250);
    tapPointer.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Shows the touch mark once the pointer has shrunk to 75%, imitating a press.
        pointerTouch.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });

    ObjectAnimator pointerSwipeLeft = ObjectAnimator.ofFloat(pointer, "translationX", swipeSpan, -swipeSpan);
    ObjectAnimator touchSwipeLeft = ObjectAnimator.ofFloat(pointerTouch, "translationX", swipeSpan, -swipeSpan);

    AnimatorSet swipeLeft = new AnimatorSet();
    swipeLeft.setDuration(800);
    // Both translation animators start only after the tap animation ends, so the pointer presses
    // first and then drags.
    swipeLeft.play(tapPointer).before(pointerSwipeLeft).before(touchSwipeLeft);
    swipeLeft.setInterpolator(new AccelerateInterpolator(2f));
    swipeLeft.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @SuppressWarnings("ConstantConditions")
      @Override
      public void onAnimationEnd(Animator animator) {
        pointer.setScaleX(1.0f);
        pointer.setScaleY(1.0f);
        pointerTouch.setVisibility(View.INVISIBLE);
        // Restores the pointer's scale and hides the touch mark so the return swipe starts from a
        // clean state, then scrolls the stream to position 2 to follow the demo.
        activity.scrollToPosition(2);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });

    ObjectAnimator pointerSwipeRight = ObjectAnimator.ofFloat(pointer, "translationX", -swipeSpan, swipeSpan);
    ObjectAnimator touchSwipeRight = ObjectAnimator.ofFloat(pointerTouch, "translationX", -swipeSpan, swipeSpan);

    AnimatorSet swipeRight = new AnimatorSet();
    swipeRight.setDuration(800);
    swipeRight.play(tapPointer).before(pointerSwipeRight).before(touchSwipeRight);
    swipeRight.setInterpolator(new AccelerateInterpolator(2f));
    swipeRight.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @SuppressWarnings("ConstantConditions")
      @Override
      public void onAnimationEnd(Animator animator) {
        pointer.setScaleX(1.0f);
        pointer.setScaleY(1.0f);
        pointerTouch.setVisibility(View.INVISIBLE);
        activity.scrollToPosition(1);
        // Scrolls back to position 1 and ends this tour through advanceTo, which removes the
        // overlay.
        advanceTo(activity, OnBoardingStep.SWIPE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });

    AnimatorSet swipePointer = new AnimatorSet();
    // The 0-to-1 ValueAnimator animates no view and serves as a 2-second pause between the left
    // and right swipes.
    swipePointer.playSequentially(swipeLeft, ValueAnimator.ofInt(0, 1).setDuration(2000), swipeRight);
    swipePointer.setStartDelay(500);
    swipePointer.start();
  }

  public static void showStreamBackOnBoarding(final SubStreamActivity activity, final Handler handler) {
    if (currentStep != OnBoardingStep.STREAM_BACK) {
      return;
    }

    AppManager appManager = AppManager.getInstance();
    Boolean isReadyForTour = appManager.getConnectionState() == null || appManager.getConnectionState();
    // Uses the same connection and busy-flag guard as the swipe tour.
    if (appManager.isReady() || !isReadyForTour) {
      return;
    }

    appManager.setReady(true);

    ViewStub stub = (ViewStub) ButterKnife.findById(activity, R.id.stream_back_on_boarding_stub);
    if (stub == null) {
      appManager.setReady(false);
      return;
    }

    // Pauses playback before the overlay covers the screen.
    activity.pausePlayer();
    stub.inflate();

    View pointerTouch = ButterKnife.findById(activity, R.id.back_on_boarding_pointer);
    pointerTouch.setVisibility(View.VISIBLE);
    TextView text = (TextView) ButterKnife.findById(activity, R.id.add_to_favorite_text);
    text.setText(R.string.on_boarding_text_back_from_sub_stream);
    // Waits 1.5 seconds before moving the pointer; the activity may have been destroyed by then,
    // so it is checked first.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!activity.isDestroyed()) {
          animateBackButtonPointer(activity, handler);
        }
      }
    }, 1500);
  }

  private static void animateBackButtonPointer(final SubStreamActivity activity,
                                               final Handler handler) {
    ImageView backButton = (ImageView) ButterKnife.findById(activity, R.id.sub_stream_back_button);
    ImageView pointerTouch = (ImageView) ButterKnife.findById(activity, R.id.back_on_boarding_pointer);
    TextView text = (TextView) ButterKnife.findById(activity, R.id.add_to_favorite_text);
    ImageView pointer = (ImageView) ButterKnife.findById(activity, R.id.on_boarding_pointer_touch);
    animatePointerTap(activity,
        handler,
        pointerTouch,
        pointer,
        backButton,
        text, 1500, new Runnable() {
          @Override
          public void run() {
            // Runs only after the simulated tap has clicked the back button.
            advanceTo(activity, OnBoardingStep.STREAM_BACK);
          }
        });
  }

  private static void animatePointerTap(final BaseActivity activity,
                                        final Handler handler,
                                        final View pointerTouchView,
                                        final View pointerTouchIndicator,
                                        final View pointerTargetView,
                                        View pointerTextLabelView,
                                        final int duration,
                                        final Runnable endListener) {

    int[] targetLocation = new int[2];
    pointerTargetView.getLocationOnScreen(targetLocation);
    // Takes the target's centre on screen; for example, a view at x=40 that is 48 px wide gives
    // targetLeft 64.
    int targetLeft = targetLocation[0] + (pointerTargetView.getWidth() / 2);
    int targetTop = targetLocation[1] + (pointerTargetView.getHeight() / 2);

    int[] pointerLocation = new int[2];
    pointerTouchView.getLocationOnScreen(pointerLocation);
    int from = pointerLocation[0];
    int to = pointerLocation[1];

    float currentX = pointerTouchView.getTranslationX();
    float currentY = pointerTouchView.getTranslationY();
    // Adds the gap between the target centre and the pointer's screen position to its current
    // translation; for example, a pointer at screen x 300 with translationX 20 and a target at 64
    // gives targetX -216.
    final float targetX = targetLeft - from + currentX;
    final float targetY = targetTop - to + currentY;

    AnimatorSet tapPointer = new AnimatorSet();
    // The label gets the same from and to translation values as the pointer.
    tapPointer.playTogether(
        ObjectAnimator.ofFloat(pointerTouchView, "translationX", currentX, targetX),
        ObjectAnimator.ofFloat(pointerTouchView, "translationY", currentY, targetY),
        ObjectAnimator.ofFloat(pointerTextLabelView, "translationX", currentX, targetX),
        ObjectAnimator.ofFloat(pointerTextLabelView, "translationY", currentY, targetY)
    );
    tapPointer.setDuration(duration);
    tapPointer.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        if (!activity.isDestroyed()) {
          // Subtracts half the indicator's size so that it is centred on the tap point.
          pointerTouchIndicator.setTranslationX(targetX - (pointerTouchIndicator.getWidth() / 2));
          pointerTouchIndicator.setTranslationY(targetY - (pointerTouchIndicator.getHeight() / 2));
          pointerTouchIndicator.setVisibility(View.VISIBLE);
          // After 200 ms the target receives a real performClick, and then endListener runs; the
          // destroyed check repeats because the activity can close during the delay.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!activity.isDestroyed()) {
                pointerTargetView.performClick();
                pointerTouchIndicator.setVisibility(View.INVISIBLE);
                endListener.run();
              }
            }
          }, 200);
        }
      }
    });
    tapPointer.start();
  }

  private static void advanceTo(BaseActivity activity, OnBoardingStep step) {
    removeOverlay(activity);

    // currentStep takes whatever Prefs.setOnBoardingStep returns, which keeps the in-memory step
    // in line with the stored one.
    currentStep = Prefs.setOnBoardingStep(step);
  }

  /**
   * Detaches the overlay container from its parent when it is present, and always clears the ready
   * flag so that another tour can start.
   */
  public static void removeOverlay(BaseActivity activity) {
    View onBoardingContainer = ButterKnife.findById(activity, R.id.on_boarding_container);
    if (onBoardingContainer != null) {
      ViewGroup parent = (ViewGroup) onBoardingContainer.getParent();
      parent.removeView(onBoardingContainer);
    }
    AppManager.getInstance().setReady(false);
  }
}

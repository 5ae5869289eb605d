/*
 * A RecyclerView that rescales horizontal fling speed in bands before handing it to the normal
 * fling, so a flick moves the card stream by a more controlled amount. Vertical speed passes
 * through unchanged. Every constructor runs initialize, which reads the empty card width from
 * StreamCardContainer and sets fling enabled. A StreamController can be attached through the
 * setter.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.layout.StreamCardContainer;

public class FullCardRecyclerView extends RecyclerView {

  private StreamController environmentAnimations;
  private int emptyCardWidth;
  private boolean flingEnabled;

  public FullCardRecyclerView(Context context) {
    super(context);
    initialize();
  }

  public FullCardRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public FullCardRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  private void initialize() {
    emptyCardWidth = StreamCardContainer.getEmptyCardWidth();
    flingEnabled = true;
  }

  public void setEnvironmentAnimations(StreamController environmentAnimations) {
    this.environmentAnimations = environmentAnimations;
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // scaleVelocity works on the magnitude only, so the sign is taken here and put back on the
    // scaled value to keep the fling direction.
    int xsign = velocityX < 0 ? -1 : 1;
    return super.fling(xsign * scaleVelocity(velocityX), velocityY);
  }

  /**
   * Maps an absolute speed to a new speed. For example, 50 gives 0, 3000 gives 2500+300=2800, 6000
   * gives 3500+300=3800 and 10000 gives 5000+2500=7500. The bands are not continuous: 4999 gives
   * 2999 but 5000 gives 3750.
   */
  private int scaleVelocity(int velocityX) {
    velocityX = Math.abs(velocityX);
    // < 100 Ignore it.
    // < 5000 flat 10% of velocity + 2500.
    // < 8000 flat 5% of velocity + 3500.
    // >= 8000 25% of velocity + 5000.
    return
        velocityX < 100 ? 0 : // Don't fling atall.
        velocityX < 5000 ? 2500 + velocityX/10 :
        velocityX < 8000 ? 3500 + velocityX/20 :
            5000 + velocityX/4;
  }
}

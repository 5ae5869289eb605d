/*
 * A PercentRelativeLayout whose width is forced to a value computed from the screen width and two
 * fraction resources: the card size, and the share of a card used for the empty side cards. The
 * container width and the empty-card width are each computed once and cached in static fields
 * shared by all instances, with -1 meaning not yet computed. Each constructor stores the container
 * width, and onMeasure imposes it while keeping the parent's measure mode.
 */
package com.fenralor.nugget.kid.layout;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;

public class StreamCardContainer extends PercentRelativeLayout {
    private static final String TAG = StreamCardContainer.class.getSimpleName();
    /**
     * These caches are static, so the first computed values apply to every later instance.
     */
    private static double cachedContainerWidth = -1d;
    private static double cachedEmptyCardWidth = -1d;

    private int containerWidth;

    public StreamCardContainer(Context context) {
        super(context);
        updateWidth();
    }

    public StreamCardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateWidth();
    }

    public StreamCardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateWidth();
    }

    /* Calculate width of the inner container */
    private static int getContainerWidth(){
        double containerWidth;
        if(isCached(cachedContainerWidth)){
            containerWidth = cachedContainerWidth;
        }
        else {
            AppManager am = AppManager.getInstance();
            double availableWidth = am.getScreenWidth();
            double widthPercent = am.getResources().getFraction(R.fraction.card_size_percent, 1, 1);
            double maxEmptyCardPercent = am.getResources().getFraction(R.fraction.card_view_percent, 1, 1);

            // Calculate width of each card
            double availableCardWidth = computeCardWidth(availableWidth, widthPercent, maxEmptyCardPercent);

            // Calculate margin on each side of the inner container
            double gutterWidth = computeGutter(availableCardWidth, availableWidth, maxEmptyCardPercent);

            // The container is one card plus a gutter on each side. With a screen width of 1000,
            // widthPercent 0.8 and maxEmptyCardPercent 0.25, the card is 500, the gutter 62.5 and
            // the container 625.
            containerWidth = availableCardWidth + 2d*gutterWidth;
            cachedContainerWidth = containerWidth;
        }

        // Rounding up keeps a fractional result from shrinking the container.
        return (int)Math.ceil(containerWidth);
    }

    public static int getEmptyCardWidth(){
        double emptyCardWidth;
        if(isCached(cachedEmptyCardWidth)){
            emptyCardWidth = cachedEmptyCardWidth;
        }
        else {
            AppManager am = AppManager.getInstance();
            double availableWidth = am.getScreenWidth();
            double widthPercent = am.getResources().getFraction(R.fraction.card_size_percent, 1, 1);
            double maxEmptyCardPercent = am.getResources().getFraction(R.fraction.card_view_percent, 1, 1);
            // Calculate width of each card
            double availableCardWidth = computeCardWidth(availableWidth, widthPercent, maxEmptyCardPercent);
            // Calculate margin on each side of the inner container
            double gutterWidth = computeGutter(availableCardWidth, availableWidth, maxEmptyCardPercent);
            // Find the width of empty card
            emptyCardWidth = gutterWidth + maxEmptyCardPercent * availableCardWidth;
            cachedEmptyCardWidth = emptyCardWidth;
        }
        return (int)Math.ceil(emptyCardWidth);
    }

    /**
     * Any non-negative value counts as cached, so the -1 initial value forces the first
     * computation.
     */
    private static boolean isCached(double val){
        return val >= 0d;
    }

    private static double computeCardWidth(double availableWidth, double widthPercent,
                                           double maxEmptyCardPercent){
        // The formula makes one container plus two empty cards span the full width: the
        // denominator in the example is (0.5 - 1) × 0.8 + 2 = 1.6, and 800 / 1.6 = 500.
        return availableWidth*widthPercent / ((2d*maxEmptyCardPercent - 1d)*widthPercent + 2d);
    }

    private static double computeGutter(double availableCardWidth, double availableWidth,
                                        double maxEmptyCardPercent){
        // Example: (1000 - 500) / 4 - 0.25 × 500 / 2 = 125 - 62.5 = 62.5.
        return (availableWidth - availableCardWidth)/4.0d - maxEmptyCardPercent*availableCardWidth/2.0d;
    }

    private void updateWidth() {
        containerWidth = getContainerWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignore the container width suggested by the parent layout and use the width computed above
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Only the size is replaced. The parent's mode is kept, so an AT_MOST or UNSPECIFIED spec
        // now carries the computed width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(containerWidth, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

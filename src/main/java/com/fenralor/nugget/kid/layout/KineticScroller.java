/*
 * Animates a scroll position over time in two modes. startScroll moves by a fixed offset over a
 * given duration, eased by an Interpolator or by viscousFluid. fling derives duration and distance
 * from a velocity, follows a precomputed deceleration spline and clamps to bounds. Both record a
 * start time and targets; the caller then calls computeScrollOffset once per frame and reads
 * getCurrX/getCurrY until it returns false. The spline table and the viscous normalization are
 * computed once at class load and shared by every instance.
 */
package com.fenralor.nugget.kid.layout;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class KineticScroller {
    private static final float[] splinePositions;
    private static float inflexion;
    private static float startTension;
    private static float endTension;
    private static float DECELERATION_EXPONENT;
    private static float viscousScale;
    private static float viscousNormalize;
    private static final int MODE_FLING = 1;
    private static final int MODE_SCROLL = 0;
    private boolean flywheel;
    private final float physicalCoeff;
    private int finalY;
    private boolean finished;
    private Interpolator interpolator;
    private float currVelocity;
    private int duration;
    private float deltaX;
    private float deltaY;
    private float durationReciprocal;
    private int finalX;
    private float deceleration;
    private int mode;
    private int currX;
    private int currY;
    private int startX;
    private int startY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private long startTime;

    static {
        // About 2.73; fling raises the velocity ratio to powers built from it to get both duration
        // and distance.
        DECELERATION_EXPONENT = (float) (Math.log(0.75) / Math.log(0.9));
        inflexion = 800.0f;
        startTension = 0.4f;
        endTension = 1.0f - startTension;
        // x_min is not reset for each sample: alpha only grows, so each bisection starts from the
        // previous root.
        float x_min = 0.0f;
        int i;
        splinePositions = new float[101];
        // Precomputes the fling spline by bisection for each of the 101 sample points
        i = 0;
        while (i <= 100) {
            float alpha = ((float) i) / 100.0f;
            float x_max = 1.0f;
            // Bisects x in [x_min, 1] until the time curve tx is within 1e-5 of alpha, then stores
            // the distance curve at that x, so each entry maps a time fraction to a distance
            // fraction.
            while (true) {
                float x = x_min + ((x_max - x_min) / 2.0f);
                float coef = 3.0f * x * (1.0f - x);
                float tx = ((((1.0f - x) * startTension) + (endTension * x)) * coef) + (x * x) * x;
                if (Math.abs(tx - alpha) < 1.0E-5) {
                    splinePositions[i] = (x * x * x) + coef;
                    i++;
                    break;
                }
                if (tx > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
        }
        // Pins the last entry to exactly 1 so the final segment of a fling ends at the full
        // distance.
        splinePositions[100] = 1.0f;
        viscousScale = 8.0f;
        // Set to 1 first so the call below returns the raw value at 1 (about 0.9994); its
        // reciprocal then makes viscousFluid(1) equal 1.
        viscousNormalize = 1.0f;
        viscousNormalize = 1.0f / viscousFluid(1.0f);
    }

    public KineticScroller(Context context, Interpolator interpolator) {
        finished = true;
        this.interpolator = interpolator;
        // Density 2.0 gives 320; deceleration scales with this value and with the system scroll
        // friction.
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoeff = ppi;
        deceleration = getSplineFlingDeceleration(ViewConfiguration.getScrollFriction());
        flywheel = true;
    }

    public KineticScroller(Context context, Interpolator interpolator, boolean flywheel) {
        finished = true;
        this.interpolator = interpolator;
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoeff = ppi;
        deceleration = getSplineFlingDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private float getSplineFlingDeceleration(float friction) {
        return 386.0878f * physicalCoeff * friction;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrX() {
        return this.currX;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public float getCurrVelocity() {
        // Linear decay from the fling's start speed: with deceleration 1000 and 200 ms passed, the
        // result is currVelocity minus 100. fling reads it to measure a fling that is still
        // running.
        return this.currVelocity - ((this.deceleration * ((float) timePassed())) / 2000.0f);
    }

    public final int getStartX() {
        return this.startX;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final int getFinalX() {
        return this.finalX;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    /**
     * Returns true on each call while running, including the call that reaches the end, and false
     * only once finished was already set.
     */
    public boolean computeScrollOffset() {
        if (this.finished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        if (timePassed < this.duration) {
            switch (this.mode) {
                case MODE_SCROLL /*0*/:
                    // durationReciprocal comes from startScroll; with a null interpolator,
                    // viscousFluid eases the 0..1 fraction.
                    float x = ((float) timePassed) * this.durationReciprocal;
                    float sc;
                    if (this.interpolator == null) {
                        sc = viscousFluid(x);
                    } else {
                        sc = this.interpolator.getInterpolation(x);
                    }
                    this.currX = this.startX + Math.round(this.deltaX * sc);
                    this.currY = this.startY + Math.round(this.deltaY * sc);
                    break;
                case MODE_FLING /*1*/:
                    float x2 = ((float) timePassed) / ((float) this.duration);
                    // timePassed < duration keeps x2 below 1, so index is at most 99 and index + 1
                    // stays inside the 101-entry table. Example: 255 ms of 1000 gives index 25 and
                    // a point halfway between entries 25 and 26.
                    int index = (int) (100.0f * x2);
                    float t_inf = ((float) index) / 100.0f;
                    float scale = ((float) (index + 1)) / 100.0f;
                    float x_inf = splinePositions[index];
                    sc = ((splinePositions[index + 1] - x_inf) * ((x2 - t_inf) / (scale - t_inf))) + x_inf;
                    this.currX = this.startX + Math.round(((float) (this.finalX - this.startX)) * sc);
                    this.currX = Math.min(this.currX, this.maxX);
                    this.currX = Math.max(this.currX, this.minX);
                    this.currY = this.startY + Math.round(((float) (this.finalY - this.startY)) * sc);
                    this.currY = Math.min(this.currY, this.maxY);
                    this.currY = Math.max(this.currY, this.minY);
                    // Clamping can reach the final position early, ending the fling before its
                    // duration runs out.
                    if (this.currX == this.finalX && this.currY == this.finalY) {
                        this.finished = true;
                    }
                    break;
            }
        } else {
            // Also reached on the first call when duration is 0, snapping straight to the target.
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        return true;
    }

    /**
     * Sets no bounds and applies none. With a duration of 0, durationReciprocal is infinite, but
     * computeScrollOffset then takes its else branch and does not use it.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = MODE_SCROLL;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = (float) dx;
        this.deltaY = (float) dy;
        this.durationReciprocal = 1.0f / ((float) this.duration);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // While an earlier fling runs, its remaining speed along its direction is added to the new
        // velocity if both new components share its signs. Example: an old fling along +X with 500
        // left and a new velocity of (1000, 0) give (1500, 0); a zero component matches only a
        // zero old component.
        if (this.flywheel && !this.finished) {
            float oldVel = getCurrVelocity();
            float dx = (float) (this.finalX - this.startX);
            float dy = (float) (this.finalY - this.startY);
            float hyp = (float) Math.sqrt((dx * dx) + (dy * dy));
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            if (Math.signum((float) velocityX) == Math.signum(ndx * oldVel)) {
                if (Math.signum((float) velocityY) == Math.signum(oldVel * ndy)) {
                    velocityX = (int) (((float) velocityX) + (ndx * oldVel));
                    velocityY = (int) (((float) velocityY) + (ndy * oldVel));
                }
            }
        }
        this.mode = MODE_FLING;
        this.finished = false;
        float velocity = (float) Math.sqrt((double) ((velocityX * velocityX) + (velocityY * velocityY)));
        this.currVelocity = velocity;
        // Velocity 2000 gives l = 0, so duration is 1000 ms and totalDistance is 800 px. Distance
        // grows with a higher power of speed than duration does.
        double l = Math.log(startTension * velocity / inflexion);
        this.duration = (int) (1000.0d * Math.exp(l / (((double) DECELERATION_EXPONENT) - 1.0d)));
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // A zero velocity makes l negative infinity, so duration and distance both come out 0;
        // this guard avoids dividing by zero.
        float coeffX = velocity == 0.0f ? 1.0f : ((float) velocityX) / velocity;
        float coeffY = velocity == 0.0f ? 1.0f : ((float) velocityY) / velocity;
        int totalDistance = (int) (inflexion * Math.exp(l * (DECELERATION_EXPONENT / (((double) DECELERATION_EXPONENT) - 1.0d))));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Targets are clamped to the bounds here, and computeScrollOffset clamps each frame's
        // position to the same bounds.
        this.finalX = startX + Math.round(((float) totalDistance) * coeffX);
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);
        this.finalY = startY + Math.round(((float) totalDistance) * coeffY);
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }

    /**
     * Scales x by 8. Below a scaled 1 it computes x - (1 - e^-x). Above that it rises from 1/e
     * toward 1 as 1 - e^(1 - x) grows. The result is then multiplied by viscousNormalize.
     */
    static float viscousFluid(float x) {
        x *= viscousScale;
        if (x < 1.0f) {
            x -= 1.0f - ((float) Math.exp((double) (-x)));
        } else {
            // 1/e
            float start = 0.36787945f;
            float scale = 1.0f - start;
            x = 1.0f - ((float) Math.exp((double) (1.0f - x)));
            x = start + (x * scale);
        }
        return x * viscousNormalize;
    }

    /**
     * Milliseconds since the last startScroll or fling, on the same animation clock that
     * computeScrollOffset uses.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }
}

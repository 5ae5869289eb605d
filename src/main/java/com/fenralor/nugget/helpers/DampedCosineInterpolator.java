/*
 * Eases an animation by returning 1 − e^(−t/decay)·cos(frequency·t), which is 0 at t = 0 and then
 * swings around 1 with shrinking amplitude. For example, decay 1 and frequency 10 give about 1.31
 * at t = 1.
 */
package com.fenralor.nugget.helpers;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
    private double decay = 1;
    private double frequency = 10;

    public DampedCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        double decayVal = Math.pow(Math.E, -input/decay);
        double freqVal = Math.cos(frequency*input);
        double result = 1 - decayVal*freqVal;
        return (float) result;
    }

}

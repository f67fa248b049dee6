/*
 * Maps animation progress through 1 − e^(−t/damping)·cos(frequency·t), which starts at 0 and
 * swings around 1 with shrinking amplitude.
 */
package com.dalratro.utils;

import android.view.animation.Interpolator;

public class DampedSineInterpolator implements Interpolator {
    private double damping = 1.0;
    private double frequency = 10.0;

    public DampedSineInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    public float getInterpolation(float input) {
        // With damping 1 and frequency 10, input 1 gives about 1 + 0.368·0.839 ≈ 1.31, so the
        // output can overshoot 1.
        return (float) (-1.0 * Math.pow(Math.E, -input / damping) * Math.cos(frequency * input) + 1.0);
    }
}

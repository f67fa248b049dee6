/*
 * Checks DampedSineInterpolator values: 0 at the start, exactly 1 at π/20 with a second argument
 * of 10, an overshoot near 1.30867 at the end, and 1.11356 when the first argument is 0.5.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DampedSineInterpolatorTest {

    @Test
    public void overshootsAndSettlesOnOne() {
        DampedSineInterpolator interpolator = new DampedSineInterpolator(1, 10);
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-6);
        assertEquals(1f, interpolator.getInterpolation((float) (Math.PI / 20)), 1e-6);
        assertEquals(1.30867f, interpolator.getInterpolation(1f), 1e-5);
        assertEquals(1.11356f, new DampedSineInterpolator(0.5, 10).getInterpolation(1f), 1e-5);
    }
}

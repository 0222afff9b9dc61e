/*
 * Folds a value to its magnitude: sin values of -0.6 become 0.6.
 */
package app.engine.core;

/**
 * Easing curve for the blinking "deciding party" text.
 */
public final class Easing {
    /** |x|: never negative, so a sine becomes a blink that stays bright most of the cycle. */
    public static double ease(double x) {
        return Math.abs(x);
    }
}

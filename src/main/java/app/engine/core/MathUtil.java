/*
 * Rounds half up through Math.round and narrows the result to int, so 2.5 gives 3 and -2.5 gives
 * -2.
 */
package app.engine.core;

/**
 * Number to int pixel, alpha and count values.
 */
public final class MathUtil {
    /** Nearest integer. */
    public static int round(double v) {
        return (int) Math.round(v);
    }
}

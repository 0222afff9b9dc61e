/*
 * Static absolute-value helpers that forward to Math.abs; as Math.abs defines,
 * abs(Integer.MIN_VALUE) stays negative.
 */
package app.engine.core;

/**
 * abs helpers.
 */
public final class NumUtil {
    public static int abs(int v) {
        return Math.abs(v);
    }

    public static double abs(double v) {
        return Math.abs(v);
    }
}

/*
 * An immutable pair of ARGB ints. A match compares all 32 bits, alpha included.
 */
package app.engine;

/**
 * Replaces exactly one ARGB colour with another (ImageUtil.filterImages).
 */
public class ColorFilter {
    final int fromArgb;
    final int toArgb;

    public ColorFilter(int fromArgb, int toArgb) {
        this.fromArgb = fromArgb;
        this.toArgb = toArgb;
    }
}

/*
 * A static helper for printing numbers at a fixed width.
 */
package app.engine.core;

/**
 * String helpers.
 */
public final class StringUtil {
    /** value in decimal, left-padded with pad to width characters (55 -> " 55"); never cut. */
    public static String padLeft(int value, int width, char pad) {
        StringBuilder sb = new StringBuilder(Integer.toString(value));
        // Example: padLeft(7, 3, '0') inserts two pads and gives "007". A width at or below the
        // digit count returns the digits as they are.
        while (sb.length() < width) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }
}

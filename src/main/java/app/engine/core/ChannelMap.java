/*
 * Holds three source-channel indices that ImageFilters.apply reads straight from the
 * package-private sources array.
 */
package app.engine.core;

/**
 * Colour-channel re-mapping for ImageFilters.apply: for each output channel (R, G, B) the index
 * of the source channel (0 red, 1 green, 2 blue).
 */
public class ChannelMap {
    /**
     * Each index must be 0, 1 or 2, or apply reads past its three-slot channel array.
     */
    final int[] sources;

    public ChannelMap(int srcForR, int srcForG, int srcForB) {
        sources = new int[] { srcForR, srcForG, srcForB };
    }
}

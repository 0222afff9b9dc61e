/*
 * Copies the pixels out with getPixels, rewrites them in place, and wraps the result with
 * withPixels, so the source bitmap is never written.
 */
package app.engine.core;

/**
 * Per-pixel filters; each returns a new image and leaves the source unchanged.
 */
public final class ImageFilters {

    /** Copy whose R, G and B are taken from the source channels the map names; alpha kept. */
    public static Image apply(Image src, ChannelMap m) {
        int[] px = src.getPixels();
        int[] channel = new int[3];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            channel[0] = (p >> 16) & 0xff;
            channel[1] = (p >> 8) & 0xff;
            channel[2] = p & 0xff;
            // With a map of (2, 1, 0), red and blue swap: 0xff102030 becomes 0xff302010.
            px[i] = (p & 0xff000000) | (channel[m.sources[0]] << 16) | (channel[m.sources[1]] << 8) | channel[m.sources[2]];
        }
        return src.withPixels(px);
    }

    /** Copy in which every pixel of the filter's key colour is transparent. */
    public static Image apply(Image src, Filter f) {
        int[] px = src.getPixels();
        for (int i = 0; i < px.length; i++) {
            // Alpha is left out of the comparison; a match becomes 0, fully transparent.
            if ((px[i] & 0xffffff) == f.rgbKey) {
                px[i] = 0;
            }
        }
        return src.withPixels(px);
    }
}

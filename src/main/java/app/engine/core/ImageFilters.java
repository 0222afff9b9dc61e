package app.engine.core;

import android.graphics.Bitmap;

/**
 * Per-pixel filters; each returns a new image and leaves the source unchanged.
 */
public final class ImageFilters {

    /** Copy whose R, G and B are taken from the source channels the map names; alpha kept. */
    public static Image apply(Image src, ChannelMap m) {
        int[] px = pixels(src);
        int[] channel = new int[3];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            channel[0] = (p >> 16) & 0xff;
            channel[1] = (p >> 8) & 0xff;
            channel[2] = p & 0xff;
            px[i] = (p & 0xff000000) | (channel[m.sources[0]] << 16) | (channel[m.sources[1]] << 8) | channel[m.sources[2]];
        }
        return image(src, px);
    }

    /** Copy in which every pixel of the filter's key colour is transparent. */
    public static Image apply(Image src, Filter f) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) == f.rgbKey) {
                px[i] = 0;
            }
        }
        return image(src, px);
    }

    private static int[] pixels(Image src) {
        Bitmap b = src.getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private static Image image(Image src, int[] px) {
        return new Image(Bitmap.createBitmap(px, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888));
    }
}

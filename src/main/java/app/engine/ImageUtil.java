/*
 * Static image helpers: flip, colour replacement by RGB or exact ARGB, and a bitmap copy. Each
 * result comes from withPixels or a new Image.
 */
package app.engine;

import android.graphics.Bitmap;
import app.engine.core.Color;
import app.engine.core.Image;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;

/**
 * Static image transforms; each returns new images and leaves the source unchanged.
 */
public final class ImageUtil {

    /** Mirrored copy: axis 0 mirrors left-right, any other axis top-bottom. */
    public static Image flip(Image src, int axis) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = src.getPixels();
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Example: with w 4, the left-right flip fills pixel (0,1) from index 1*4+3 = 7.
                int from = axis == 0 ? y * w + (w - 1 - x) : (h - 1 - y) * w + x;
                out[y * w + x] = px[from];
            }
        }
        return src.withPixels(out);
    }

    /**
     * Each pixel whose RGB equals from[i] takes the RGB of to[i] and keeps its alpha. The palette
     * argument has no known role and is not used.
     */
    public static Image replaceColors(Image src, Color[] from, Color[] to, Color[] palette) {
        int[] px = src.getPixels();
        for (int i = 0; i < px.length; i++) {
            // The comparison ignores alpha, so semi-transparent pixels of a matching colour are
            // recoloured too.
            int rgb = px[i] & 0xffffff;
            for (int k = 0; k < from.length; k++) {
                if (rgb == (from[k].toRgb() & 0xffffff)) {
                    px[i] = (px[i] & 0xff000000) | (to[k].toRgb() & 0xffffff);
                    // The first matching entry of from wins, and to must be at least as long as
                    // from.
                    break;
                }
            }
        }
        return src.withPixels(px);
    }

    public static Image[] replaceColorsAll(Image[] src, Color[] from, Color[] to, Color[] palette) {
        Image[] out = new Image[src.length];
        for (int i = 0; i < src.length; i++) {
            out[i] = replaceColors(src[i], from, to, palette);
        }
        return out;
    }

    public static Image[] filterImages(Image[] src, ColorFilter f, GameApplet applet) {
        Image[] out = new Image[src.length];
        for (int i = 0; i < src.length; i++) {
            out[i] = filterImages(src[i], f, applet);
        }
        return out;
    }

    /** Copy in which every pixel of exactly the filter's ARGB colour becomes its target colour. */
    public static Image filterImages(Image src, ColorFilter f, GameApplet applet) {
        int[] px = src.getPixels();
        for (int i = 0; i < px.length; i++) {
            // Only exact ARGB equality matches, so the same colour with a different alpha stays as
            // it is.
            if (px[i] == f.fromArgb) {
                px[i] = f.toArgb;
            }
        }
        return src.withPixels(px);
    }

    /** A plain ARGB_8888 copy (the only mode, 0). */
    public static Image optimize(Image src, int mode) {
        // The copy is made with ARGB_8888 and is not mutable.
        return new Image(src.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
    }
}

package app.engine;

import app.engine.core.Color;
import app.engine.core.Image;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;

public final class ImageUtil {
    public static Image flip(Image src, int axis) {
        return null;
    }
    public static Image replaceColors(Image src, Color[] from, Color[] to, Color[] palette) {
        return null;
    }
    public static Image[] replaceColorsAll(Image[] src, Color[] from, Color[] to, Color[] palette) {
        return null;
    }
    public static Image[] filterImages(Image[] src, ColorFilter f, GameApplet applet) {
        return null;
    }
    public static Image filterImages(Image src, ColorFilter f, GameApplet applet) {
        return null;
    }
    public static Image optimize(Image src, int mode) {
        return null;
    }
}

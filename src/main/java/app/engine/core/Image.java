/*
 * Pairs an Android Bitmap with an opacity that Graphics.drawImage applies. Images come from an
 * asset file or from an existing bitmap. getPixels and withPixels let the per-pixel filters copy
 * pixels out and build a new image of the same size from them.
 */
package app.engine.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import java.io.InputStream;

/**
 * A bitmap with a draw opacity.
 */
public class Image {
    private Bitmap bitmap;
    private int opacity = 255;

    /** Reads src/main/assets/fileName; a missing or unreadable file gives a 1x1 transparent image. */
    public Image(String fileName) {
        // Read through the AssetManager of ServiceLocator's context; the try closes the stream on
        // every path.
        try (InputStream in = ServiceLocator.getContext().getAssets().open(fileName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.w("Image", "cannot load image " + fileName + ": " + e);
        }
        // decodeStream gives null for data it cannot decode, without throwing, so this check also
        // covers corrupt files.
        if (bitmap == null) {
            Log.w("Image", "missing image " + fileName + ", using a blank 1x1 image");
            // A new ARGB_8888 bitmap starts transparent, so callers never get a null bitmap.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    public Image(Bitmap bitmap) {
        // The bitmap is held, not copied, so dispose recycles the caller's bitmap too.
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** A copy of the ARGB pixels, row by row, for the per-pixel filters. */
    public int[] getPixels() {
        // One int per pixel: a 64x64 image gives 4096.
        int[] px = new int[getWidth() * getHeight()];
        // A stride equal to the width packs the rows with no gaps.
        bitmap.getPixels(px, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return px;
    }

    /** A new image of this one's size from filtered pixels. */
    public Image withPixels(int[] px) {
        // px must hold at least width times height values.
        return new Image(Bitmap.createBitmap(px, getWidth(), getHeight(), Bitmap.Config.ARGB_8888));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** Opacity 0-255 used by every later Graphics.drawImage of this image. */
    public void setAlpha(int a) {
        opacity = a;
    }

    public int getOpacity() {
        return opacity;
    }

    public void dispose() {
        // After recycle the bitmap cannot be drawn, and neither can anyone else's reference to it.
        bitmap.recycle();
    }
}

// Stand-in for the Google Mobile Ads banner size: width in dp, a fixed banner height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 here; the SDK derives an adaptive height from the width and
        // the screen.
        return new AdSize(width, 50);
    }

    public int getHeight() {
        return height;
    }
}

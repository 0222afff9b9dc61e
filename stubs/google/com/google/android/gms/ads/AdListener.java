// Stand-in for the Google Mobile Ads listener: the callbacks MainActivity overrides.
package com.google.android.gms.ads;

/**
 * Only onAdFailedToLoad here; the SDK's AdListener also has onAdLoaded, onAdOpened, onAdClosed and
 * others.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}

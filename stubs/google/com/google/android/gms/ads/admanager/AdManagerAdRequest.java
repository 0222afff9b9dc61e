// Stand-in for the Google Mobile Ads request: carries nothing.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    /**
     * The builder sets nothing here; the SDK's builder also takes keywords, a content URL and
     * custom targeting.
     */
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}

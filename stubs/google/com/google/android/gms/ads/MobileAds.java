// Stand-in for the Google Mobile Ads SDK entry point: no ad service is reachable here, so it only
// records the configuration and reports an initialization with no adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Stored but never read here; the SDK applies it to later ad requests.
        requestConfiguration = configuration;
    }
}

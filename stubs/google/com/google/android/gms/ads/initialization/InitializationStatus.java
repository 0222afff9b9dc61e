// Stand-in for the Google Mobile Ads initialization status.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's interface has getAdapterStatusMap.
 */
public interface InitializationStatus {
}

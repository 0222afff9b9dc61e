// Stand-in for Google Play services' security provider updater. There are no Play services on this
// host, so it reports them missing, as the real one does on a device without them.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        // Always throws here; where Play services are present, the real call updates the provider.
        throw new GooglePlayServicesNotAvailableException(1);
    }
}

// Stand-in for the Google Play services exception: Play services are missing on the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code goes only into the message here; the real class also keeps it in a public errorCode
     * field.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}

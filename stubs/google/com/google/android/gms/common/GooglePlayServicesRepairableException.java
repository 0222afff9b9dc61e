// Stand-in for the Google Play services exception: Play services need an update.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * There is no Intent argument here, unlike the real constructor, and the code is kept only in
     * the message.
     */
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}

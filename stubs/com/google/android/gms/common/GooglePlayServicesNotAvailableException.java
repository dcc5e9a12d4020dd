// Stand-in written for this project (no registry serves the real one); see the README.
package com.google.android.gms.common;

/**
 * Stand-in for the Play services exception: Play services are missing on this device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services are not available (error " + errorCode + ")");
        this.errorCode = errorCode;
    }
}

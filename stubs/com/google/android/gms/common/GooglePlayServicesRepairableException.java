// Stand-in written for this project (no registry serves the real one); see the README.
package com.google.android.gms.common;

/**
 * Stand-in for the Play services exception: Play services need an update or repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
}

/*
 * Asks the platform's Build class by reflection whether the device has a SmartBar, and answers
 * false wherever that method is absent.
 */
package evratix.android.utility;

import android.os.Build;

/** Features of particular devices. */
public class DeviceFeatures {

    /**
     * True on Meizu devices that have the SmartBar (a bar at the bottom of the screen that takes
     * the action bar's items).
     */
    public static boolean hasSmartBar() {
        try {
            // The method is looked up by name and called as a static method with invoke(null); a
            // missing method, a failed call or a null result (which fails on unboxing) all fall to
            // false.
            return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }
}

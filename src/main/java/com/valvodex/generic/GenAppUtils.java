/*
 * Reads screen facts from the application context's resources, so it works before any activity
 * exists but only after the application's onCreate has set the context.
 */
package com.valvodex.generic;

import android.util.DisplayMetrics;

public class GenAppUtils {
    /**
     * @return true when the smallest screen width is 600dp or more
     */
    public static boolean isDeviceTablet() {
        // smallestScreenWidthDp does not depend on orientation, so a device gives the same answer
        // in portrait and landscape.
        return GenericApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return GenericApplication.getAppContext().getResources().getDisplayMetrics();
    }
}

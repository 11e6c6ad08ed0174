/*
 * Reads screen size, orientation and size class from the resources of the given context.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕信息
 */
public class ScreenUtils {

    /**
     * Returns the pixel width for the current orientation, so width and height swap on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // The large and xlarge size classes count as tablet; small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

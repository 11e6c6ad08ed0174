/*
 * Reads the host app's version name and code, and can close the app's tasks. Both version getters
 * go through packageInfo, which looks up the app's own package and turns a failed lookup into
 * null. Callers therefore get "" or -1 rather than an exception.
 */
package com.dalterio.open.common;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the host app, and ending it.
 */
public class AppUtils {

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return -1;
        }
        // From API 28 the long version code is used; the cast to int keeps only its low 32 bits.
        // Older releases read the int field.
        return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
    }

    /** Finishes every task of the app. */
    public static void exitApp() {
        Application app = ActivityThread.currentApplication();
        // With no current Application there is nothing to finish, so the method returns without
        // doing anything.
        if (app == null) {
            return;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Each of the app's tasks is finished and removed from recents in turn. Nothing here ends
        // the process itself.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

/*
 * Finds the current process name. On API 28 and later it uses Application.getProcessName.
 * Otherwise, or when that gives null, it scans the running app processes for the entry whose pid
 * matches Process.myPid. It returns "" when no match is found.
 */
package com.dalterio.open.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * The name of the running process.
 */
public class ProcessUtils {

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The null check and the loop each call getRunningAppProcesses, so the list is fetched
        // twice.
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // The first entry with this process's pid wins.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}

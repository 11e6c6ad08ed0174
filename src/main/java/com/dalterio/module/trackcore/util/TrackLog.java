/*
 * Routes debug text to android.util.Log.d under the tag RastarTrack, behind one static flag.
 * Within this class only Builder.build writes that flag, so the last Builder built decides whether
 * later calls print.
 */
package com.dalterio.module.trackcore.util;

import android.util.Log;

/**
 * Debug log of the tracking module, silent until a Builder enables it.
 */
public class TrackLog {

    private static final String TAG = "RastarTrack";
    private static volatile boolean enabled;

    private TrackLog() {
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf logs a null msg as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public TrackLog build() {
            TrackLog.enabled = enabled;
            return new TrackLog();
        }
    }
}

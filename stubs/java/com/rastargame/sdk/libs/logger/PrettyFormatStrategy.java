// Stand-in for the outside pretty-logger library (not served by any registry): only the members the SDK calls.
package com.rastargame.sdk.libs.logger;

import android.util.Log;

/** Writes a message through android.util.Log, with the thread and calling methods when asked. */
public class PrettyFormatStrategy {

    private final boolean showThreadInfo;
    private final int methodCount;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    void log(int priority, String message) {
        if (showThreadInfo) {
            Log.println(priority, tag, "Thread: " + Thread.currentThread().getName());
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int shown = 0;
        for (StackTraceElement e : trace) {
            if (shown >= methodCount) {
                break;
            }
            String cls = e.getClassName();
            if (!cls.startsWith(Logger.class.getPackage().getName()) && !cls.startsWith("java.lang.Thread")
                    && !cls.startsWith("dalvik.")) {
                Log.println(priority, tag, "at " + e);
                shown++;
            }
        }
        // Each line is written plainly, with no box border and no splitting of long messages. The
        // library's strategy frames its output and splits long messages into chunks.
        Log.println(priority, tag, message);
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private String tag = "PRETTY_LOGGER";

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public Builder methodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}

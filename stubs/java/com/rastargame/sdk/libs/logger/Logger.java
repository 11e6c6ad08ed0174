// Stand-in for the outside pretty-logger library (not served by any registry): only the members the SDK calls.
package com.rastargame.sdk.libs.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {

    private static final List<AndroidLogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    /** Hands a message to every added adapter. */
    public static void log(int priority, String message) {
        for (AndroidLogAdapter adapter : ADAPTERS) {
            adapter.log(priority, message);
        }
    }
}

// Stand-in for the outside pretty-logger library (not served by any registry): only the members the SDK calls.
package com.rastargame.sdk.libs.logger;

public class AndroidLogAdapter {

    private final PrettyFormatStrategy formatStrategy;

    public AndroidLogAdapter(PrettyFormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public void log(int priority, String message) {
        formatStrategy.log(priority, message);
    }
}

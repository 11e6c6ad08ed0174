package com.dalterio.module.floatwindow;

import com.dalterio.framework.callback.RSHttpCallback;

/**
 * Answer of the device check: hands it to EmulatorCheckCallback, which shows the ball.
 */
class EmulatorCheckTask implements RSHttpCallback {
    final FloatWindowManager manager;
    final boolean dismissFirst;

    EmulatorCheckTask(FloatWindowManager manager, boolean dismissFirst) {
        this.manager = manager;
        this.dismissFirst = dismissFirst;
    }

    @Override
    public void onSuccess(String response) {
        new EmulatorCheckCallback(this).onSuccess(response);
    }

    @Override
    public void onFail(int code, String msg) {
        new EmulatorCheckCallback(this).onFail(code, msg);
    }
}

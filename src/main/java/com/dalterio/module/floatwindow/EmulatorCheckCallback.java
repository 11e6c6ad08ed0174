/*
 * Handles the device-check reply and then decides whether to schedule the floating ball through
 * the manager held by the task. An HTTP error or a non-200 reply schedules the ball directly. A
 * 200 reply first works out emulator status from the value SdkStore holds. EmulatorDetector runs
 * only when that value is empty, and its result is stored as "emulator" or "device". A "device"
 * result also sets DeviceConfig.realDevice, which the manager reads when it rebuilds its side
 * panel.
 */
package com.dalterio.module.floatwindow;

import android.text.TextUtils;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.device.EmulatorDetector;
import com.dalterio.module.login.config.DeviceConfig;

class EmulatorCheckCallback extends BaseHttpCallback {
    final EmulatorCheckTask task;

    EmulatorCheckCallback(EmulatorCheckTask task) {
        this.task = task;
    }

    @Override
    public void handleError(final int code, final String message) {
        // A failed check still schedules the ball, so an error never keeps it hidden;
        // task.dismissFirst decides whether the panel is torn down first.
        task.manager.showBallDelayed(task.dismissFirst);
    }

    @Override
    public void onDataReceived(final HttpResponse response) {
        if (response.code == 200) {
            if (SdkStore.getDeviceEmulator(task.manager.activity.getApplicationContext()).equals("emulator")) {
                LogUtils.log("FWManager", "Emulator: true");
            } else if (SdkStore.getDeviceEmulator(task.manager.activity.getApplicationContext()).equals("device")) {
                LogUtils.log("FWManager", "Emulator: false");
                DeviceConfig.realDevice = true;
            } else if (TextUtils.isEmpty(SdkStore.getDeviceEmulator(task.manager.activity))) {
                if (EmulatorDetector.getInstance().isEmulator(task.manager.activity.getApplicationContext())) {
                    LogUtils.log("FWManager", "Emulator: true");
                    task.manager.showBallDelayed(task.dismissFirst);
                    SdkStore.setDeviceEmulator(task.manager.activity.getApplicationContext(), "emulator");
                    return;
                } else {
                    LogUtils.log("FWManager", "Emulator: false");
                    DeviceConfig.realDevice = true;
                    task.manager.showBallDelayed(task.dismissFirst);
                    SdkStore.setDeviceEmulator(task.manager.activity.getApplicationContext(), "device");
                    return;
                }
            } else {
                // any other stored value leaves the ball hidden
                return;
            }
            task.manager.showBallDelayed(task.dismissFirst);
        } else {
            task.manager.showBallDelayed(task.dismissFirst);
        }
    }

}

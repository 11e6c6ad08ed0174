/*
 * Handles the reply to the device-active report that InitReportCallback sends after an init report
 * is answered with code 11000, reusing that callback's manager and record. The record is deleted
 * from the cache only when this reply carries code 200.
 */
package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.util.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceReportCallback implements RastarTrackHttpCallback {
    final InitReportCallback initCallback;

    DeviceReportCallback(InitReportCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onFail(int code, String errorMsg) {
        TrackLog.debug("device report onFail-->code:"+code+" errorMsg:"+errorMsg);
    }

    @Override
    public void onSuccess(String result) throws JSONException {
        // Unlike the other reply callbacks, this one does not catch parse errors, so a reply that
        // isn't JSON throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
            initCallback.cacheManager.removeTrackInfo(initCallback.infos);
            TrackLog.debug("device report success!");
        }
    }
}

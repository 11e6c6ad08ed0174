/*
 * Interprets the server reply to an init (active) report that TrackCacheManager dispatched for one
 * cached record. Codes 200 and 202 delete the record, which also queues a rewrite of the cache
 * file. Code 11000 sends a device-active report whose reply goes to DeviceReportCallback. Any
 * other code, a failed request or an unparseable reply leaves the record cached.
 */
package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.TrackLog;

import org.json.JSONObject;

class InitReportCallback implements RastarTrackHttpCallback {
    /**
     * Package-visible so that DeviceReportCallback can reach the manager and the record through
     * this instance.
     */
    final TrackCacheManager cacheManager;
    final TrackInfos infos;
    InitReportCallback(TrackCacheManager cacheManager, TrackInfos infos) {
        this.cacheManager = cacheManager;
        this.infos = infos;
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                TrackLog.debug("init collect report success!");
                cacheManager.removeTrackInfo(infos);
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                EventReporter.reportDeviceActive(cacheManager.appContext, infos, new DeviceReportCallback(this));
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 202) {
                cacheManager.removeTrackInfo(infos);
                TrackLog.debug("device report onFail-->code:202 errorMsg:删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Interprets the server reply to a next-day login report for one cached record. Codes 200 and 202
 * remove the record from the cache. Code 11000 sends a device-active report and hands its reply to
 * a TomorrowLoginReportRetryCallback wrapping this instance. Other codes and malformed replies
 * keep the record.
 */
package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.TrackLog;

import org.json.JSONObject;

class TomorrowLoginReportCallback implements RastarTrackHttpCallback {
    final TrackCacheManager cacheManager;
    final TrackInfos infos;

    TomorrowLoginReportCallback(TrackCacheManager cacheManager, TrackInfos infos) {
        this.cacheManager = cacheManager;
        this.infos = infos;
    }

    /**
     * A failed request removes nothing, so the record stays cached and is dispatched again by the
     * next reportStoredInfos pass.
     */
    @Override
    public void onFail(int code, String errorMsg) {
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                cacheManager.removeTrackInfo(infos);
                TrackLog.debug("Tomorrow login collect: report success!");
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                EventReporter.reportDeviceActive(cacheManager.appContext, infos, new TomorrowLoginReportRetryCallback(this));
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 202) {
                cacheManager.removeTrackInfo(infos);
                TrackLog.debug("Tomorrow login report onFail-->code:202删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

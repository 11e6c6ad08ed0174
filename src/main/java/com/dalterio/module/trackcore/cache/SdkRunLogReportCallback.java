/*
 * Interprets the server reply to an SDK run-log report for one cached record. Codes 200 and 202
 * remove the record from the cache. Code 11000 sends a device-active report and hands its reply to
 * an SdkRunLogReportRetryCallback wrapping this instance. Other codes, request failures and
 * malformed replies leave the record cached.
 */
package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.SdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class SdkRunLogReportCallback implements RastarTrackHttpCallback {
    final TrackCacheManager cacheManager;
    final TrackInfos infos;

    SdkRunLogReportCallback(TrackCacheManager cacheManager, TrackInfos infos) {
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
                cacheManager.removeTrackInfo(infos);
                // The action is read by base64-decoding and protobuf-parsing the stored log
                // payload after the removal, so a decode failure only skips this log line.
                TrackLog.debug("Running log:"+SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr())).getAction()+" report success!");
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                EventReporter.reportDeviceActive(cacheManager.appContext, infos, new SdkRunLogReportRetryCallback(this));
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 202) {
                cacheManager.removeTrackInfo(infos);
                TrackLog.debug("Running log report onFail-->code:202删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

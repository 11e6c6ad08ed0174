/*
 * Interprets the server reply to an SDK dot (node) report for one cached record. Codes 200 and 202
 * remove the record from the cache. Code 11000 sends a device-active report and hands its reply to
 * an SdkDotReportRetryCallback wrapping this instance. Other codes, request failures and malformed
 * replies leave the record cached.
 */
package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.SdkDotOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class SdkDotReportCallback implements RastarTrackHttpCallback {
    final TrackCacheManager cacheManager;
    final TrackInfos infos;

    SdkDotReportCallback(TrackCacheManager cacheManager, TrackInfos infos) {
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
                // The node name comes from base64-decoding the stored dot payload and parsing it
                // as a protobuf. The record has already been removed, so if this decode throws,
                // only the log line is lost to the catch below.
                TrackLog.debug("node:"+SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode()+" report success");
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                EventReporter.reportDeviceActive(cacheManager.appContext, infos, new SdkDotReportRetryCallback(this));
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 202) {
                cacheManager.removeTrackInfo(infos);
                TrackLog.debug("node:"+SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode()+" report onFail-->code:202删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

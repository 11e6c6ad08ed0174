/*
 * Waits for the device report's answer and, if its JSON has code 200, resends the cached record
 * through EventReporter.reportRunError with the app context, record and callback of the wrapped
 * SdkRunErrReportCallback.
 */
package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.util.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow-up for SdkRunErrReportCallback: once the device report answers 200, the cached record is sent
 * again with the original callback.
 */
class SdkRunErrReportRetryCallback implements RastarTrackHttpCallback {
    final SdkRunErrReportCallback reportCallback;

    SdkRunErrReportRetryCallback(SdkRunErrReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }

    @Override
    public void onFail(int code, String errorMsg) {
        TrackLog.debug("device report onFail-->code:" + code + " errorMsg:" + errorMsg);
    }

    @Override
    public void onSuccess(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // A missing or other code, or a failure, ends the chain without resending; a body that is
        // not JSON or a non-numeric code throws JSONException.
        if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
            EventReporter.reportRunError(reportCallback.cacheManager.appContext, reportCallback.infos, reportCallback);
        }
    }
}

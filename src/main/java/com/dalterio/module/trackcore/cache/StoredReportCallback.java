package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a replayed role-task or gyro record: codes 200 and 202 remove it from the cache, any
 * other answer or a failure keeps it for the next replay.
 */
class StoredReportCallback implements RastarTrackHttpCallback {
    final TrackCacheManager cacheManager;
    final TrackInfos infos;

    StoredReportCallback(TrackCacheManager cacheManager, TrackInfos infos) {
        this.cacheManager = cacheManager;
        this.infos = infos;
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }

    @Override
    public void onSuccess(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        if (code == 200 || code == 202) {
            cacheManager.removeTrackInfo(infos);
            TrackLog.debug(infos.getTrackEvent().trim() + " report code:" + code);
        }
    }
}

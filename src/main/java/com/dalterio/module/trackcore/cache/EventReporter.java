/*
 * Posts tracking payloads to one collection endpoint, one static method per kind of payload. Each
 * method first checks that info, its trackEvent and the single payload field it sends are
 * non-empty, and logs and returns otherwise. It then has ReportParams.buildParams add the event,
 * timestamp, version and data fields and sign them, and posts them with
 * ReportParams.defaultHeaders through HttpPoster, which handles the callback. The static basicInfo
 * set by initCollect acts as shared state: the gyroscope, role task, run error, run log and
 * tomorrow-login methods refuse to send while it is null. reportDeviceActive, reportNodeLog and
 * submitRoleInfos skip that check, so only those three can be called before initCollect.
 */
package com.dalterio.module.trackcore.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.Comm;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.util.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import java.util.HashMap;

public class EventReporter {

    /**
     * Process-wide parsed BasicInfo, written only by initCollect and null until then; the five
     * gated report methods test it for null and do not read its contents.
     */
    private static Comm.BasicInfo basicInfo;

    public static void initCollect(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        // initCollect needs three fields, one more than the other methods: basicInfoStr,
        // deviceActiveInfoStr and trackEvent.
        if (info == null || TextUtils.isEmpty(info.getBasicInfoStr())
                || TextUtils.isEmpty(info.getDeviceActiveInfoStr())
                || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqInitCollect TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            Comm.BasicInfo basicInfo = null;
            // A parse failure is only printed; the local stays null, and assigning it below also
            // clears any BasicInfo saved by an earlier call, so gated reports go back to refusing.
            try {
                basicInfo = Comm.BasicInfo.parseFrom(EncodeUtils.base64Decode(info.getBasicInfoStr()));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            EventReporter.basicInfo = basicInfo;
            // The request carries deviceActiveInfoStr as its data, so initCollect also acts as a
            // device-active report; the basic info is only kept in memory.
            params = ReportParams.buildParams(context, params, info, info.getDeviceActiveInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportDeviceActive(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        // The map is created before validation but only used on the success path, where
        // buildParams fills it in place and returns the same instance.
        HashMap<String, String> params = new HashMap<>();
        if (info == null || TextUtils.isEmpty(info.getDeviceActiveInfoStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkDevice TrackInfos 参数不完整");
        } else {
            params = ReportParams.buildParams(context, params, info, info.getDeviceActiveInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportGyroscope(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        // The gate comes before the input check, so a call made before initCollect logs only this
        // message, even when info is also incomplete.
        if (basicInfo == null) {
            TrackLog.debug("please init collect first!");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getGyroInfoStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkGyroscope TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getGyroInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportNodeLog(Context context, TrackInfos info, RastarTrackHttpCallback callback) {

        // Unlike the gyroscope report, node logs are sent whether or not initCollect has run.
        if (info == null || TextUtils.isEmpty(info.getSdkDotInfoStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkNodeLog TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getSdkDotInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportRoleTask(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        if (basicInfo == null) {
            TrackLog.debug("please init collect first!");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getSdkRoleTaskStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkRoleTask TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getSdkRoleTaskStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportRunError(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        if (basicInfo == null) {
            TrackLog.debug("please init collect first!");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getSdkRunErrInfoStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkRunError TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getSdkRunErrInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportRunLog(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        if (basicInfo == null) {
            TrackLog.debug("please init collect first!");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getSdkRunLogInfoStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkRunLog TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getSdkRunLogInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void reportTomorrowLoginLog(Context context, TrackInfos info, RastarTrackHttpCallback callback) {

        // Same gate as the other post-init reports: nothing is sent until initCollect has stored a
        // parsed BasicInfo.
        if (basicInfo == null) {
            TrackLog.debug("please init collect first!");
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getSdkTomorrowLoginLogStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSdkTomorrowLoginLog TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getSdkTomorrowLoginLogStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

    public static void submitRoleInfos(Context context, TrackInfos info, RastarTrackHttpCallback callback) {
        // Role info submission skips the basicInfo check, so it can be sent before initCollect.
        if (info == null || TextUtils.isEmpty(info.getRoleInfoStr()) || TextUtils.isEmpty(info.getTrackEvent())) {
            TrackLog.debug("reqSubmitRoleInfos TrackInfos 参数不完整");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params = ReportParams.buildParams(context, params, info, info.getRoleInfoStr());
            HttpPoster.post("https://data-collect.tracker.example/v1/event-data/do", params, ReportParams.defaultHeaders(), callback);
        }
    }

}

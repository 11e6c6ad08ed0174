/*
 * Static entry point for analytics reporting: each method logs under one tag, then forwards to the
 * tracking helper, or to TrackHttp for error uploads. Role and task events turn a string map of
 * role fields into a RoleParams and attach SdkConfig.uid. When realServerId or realServerName is
 * blank, it is filled from serverId or serverName. The class holds no state beyond the log tag.
 */
package com.dalterio.module.track;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.trackcore.RastarEventType;
import com.dalterio.module.trackcore.RastarTrackHelper;
import com.dalterio.module.trackcore.RastarTrackResult;
import com.dalterio.module.trackcore.bean.RoleParams;

import java.util.HashMap;

// 数据上报
public class TrackFacade {

    private static final String TAG = "RSTracker";

    public static void initDevice(Context context) {
        RastarTrackHelper.onEventInitDevice(context);
    }

    /**
     * Wraps the caller's callback so each result is logged first and then forwarded; a null
     * callback is allowed, and then only the log happens.
     */
    public static void reportError(Context context, final RSHttpCallback callback) {
        log("trackSDKReportError do. ");
        TrackHttp.report(context, new RSHttpCallback() {
            @Override
            public void onFail(int code, String msg) {
                log("trackSDKReportError\nonFail --> " + msg);
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }

            @Override
            public void onSuccess(String msg) {
                log("trackSDKReportError\nonSuccess --> " + msg);
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }
        });
    }

    public static void initOaid(Context context, RastarTrackResult result) {
        RastarTrackHelper.initObtainOaid(context, result);
    }

    public static void runLog(Context context, String runAction) {
        log("trackSDKRunLog do. runAction --> " + runAction);
        RastarTrackHelper.onEventRunning(runAction);
    }

    public static void logError(Context context, String errorAction, String errorMsg) {
        log("trackSDKError do. \nerrorAction --> " + errorAction + "\nerrorMsg --> " + errorMsg);
        RastarTrackHelper.onEventRunError(errorAction, errorMsg);
    }

    public static void initActive(Context context, String appId, String platformId, String gameId, String channel, boolean v4Channel) {
        RastarTrackHelper.initActive(context, appId, platformId, gameId, channel, v4Channel);
    }

    public static void roleAction(Context context, String action, HashMap<String, String> roleTrackInfos) {
        // Works on a copy, so the caller's map is left unchanged; a null map throws in putAll.
        HashMap<String,String> infos = new HashMap<>();
        infos.putAll(roleTrackInfos);
        try {
            // A non-empty timeCreate is parsed as a number and gets three zeros appended as text,
            // e.g. "1500" becomes "1500000"; a missing or empty value takes TimeUtils.now().
            infos.put("timeCreate", infos.containsKey("timeCreate") && !TextUtils.isEmpty(infos.get("timeCreate")) ? Long.parseLong(infos.get("timeCreate")) + "000" : TimeUtils.now() + "");
        } catch (Throwable e) {
            // Reached when timeCreate is not a valid long, so a bad value falls back to the
            // current time instead of failing the event.
            infos.put("timeCreate", TimeUtils.now() + "");
        }
        // Logged before the server fallbacks below are applied, so the log can show blank
        // realServer fields.
        log("trackRoleAction do. \naction --> " + action + "\ntrackInfos --> " + SystemUtils.mapToJson(infos));
        if (TextUtils.isEmpty(infos.get("realServerId"))) {
            infos.put("realServerId", infos.get("serverId"));
        }
        if (TextUtils.isEmpty(infos.get("realServerName"))) {
            infos.put("realServerName", infos.get("serverName"));
        }
        // timeCreate is parsed a second time here, from the string built above.
        RoleParams params = new RoleParams()
                .setRoleName(infos.get("roleName")).setRoleId(infos.get("roleId"))
                .setServerName(infos.get("serverName")).setServerId(infos.get("serverId"))
                .setPartyName(infos.get("partyName")).setVip(infos.get("vip"))
                .setRoleLevel(infos.get("roleLevel"))
                .setRealServerId(infos.get("realServerId")).setRealServerName(infos.get("realServerName"))
                .setCreateTime(TextUtils.isEmpty(infos.get("timeCreate")) ? 0 : Long.parseLong(infos.get("timeCreate")));
        // Any action other than the four listed leaves eventType null, and it is passed on as
        // null; a null action throws when the switch evaluates it.
        RastarEventType eventType = null;
        switch (action) {
            case "enter":
                eventType = RastarEventType.ENTER_GAME;
                break;
            case "create":
                eventType = RastarEventType.ROLE_CREATE;
                break;
            case "up_level":
                eventType = RastarEventType.ROLE_LEVELUP;
                break;
            case "update":
                eventType = RastarEventType.ROLE_UPDATE;
                break;
        }
        RastarTrackHelper.onEventGameRole(params, SdkConfig.uid, eventType);
    }

    public static void gyroscope(String data) {
        log("trackSDKGyroscopeCollect do  --> " + data);
        RastarTrackHelper.onEventGyro(data);
    }

    public static void daySpan(String start, String end, String joinCount) {
        RastarTrackHelper.onEvenDaySpan(start, end, joinCount);
    }

    /**
     * Unlike roleAction, this edits the caller's map in place, adding the fallback keys and the
     * default task_type.
     */
    public static void roleTaskAction(HashMap<String, String> infos) {
        log("trackRoleTaskAction do. \ninfos --> " + SystemUtils.mapToJson(infos));
        if (TextUtils.isEmpty(infos.get("realServerId"))) {
            infos.put("realServerId", infos.get("serverId"));
        }
        if (TextUtils.isEmpty(infos.get("realServerName"))) {
            infos.put("realServerName", infos.get("serverName"));
        }
        // Defaulting task_type to "1" gives the parseInt below a value, and a blank coast_time
        // becomes 0; a non-numeric value in either throws NumberFormatException, which is not
        // caught here.
        if (TextUtils.isEmpty(infos.get("task_type"))) {
            infos.put("task_type", "1");
        }
        RoleParams params = new RoleParams()
                .setRoleName(infos.get("roleName")).setRoleId(infos.get("roleId"))
                .setServerName(infos.get("serverName")).setServerId(infos.get("serverId"))
                .setRoleLevel(infos.get("roleLevel")).setTaskParentId(infos.get("task_parent_id"))
                .setTaskId(infos.get("gameTaskId")).setTaskName(infos.get("gameTaskName"))
                .setRealServerId(infos.get("realServerId")).setRealServerName(infos.get("realServerName"))
                .setCoastTime(TextUtils.isEmpty(infos.get("coast_time")) ? 0 : Integer.parseInt(infos.get("coast_time")))
                .setTaskType(Integer.parseInt(infos.get("task_type")));
        RastarTrackHelper.onEventRoleTask(params, SdkConfig.uid);
    }

    /**
     * The upload result is only logged and never reaches the caller.
     */
    public static void responseFormatError(Context context, String responseBody) {
        log("trackSDKResponseFormatError do. ");
        TrackHttp.reportFormatError(context, responseBody, new RSHttpCallback() {
            @Override
            public void onFail(int code, String msg) {
                log("trackSDKResponseFormatError\nonFail --> " + msg);
            }

            @Override
            public void onSuccess(String msg) {
                log("trackSDKResponseFormatError\nonSuccess --> " + msg);
            }
        });
    }

    public static void nodeLog(Context context, String action) {
        log("trackSDKNodeLog do. node --> " + action);
        RastarTrackHelper.onEventNode(action);
    }

    private static void log(String msg) {
        LogUtils.log(TAG, msg);
    }

}

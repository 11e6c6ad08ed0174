/*
 * Builds protobuf tracking records for device activation, role events, role tasks, gyroscope
 * readings, SDK nodes, run logs, run errors and next-day logins. Each record is base64-encoded
 * into one field of a TrackInfos envelope and posted through EventReporter. initSdk must run
 * first: it syncs the server clock, then reportDeviceActive fills the shared static basicInfo and
 * deviceActiveInfo, stores a run id and creates the shared TrackCacheManager. Until then every
 * public report method logs and returns. Each report first flushes stored envelopes and then sends
 * its own; the upload methods read the response JSON "code" to decide between success, delayed
 * retry with a budget of 60, caching for a later flush, or doing nothing.
 */
package com.dalterio.module.trackcore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.module.testcore.RastarTestAbs;
import com.dalterio.module.trackcore.bean.Comm;
import com.dalterio.module.trackcore.bean.DeviceActiveOuterClass;
import com.dalterio.module.trackcore.bean.ExtraDeviceInfo;
import com.dalterio.module.trackcore.bean.GyroOuterClass;
import com.dalterio.module.trackcore.bean.RoleOuterClass;
import com.dalterio.module.trackcore.bean.RoleParams;
import com.dalterio.module.trackcore.bean.Roletask;
import com.dalterio.module.trackcore.bean.SdkDotOuterClass;
import com.dalterio.module.trackcore.bean.SdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.SdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.TomorrowLoginLogClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.cache.EventReporter;
import com.dalterio.module.trackcore.cache.HttpPoster;
import com.dalterio.module.trackcore.cache.TrackCacheManager;
import com.dalterio.module.trackcore.msa.MittApi;
import com.dalterio.module.trackcore.settings.TrackPrefs;
import com.dalterio.module.trackcore.util.DeviceInfo;
import com.dalterio.module.trackcore.util.MittApiProvider;
import com.dalterio.module.trackcore.util.ServerTime;
import com.dalterio.module.trackcore.util.TrackLog;
import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.NetworkUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点工具类
 */
public final class TrackReporter {
    private TrackReporter() {
    }

    /**
     * Shared identity block (app, channel and md ids plus device id) embedded in every message and
     * envelope. It is null until reportDeviceActive runs, and the public report methods treat that
     * null as "not initialised".
     */
    private static Comm.BasicInfo basicInfo;
    /**
     * Last built device-activation record, kept so reportCachedDevice can resend it when an upload
     * receives code 11000; null before reportDeviceActive.
     */
    private static DeviceActiveOuterClass.DeviceActiveV15 deviceActiveInfo;
    /**
     * Shared store for envelopes that were not delivered. reportDeviceActive always replaces it;
     * the other report methods create it from appContext only if it is still null, and every
     * report calls reportStoredInfos on it before sending.
     */
    private static TrackCacheManager reportCache;
    /**
     * Set by initSdk and used by every public report method; null means initSdk has never been
     * called.
     */
    private static Context appContext;
    /**
     * Submit type of the most recent reportRoleEvent call, assigned before parameter validation.
     * uploadRole's success callback reads it when the response arrives, so overlapping role
     * reports all see whichever value was written last.
     */
    static String roleSubmitType;
    /**
     * Built only on the first initSdk call from its isDebug flag; later calls keep the first
     * setting.
     */
    private static TrackLog trackConfig;
    /**
     * Optional test hook created by reflection in uploadRole. It stays null when the class cannot
     * be found or constructed, and the lookup is then repeated on every role upload.
     */
    public static RastarTestAbs testCore;
    /**
     * Posts to the main looper. All 500 ms and 1000 ms delayed notifications and retries run there.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上报缓存中的设备激活数据
     *
     * @param context Context
     * @param needSendTime 重试次数
     */
    public static void reportCachedDevice(final Context context, final int needSendTime) {
        // Does nothing until reportDeviceActive has set both messages. Only the basic and
        // device-active payloads are filled and every other payload is an empty string, the same
        // one-payload-per-envelope pattern every envelope in this class follows.
        if (null != basicInfo && null != deviceActiveInfo) {
            final TrackInfos trackInfos = new TrackInfos();
            // The timestamp comes from the server-corrected clock that initSdk synchronises before
            // the first activation report.
            trackInfos.setTime(ServerTime.getServerTime() + "");
            trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
            trackInfos.setSdkRunLogInfoStr("");
            trackInfos.setSdkRunErrInfoStr("");
            trackInfos.setSdkDotInfoStr("");
            trackInfos.setRoleInfoStr("");
            trackInfos.setDeviceActiveInfoStr(EncodeUtils.base64Encode2String(deviceActiveInfo.toByteArray()));
            trackInfos.setGyroInfoStr("");
            // This event name marks a resend, while the first activation report in
            // reportDeviceActive uses "active".
            trackInfos.setTrackEvent("cacheDeviceInfo");
            trackInfos.setSdkRoleTaskStr("");
            trackInfos.setSdkTomorrowLoginLogStr("");

            // Decodes the payload it just encoded, only to log it. A failure here is printed and
            // does not stop the send.
            try {
                DeviceActiveOuterClass.DeviceActiveV15 s = DeviceActiveOuterClass.DeviceActiveV15.parseFrom(EncodeUtils
                        .base64Decode(trackInfos.getDeviceActiveInfoStr()));
                TrackLog.debug("device report collect:" + s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The resend goes through EventReporter.reportDeviceActive, whereas the first
            // activation upload in uploadDeviceInit goes through EventReporter.initCollect.
            EventReporter.reportDeviceActive(context, trackInfos, new RastarTrackHttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code 200 counts as success. A missing code or any other value,
                        // 11000 and 202 included, goes to the retry branch.
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                            TrackLog.debug("device report success!");
                        } else {
                            // Retries immediately with one less. Called with 5, the chain sends at
                            // 5, 4, 3, 2, 1, 0 and -1, because a call at 0 still recurses and the
                            // call at -1 does not, so at most seven sends occur.
                            if (needSendTime >= 0) {
                                TrackLog.debug("device report fail! " + "重复次数：" + (needSendTime - 1));
                                reportCachedDevice(context, needSendTime - 1);

                            }
                        }
                    } catch (Exception e) {
                        // A response that is not valid JSON is only printed; no retry follows.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // A transport failure is only logged. It starts no retry and the envelope is
                    // not cached.
                    TrackLog.debug("device report onFail-->code:" + errorCode + " errorMsg:" + errorMsg);
                }
            });

        }
    }


    /**
     * Makes sure an OAID has been requested before result is notified; result may be null. A
     * stored non-empty OAID short-circuits everything, so the device query repeats only until one
     * value has been saved. reportDeviceActive reads the OAID from preferences, so its activation
     * record carries a value only if one was saved before it ran.
     */
    public static void fetchOaidThenNotify(final Context context, final RastarTrackResult result) {
        String deviceOaid = TrackPrefs.getDeviceOaid(context);
        if (!TextUtils.isEmpty(deviceOaid)) {
            if (null != result) {
                // The value is already stored, so result is notified synchronously on the calling
                // thread and no query is made.
                result.onResult();
            }
            return;
        }
        boolean status = false;
        // The query is tried only on API level 21 and above. Older devices keep status false and
        // get an immediate notification.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // status is whatever the selected provider returns. Any Throwable from selecting
                // or calling the provider is printed and leaves status false.
                status = MittApiProvider.getInstance().selectMittApi().getDeviceOAID(context, new MittApi.OaidCallback() {
                    @Override
                    public void onOaid(String oaid) {
                        try {
                            if (TextUtils.isEmpty(oaid)) {
                                oaid = "";
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            oaid = "";
                        }
                        // Only a non-empty value is persisted. A null or empty answer leaves the
                        // preference empty, so the next call queries again.
                        if (!TextUtils.isEmpty(oaid)) {
                            TrackPrefs.setDeviceOaid(context, oaid);
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // When the query reports it started, result is notified 500 ms later on mainHandler to
        // give the asynchronous callback time to store the OAID. Nothing waits for the callback
        // itself, so an answer that arrives after the delay is not yet in preferences when result
        // runs.
        if (status) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != result) {
                        result.onResult();
                    }
                }
            }, 500);
        } else {
            // If the query was not started, the caller is notified at once on the calling thread.
            if (null != result) {
                result.onResult();
            }
        }

    }

    /**
     * Entry point that must come before every other report. It saves the app key, asks the server
     * for its clock, and then goes on to reportDeviceActive, which fills basicInfo. appId, cchId
     * and mdId must be decimal integers after trimming, because reportDeviceActive parses them
     * with Integer.parseInt.
     */
    public static void initSdk(final Context context, final String appId, final String cchId, final String mdId, String appKey, boolean isDebug) {
        appContext = context;
        TrackPrefs.setAppKey(context, appKey);
        if (null == trackConfig) {
            trackConfig = new TrackLog.Builder().setEnabled(isDebug).build();
        }
        // The server-time request carries an empty parameter map. The response code decides only
        // whether the clock is updated, not whether activation is reported.
        HttpPoster.post("https://track.example/sdk/v1/hybrid/servertime", new HashMap<>(), null, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // A non-200 code leaves the server-time offset unchanged but still reports
                    // activation below.
                    if (code == 200) {
                        // data arrives as a JSON string inside the outer object and is parsed a
                        // second time. service_time_ms is read as a long millisecond value and
                        // becomes the base for every later getServerTime call.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        long serviceTime_ms = data.getLong("service_time_ms");
                        ServerTime.setServerTime(serviceTime_ms);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Activation is reported after the clock update, so its run id and timestamps use
                // server time. A response that cannot be parsed as expected leaves the clock as it
                // was.
                reportDeviceActive(context, appId, cchId, mdId);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failed time request still reports activation, using the clock as it was.
                reportDeviceActive(context, appId, cchId, mdId);
            }
        });
    }


    /**
     * Validates and sends one role-task event. Besides the init check, uid and all eight listed
     * fields must be non-empty, and params must not be null. uid must parse as an int and
     * roleLevel as a long, otherwise NumberFormatException escapes to the caller.
     */
    public static void reportRoleTask(final RoleParams params, final String uid) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        // uid is checked only for emptiness here. A value like "abc" passes this check and then
        // throws in Integer.parseInt below.
        if (TextUtils.isEmpty(uid)) {
            TrackLog.debug("userId can not be null");
            return;
        }
        if (TextUtils.isEmpty(params.getRoleId()) ||
                TextUtils.isEmpty(params.getRoleName()) ||
                TextUtils.isEmpty(params.getRoleLevel()) ||
                TextUtils.isEmpty(params.getServerId()) ||
                TextUtils.isEmpty(params.getServerName()) ||
                TextUtils.isEmpty(params.getTaskParentId()) ||
                TextUtils.isEmpty(params.getTaskId()) ||
                TextUtils.isEmpty(params.getTaskName())) {
            TrackLog.debug("RoleParams 参数不完整");
            return;
        }

        // uid is sent as a 32-bit int while roleLevel is parsed as a long, so "12" becomes 12L.
        // Cost time and the real server fields are not validated above.
        Roletask.RoleTask roleTaskMsg = Roletask.RoleTask.newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(uid))
                .setRoleName(params.getRoleName())
                .setRoleId(params.getRoleId())
                .setRoleLevel(Long.parseLong(params.getRoleLevel()))
                .setServerName(params.getServerName())
                .setServerId(params.getServerId())
                .setTaskParentId(params.getTaskParentId())
                .setTaskId(params.getTaskId())
                .setTaskName(params.getTaskName())
                .setCoastTime(params.getCoastTime())
                .setRealServerId(params.getRealServerId())
                .setRealServerName(params.getRealServerName())
                .build();
        // Only the role-task payload field is filled; every other payload is an empty string.
        TrackInfos roleInfos = new TrackInfos();
        roleInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        roleInfos.setTrackEvent("roleTask");
        roleInfos.setTime(ServerTime.getServerTime() + "");
        roleInfos.setSdkRunLogInfoStr("");
        roleInfos.setSdkRunErrInfoStr("");
        roleInfos.setSdkDotInfoStr("");
        roleInfos.setRoleInfoStr("");
        roleInfos.setDeviceActiveInfoStr("");
        roleInfos.setGyroInfoStr("");
        roleInfos.setSdkRoleTaskStr(EncodeUtils.base64Encode2String(roleTaskMsg.toByteArray()));
        roleInfos.setSdkTomorrowLoginLogStr("");

        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        // Stored envelopes are flushed first. The new event is then sent with a budget of 60 and
        // permission to resend the device activation once on code 11000.
        reportCache.reportStoredInfos();
        uploadRoleTask(appContext, roleInfos, reportCache, true, 60);
    }

    /**
     * Builds and uploads the role record for reportRoleEvent, which has already checked init and,
     * for the known event types, the required fields. uid, vip and roleLevel are all parsed as int
     * here, so an empty, null or non-numeric value throws NumberFormatException.
     */
    private static void sendRoleReport(final RoleParams params, final String uid, final int action) {
        // action is the number chosen in reportRoleEvent: 0 for entering the game and unknown
        // types, 1 for create, 2 for level-up and 3 for update.
        RoleOuterClass.Role trackMsg = RoleOuterClass.Role.newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(uid))
                .setActionValue(action)
                .setRoleName(params.getRoleName())
                .setRoleId(params.getRoleId())
                .setServerName(params.getServerName())
                .setServerId(params.getServerId())
                .setPartyName(params.getPartyName())
                .setVipLevel(Integer.parseInt(params.getVip()))
                .setRoleLevel(Integer.parseInt(params.getRoleLevel()))
                .setCreateTime(params.getCreateTime())
                .setRealServerId(params.getRealServerId())
                .setRealServerName(params.getRealServerName())
                .build();
        TrackInfos roleInfos = new TrackInfos();
        roleInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        roleInfos.setTrackEvent("role");
        roleInfos.setTime(ServerTime.getServerTime() + "");
        roleInfos.setSdkRunLogInfoStr("");
        roleInfos.setSdkRunErrInfoStr("");
        roleInfos.setSdkDotInfoStr("");
        roleInfos.setRoleInfoStr(EncodeUtils.base64Encode2String(trackMsg.toByteArray()));
        roleInfos.setDeviceActiveInfoStr("");
        roleInfos.setGyroInfoStr("");
        roleInfos.setSdkRoleTaskStr("");
        roleInfos.setSdkTomorrowLoginLogStr("");

        // Uses the shared reportCache, which reportRoleEvent has already made non-null.
        uploadRole(appContext, roleInfos, reportCache, true, 60);
    }

    /**
     * Maps eventType to a numeric action, checks the fields that event requires, flushes the cache
     * and then sends through sendRoleReport. params and eventType must not be null.
     */
    public static void reportRoleEvent(RoleParams params, String uid, RastarEventType eventType) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        // Recorded before validation, so even a rejected event changes the submit type that
        // uploadRole later hands to the test hook.
        roleSubmitType = eventType.getSubmitType();
        final int action;
        // Every known type needs role id, name and level, server id and name; all but update also
        // need vip and party name. Enter-game and create add create time, and level-up adds create
        // time and level-up time.
        switch (eventType) {
            case ROLE_LEVELUP:
                action = 2;
                if (TextUtils.isEmpty(params.getRoleId()) ||
                        TextUtils.isEmpty(params.getRoleName()) ||
                        TextUtils.isEmpty(params.getRoleLevel()) ||
                        TextUtils.isEmpty(params.getServerId()) ||
                        TextUtils.isEmpty(params.getServerName()) ||
                        TextUtils.isEmpty(params.getVip()) ||
                        TextUtils.isEmpty(params.getPartyName()) ||
                        TextUtils.isEmpty(String.valueOf(params.getCreateTime())) ||
                        TextUtils.isEmpty(String.valueOf(params.getLevelUpTime()))) {
                    TrackLog.debug("RoleParams 参数不完整");
                    return;
                }
                break;
            case ENTER_GAME:
                action = 0;
                if (TextUtils.isEmpty(params.getRoleId()) ||
                        TextUtils.isEmpty(params.getRoleName()) ||
                        TextUtils.isEmpty(params.getRoleLevel()) ||
                        TextUtils.isEmpty(params.getServerId()) ||
                        TextUtils.isEmpty(params.getServerName()) ||
                        TextUtils.isEmpty(params.getVip()) ||
                        TextUtils.isEmpty(params.getPartyName()) ||
                        TextUtils.isEmpty(String.valueOf(params.getCreateTime()))) {
                    TrackLog.debug("RoleParams 参数不完整");
                    return;
                }
                break;
            case ROLE_UPDATE:
                action = 3;
                if (TextUtils.isEmpty(params.getRoleId()) ||
                        TextUtils.isEmpty(params.getRoleName()) ||
                        TextUtils.isEmpty(params.getRoleLevel()) ||
                        TextUtils.isEmpty(params.getServerId()) ||
                        TextUtils.isEmpty(params.getServerName()) ||
                        TextUtils.isEmpty(params.getVip()) ||
                        TextUtils.isEmpty(params.getPartyName())) {
                    TrackLog.debug("RoleParams 参数不完整");
                    return;
                }
                break;
            case ROLE_CREATE:
                action = 1;
                if (TextUtils.isEmpty(params.getRoleId()) ||
                        TextUtils.isEmpty(params.getRoleName()) ||
                        TextUtils.isEmpty(params.getRoleLevel()) ||
                        TextUtils.isEmpty(params.getServerId()) ||
                        TextUtils.isEmpty(params.getServerName()) ||
                        TextUtils.isEmpty(params.getVip()) ||
                        TextUtils.isEmpty(params.getPartyName()) ||
                        TextUtils.isEmpty(String.valueOf(params.getCreateTime()))) {
                    TrackLog.debug("RoleParams 参数不完整");
                    return;
                }
                break;
            // Any other event type sends action 0 with no field check. An empty or null vip or
            // role level then throws NumberFormatException in sendRoleReport.
            default:
                action = 0;
        }
        // The cache is created from appContext if it is missing. The flush runs before the send,
        // so older stored events are submitted before this one.
        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        reportCache.reportStoredInfos();
        sendRoleReport(params, uid, action);
    }

    /**
     * Sends one gyroscope reading. xyz is passed through as a single string without parsing.
     */
    public static void reportGyro(String xyz) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        // The gyro record carries only basicInfo and the xyz string.
        GyroOuterClass.Gyro trackMsg = GyroOuterClass.Gyro.newBuilder()
                .setBasic(basicInfo)
                .setXyz(xyz)
                .build();
        TrackInfos gyroInfos = new TrackInfos();
        gyroInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        gyroInfos.setTrackEvent(" gyroChange");
        gyroInfos.setTime(ServerTime.getServerTime() + "");
        gyroInfos.setSdkRunLogInfoStr("");
        gyroInfos.setSdkRunErrInfoStr("");
        gyroInfos.setSdkDotInfoStr("");
        gyroInfos.setRoleInfoStr("");
        gyroInfos.setDeviceActiveInfoStr("");
        gyroInfos.setGyroInfoStr(EncodeUtils.base64Encode2String(trackMsg.toByteArray()));
        gyroInfos.setSdkRoleTaskStr("");
        gyroInfos.setSdkTomorrowLoginLogStr("");

        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        reportCache.reportStoredInfos();
        // Sends through uploadGyro, whose retry rules differ from the other upload methods.
        uploadGyro(appContext, gyroInfos, reportCache, true, 60);
    }

    /**
     * Sends one SDK run error tagged with the run id that reportDeviceActive stored, so every
     * error from the same initialisation carries the same run id.
     */
    public static void reportRunError(String action, String errorMsg) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        SdkRunErrOuterClass.SdkRunErr trackMsg = SdkRunErrOuterClass.SdkRunErr.newBuilder()
                .setBasic(basicInfo)
                .setRunId(TrackPrefs.getSdkRunId(appContext))
                .setAction(action)
                .setErrMsg(errorMsg)
                .build();

        TrackInfos runErrInfos = new TrackInfos();
        runErrInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        runErrInfos.setTrackEvent("sdkRunError");
        runErrInfos.setTime(ServerTime.getServerTime() + "");
        runErrInfos.setSdkRunLogInfoStr("");
        runErrInfos.setSdkRunErrInfoStr(EncodeUtils.base64Encode2String(trackMsg.toByteArray()));
        runErrInfos.setSdkDotInfoStr("");
        runErrInfos.setRoleInfoStr("");
        runErrInfos.setDeviceActiveInfoStr("");
        runErrInfos.setGyroInfoStr("");
        runErrInfos.setSdkRoleTaskStr("");
        runErrInfos.setSdkTomorrowLoginLogStr("");

        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        reportCache.reportStoredInfos();
        // Same flush-then-send order as the other reports, with a budget of 60.
        uploadRunError(appContext, runErrInfos, reportCache, true, 60);
    }

    /**
     * Sends a TomorrowLgoinLog record for uid. uid must parse as an int, and uName and ext are
     * passed through unchanged.
     */
    public static void reportTomorrowLogin(String uid, String uName, String ext) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        TomorrowLoginLogClass.TomorrowLgoinLog trackMsg = TomorrowLoginLogClass.TomorrowLgoinLog.newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(uid))
                .setUname(uName)
                .setExt(ext)
                .build();

        TrackInfos loginLogInfos = new TrackInfos();
        loginLogInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        loginLogInfos.setTrackEvent("tomorrow_login");
        loginLogInfos.setTime(ServerTime.getServerTime() + "");
        loginLogInfos.setSdkRunLogInfoStr("");
        loginLogInfos.setSdkRunErrInfoStr("");
        loginLogInfos.setSdkDotInfoStr("");
        loginLogInfos.setRoleInfoStr("");
        loginLogInfos.setDeviceActiveInfoStr("");
        loginLogInfos.setGyroInfoStr("");
        loginLogInfos.setSdkRoleTaskStr("");
        loginLogInfos.setSdkTomorrowLoginLogStr(EncodeUtils.base64Encode2String(trackMsg.toByteArray()));

        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        reportCache.reportStoredInfos();
        uploadTomorrowLogin(appContext, loginLogInfos, reportCache, true, 60);
    }

    /**
     * Builds the shared identity and activation records from device data, stores a fresh run id,
     * replaces the shared cache and uploads the activation. It is called only from initSdk's
     * server-time callbacks, after the clock has been set when the server answered.
     */
    private static void reportDeviceActive(Context context, String appId, String cchId, String mdId) {
        // The run id is the MD5 hex of the device id followed by the current server time as text.
        // Because the time changes, every initialisation produces a new id, which run logs and run
        // errors then carry.
        String uuid = DeviceInfo.md5Hex(DeviceIdProvider.getInstance().getDeviceId(context)
                + ServerTime.getServerTime());
        TrackPrefs.setSdkRunId(context, uuid);
        // Each id is trimmed and parsed as a decimal int, so " 1001 " becomes 1001. A non-numeric
        // id throws NumberFormatException before basicInfo is assigned, leaving every report
        // method in its not-initialised state.
        basicInfo = Comm.BasicInfo.newBuilder()
                .setAppId(Integer.parseInt(appId.trim()))
                .setCchId(Integer.parseInt(cchId.trim()))
                .setMdId(Integer.parseInt(mdId.trim()))
                .setDeviceId(DeviceIdProvider.getInstance().getDeviceId(context))
                .build();
        // Proxy state is serialised as a small JSON string: isConnectProxy is "1" or "0", and host
        // and port fall back to empty strings when none is set.
        JSONObject proxyJson = new JSONObject();
        try {
            proxyJson.put("isConnectProxy", NetworkUtils.isWifiProxy() ? "1" : "0");
            proxyJson.put("host", TextUtils.isEmpty(NetworkUtils.getProxyHost()) ? "" : NetworkUtils.getProxyHost());
            proxyJson.put("port", TextUtils.isEmpty(NetworkUtils.getProxyPort()) ? "" : NetworkUtils.getProxyPort());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The VPN flag and the proxy JSON travel in a nested extra-info message inside the
        // activation record.
        ExtraDeviceInfo.AppleDeviceInfo extraDeviceInfo = ExtraDeviceInfo.AppleDeviceInfo.newBuilder()
                .setIsOpenVpn(NetworkUtils.isUsingVPN(context) ? Comm.YesOrNo.YES : Comm.YesOrNo.NO)
                .setCurrentProxyStatus(proxyJson.toString())
                .build();
        // adnetId is always "0". The OAID is read from preferences, so it holds a value only if
        // fetchOaidThenNotify stored one earlier.
        deviceActiveInfo = DeviceActiveOuterClass.DeviceActiveV15.newBuilder()
                .setBasic(basicInfo)
                .setAdnetId("0")
                .setAndroidId(DeviceIdProvider.getInstance().getAndroidId(context))
                .setOaid(TrackPrefs.getDeviceOaid(context))
                .setMac(DeviceIdProvider.getInstance().getMacAddress(context))
                .setImei(DeviceIdProvider.getInstance().getImei(context))
                .setPackageName(DeviceInfo.getPackageName(context))
                .setDeviceBrand(DeviceInfo.getManufacturer())
                .setDeviceModel(DeviceInfo.getModel())
                .setOsValue(DeviceInfo.getPlatformCode())
                .setOsVer(DeviceInfo.getOsVersion())
                .setSdkVer(DeviceInfo.getAppSdkVersion())
                .setWpi(DeviceInfo.getScreenWidth(context))
                .setHpi(DeviceInfo.getScreenHeight(context))
                .setMemtotal(DeviceInfo.getTotalMemory())
                .setCpuArchitecture(DeviceInfo.getCpuAbi())
                .setNet(DeviceInfo.getNetworkTypeName(context))
                .setAppVer(DeviceInfo.getAppVersionName(context))
                .setAppVersionCode(DeviceInfo.getAppVersionCode(context))
                .setTimeZone(DeviceInfo.getTimeZoneId())
                .setLanguage(DeviceInfo.getSystemLocale() + "")
                .setDisk(DeviceInfo.getDefaultLong())
                .setCarrierInfo(DeviceInfo.getSimOperatorName(context))
                .setCountryCode(DeviceInfo.getCountryCode(context))
                .setAppleDeviceInfo(extraDeviceInfo)
                .build();
        // Envelope for the first activation event, with only the basic and device-active payloads
        // set.
        TrackInfos deviceInfos = new TrackInfos();
        deviceInfos.setTime(ServerTime.getServerTime() + "");
        deviceInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        deviceInfos.setSdkRunLogInfoStr("");
        deviceInfos.setSdkRunErrInfoStr("");
        deviceInfos.setSdkDotInfoStr("");
        deviceInfos.setRoleInfoStr("");
        deviceInfos.setDeviceActiveInfoStr(EncodeUtils.base64Encode2String(deviceActiveInfo.toByteArray()));
        deviceInfos.setGyroInfoStr("");
        deviceInfos.setTrackEvent("active");
        deviceInfos.setSdkRoleTaskStr("");
        deviceInfos.setSdkTomorrowLoginLogStr("");

        // Unlike the other report methods, this always builds a new cache bound to the given
        // context and replaces the previous reference before flushing it.
        reportCache = new TrackCacheManager(context);
        reportCache.reportStoredInfos();
        // needResendCacheDevice is true here too, so a code 11000 answer to activation makes
        // reportCachedDevice resend this same deviceActiveInfo.
        uploadDeviceInit(context, deviceInfos, reportCache, true, 60);
    }

    /**
     * Sends one SDK node marker; action becomes the record's node field.
     */
    public static void reportSdkDot(String action) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        SdkDotOuterClass.SdkDot trackMsg = SdkDotOuterClass.SdkDot.newBuilder()
                .setBasic(basicInfo)
                .setNode(action)
                .build();
        TrackInfos sdkDotInfos = new TrackInfos();
        sdkDotInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        sdkDotInfos.setTrackEvent("sdkDot");
        sdkDotInfos.setTime(ServerTime.getServerTime() + "");
        sdkDotInfos.setSdkRunLogInfoStr("");
        sdkDotInfos.setSdkRunErrInfoStr("");
        sdkDotInfos.setSdkDotInfoStr(EncodeUtils.base64Encode2String(trackMsg.toByteArray()));
        sdkDotInfos.setRoleInfoStr("");
        sdkDotInfos.setDeviceActiveInfoStr("");
        sdkDotInfos.setGyroInfoStr("");
        sdkDotInfos.setSdkRoleTaskStr("");
        sdkDotInfos.setSdkTomorrowLoginLogStr("");

        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        reportCache.reportStoredInfos();
        uploadSdkDot(appContext, sdkDotInfos, reportCache, true, 60);
    }

    /**
     * Sends one run-log action tagged with the run id stored by reportDeviceActive.
     */
    public static void reportRunLog(String action) {
        if (appContext == null || basicInfo == null) {
            TrackLog.debug("please init sdk first...");
            return;
        }
        SdkRunLogOuterClass.SdkRunLog trackMsg = SdkRunLogOuterClass.SdkRunLog.newBuilder()
                .setBasic(basicInfo)
                .setRunId(TrackPrefs.getSdkRunId(appContext))
                .setAction(action)
                .build();
        TrackInfos runLogInfos = new TrackInfos();
        runLogInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        runLogInfos.setTrackEvent("sdkRuning");
        runLogInfos.setTime(ServerTime.getServerTime() + "");
        runLogInfos.setSdkRunLogInfoStr(EncodeUtils.base64Encode2String(trackMsg.toByteArray()));
        runLogInfos.setSdkRunErrInfoStr("");
        runLogInfos.setSdkDotInfoStr("");
        runLogInfos.setRoleInfoStr("");
        runLogInfos.setDeviceActiveInfoStr("");
        runLogInfos.setGyroInfoStr("");
        runLogInfos.setSdkRoleTaskStr("");
        runLogInfos.setSdkTomorrowLoginLogStr("");


        if (reportCache == null) {
            reportCache = new TrackCacheManager(appContext);
        }
        reportCache.reportStoredInfos();
        uploadRunLog(appContext, runLogInfos, reportCache, true, 60);
    }

    /**
     * Uploads a gyroscope envelope. Only code 11000 retries, and it does so immediately with no
     * delay: starting at 60, calls recurse while needSendTime - 1 >= 0, so the chain runs from 60
     * down to 0, at most 61 sends. When the budget runs out the envelope is not cached.
     */
    private static void uploadGyro(final Context context, final TrackInfos infos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTime) {
        // Debug-only decode of the payload. A failure is printed and the upload continues.
        try {
            GyroOuterClass.Gyro s = GyroOuterClass.Gyro.parseFrom(EncodeUtils
                    .base64Decode(infos.getGyroInfoStr()));
            TrackLog.debug("Gyro collect:" + s.getXyz());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventReporter.reportGyroscope(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        // Success decodes the payload again only to log xyz. A decode failure
                        // lands in the catch below.
                        TrackLog.debug("Gyro:" + GyroOuterClass.Gyro.parseFrom(EncodeUtils.base64Decode(infos.getGyroInfoStr())).getXyz() + " report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("Gyro:" + GyroOuterClass.Gyro.parseFrom(EncodeUtils.base64Decode(infos.getGyroInfoStr())).getXyz()
                                + " report resultCode:11000. Need to report again!  retryTime:" + needSendTime);
                        // Only the first attempt passes true, so the cached device activation is
                        // resent at most once per chain; the recursive calls pass false.
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        // Trace at the end of the chain: at needSendTime 0, 0 - 1 = -1 fails this
                        // check and no further send happens.
                        if (needSendTime - 1 >= 0) {
                            TrackReporter.uploadGyro(context, infos, cache, false, needSendTime - 1);
                        }
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        // A present code that is not 200, 11000 or 202 stores the envelope for the
                        // next flush. Code 202 or a missing code stores nothing.
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Uploads the activation envelope. Code 200 ends the chain. Code 11000 may resend the cached
     * device record and schedules a retry 1000 ms later on mainHandler. Code 202 or a missing code
     * does nothing, and any other code caches the envelope. A transport failure gets one immediate
     * resend, and that resend caches the envelope on a non-200 answer or another failure.
     */
    static void uploadDeviceInit(final Context context, final TrackInfos deviceInfos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTimes) {
        try {
            DeviceActiveOuterClass.DeviceActiveV15 object = DeviceActiveOuterClass.DeviceActiveV15.parseFrom(EncodeUtils
                    .base64Decode(deviceInfos.getDeviceActiveInfoStr()));
            TrackLog.debug("init collect:" + object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.initCollect(context, deviceInfos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        TrackLog.debug("init collect report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("init collect report resultCode:11000. Need to report again!  retryTime:" + needSendTimes);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        // Budget trace: a call with needSendTimes 60 that gets 11000 schedules a
                        // call with 59, and so on. The call with 1 finds 1 - 1 = 0, which is not
                        // above 0, so it caches the envelope instead, allowing at most 60 sends
                        // about one second apart.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needSendTimes - 1 > 0) {
                                    TrackReporter.uploadDeviceInit(context, deviceInfos, cache, false, needSendTimes - 1);
                                } else {
                                    cache.addTrackInfo(deviceInfos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(deviceInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The resend after a transport failure is a single attempt. Its callback never
            // schedules retries and does not look at needSendTimes.
            @Override
            public void onFail(int errorCode, String errorMsg) {
                try {
                    DeviceActiveOuterClass.DeviceActiveV15 object = DeviceActiveOuterClass.DeviceActiveV15.parseFrom(EncodeUtils
                            .base64Decode(deviceInfos.getDeviceActiveInfoStr()));
                    TrackLog.debug("init collect:" + object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.initCollect(context, deviceInfos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                TrackLog.debug("init collect report success!");
                            } else {
                                // In this fallback path any code other than 200, including 11000
                                // and 202, caches the envelope.
                                cache.addTrackInfo(deviceInfos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        cache.addTrackInfo(deviceInfos);
                    }
                });
            }
        });
    }

    /**
     * Uploads an SDK node envelope with the same response handling, 1000 ms delay and countdown as
     * uploadDeviceInit.
     */
    static void uploadSdkDot(final Context context, final TrackInfos infos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTime) {
        try {
            SdkDotOuterClass.SdkDot s = SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils
                    .base64Decode(infos.getSdkDotInfoStr()));
            TrackLog.debug("node collect:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.reportNodeLog(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        // Success decodes the payload again only to log the node name. A decode
                        // failure is caught below, and nothing is cached.
                        TrackLog.debug("node:" + SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode()
                                + " report success");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("node:" + SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode()
                                + "report resultCode:11000. Need to report again!  retryTime:" + needSendTime);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same countdown as uploadDeviceInit: a call that reaches 1 caches
                                // the envelope instead of scheduling another attempt.
                                if (needSendTime - 1 > 0) {
                                    TrackReporter.uploadSdkDot(context, infos, cache, false, needSendTime - 1);
                                } else {
                                    cache.addTrackInfo(infos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                try {
                    SdkDotOuterClass.SdkDot s = SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils
                            .base64Decode(infos.getSdkDotInfoStr()));
                    TrackLog.debug("node collect:" + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One immediate resend after a transport failure. Its non-200 answers and failures
                // all go to the cache.
                EventReporter.reportNodeLog(context, infos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                TrackLog.debug("node:" + SdkDotOuterClass.SdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode()
                                        + " report success");
                            } else {
                                cache.addTrackInfo(infos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        cache.addTrackInfo(infos);
                    }
                });
            }
        });
    }

    /**
     * Uploads a role envelope with uploadDeviceInit's retry and cache rules. It first makes sure
     * the test hook is loaded and then passes every first-level response to it.
     */
    static void uploadRole(final Context context, final TrackInfos infos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTime) {
        try {
            RoleOuterClass.Role s = RoleOuterClass.Role.parseFrom(EncodeUtils
                    .base64Decode(infos.getRoleInfoStr()));
            TrackLog.debug("role report:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (testCore == null) {
                // The hook class is looked up by name and built through its no-argument
                // constructor, which setAccessible allows even if that constructor is private.
                // Each kind of reflection failure is printed and leaves testCore null.
                Class<?> testClass = Class.forName("com.dalterio.module.test.RastarTestCore");
                Constructor<?> testCons = testClass.getDeclaredConstructor();
                testCons.setAccessible(true);
                testCore = (RastarTestAbs) testCons.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        EventReporter.submitRoleInfos(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The hook receives the raw response text with roleSubmitType before the JSON
                    // is parsed, so it is told even about responses that later fail to parse. Each
                    // retry in the 11000 chain notifies it again.
                    if (null != testCore) {
                        testCore.notifyRoleResultChange(roleSubmitType, response);
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        TrackLog.debug("role report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("role report resultCode:11000. Need to report again!  retryTime:" + needSendTime);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        // From sendRoleReport's budget of 60 this allows up to 60 role sends about
                        // one second apart before the envelope is cached.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needSendTime - 1 > 0) {
                                    TrackReporter.uploadRole(context, infos, cache, false, needSendTime - 1);
                                } else {
                                    cache.addTrackInfo(infos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The resend after a transport failure does not notify the test hook. Its non-200
            // answers and failures go straight to the cache.
            @Override
            public void onFail(int errorCode, String errorMsg) {
                try {
                    RoleOuterClass.Role s = RoleOuterClass.Role.parseFrom(EncodeUtils
                            .base64Decode(infos.getRoleInfoStr()));
                    TrackLog.debug("role report:" + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.submitRoleInfos(context, infos, new RastarTrackHttpCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                TrackLog.debug("role report success!");
                            } else {
                                cache.addTrackInfo(infos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        cache.addTrackInfo(infos);
                    }
                });
            }
        });
    }

    /**
     * Uploads a role-task envelope. Code 11000 handling, the 1000 ms delay and the countdown match
     * uploadDeviceInit, and codes other than 200, 11000 and 202 cache the envelope.
     */
    static void uploadRoleTask(final Context context, final TrackInfos infos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTimes) {
        try {
            Roletask.RoleTask s = Roletask.RoleTask.parseFrom(EncodeUtils
                    .base64Decode(infos.getSdkRoleTaskStr()));
            TrackLog.debug("roleTask report:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.reportRoleTask(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        TrackLog.debug("roleTask report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("roleTask report resultCode:11000. Need to report again!  retryTime:" + needSendTimes);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needSendTimes - 1 > 0) {
                                    // Each scheduled retry passes false, so the device activation
                                    // is resent only after the first 11000 answer.
                                    TrackReporter.uploadRoleTask(context, infos, cache, false, needSendTimes - 1);
                                } else {
                                    cache.addTrackInfo(infos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                cache.addTrackInfo(infos);
            }
        });
    }

    /**
     * Uploads a run-error envelope with the shared response rules. The success and retry logs
     * decode the payload again to print its action.
     */
    static void uploadRunError(final Context context, final TrackInfos infos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTime) {
        try {
            SdkRunErrOuterClass.SdkRunErr s = SdkRunErrOuterClass.SdkRunErr.parseFrom(EncodeUtils
                    .base64Decode(infos.getSdkRunErrInfoStr()));
            TrackLog.debug("Runrror collect:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.reportRunError(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        TrackLog.debug("Runrror:" + SdkRunErrOuterClass.SdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())).getAction()
                                + " report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("Runrror:" + SdkRunErrOuterClass.SdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())).getAction()
                                + " report resultCode:11000. Need to report again!  retryTime:" + needSendTime);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        // Waits 1000 ms on mainHandler before the next attempt. A call that
                        // reaches a budget of 1 caches the envelope instead.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needSendTime - 1 > 0) {
                                    TrackReporter.uploadRunError(context, infos, cache, false, needSendTime - 1);
                                } else {
                                    cache.addTrackInfo(infos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                try {
                    SdkRunErrOuterClass.SdkRunErr s = SdkRunErrOuterClass.SdkRunErr.parseFrom(EncodeUtils
                            .base64Decode(infos.getSdkRunErrInfoStr()));
                    TrackLog.debug("Runrror collect:" + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One immediate resend after a transport failure. Any answer other than 200, or
                // another failure, caches the envelope.
                EventReporter.reportRunError(context, infos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                TrackLog.debug("Runrror:" + SdkRunErrOuterClass.SdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())).getAction()
                                        + " report success!");
                            } else {
                                cache.addTrackInfo(infos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        cache.addTrackInfo(infos);
                    }
                });
            }
        });
    }

    /**
     * Uploads a run-log envelope with the same response handling, delay and countdown as
     * uploadRunError.
     */
    static void uploadRunLog(final Context context, final TrackInfos infos, final TrackCacheManager cache,
                             final boolean needResendCacheDevice, final int needSendTime) {
        try {
            SdkRunLogOuterClass.SdkRunLog s = SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils
                    .base64Decode(infos.getSdkRunLogInfoStr()));
            TrackLog.debug("Running collect:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.reportRunLog(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        TrackLog.debug("Running log:" + SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr())).getAction()
                                + " report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("Running log:" + SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr())).getAction()
                                + " report resultCode:11000. Need to report again!  retryTime:" + needSendTime);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        // Delayed retry on mainHandler. Starting from reportRunLog's 60, the call
                        // at 1 caches the envelope rather than retrying.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needSendTime - 1 > 0) {
                                    TrackReporter.uploadRunLog(context, infos, cache, false, needSendTime - 1);
                                } else {
                                    cache.addTrackInfo(infos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                try {
                    SdkRunLogOuterClass.SdkRunLog s = SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils
                            .base64Decode(infos.getSdkRunLogInfoStr()));
                    TrackLog.debug("Running collect:" + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.reportRunLog(context, infos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                TrackLog.debug("Running log:" + SdkRunLogOuterClass.SdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr())).getAction()
                                        + " report success!");
                            } else {
                                cache.addTrackInfo(infos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        cache.addTrackInfo(infos);
                    }
                });
            }
        });
    }

    /**
     * Uploads a TomorrowLgoinLog envelope with the shared rules: code 200 ends the chain, 11000
     * retries after 1000 ms within the budget, 202 or a missing code does nothing, and any other
     * code caches the envelope.
     */
    static void uploadTomorrowLogin(final Context context, final TrackInfos infos, final TrackCacheManager cache, final boolean needResendCacheDevice, final int needSendTime) {
        try {
            TomorrowLoginLogClass.TomorrowLgoinLog s = TomorrowLoginLogClass.TomorrowLgoinLog.parseFrom(EncodeUtils
                    .base64Decode(infos.getSdkTomorrowLoginLogStr()));
            TrackLog.debug("TomorrowLoginLog collect:" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventReporter.reportTomorrowLoginLog(context, infos, new RastarTrackHttpCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        TrackLog.debug("TomorrowLoginLog: report success!");
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                        TrackLog.debug("TomorrowLoginLog: report resultCode:11000. Need to report again!  retryTime:" + needSendTime);
                        if (needResendCacheDevice) {
                            TrackReporter.reportCachedDevice(context, 5);
                        }
                        // Each retry is scheduled one second later with one less budget and no
                        // further device-activation resend.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needSendTime - 1 > 0) {
                                    TrackReporter.uploadTomorrowLogin(context, infos, cache, false, needSendTime - 1);
                                } else {
                                    cache.addTrackInfo(infos);
                                }
                            }
                        }, 1000);
                    } else if (jsonObject.has("code") && jsonObject.getInt("code") != 202) {
                        cache.addTrackInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                try {
                    TomorrowLoginLogClass.TomorrowLgoinLog s = TomorrowLoginLogClass.TomorrowLgoinLog.parseFrom(EncodeUtils
                            .base64Decode(infos.getSdkTomorrowLoginLogStr()));
                    TrackLog.debug("TomorrowLoginLog collect:" + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The resend after a transport failure is a single attempt whose non-200 answers
                // and failures are cached for the next flush.
                EventReporter.reportTomorrowLoginLog(context, infos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                TrackLog.debug("TomorrowLoginLog: report success!");
                            } else {
                                cache.addTrackInfo(infos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        cache.addTrackInfo(infos);
                    }
                });
            }
        });
    }

}

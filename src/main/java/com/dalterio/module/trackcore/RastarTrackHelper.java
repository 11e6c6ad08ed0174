/*
 * Static entry points for tracking: argument checks and OAID handling happen here before
 * TrackReporter takes over. initActive is the one with real logic: it reuses an OAID cached in
 * TrackPrefs, or asks the MittApi chosen by MittApiProvider for one, stores what it learns, and
 * then starts TrackReporter. getDeviceOAID and initEntry go to that same provider.
 */
package com.dalterio.module.trackcore;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalterio.module.trackcore.bean.RoleParams;
import com.dalterio.module.trackcore.msa.MittApi;
import com.dalterio.module.trackcore.settings.TrackPrefs;
import com.dalterio.module.trackcore.util.MittApiProvider;

/**
 * Static entry points for tracking; most calls pass straight through to TrackReporter.
 */
public final class RastarTrackHelper {

    private RastarTrackHelper() {
    }

    /**
     * 初始化OAID
     */
    public static void initObtainOaid(Context context,RastarTrackResult rastarTrackResult){
        // Null arguments are ignored silently here, whereas initActive throws on them.
        if (context == null || rastarTrackResult == null){
            return;
        }
        TrackReporter.fetchOaidThenNotify(context, rastarTrackResult);
    }

    public static boolean getDeviceOAID(Context context, final MittApi.OaidCallback callback){
        // The boolean comes from the selected MittApi; initActive uses it to decide whether to
        // cache "0".
        return MittApiProvider.getInstance().selectMittApi().getDeviceOAID(context, callback);
    }

    /**
     * 初始化激活埋点
     * @param appid  自己产品appid
     * @param channel 渠道标识
     * @param mdId 媒体ID
     * @param isDebug 是否开启Debug
     */
    public static void initActive(final Context context, final String appid, final String channel, final String mdId, final String appKey , final boolean isDebug){
        if (context == null) throw new NullPointerException("Context can not be null!");
        if (TextUtils.isEmpty(appid)) throw new NullPointerException("appid can not be empty!");
        if (TextUtils.isEmpty(channel)) throw new NullPointerException("channel can not be empty!");
        if (TextUtils.isEmpty(mdId)) throw new NullPointerException("mdid can not be empty!");
        if (TextUtils.isEmpty(appKey)) throw new NullPointerException("appkey can not be empty!");
        // Any cached non-empty value, including the "0" stored after a failed request, skips the
        // lookup on later calls.
        if (!TextUtils.isEmpty(TrackPrefs.getDeviceOaid(context))){
            TrackReporter.initSdk(context, appid, channel,mdId, appKey, isDebug);
            return;
        }
        boolean result = false;
        // Below API 21 no lookup is tried, result stays false and "0" is cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                result = getDeviceOAID(context, new MittApi.OaidCallback() {
                    @Override
                    public void onOaid(String oaid) {
                        String temp;
                        try {
                            if (TextUtils.isEmpty(oaid)) {
                                temp = "";
                            } else {
                                temp = oaid;
                            }
                        } catch (Throwable t) {
                            temp = "";
                            t.printStackTrace();
                        }
                        // Only a non-empty OAID is stored; initSdk also runs unconditionally at
                        // the end, so one initActive call can start TrackReporter twice.
                        if (!TextUtils.isEmpty(temp)) {
                            TrackPrefs.setDeviceOaid(context, temp);
                            TrackReporter.initSdk(context, appid, channel,mdId, appKey, isDebug);
                        }
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Example: getDeviceOAID returns false or throws, so "0" is stored and the next initActive
        // takes the cached branch; if it returns true but no non-empty OAID arrives, nothing is
        // stored and the lookup repeats next time.
        if (!result) {
            TrackPrefs.setDeviceOaid(context, "0");
        }

        // Runs whatever the lookup outcome, so tracking starts even without an OAID.
        TrackReporter.initSdk(context, appid, channel,mdId, appKey, isDebug);
    }

    /**
     * 节点数据上报
     * @param nodeName  节点名称
     */
    public static void onEventNode(String nodeName){
        TrackReporter.reportSdkDot(nodeName);
    }

    public static void initEntry(Context context){
        MittApiProvider.getInstance().selectMittApi().initEntry(context);
    }

    /**
     * 角色数据采集
     */
    public static void onEventGameRole(RoleParams RoleParams, String roleClass, RastarEventType type){
        // Only this method checks its RoleParams; onEventRoleTask passes null through to
        // TrackReporter.
        if (RoleParams == null) throw new NullPointerException("RoleParams can not be null!");
        TrackReporter.reportRoleEvent(RoleParams, roleClass,type);
    }

    /**
     * 任务数据采集
     */
    public static void onEventRoleTask(RoleParams RoleParams, String taskName){
        TrackReporter.reportRoleTask(RoleParams, taskName);
    }

    /**
     * 游戏运行数据采集
     */
    public static void onEventRunning(String runningInfo){
        TrackReporter.reportRunLog(runningInfo);
    }

    /**
     * 运行错误数据采集
     */
    public static void onEventRunError(String type, String msg){
        TrackReporter.reportRunError(type, msg);
    }

    /**
     * 陀螺仪数据采集
     */
    public static void onEventGyro(String gyroData){
        TrackReporter.reportGyro(gyroData);
    }

    /**
     * 设备终端数据采集
     */
    public static void onEventInitDevice(Context context){
        TrackReporter.reportCachedDevice(context, 0);
    }

    /**
     * 使用时长统计
     */
    public static void onEvenDaySpan(String startTime,String endTime,String uid){
        // the tracking protocol has no day-span record, so nothing is sent
    }

}

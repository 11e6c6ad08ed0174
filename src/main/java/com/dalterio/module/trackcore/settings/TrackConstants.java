/*
 * Holds the fixed strings and numbers shared by the tracking code: version markers, event type
 * names, preference keys and the name of the preference file that TrackPrefs reads and writes.
 */
package com.dalterio.module.trackcore.settings;

public final class TrackConstants {
    /* 全局信息*/
    public static final String SDK_VERSION = "6.0.4";
    public static final int DATA_VERSION_INT = 1;//固定值
    public static final String DATA_VERSION = "1.5";//数据版本号
    public static final String HEADER_DATA_VER = "X-RData-Ver";//固定值
    public static final String PROTOCOL_VERSION = "1.1";//通信协议版
    public static final String EVENT_ACTIVE = "active";//激活埋点
    public static final String EVENT_ROLE = "role";//角色埋点
    public static final String EVENT_NODE = "sdkDot";//各类活动步骤节点
    public static final String EVENT_RUNNING = "sdkRuning";//游戏在线数据
    public static final String EVENT_RUN_ERROR = "sdkRunError";//各类运行错误信息
    public static final String EVENT_GYRO = " gyroChange";//陀螺仪数据
    public static final String EVENT_CACHE_DEVICE = "cacheDeviceInfo";//缓存设备数据
    public static final String EVENT_ROLE_TASK = "roleTask";//角色任务
    public static final String EVENT_TOMORROW_LOGIN = "tomorrow_login";//用户次日登陆事件

    public static final int OPTION_1 = 1;
    public static final int OPTION_0 = 0;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;

    //preference钥匙
    public static final String PREF_FILE_NAME = "sjoy_pref";
    public static final String PREF_DEV = "dev";
    public static final String PREF_DEVICE_MAC = "device_mac";//缓存上一次获取跟踪用到的macAddress
    public static final String PREF_DEVICE_IMEI = "device_imei";//缓存上一次获取跟踪用到的imei
    /**
     * Written through TrackPrefs.setDeviceOaid; initActive stores "0" here when it cannot obtain
     * an OAID.
     */
    public static final String PREF_DEVICE_OAID = "device_oaid";//缓存上一次获取跟踪用到的oaid
    /**
     * Read with a default of "0" rather than an empty string.
     */
    public static final String PREF_SDK_RUN_ID = "sdk_run_id";//游戏在线数据ID
    /**
     * Read with a default of true, so isGyroEnabled returns true until a value is written.
     */
    public static final String PREF_SDK_GYRO = "sdk_gyro";
    public static final String PREF_DEVICE_ANDROID_ID = "device_android_id";

    /**
     * Lacks the PREF_ prefix but is stored in the same preference file through
     * TrackPrefs.setAppKey.
     */
    public static final String KEY_APP_KEY = "app_key";
}

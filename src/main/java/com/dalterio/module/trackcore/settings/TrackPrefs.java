/*
 * Typed getters and setters over one private SharedPreferences file named by
 * TrackConstants.PREF_FILE_NAME, one pair per tracking value. Every public accessor ends in the
 * four helpers at the bottom, which open the file on each call and keep no cache of their own. A
 * missing key yields the default passed in: an empty string for most strings, "0" for the run id
 * and true for the gyro flag.
 */
package com.dalterio.module.trackcore.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackPrefs {

    public static void setGyroEnabled(Context context, boolean enable) {
        putBoolean(context, TrackConstants.PREF_SDK_GYRO, enable);
    }

    public static boolean isGyroEnabled(Context context) {
        // Default true: a fresh install reports gyro as enabled until setGyroEnabled(false) runs.
        return getBoolean(context,  TrackConstants.PREF_SDK_GYRO, true);
    }

    public static void setAppKey(Context context, String appKey) {
        putString(context, TrackConstants.KEY_APP_KEY, appKey);
    }

    public static String getAppKey(Context context) {
        return getString(context,  TrackConstants.KEY_APP_KEY, "");
    }

    public static void setSdkRunId(Context context, String runId){
        putString(context, TrackConstants.PREF_SDK_RUN_ID, runId);
    }
    public static String getSdkRunId(Context context){
        // Default "0" instead of empty, so callers see a non-empty id before any run id is saved.
        return getString(context, TrackConstants.PREF_SDK_RUN_ID, "0");
    }

    public static void setDeviceMac(Context context, String mac){
        putString(context, TrackConstants.PREF_DEVICE_MAC, mac);
    }
    public static String getDeviceMac(Context context){
        return getString(context, TrackConstants.PREF_DEVICE_MAC, "");
    }
    public static void setDeviceImei(Context context, String imei){
        putString(context, TrackConstants.PREF_DEVICE_IMEI, imei);
    }
    public static String getDeviceImei(Context context){
        return getString(context, TrackConstants.PREF_DEVICE_IMEI, "");
    }
    public static void setDev(Context context, String dev){
        putString(context, TrackConstants.PREF_DEV, dev);
    }
    public static String getDev(Context context){
        return getString(context, TrackConstants.PREF_DEV, "");
    }
    public static void setDeviceOaid(Context context, String value) {
        putString(context, TrackConstants.PREF_DEVICE_OAID, value);
    }

    /**
     * Empty means nothing was ever stored; initActive treats any non-empty value, including "0",
     * as already cached.
     */
    public static String getDeviceOaid(Context context){
        return getString(context, TrackConstants.PREF_DEVICE_OAID, "");
    }

    public static void setDeviceAndroidId(Context context, String androidId) {
        putString(context, TrackConstants.PREF_DEVICE_ANDROID_ID, androidId);
    }

    public static String getDeviceAndroidId(Context context){
        return getString(context, TrackConstants.PREF_DEVICE_ANDROID_ID, "");
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; apply updates the in-memory copy at once and writes to disk
     * in the background, so a read right after sees the value but a process crash before the write
     * can lose it.
     */
    private static void putString(Context context, String k, String v) {
        SharedPreferences.Editor sp = context.getSharedPreferences(TrackConstants.PREF_FILE_NAME, 0).edit();
        sp.putString(k, v);
        sp.apply();
    }

    private static String getString(Context context, String k, String val) {
        SharedPreferences sp = context.getSharedPreferences(TrackConstants.PREF_FILE_NAME, 0);
        return sp.getString(k, val);
    }

    /**
     * Public, unlike the string helpers, so any key can be stored as a boolean in the same file.
     */
    public static void putBoolean(Context context, String k, boolean v) {
        SharedPreferences.Editor sp = context.getSharedPreferences(TrackConstants.PREF_FILE_NAME, 0).edit();
        sp.putBoolean(k, v);
        sp.apply();
    }

    /**
     * Reading a key that was stored as a string makes getBoolean throw ClassCastException, so each
     * key must keep one type.
     */
    public static boolean getBoolean(Context context, String k, boolean val) {
        SharedPreferences sp = context.getSharedPreferences(TrackConstants.PREF_FILE_NAME, 0);
        return sp.getBoolean(k, val);
    }
}

/*
 * Collects device and app values from Build, the context's resources, PackageManager,
 * TelephonyManager, the default TimeZone and /proc/meminfo, each through a stateless static
 * method. String results pass through nonNull, so platform values that are absent become "". The
 * memory and version-code lookups fall back to 0 when they fail. Nothing is cached, so calls can
 * come in any order.
 */
package com.dalterio.module.trackcore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.module.trackcore.bean.DeviceActiveOuterClass;
import com.dalterio.module.trackcore.settings.TrackConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts for the activation record. No method returns null.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String md5Hex(String text) {
        // String.valueOf turns a null text into the string "null" before hashing, so null input
        // gives the hash of those four letters instead of failing.
        return SystemUtils.md5(String.valueOf(text));
    }

    public static String getPackageName(Context context) {
        return nonNull(context.getPackageName());
    }

    public static String getManufacturer() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static int getPlatformCode() {
        // Returned as the protobuf Os enum's numeric value, not as the enum itself.
        return DeviceActiveOuterClass.Os.ANDROID_VALUE;
    }

    public static String getOsVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static String getAppSdkVersion() {
        return TrackConstants.SDK_VERSION;
    }

    public static int getScreenWidth(Context context) {
        // Read from the DisplayMetrics of the context's current resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return total RAM in bytes from /proc/meminfo, 0 when it cannot be read
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // MemTotal is given in kB, so all non-digits are stripped and the number is
                    // scaled to bytes. Example: "MemTotal:  3882436 kB" gives 3882436 * 1024 =
                    // 3975614464. A line with no digits throws NumberFormatException, which the
                    // catch turns into 0.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (Exception ignored) {
            // unreadable: reported as 0
        }
        return 0;
    }

    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is ordered with the most preferred ABI first. A null or empty array gives
        // "".
        return abis != null && abis.length > 0 ? nonNull(abis[0]) : "";
    }

    public static String getNetworkTypeName(Context context) {
        return nonNull(SystemUtils.getNetworkTypeName(context));
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // packageInfo returns null when the lookup throws, so the name is then "" and the code
        // below is 0.
        return info == null ? "" : nonNull(info.versionName);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getTimeZoneId() {
        return nonNull(TimeZone.getDefault().getID());
    }

    public static Locale getSystemLocale() {
        return SystemUtils.getSystemLocale();
    }

    public static long getDefaultLong() {
        // A fixed 0L that does not depend on the device.
        return 0L;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService may return null, for example when there is no telephony service, and
        // that gives "".
        return tm == null ? "" : nonNull(tm.getSimOperatorName());
    }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country ISO is tried first. When it is empty, or there is no TelephonyManager,
        // the default locale's country is used. ROOT upper-casing makes "us" into "US" whatever
        // the device locale is.
        String iso = tm == null ? "" : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return nonNull(iso).toUpperCase(Locale.ROOT);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Every exception, including an unknown package, is turned into null for the callers
            // above.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

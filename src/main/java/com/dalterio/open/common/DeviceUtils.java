/*
 * Reads device facts: model, manufacturer, the secure Android ID and a Wi-Fi hardware address.
 * getModel, getAndroidID and getMacAddress turn a missing value into "". getManufacturer returns
 * Build.MANUFACTURER as it is. getMacAddress tries the wlan0 network interface first and falls
 * back to the Wi-Fi manager only if that finds nothing.
 */
package com.dalterio.open.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    public static String getModel() {
        String model = Build.MODEL;
        // The model is trimmed, so surrounding spaces in the build value are dropped.
        return model == null ? "" : model.trim();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The wlan0 hardware address ("aa:bb:cc:dd:ee:ff"), else the Wi-Fi manager's; "" if none. */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only an interface named wlan0, ignoring case, with a non-empty address is used,
                // which keeps the later substring from going negative.
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02x prints a byte as two lower-case hex digits even when negative. For
                        // example, bytes 0x0a and -1 give "0a:ff:".
                        sb.append(String.format("%02x:", b));
                    }
                    // The trailing colon is cut off, so "0a:ff:" becomes "0a:ff".
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception ignored) {
        }
        // This is reached when no usable wlan0 address was found or the interface scan threw,
        // since the catch swallows any exception.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // A null address and the fixed value 02:00:00:00:00:00 both give "".
        return mac == null || "02:00:00:00:00:00".equals(mac) ? "" : mac;
    }
}

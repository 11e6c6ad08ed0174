/*
 * Reports connectivity facts: whether the device is connected, what kind of network is active,
 * whether a proxy is set and whether traffic goes through a VPN. The connection and network-type
 * checks share activeInfo, which yields null when no ConnectivityManager is available; both
 * callers treat that as no network. The proxy checks read the http.proxyHost and http.proxyPort
 * system properties rather than querying the network.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network state.
 */
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_5G, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A missing or unavailable active network gives NETWORK_NO, which is the only path to that
        // value.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        // Ethernet and Wi-Fi are returned from the connection type alone. Any type other than
        // these and mobile gives NETWORK_UNKNOWN without looking at the subtype.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile connections reach the subtype switch below. For example, a mobile
                // network with subtype LTE gives NETWORK_4G, and one with subtype NR gives
                // NETWORK_5G.
                break;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            // IWLAN is grouped with LTE, so it reports NETWORK_4G. Any subtype not listed here
            // gives NETWORK_UNKNOWN.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    public static boolean isWifiProxy() {
        String port = getProxyPort();
        // A proxy counts only when both the host and the port are non-empty and the port is not
        // "-1". A host with port "-1" returns false.
        return !TextUtils.isEmpty(getProxyHost()) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    public static String getProxyHost() {
        return System.getProperty("http.proxyHost");
    }

    public static String getProxyPort() {
        return System.getProperty("http.proxyPort");
    }

    public static boolean isUsingVPN(Context context) {
        // Below API 23 getActiveNetwork is not available, so the method answers false without
        // checking.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both isConnected and getNetworkType depend on this null-safe lookup.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

/*
 * Builds the query strings and parameter maps the SDK sends to its server. The URL builders fill a
 * new HashMap with common fields from SdkStore and add request-specific ones. Some sign the map
 * with md5Sign, and every builder renders it with appendQuery. The map methods instead add to the
 * caller's map and sign it with signParams. Signing sorts the keys, joins the non-empty key=value
 * pairs with "&", appends the app key and lower-cases the MD5. Entries added after signing, such
 * as openid and role_info, are sent but not covered by sign.
 */
package com.dalterio.framework.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按接口规则组装请求参数
 */
public class RequestUrlBuilder {

    /**
     * 组装带角色信息的请求URL
     */
    public static String buildRoleUrl(Context context, String urlPath) {
        // A new map on every call, so tm and device_id are read fresh each time. getDeviceId may
        // build and store the device id on its first use.
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", "" + TimeUtils.getTimestamp());
        //基础参数
        map.put("app_id", SdkStore.getAppId(context));
        map.put("cch_id", SdkStore.getCchId(context));
        map.put("md_id", SdkStore.getMdId(context));
        map.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        map.put("access_token", SdkConfig.accessToken);

        map.put("role_id", SdkStore.getRoleId(context));
        map.put("role_name", SdkStore.getRoleName(context));
        map.put("role_level", SdkStore.getRoleLevel(context));
        map.put("sid", SdkStore.getServerId(context));
        map.put("sname", SdkStore.getServerName(context));
        // Unlike the other role builders, sversion here is the unstripped getSdkversion value.
        map.put("sversion", SdkStore.getSdkversion(context));
        map.put("os", "android");

        //签名
        String sign = md5Sign(map, SdkStore.getAppKey(context));
        map.put("sign", sign);
        return appendQuery(urlPath, map);
    }

    /**
     * 组装带应用版本信息的请求URL
     */
    public static String buildAppInfoUrl(Context context, String urlPath, String appId) {
        HashMap<String, String> map = new HashMap<>();
        // Sends no timestamp and no sign, so all of these fields reach the server unsigned.
        map.put("id", appId);
        map.put("app_id", SdkStore.getAppId(context));
        map.put("cch_id", SdkStore.getCchId(context));
        map.put("md_id", SdkStore.getMdId(context));
        map.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        map.put("sdk_ver", SdkStore.getSdkversion(context));
        map.put("app_ver", AppUtils.getAppVersionName(context));
        map.put("app_vercode", "" + AppUtils.getAppVersionCode(context));
        return appendQuery(urlPath, map);
    }

    /**
     * 组装追加URI参数
     */
    public static String appendQuery(String url, HashMap<String, String> map) {
        // HashMap iteration order is unspecified, so the parameter order in the result can vary.
        // Keys are written without encoding.
        String str = "";
        if (map != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                // Null or empty values are dropped entirely. The rest are trimmed and URL-encoded:
                // " a b&c " becomes "a+b%26c".
                if (!TextUtils.isEmpty(entry.getValue())) {
                    String value = entry.getValue().trim();
                    String value2 = "";
                    try {
                        // If either conversion throws, the key is still written, with an empty
                        // value.
                        value2 = new String(value.getBytes(), "UTF-8");
                        value2 = URLEncoder.encode(value2, "UTF-8");
                    } catch (Exception ex) {

                    }
                    sb.append(key + "=" + value2 + "&");
                }
            }
            str = sb.toString();
            // Removes the trailing separator. If no pair was written, the URL is returned
            // unchanged, without a "?".
            if (str.lastIndexOf("&") != -1) {
                str = str.substring(0, str.lastIndexOf("&"));
            }
        }
        if (!TextUtils.isEmpty(str)) {
            url += "?" + str;
        }
        return url;
    }

    /**
     * 组装追加URI参数
     */
    public static String appendRawQuery(String url, HashMap<String, String> map) {
        String str = "";
        if (map != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                // No trimming, no encoding and no empty-value filter. A null value is written as
                // text, so {k:null} gives url + "?k=null".
                String value = entry.getValue();
                sb.append(key + "=" + value + "&");
            }
            str = sb.toString();
            if (str.lastIndexOf("&") != -1) {
                str = str.substring(0, str.lastIndexOf("&"));
            }
        }
        if (!TextUtils.isEmpty(str)) {
            url += "?" + str;
        }
        return url;
    }

    /**
     * MD5签名
     *
     * @param requestData request params
     * @return md5 string
     */
    public static String md5Sign(HashMap<String, String> requestData, String signKey) {
        //请求参数排序
        Set<String> set = requestData.keySet();
        // The keys are copied into an array and sorted by String order, e.g. app_id, cch_id,
        // md_id, tm.
        int len = set.size();
        String[] arr = new String[len];
        int index = 0;
        for (String key : set) {
            arr[index] = key;
            index++;
        }
        Arrays.sort(arr);
        //拼接参数
        StringBuilder sb = new StringBuilder();
        for (String key : arr) {
            String value = requestData.get(key);
            // Empty values are skipped and the rest are trimmed. Example: {tm:"100", app_id:"7",
            // md_id:""} with key K signs the string "app_id=7&tm=100&K".
            if (!TextUtils.isEmpty(value)) {
                sb.append(key + "=" + value.trim() + "&");
            }
        }
        // The key follows the last "&" directly, with no name in front of it.
        sb.append(signKey);
        //MD5加密
        String md5 = EncryptUtils.encryptMD5ToString(sb.toString());
        // Lower-cased whatever case encryptMD5ToString returns.
        return md5.toLowerCase();
    }

    /**
     * 增加公共参数并签名
     */
    public static HashMap<String, String> addSignedParams(Context context, HashMap<String, String> params) {
        // Changes and returns the caller's map. Any entries it already holds under these names are
        // overwritten.
        params.put("tm", "" + TimeUtils.getTimestamp());
        params.put("app_id", SdkStore.getAppId(context));
        params.put("cch_id", SdkStore.getCchId(context));
        params.put("md_id", SdkStore.getMdId(context));

        //遍历请求参数前，先trim一次
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // setValue does not change the map's structure, so it is allowed during iteration. The
            // trim matters because signParams signs values exactly as they stand.
            if (!TextUtils.isEmpty(entry.getValue())) {
                entry.setValue(entry.getValue().trim());
            }
        }
        //签名
        return signParams(params, SdkStore.getAppKey(context));
    }

    /**
     * 增加公共参数(含nonce与version)并签名
     */
    public static HashMap<String, String> addNonceSignedParams(Context context, HashMap<String, String> params) {
        params.put("tm", "" + TimeUtils.getTimestamp());
        params.put("app_id", SdkStore.getAppId(context));
        params.put("cch_id", SdkStore.getCchId(context));
        params.put("md_id", SdkStore.getMdId(context));
        // nonce and version are added before signing, so sign covers them.
        params.put("nonce", SystemUtils.randomString(12));
        params.put("version", "1.1");

        //遍历请求参数前，先trim一次
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                entry.setValue(entry.getValue().trim());
            }
        }
        //签名
        return signParams(params, SdkStore.getAppKey(context));
    }

    /**
     * 参数签名,签名结果写入sign
     */
    private static HashMap<String, String> signParams(HashMap<String, String> params, String signKey) {
        // Null params return null. An existing sign entry, for instance from an earlier call on
        // the same map, is signed like any other key.
        if (params != null) {
            //请求参数排序
            Set<String> set = params.keySet();
            int len = set.size();
            String[] arr = new String[len];
            int index = 0;
            for (String key : set) {
                arr[index] = key;
                index++;
            }
            Arrays.sort(arr);
            //拼接参数
            StringBuilder sb = new StringBuilder();
            for (String key : arr) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    // Unlike md5Sign, values are not trimmed here, which is why every caller trims
                    // them first.
                    sb.append(key + "=" + value + "&");
                }
            }
            sb.append(signKey);
            //MD5加密
            String md5 = EncryptUtils.encryptMD5ToString(sb.toString());
            // The signature goes into the same map that is returned.
            params.put("sign", md5.toLowerCase());
            return params;
        } else {
            return null;
        }
    }

    /**
     * Signs the same fields as buildPlainRoleUrl and then adds role_info.
     */
    public static String buildRoleInfoUrl(Context context, String urlPath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", "" + TimeUtils.getTimestamp());
        //基础参数
        map.put("app_id", SdkStore.getAppId(context));
        map.put("cch_id", SdkStore.getCchId(context));
        map.put("md_id", SdkStore.getMdId(context));
        map.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        map.put("access_token", SdkConfig.accessToken);

        map.put("role_id", SdkStore.getRoleId(context));
        map.put("role_name", SdkStore.getRoleName(context));
        map.put("role_level", SdkStore.getRoleLevel(context));
        map.put("sid", SdkStore.getServerId(context));
        map.put("sname", SdkStore.getServerName(context));
        // replace removes every "android_" occurrence, not only a leading one: "android_3.2"
        // becomes "3.2".
        map.put("sversion", SdkStore.getSdknodeversion(context).replace("android_", ""));
        map.put("os", "android");

        //签名
        String sign = md5Sign(map, SdkStore.getAppKey(context));
        map.put("sign", sign);

        JSONObject info = new JSONObject();
        try {
            info.put("role_id", SdkStore.getRoleId(context));
            info.put("role_name", SdkStore.getRoleName(context));
            info.put("server_id", SdkStore.getServerId(context));
            info.put("server_name", SdkStore.getServerName(context));
            // role_info is added after signing, so sign does not cover it. It is encoded with the
            // app key through UrlSafeCodec.
            map.put("role_info", UrlSafeCodec.encodeUrlSafeWithKey(info.toString(), SdkStore.getAppKey(context)));
        } catch (JSONException json) {
            // On a JSON error, role_info is left out and the URL is still returned.
            json.printStackTrace();
        }
        return appendQuery(urlPath, map);
    }

    /**
     * 追加编码请求
     *
     * @param url    request url
     * @param params request params
     * @return url with encoded query
     */
    public static String appendEncodedQuery(String url, HashMap<String, String> params) {
        // Same steps and output as appendQuery: empty values are dropped, and the rest are trimmed
        // and URL-encoded in HashMap order.
        String str = "";
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(entry.getValue())) {
                    String value = entry.getValue().trim();
                    String value2 = "";
                    try {
                        value2 = new String(value.getBytes(), "UTF-8");
                        value2 = URLEncoder.encode(value2, "UTF-8");
                    } catch (Exception ex) {

                    }
                    sb.append(key + "=" + value2 + "&");
                }
            }
            str = sb.toString();
            if (str.lastIndexOf("&") != -1) {
                str = str.substring(0, str.lastIndexOf("&"));
            }
        }
        if (!TextUtils.isEmpty(str)) {
            url += "?" + str;
        }
        return url;
    }

    /**
     * 组装角色信息请求URL(sversion去除android_前缀)
     */
    public static String buildPlainRoleUrl(Context context, String urlPath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", "" + TimeUtils.getTimestamp());
        //基础参数
        map.put("app_id", SdkStore.getAppId(context));
        map.put("cch_id", SdkStore.getCchId(context));
        map.put("md_id", SdkStore.getMdId(context));
        map.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        map.put("access_token", SdkConfig.accessToken);

        map.put("role_id", SdkStore.getRoleId(context));
        map.put("role_name", SdkStore.getRoleName(context));
        map.put("role_level", SdkStore.getRoleLevel(context));
        map.put("sid", SdkStore.getServerId(context));
        map.put("sname", SdkStore.getServerName(context));
        map.put("sversion", SdkStore.getSdknodeversion(context).replace("android_", ""));
        map.put("os", "android");

        //签名
        String sign = RequestUrlBuilder.md5Sign(map, SdkStore.getAppKey(context));
        map.put("sign", sign);
        return appendQuery(urlPath, map);
    }

    /**
     * 增加接口请求的通用公共参数
     */
    public static HashMap<String, String> addTimestampParams(Context context, HashMap<String, String> params) {
        // Uses ts where the other methods use tm. It also adds device_id, sdk_ver and package_id,
        // all trimmed and covered by sign.
        params.put("ts", "" + TimeUtils.getTimestamp());
        params.put("app_id", SdkStore.getAppId(context));
        params.put("cch_id", SdkStore.getCchId(context));
        params.put("md_id", SdkStore.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("nonce", SystemUtils.randomString(12));
        // version is 1.1 here, while buildUInfoUrl sends 1.0.
        params.put("version", "1.1");
        params.put("sdk_ver", SdkStore.getSdkversion(context));
        params.put("package_id", context.getPackageName());

        //遍历请求参数前，先trim一次
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                entry.setValue(entry.getValue().trim());
            }
        }
        //签名
        return signParams(params, SdkStore.getAppKey(context));
    }

    /**
     * 组装带设备与网络信息的请求URL
     */
    public static String buildLoginUrl(Context context, String urlPath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tm", "" + TimeUtils.getTimestamp());
        //基础参数
        map.put("app_id", SdkStore.getAppId(context));
        map.put("cch_id", SdkStore.getCchId(context));
        map.put("md_id", SdkStore.getMdId(context));
        map.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));

        // The token comes from SdkStore here, not from SdkConfig.accessToken as in the other
        // builders.
        map.put("access_token", SdkStore.getToken(context));
        map.put("role_id", SdkStore.getRoleId(context));
        map.put("role_name", SdkStore.getRoleName(context));
        map.put("role_level", SdkStore.getRoleLevel(context));
        map.put("sid", SdkStore.getServerId(context));
        map.put("sname", SdkStore.getServerName(context));
        map.put("sversion", SdkStore.getSdknodeversion(context).replace("android_", ""));
        map.put("os", "android");
        map.put("app_ver", AppUtils.getAppVersionName(context));
        map.put("device_model", DeviceUtils.getModel());
        // The raw manufacturer is used, with no "Device" fallback, so an empty brand is dropped
        // from both the signature and the query.
        map.put("device_brand", DeviceUtils.getManufacturer());
        map.put("os_ver", Build.VERSION.RELEASE);
        map.put("net", SystemUtils.getNetworkTypeName(context));

        //签名
        String sign = md5Sign(map, SdkStore.getAppKey(context));
        map.put("sign", sign);
        // Added after signing, so openid is sent but not covered by sign.
        map.put("openid", SdkConfig.openId);
        return appendQuery(urlPath, map);
    }

    public static String buildUInfoUrl(Context context, String urlPath) {
        HashMap<String, String> map = new HashMap<>();
        // No sign is ever added, so ts, nonce and all the other fields here are sent unsigned.
        map.put("ts", "" + TimeUtils.getTimestamp());
        //基础参数
        map.put("app_id", SdkStore.getAppId(context));
        map.put("cch_id", SdkStore.getCchId(context));
        map.put("md_id", SdkStore.getMdId(context));
        map.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));

        map.put("access_token", SdkConfig.accessToken);
        map.put("sdk_ver", SdkStore.getSdkversion(context));
        map.put("language", SystemUtils.getLanguageTag());
        map.put("u_info", SdkConfig.uInfo);
        map.put("version", "1.0");
        map.put("package_id", context.getPackageName());
        map.put("sdkInterfaceType", "ChinaSDK");
        map.put("nonce", SystemUtils.randomString(12));
        return appendQuery(urlPath, map);
    }
}

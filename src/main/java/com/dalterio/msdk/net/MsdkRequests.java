/*
 * Builds and sends the platform's server requests for a role's creation time and for a channel
 * payment order. Each method fills a fresh map with the device id, the current access token and
 * the call's own fields. It then passes the finished map to RequestUrlBuilder.addSignedParams and
 * posts it through HttpClient, with the answer going to the caller's callback.
 */
package com.dalterio.msdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;

import java.util.HashMap;

/**
 * 平台层请求
 */
public class MsdkRequests {

    /**
     * 查询角色创建时间，应答 data {"create_time"}
     */
    public static void requestRoleCreateTime(Context context, String serverId, String roleName, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The device id and SdkConfig.accessToken are read when the call is made, so a request
        // built before login carries whatever token is held at that moment.
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", SdkConfig.accessToken);
        params.put("sid", serverId);
        params.put("role_name", roleName);
        // This runs only after every field is in the map, so the whole parameter set is visible to
        // it.
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(ApiUrls.ROLE_CREATE_TIME_URL, params, callback);
    }

    /**
     * 渠道下单，应答 data {"r_order_no", "cch_data", "trade_data", "device"}
     */
    public static void requestPayOrder(Context context, HashMap<String, String> payInfos, String payDataExtra,
                                       RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", SdkConfig.accessToken);
        // The payInfos keys are renamed for the server, for example money to order_money and
        // server_id to sid. A key missing from payInfos puts a null value into the HashMap rather
        // than leaving the entry out.
        params.put("order_money", payInfos.get("money"));
        params.put("app_order_no", payInfos.get("order_no"));
        params.put("app_subject", payInfos.get("order_name"));
        params.put("app_ext", payInfos.get("order_ext"));
        params.put("role_id", payInfos.get("role_id"));
        params.put("role_name", payInfos.get("role_name"));
        params.put("role_level", payInfos.get("role_level"));
        params.put("sid", payInfos.get("server_id"));
        params.put("sname", payInfos.get("server_name"));
        params.put("sdk_ver", SdkStore.getSdkversion(context));
        // TextUtils.isEmpty is true for both null and "", so prepare_id and pay_data_extra are
        // sent only when they carry text.
        if (!TextUtils.isEmpty(payInfos.get("prepare_id"))) {
            params.put("prepare_id", payInfos.get("prepare_id"));
        }
        if (!TextUtils.isEmpty(payDataExtra)) {
            params.put("pay_data_extra", payDataExtra);
        }
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(ApiUrls.CCH_ORDER_URL, params, callback);
    }
}

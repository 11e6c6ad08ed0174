package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;

import java.util.HashMap;

/**
 * 实名认证相关请求
 */
public class IdentityApi {

    /**
     * Checks name, ID number and phone together before an SMS code is sent.
     */
    public static void checkIdentity(Context context, String uid, String name, String idNumber, String phone,
                                     BaseHttpCallback callback) {
        HashMap<String, String> params = identityParams(context, uid, name, idNumber);
        params.put("phone", phone);
        HttpClient.post(ApiUrls.ID_CHECK_URL, RequestUrlBuilder.addSignedParams(context, params), callback);
    }

    /**
     * Submits the real-name verification. Mode "2" also sends phone and SMS code; the reply data
     * may carry login_denied.
     */
    public static void verifyIdentity(Context context, String uid, String name, String idNumber, String mode,
                                      String phone, String code, BaseHttpCallback callback) {
        HashMap<String, String> params = identityParams(context, uid, name, idNumber);
        params.put("mode", mode);
        params.put("phone", phone);
        params.put("code", code);
        HttpClient.post(ApiUrls.ID_VERIFY_URL, RequestUrlBuilder.addSignedParams(context, params), callback);
    }

    /**
     * Server time; the reply data holds service_time_ms.
     */
    public static void requestServerTime(BaseHttpCallback callback) {
        HttpClient.get(ApiUrls.SERVER_TIME_URL, new HashMap<String, String>(), callback);
    }

    private static HashMap<String, String> identityParams(Context context, String uid, String name, String idNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("access_token", SdkConfig.accessToken);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("real_name", name);
        params.put("id_card", idNumber);
        return params;
    }
}

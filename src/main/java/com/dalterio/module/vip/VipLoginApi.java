/*
 * A lazily created singleton that posts the access token, device id and the stored role id, role
 * name and server id as signed params to VIP_LOGIN_URL. It hands the reply's "vip_token" to
 * VipSocketManager.connect. Errors are only logged, so no socket opens and the caller is not told.
 */
package com.dalterio.module.vip;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.log.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the entered role in to the VIP customer service, then opens its push socket.
 */
public class VipLoginApi {

    private static VipLoginApi instance;

    private VipLoginApi() {
    }

    public static synchronized VipLoginApi getInstance() {
        if (instance == null) {
            instance = new VipLoginApi();
        }
        return instance;
    }

    public void authorize(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        // The token and role values are read when authorize runs, not when the reply arrives.
        params.put("access_token", SdkConfig.accessToken);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("role_id", SdkStore.getRoleId(context));
        params.put("role_name", SdkStore.getRoleName(context));
        params.put("sid", SdkStore.getServerId(context));
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(ApiUrls.VIP_LOGIN_URL, params, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) throws JSONException {
                // getString throws JSONException when "vip_token" is absent, so connect is then
                // skipped.
                VipSocketManager.getInstance().connect(context, new JSONObject(response.data).getString("vip_token"));
            }

            @Override
            public void handleError(int code, String msg) {
                LogUtils.log("VipLoginApi", code + " " + msg);
            }
        });
    }
}

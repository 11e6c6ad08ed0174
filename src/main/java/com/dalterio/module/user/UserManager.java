/*
 * A lazily created singleton keeps the one pending init callback. init stores it and posts signed
 * device-id, SDK-version, app-version and os params. The anonymous BaseHttpCallback answers
 * whichever callback is stored when the reply arrives. A second init before the reply replaces the
 * first callback, so only the latest caller hears the result.
 */
package com.dalterio.module.user;

import android.content.Context;
import android.os.Bundle;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.module.config.bean.ExitResponse;
import com.dalterio.open.common.AppUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * SDK init: fetches the app config from the server, loads it into SdkConfig, then answers the
 * init callback.
 */
public class UserManager {

    private static UserManager instance;

    private RSResultCallback initCallback;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void init(final Context context, RSResultCallback callback) {
        // Kept in a field rather than captured by the anonymous callback, so clear() and later
        // init calls can change who receives the reply.
        initCallback = callback;
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("sdk_ver", SdkStore.getSdkversion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("os", "android");
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(ApiUrls.INIT_CONFIG_URL, params, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) throws JSONException {
                // The config is loaded before onSuccess fires, so the callback can already read
                // SdkConfig. The Bundle it gets is empty. If parsing throws JSONException, it
                // leaves this method and onSuccess is not called.
                SdkConfig.loadConfig(ExitResponse.parse(response.data), context);
                if (initCallback != null) {
                    initCallback.onSuccess(new Bundle());
                }
            }

            @Override
            public void handleError(int code, String msg) {
                // Null after clear(), in which case the error is dropped.
                if (initCallback != null) {
                    initCallback.onFail(msg);
                }
            }
        });
    }

    /**
     * Drops the init callback, so a config reply that arrives after release reaches no one.
     */
    public void clear() {
        initCallback = null;
    }
}

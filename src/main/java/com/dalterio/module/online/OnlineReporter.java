/*
 * Base of reporters that each post to one fixed URL. report copies the caller's map, adds the
 * access token and device id, signs it and posts it; errors are logged with the URL and code, and
 * a success body is dropped.
 */
package com.dalterio.module.online;

import android.content.Context;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.log.LogUtils;

import java.util.HashMap;

/**
 * Posts what the game reports (its info map, with the session token and device id, signed) to one
 * server endpoint.
 */
public abstract class OnlineReporter {

    private final Context context;
    private final String url;

    protected OnlineReporter(Context context, String url) {
        // The application context is kept, so a singleton subclass does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public void report(HashMap<String, String> infos) {
        // Copying keeps the caller's map unchanged; any access_token or device_id key in it is
        // overwritten.
        HashMap<String, String> params = new HashMap<>(infos);
        params.put("access_token", SdkConfig.accessToken);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        // Runs after both puts, so signing sees the final map.
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(url, params, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
            }

            @Override
            public void handleError(int code, String msg) {
                LogUtils.log("OnlineReporter", url + ": " + code + " " + msg);
            }
        });
    }
}

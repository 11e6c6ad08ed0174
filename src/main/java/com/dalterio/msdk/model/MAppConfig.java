/*
 * Reads msdk_config.json from the app assets, takes its "app" object, copies its fields into a new
 * AppBean, and writes the ids, test flag and version strings to SdkStore. initConfig always
 * returns a bean. When the file cannot be read or parsed, or has no "app" object, the bean is
 * empty and SdkStore is left untouched.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.msdk.model.bean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的应用配置
 */
public class MAppConfig {
    private static final String TAG = "MAppConfig";
    static final String CONFIG_FILE = "msdk_config.json";

    public static AppBean initConfig(Context context) {
        AppBean bean = new AppBean();
        JSONObject app = readSection(context, "app");
        if (app == null) {
            return bean;
        }
        // optString gives "" and optBoolean gives false for absent keys, so a partial section
        // yields empty values rather than exceptions.
        bean.setApp_id(app.optString("app_id"));
        bean.setCch_id(app.optString("cch_id"));
        bean.setMd_id(app.optString("md_id"));
        bean.setApp_key(app.optString("app_key"));
        bean.setDebug(app.optBoolean("debug"));
        SdkStore.setAppId(context, bean.getApp_id());
        SdkStore.setCchId(context, bean.getCch_id());
        SdkStore.setMdId(context, bean.getMd_id());
        // sdk_test, sdk_version and sdk_node_version go only to SdkStore, not into the bean.
        SdkStore.setSdkIsTest(context, app.optBoolean("sdk_test"));
        SdkStore.setSdkversion(context, app.optString("sdk_version"));
        SdkStore.setSdknodeversion(context, app.optString("sdk_node_version"));
        return bean;
    }

    /**
     * 配置文件中的一节，文件缺失或无法解析时为 null
     */
    static JSONObject readSection(Context context, String name) {
        // try-with-resources closes the asset stream on success and on any exception.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are decoded as UTF-8 only after the whole file is collected, so a multi-byte
            // character split across two 1 KB reads still decodes correctly.
            return new JSONObject(out.toString("UTF-8")).optJSONObject(name);
        } catch (IOException | JSONException e) {
            LogUtils.log(TAG, "read " + CONFIG_FILE + " fail: " + e);
            return null;
        }
    }
}

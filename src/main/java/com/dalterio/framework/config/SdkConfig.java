package com.dalterio.framework.config;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.config.bean.AppInfo;
import com.dalterio.module.config.bean.ExitResponse;
import com.dalterio.module.config.bean.GameResponse;
import com.dalterio.module.config.bean.PartnerInfo;
import com.dalterio.module.exit.config.ExitConfig;

import org.json.JSONObject;

public class SdkConfig {
    public static String partnerId;
    public static String partnerKey;
    public static String partnerName;
    public static String sdkType = "1";
    public static String sdkAppId = "";

    public static String gameId;
    public static String gameKey;
    public static String gameSecret;
    public static String gameChannel;

    public static String environment;

    public static String appTitle;
    public static String appPackageName;

    public static String googleApiKey;//Google API KEY
    public static String clientSecretKey;

    /**
     * 加载配置，部分字段需先解码再按JSON读取
     */
    public static void loadConfig(ExitResponse exitResponse, Context context) {
        appTitle = null;
        appPackageName = null;
        partnerId = null;
        partnerKey = null;
        partnerName = null;
        sdkType = "1";
        environment = null;
        googleApiKey = "YOUR_GOOGLE_API_KEY";

        try {
            String keyStr = exitResponse.getGoogleKeyData();
            if (!TextUtils.isEmpty(keyStr)) {
                keyStr = UrlSafeCodec.decodeUrlSafeWithAppKey(context, keyStr);
                JSONObject jsonObject = new JSONObject(keyStr);
                googleApiKey = JsonUtils.getString(jsonObject, "key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sdkAppId = exitResponse.getSdkAppId();
        AppInfo appInfo = exitResponse.getAppInfo();
        appTitle = appInfo.getTitle();
        appPackageName = appInfo.getPackageName();
        PartnerInfo partnerInfo = exitResponse.getPartnerData().getPartnerInfo();
        partnerId = partnerInfo.getId();
        partnerKey = partnerInfo.getKey();
        partnerName = partnerInfo.getName();
        sdkType = String.valueOf(partnerInfo.getType());
        ExitConfig.load(exitResponse);
        GameResponse.GameInfo gameInfo = exitResponse.getGameResponse().getGameInfo();
        SdkSettings.sdkAppKey = gameInfo.getAppKey();
        gameSecret = gameInfo.getSecret();
        gameKey = gameInfo.getKey();
        gameId = gameInfo.getId();
        gameChannel = gameInfo.getChannel();
        environment = exitResponse.getEnvironment();

        try {
            String keyStr = exitResponse.getClientSecretData();
            if (!TextUtils.isEmpty(keyStr)) {
                keyStr = UrlSafeCodec.decodeUrlSafeWithAppKey(context, keyStr);
                JSONObject jsonObject = new JSONObject(keyStr);
                clientSecretKey = JsonUtils.getString(jsonObject, "client_secret_key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

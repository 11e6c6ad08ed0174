/*
 * Keeps SDK state in static fields shared by the whole process: app, partner and game settings
 * that loadConfig copies from a server response, and a login session that clear wipes while those
 * settings stay. loadConfig resets the settings it owns and copies plain values across. It then
 * passes the response to ExitConfig, writes the game app key into SdkSettings, and reads the
 * Google key and client secret from payloads that are decoded with the app key and parsed as JSON.
 */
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
    /**
     * Starts at "1", and loadConfig puts it back to "1" before overwriting it from the partner
     * type.
     */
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

    public static boolean accountIconNormal;
    public static String ballLogoUrl;
    public static String ballLeftUrl;
    public static String ballRightUrl;
    public static String redPacketLogoUrl;
    public static String redPacketLeftUrl;
    public static String redPacketRightUrl;

    // 登录会话
    public static String accessToken;
    public static String uInfo;
    public static String uid;
    public static String username;
    public static String nickname;
    public static String vname;
    public static String loginType;
    public static String avatar;
    public static String account;
    public static String password;
    public static String phone;
    public static String openId;
    public static String smsKey;
    /**
     * Starts as an empty string rather than null, and clear restores the empty string, not null.
     */
    public static String verifyMode = "";
    public static boolean isThirdLogin;
    public static boolean needAgeCheck;
    public static boolean isMinor;
    public static boolean needRealName;
    public static boolean needIdVerify;
    public static boolean realNameVerified;
    public static boolean checkAdult;

    /**
     * 清除登录会话，应用配置保留
     */
    public static void clear() {
        // Only session fields are reset here; partner, game, key and app fields keep their values,
        // so a later login needs no new loadConfig call.
        accessToken = null;
        uInfo = null;
        uid = null;
        username = null;
        nickname = null;
        vname = null;
        loginType = null;
        avatar = null;
        account = null;
        password = null;
        phone = null;
        openId = null;
        smsKey = null;
        verifyMode = "";
        isThirdLogin = false;
        needAgeCheck = false;
        isMinor = false;
        needRealName = false;
        needIdVerify = false;
        realNameVerified = false;
        checkAdult = false;
    }

    /**
     * 加载配置，部分字段需先解码再按JSON读取
     */
    public static void loadConfig(ExitResponse exitResponse, Context context) {
        // Settings are reset first so values from an earlier load do not linger; clientSecretKey
        // and sdkAppId are not reset here.
        appTitle = null;
        appPackageName = null;
        partnerId = null;
        partnerKey = null;
        partnerName = null;
        sdkType = "1";
        environment = null;
        // This literal stays in place whenever the Google key payload is empty or fails to decode
        // or parse.
        googleApiKey = "YOUR_GOOGLE_API_KEY";

        try {
            String keyStr = exitResponse.getGoogleKeyData();
            if (!TextUtils.isEmpty(keyStr)) {
                // The payload is URL-safe encoded and decoded using the app key found through
                // context; the result must be JSON with a "key" field.
                keyStr = UrlSafeCodec.decodeUrlSafeWithAppKey(context, keyStr);
                JSONObject jsonObject = new JSONObject(keyStr);
                googleApiKey = JsonUtils.getString(jsonObject, "key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the two key blocks, these copies are not inside a try, so an exception here
        // reaches the caller and the client secret step below never runs.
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
        // The game app key goes into SdkSettings, not into a field of this class.
        SdkSettings.sdkAppKey = gameInfo.getAppKey();
        gameSecret = gameInfo.getSecret();
        gameKey = gameInfo.getKey();
        gameId = gameInfo.getId();
        gameChannel = gameInfo.getChannel();
        environment = exitResponse.getEnvironment();

        // clientSecretKey is not reset at the top, so an empty or failing payload leaves the value
        // from any earlier load in place.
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

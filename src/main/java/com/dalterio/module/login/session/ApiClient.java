/*
 * Posts each login-module request to its ApiUrls endpoint through one private post helper. Each
 * public method puts its own fields into a fresh map; post adds the device id and SDK version,
 * drops entries whose value is null, adds signing parameters through RequestUrlBuilder and sends
 * with HttpClient. Results go straight to the caller's BaseHttpCallback.
 */
package com.dalterio.module.login.session;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;

import java.util.Collections;
import java.util.HashMap;

/**
 * 登录模块的服务端请求。sign_info 为 LoginStorage 编码后的账号信息
 */
public class ApiClient {

    /**
     * 账号(或手机号)密码登录，也用于自动登录；需要图形验证时返回 22028
     */
    public static void login(Context context, String signInfo, String type, String captToken, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sign_info", signInfo);
        params.put("type", type);
        // A null captToken is removed in post, so the request then carries no capt_token field.
        params.put("capt_token", captToken);
        post(context, ApiUrls.LOGIN_URL, params, callback);
    }

    /**
     * 本机号码一键登录
     */
    public static void loginByLocalNumber(Context context, String type, String opToken, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("op_token", opToken);
        post(context, ApiUrls.LOCAL_NUMBER_LOGIN_URL, params, callback);
    }

    /**
     * 短信登录前校验手机号
     */
    public static void requestLocalNumberCode(Context context, String phone, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        post(context, ApiUrls.SMS_CHECK_URL, params, callback);
    }

    /**
     * 发送短信验证码，带图形验证的 capt_token；msg 为提示语
     */
    public static void loginWithCaptcha(Context context, String phone, String scene, String extra, String captToken, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", scene);
        // extra travels under the "key" field.
        params.put("key", extra);
        params.put("capt_token", captToken);
        post(context, ApiUrls.SEND_SMS_URL, params, callback);
    }

    /**
     * 发送短信验证码(无图形验证)
     */
    public static void sendSmsCode(Context context, BaseHttpCallback callback, String phone, String scene, String extra) {
        // Passes a null captToken, which post drops, so this is the same request as
        // loginWithCaptcha without capt_token.
        loginWithCaptcha(context, phone, scene, extra, null, callback);
    }

    /**
     * 短信验证码登录
     */
    public static void verifySmsLogin(Context context, BaseHttpCallback callback, String request, String authCode, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sign_info", request);
        params.put("auth_code", authCode);
        params.put("type", type);
        post(context, ApiUrls.SMS_LOGIN_URL, params, callback);
    }

    /**
     * 平台页的短信验证码登录，账号与验证码明文传递
     */
    public static void verifySmsCodeLogin(Context context, BaseHttpCallback callback, String type, String captToken, String account, String authCode, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("capt_token", captToken);
        // The account goes out as the mobile field, unencoded, unlike the sign_info requests.
        params.put("mobile", account);
        params.put("auth_code", authCode);
        params.put("auth_token", authToken);
        post(context, ApiUrls.PLATFORM_SMS_LOGIN_URL, params, callback);
    }

    /**
     * 注册账号，成功时返回登录数据
     */
    public static void submitRegisterWithCaptcha(Context context, BaseHttpCallback callback, String request, String type, String captToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sign_info", request);
        params.put("type", type);
        params.put("capt_token", captToken);
        post(context, ApiUrls.REGISTER_URL, params, callback);
    }

    /**
     * 获取推荐注册账号 {account}
     */
    public static void fetchAccount(Context context, BaseHttpCallback callback) {
        // The empty map still receives device_id, sdk_ver and the signing fields in post.
        post(context, ApiUrls.REGISTER_ACCOUNT_URL, new HashMap<String, String>(), callback);
    }

    /**
     * 查询账号绑定的手机 {mobile,id}；1509 为未绑定
     */
    public static void submitMobile(Context context, BaseHttpCallback callback, String request) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sign_info", request);
        post(context, ApiUrls.FIND_PWD_MOBILE_URL, params, callback);
    }

    /**
     * 校验找回密码的验证码 {f_token}
     */
    public static void verifyFindPwd(Context context, BaseHttpCallback callback, String contactVal, String authCode, String request) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", contactVal);
        params.put("auth_code", authCode);
        params.put("sign_info", request);
        post(context, ApiUrls.FIND_PWD_VERIFY_URL, params, callback);
    }

    /**
     * 设置新密码
     */
    public static void submitNewPassword(Context context, BaseHttpCallback callback, String request, String fToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sign_info", request);
        params.put("f_token", fToken);
        post(context, ApiUrls.FIND_PWD_RESET_URL, params, callback);
    }

    /**
     * 当前账号是否设置过密码 {is_empty,pwd}
     */
    public static void checkPassword(Context context, BaseHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Reads the global access token at call time; if it is null, post drops the field.
        params.put("access_token", SdkConfig.accessToken);
        post(context, ApiUrls.PASSWORD_STATE_URL, params, callback);
    }

    private static void post(Context context, String url, HashMap<String, String> params, BaseHttpCallback callback) {
        // These overwrite any caller entries with the same names.
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("sdk_ver", SdkStore.getSdkversion(context));
        // Removes every null value in one pass, e.g. {type=a, capt_token=null} becomes {type=a},
        // so optional arguments can be passed as null.
        params.values().removeAll(Collections.singleton(null));
        // Runs after the null removal, so addSignedParams sees only the fields that are sent.
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(url, params, callback);
    }
}

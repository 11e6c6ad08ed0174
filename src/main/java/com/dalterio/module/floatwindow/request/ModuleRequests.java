package com.dalterio.module.floatwindow.request;

import android.content.Context;
import android.os.Build;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signed requests of the float window, the account pages and the real-name flows.
 */
public class ModuleRequests {

    private static HashMap<String, String> accountParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", SdkConfig.accessToken);
        params.put("sdk_ver", SdkStore.getSdkversion(context));
        return params;
    }

    private static void post(Context context, String url, HashMap<String, String> params, RSHttpCallback callback) {
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(url, params, callback);
    }

    /**
     * Answers data {"mobile", "id"} of the signed-in account.
     */
    public static void requestBindInfo(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.BIND_INFO_URL, accountParams(context), callback);
    }

    /**
     * Sends the device description; the server answers code 200 when the device is accepted.
     */
    public static void requestDeviceCheck(Context context, RSHttpCallback callback) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("model", Build.MODEL);
        device.put("brand", Build.BRAND);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("os_ver", Build.VERSION.RELEASE);
        HashMap<String, String> params = accountParams(context);
        params.put("device_info", device.toString());
        post(context, ApiUrls.DEVICE_CHECK_URL, params, callback);
    }

    /**
     * Checks the account password; data carries the ticket "f_token" for the next step.
     */
    public static void verifyPassword(Context context, String pwd, BaseHttpCallback callback) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("uid", SdkStore.getUserid(context));
        request.put("password", pwd);
        HashMap<String, String> params = accountParams(context);
        params.put("request", request.toString());
        post(context, ApiUrls.CHECK_PASSWORD_URL, params, callback);
    }

    /**
     * Real-name state of the account: data {"id_confirm", "age"}. A verified answer is kept in
     * RequestCache until the account changes; any other may change with a verification.
     */
    public static void requestCertificationInfo(Context context, final BaseHttpCallback callback) {
        final String url = ApiUrls.CERTIFICATION_INFO_URL;
        String cached = RequestCache.get(url);
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        post(context, url, accountParams(context), new RSHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") == 200 && data != null && "1".equals(data.optString("id_confirm"))) {
                        RequestCache.put(url, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void requestVerifyUserInfo(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.VERIFY_USER_INFO_URL, accountParams(context), callback);
    }

    /**
     * @param type purpose of the code, e.g. "verify" or "bind"
     * @param key  extra value the server gave for this SMS flow, may be null
     */
    public static void sendSmsCode(Context context, BaseHttpCallback callback, String phone, String type, String key) {
        HashMap<String, String> params = accountParams(context);
        params.put("mobile", phone);
        params.put("type", type);
        params.put("key", key);
        post(context, ApiUrls.SEND_SMS_URL, params, callback);
    }

    /**
     * Asks whether an account name or phone ("account" / "mobile") is registered: data
     * {"is_reg"}.
     */
    public static void checkUser(Context context, String value, String type, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("type", type);
        params.put("value", value);
        post(context, ApiUrls.CHECK_USER_URL, params, callback);
    }

    /**
     * Binds the visitor account to an account name with its (existing or new) password.
     */
    public static void bindVisitorAccount(Context context, String account, String pwd, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("account", account);
        params.put("password", pwd);
        post(context, ApiUrls.VISITOR_BIND_ACCOUNT_URL, params, callback);
    }

    /**
     * Binds the visitor account to a phone: a registered phone with its password and no code, a
     * new phone with the SMS code and the password to set.
     */
    public static void bindVisitorPhone(Context context, String phone, String code, String pwd, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", pwd);
        post(context, ApiUrls.VISITOR_BIND_PHONE_URL, params, callback);
    }

    /**
     * Profile of the account: data {"nickname", "user_id", "avatar", ...}.
     */
    public static void getUserInfo(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.USER_INFO_URL, accountParams(context), callback);
    }

    public static void getBalanceInfo(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.BALANCE_INFO_URL, accountParams(context), callback);
    }

    public static void getSignInState(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.SIGN_IN_STATE_URL, accountParams(context), callback);
    }

    public static void signIn(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.SIGN_IN_URL, accountParams(context), callback);
    }

    /**
     * Unlinks a third-party login (id and type of the linked account) from the account.
     */
    public static void relieveThirdAccount(Context context, String id, String type, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("id", id);
        params.put("type", type);
        post(context, ApiUrls.RELIEVE_THIRD_URL, params, callback);
    }

    /**
     * Sends a code to a phone or email ({@code type}) for the step {@code purpose}: "check" the
     * current contact, "bind" a new one or "change" it.
     */
    public static void sendBindCode(Context context, String contact, String type, String purpose, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("contact", contact);
        params.put("type", type);
        params.put("purpose", purpose);
        post(context, ApiUrls.SEND_BIND_CODE_URL, params, callback);
    }

    /**
     * Checks the code sent to the current contact; data carries the ticket "f_token".
     */
    public static void checkBindCode(Context context, String contact, String code, String type, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("contact", contact);
        params.put("code", code);
        params.put("type", type);
        post(context, ApiUrls.CHECK_BIND_CODE_URL, params, callback);
    }

    public static void bindContact(Context context, String contact, String code, String ticket, String type, BaseHttpCallback callback) {
        post(context, ApiUrls.BIND_CONTACT_URL, contactParams(context, contact, code, ticket, type), callback);
    }

    public static void changeContact(Context context, String contact, String code, String ticket, String type, BaseHttpCallback callback) {
        post(context, ApiUrls.CHANGE_CONTACT_URL, contactParams(context, contact, code, ticket, type), callback);
    }

    private static HashMap<String, String> contactParams(Context context, String contact, String code, String ticket, String type) {
        HashMap<String, String> params = accountParams(context);
        params.put("contact", contact);
        params.put("code", code);
        params.put("f_token", ticket);
        params.put("type", type);
        return params;
    }

    public static void setNickName(Context context, String nickName, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("nickname", nickName);
        post(context, ApiUrls.SET_NICKNAME_URL, params, callback);
    }

    /**
     * Avatars to choose from: data {"list": [url, ...]}.
     */
    public static void getAvatarList(Context context, BaseHttpCallback callback) {
        post(context, ApiUrls.AVATAR_LIST_URL, accountParams(context), callback);
    }

    public static void setAvatar(Context context, String url, BaseHttpCallback callback) {
        HashMap<String, String> params = accountParams(context);
        params.put("avatar", url);
        post(context, ApiUrls.SET_AVATAR_URL, params, callback);
    }

    /**
     * @param code the ticket of the password check ("f_token")
     */
    public static void changePassword(Context context, String newPassword, String code, BaseHttpCallback callback) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("uid", SdkStore.getUserid(context));
        request.put("password", newPassword);
        request.put("f_token", code);
        HashMap<String, String> params = accountParams(context);
        params.put("request", request.toString());
        post(context, ApiUrls.CHANGE_PASSWORD_URL, params, callback);
    }
}

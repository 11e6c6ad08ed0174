/*
 * Keeps the last logged-in user's JSON in SdkStore and builds the encoded sign_info strings that
 * ApiClient sends. Each build method puts its fields into a new JSON object and encodes it with
 * the app key through UrlSafeCodec. saveAccount keeps the account list and the last-login JSON in
 * step after a password reset.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上次登录的用户信息(解码后的u_info加"pwd")，以及登录请求的账号信息编码
 */
public class LoginStorage {

    public static String getSavedJson(Context context) {
        String json = SdkStore.getRsdkSdkLastLoginAccountUinfo(context);
        // An empty stored value is reported as null, so callers only check for null;
        // onAccountListEmpty saves "" to reach this state.
        return TextUtils.isEmpty(json) ? null : json;
    }

    public static void saveJson(Context context, String json) {
        SdkStore.setRsdkSdkLastLoginAccountUinfo(context, json);
    }

    /**
     * 账号列表删空后不再自动登录，下次登录回到首页
     */
    public static void onAccountListEmpty(Context context) {
        saveJson(context, "");
    }

    /**
     * Produces the password-login sign_info, e.g. {"vname":account,"pwd":password} encoded with
     * the app key.
     */
    public static String buildCredentialRequest(Context context, String account, String password) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vname", account);
        json.put("pwd", password);
        return encode(context, json);
    }

    public static String buildAccountRequest(Context context, String account) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vname", account);
        return encode(context, json);
    }

    public static String buildFindPwdRequest(Context context, String contactType, String contactVal) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("contact_type", contactType);
        json.put("contact_val", contactVal);
        return encode(context, json);
    }

    /**
     * 找回密码后保存该账号的新密码：更新账号列表，以及与之同名的上次登录信息
     */
    public static void saveAccount(Context context, AccountRecord record) {
        String name = record.getAccountName();
        // A record with no account name is ignored, so neither the list nor the last login is
        // touched.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        AccountStore.update(context, record);
        String saved = getSavedJson(context);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // Only a saved last login with the same vname gets the new password; a parse error
            // leaves the stored JSON unchanged.
            if (name.equals(json.optString("vname"))) {
                json.put("pwd", record.getPassword());
                saveJson(context, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String encode(Context context, JSONObject json) {
        return UrlSafeCodec.encodeUrlSafeWithKey(json.toString(), SdkStore.getAppKey(context));
    }
}

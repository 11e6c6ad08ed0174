/*
 * Parses the login response body into a token, the still-encoded u_info, the float-ball items and
 * a Data view over the decoded u_info. parse never throws: a failure stops parsing where it
 * happens and keeps what was filled so far, with Data over an empty object by default, so Data
 * getters return "", 0 or false. Data, LoginInfo and Status are read-only views that look a key up
 * on each call, and their nested objects fall back to empty ones when absent.
 */
package com.dalterio.module.login.model;

import android.app.Activity;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.floatball.bean.ItemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录接口返回：token、编码后的u_info(用户信息)与悬浮球功能项
 */
public class LoginResult {
    private String token;
    private String rawJson;
    /**
     * Starts empty, so getRegistry returns an empty list rather than null when there are no items.
     */
    private List<ItemInfo> registry = new ArrayList<>();
    /**
     * Stays in place when decoding fails, so getData never returns null.
     */
    private Data data = new Data(new JSONObject());

    /**
     * 解析失败时返回空结果，由调用方在读取时报错
     */
    public static LoginResult parse(String body, Activity activity) {
        LoginResult result = new LoginResult();
        try {
            JSONObject json = new JSONObject(body);
            result.token = json.optString("token");
            result.rawJson = json.optString("u_info");
            JSONArray items = json.optJSONArray("items");
            // A missing "items" array ends the loop at once; an entry that is not an object
            // throws, which also skips decoding u_info below.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ItemInfo info = new ItemInfo();
                info.itemName = item.optString("item_name");
                info.showName = item.optString("show_name");
                info.targetUrl = item.optString("target_url");
                info.iconUrl = item.optString("icon_url");
                info.selectedIconUrl = item.optString("selected_icon_url");
                result.registry.add(info);
            }
            // u_info is decoded with the app key, the same key LoginStorage encodes sign_info
            // with; a failure here keeps the empty Data.
            String decoded = UrlSafeCodec.decodeUrlSafeWithKey(result.rawJson, SdkStore.getAppKey(activity));
            result.data = new Data(new JSONObject(decoded));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getRawJson() {
        return rawJson;
    }

    /**
     * 悬浮球功能项
     */
    public List<ItemInfo> getRegistry() {
        return registry;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final JSONObject json;

        Data(JSONObject json) {
            this.json = json;
        }

        public String getUid() {
            return json.optString("uid");
        }

        public String getNickname() {
            return json.optString("nickname");
        }

        public String getUsername() {
            return json.optString("username");
        }

        public String getVname() {
            return json.optString("vname");
        }

        /**
         * "3" 为游客
         */
        public String getLoginType() {
            return json.optString("login_type");
        }

        public String getNewPassword() {
            return json.optString("new_password");
        }

        public String getAvatar() {
            return json.optString("avatar");
        }

        public boolean isRegistered() {
            return json.optBoolean("is_reg");
        }

        public LoginInfo getLoginInfo() {
            JSONObject info = json.optJSONObject("login_info");
            // A missing login_info gives a view whose getters return "".
            return new LoginInfo(info == null ? new JSONObject() : info);
        }

        public Status getStatus() {
            JSONObject status = json.optJSONObject("status");
            // A missing status gives a view whose string getters return "" and getAge 0.
            return new Status(status == null ? new JSONObject() : status);
        }
    }

    public static class LoginInfo {
        private final JSONObject json;

        LoginInfo(JSONObject json) {
            this.json = json;
        }

        public String getAccount() {
            return json.optString("account");
        }

        public String getPassword() {
            return json.optString("password");
        }
    }

    /**
     * 实名与防沉迷状态
     */
    public static class Status {
        private final JSONObject json;

        Status(JSONObject json) {
            this.json = json;
        }

        public String getType() {
            return json.optString("type");
        }

        public String getPhone() {
            return json.optString("phone");
        }

        /**
         * optInt gives 0 when age is missing or not a number.
         */
        public int getAge() {
            return json.optInt("age");
        }

        public String getRealNameType() {
            return json.optString("real_name_type");
        }

        public String getLoginMode() {
            return json.optString("login_mode");
        }

        public String getConfirmState() {
            return json.optString("confirm_state");
        }
    }
}

/*
 * A saved account as a mutable bean that AccountStore turns into JSON and back. toJson and
 * fromJson use the same keys, so a record survives a round trip except for current, which is not
 * written and is set again by AccountStore on each read. getAccountName is the key AccountStore
 * matches records by.
 */
package com.dalterio.module.login.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的账号记录
 */
public class AccountRecord {
    private String username;
    private String vname;
    private String uid;
    private String password;
    private String token;
    private String verifyToken;
    private boolean thirdParty;
    private boolean autoLogin;
    private int loginCount;
    private long loginTime;
    /**
     * Not stored; AccountStore.getAccounts sets it by comparing the name with the current vname.
     */
    private boolean current;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * 显示与登录用的账号：vname，没有时依次取username、找回密码时校验的账号
     */
    public String getAccountName() {
        if (!TextUtils.isEmpty(vname)) {
            return vname;
        }
        // E.g. vname "" and username "bob" give "bob"; when both are empty the result is
        // verifyToken, which may be null.
        return TextUtils.isEmpty(username) ? verifyToken : username;
    }

    public String getPassword() {
        return password;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public long getTime() {
        return loginTime;
    }

    public boolean isCurrent() {
        return current;
    }

    /**
     * JSONObject.put drops a key whose value is null, so unset string fields are left out and come
     * back as null through fromJson.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("username", username);
        json.put("vname", vname);
        json.put("uid", uid);
        json.put("password", password);
        json.put("token", token);
        json.put("verify_token", verifyToken);
        json.put("third_party", thirdParty);
        json.put("auto_login", autoLogin);
        json.put("login_count", loginCount);
        json.put("login_time", loginTime);
        return json;
    }

    public static AccountRecord fromJson(JSONObject json) {
        AccountRecord record = new AccountRecord();
        // The null fallback keeps missing keys null, so getAccountName's empty checks still pick
        // the next field; missing flags and counters read as false and 0.
        record.username = json.optString("username", null);
        record.vname = json.optString("vname", null);
        record.uid = json.optString("uid", null);
        record.password = json.optString("password", null);
        record.token = json.optString("token", null);
        record.verifyToken = json.optString("verify_token", null);
        record.thirdParty = json.optBoolean("third_party");
        record.autoLogin = json.optBoolean("auto_login");
        record.loginCount = json.optInt("login_count");
        record.loginTime = json.optLong("login_time");
        return record;
    }
}

/*
 * Holds a user's id, account name and token behind getters and setters; the remaining profile
 * strings (phone, email, real name and the qq and wechat pairs) are public fields with no
 * accessors, read and written directly.
 */
package com.dalterio.module.account.model;

public class AccountInfo {
    private String userId;
    private String account;
    private String token;
    public String phone;
    public String email;
    public String realName;
    public String qqInfo;
    public String qqName;
    public String wechatInfo;
    public String wechatName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

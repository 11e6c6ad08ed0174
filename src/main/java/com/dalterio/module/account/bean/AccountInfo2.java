package com.dalterio.module.account.bean;

/**
 * Extra profile fields; the server answers "未设置" for a field not set.
 */
public class AccountInfo2 {
    public String gender;
    public String birthday;
    public String region;
    public String address;
    public String signature;
}

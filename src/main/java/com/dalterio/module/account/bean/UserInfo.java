/*
 * Holds a user's id, nickname and avatar, all as strings.
 */
package com.dalterio.module.account.bean;

public class UserInfo {
    public String userId;
    public String nickname;
    public String avatar;
}

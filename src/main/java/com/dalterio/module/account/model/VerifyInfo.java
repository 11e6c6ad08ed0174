package com.dalterio.module.account.model;

/**
 * Real-name record of the current account; status "1" means verified.
 */
public class VerifyInfo {
    public String status;
    public String realName;
    public String idCard;
}

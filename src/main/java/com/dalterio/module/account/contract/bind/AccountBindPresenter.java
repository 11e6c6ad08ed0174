package com.dalterio.module.account.contract.bind;

/**
 * Changes the phone or email bound to the account: check the current one by code, then bind or
 * change to a new one.
 */
public interface AccountBindPresenter {
    void start();

    void stop();

    void sendVerifyCode(String account, String type);

    void verifyCode(String account, String code, String type);

    void sendBindCode(String contact, String type);

    void sendChangeCode(String contact, String type);

    void bindContact(String contact, String code, String ticket, String type);

    void changeContact(String contact, String code, String ticket, String type);
}

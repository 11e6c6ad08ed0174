package com.dalterio.module.account.contract.bind;

/**
 * Binds a phone (or email) to the account after its password was checked.
 */
public interface BindPhonePresenter {
    void start();

    void stop();

    void verifyPassword(String password);

    void bindPhone(String phone, String code, String ticket, String type);

    void sendCode(String phone, String type);
}

package com.dalterio.module.floatball.contract.bind;

/**
 * Presenter of the visitor bind pages.
 */
public interface BindPhonePresenter {

    void attach();

    void detach();

    /**
     * @param type "account" or "mobile"
     */
    void checkAccount(String value, String type);

    void bindAccount(String account, String pwd);

    /**
     * code is empty when the phone is registered and its password proves ownership.
     */
    void bindPhone(String phone, String code, String pwd);

    void sendVerifyCode(String phone);
}

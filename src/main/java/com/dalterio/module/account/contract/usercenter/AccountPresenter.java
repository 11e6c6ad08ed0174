/*
 * Actions of the account home page: init, one query per section, password change, sign-in,
 * unbinding through a URL and a full refresh.
 */
package com.dalterio.module.account.contract.usercenter;

public interface AccountPresenter {
    void init();

    void queryBalance();

    void querySignInState();

    void queryBindInfo();

    void queryExtraInfo();

    void queryUserInfo();

    void modifyPassword();

    void signIn();

    void unbind(String url);

    void refresh();
}

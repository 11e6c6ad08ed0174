/*
 * Declares the two sides of the SMS-code login page: the presenter sends codes and logs in, and
 * the view receives send results and a user id.
 */
package com.dalterio.module.login.contract;

/**
 * 手机验证码登录页 (AuthCodeView / LoginSmsPresenter)
 */
public interface AuthCodeContract {
    interface View {
        void setPresenter(Presenter presenter);

        void onCodeSent(String tip);

        void onSendFailed(String tip);

        void loadUserId(String id);

        void show();
    }

    interface Presenter {
        void onStart();

        void sendCode(String account);

        void login(String account, String authCode, String authToken);

        void onStop();
    }
}

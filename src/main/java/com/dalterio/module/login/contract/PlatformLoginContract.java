/*
 * Declares the two sides of the platform login page: the presenter logs in with a code and auth
 * token, and the view checks platform status or closes.
 */
package com.dalterio.module.login.contract;

/**
 * 平台登录页 (PlatformLoginView / SmsCodeLoginPresenter)
 */
public interface PlatformLoginContract {
    interface View {
        void setPresenter(Presenter presenter);

        void checkStatus(String platform);

        void dismiss2();
    }

    interface Presenter {
        void onStart();

        void login(String account, String authCode, String authToken);

        void onStop();
    }
}

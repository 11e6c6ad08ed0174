/*
 * Declares the two sides of the login home page: the presenter handles input, form submit and code
 * requests, and the view receives code and login results with error codes, a web id fetch and a
 * close request.
 */
package com.dalterio.module.login.contract;

/**
 * 登录首页 (UserLoginView / LocalNumberLoginPresenter)
 */
public interface LocalNumberLoginContract {
    interface View {
        void setPresenter(Presenter presenter);

        void onAuthCodeError(int code, String message);

        void onAuthCodeSuccess(String message);

        void onLoginError(int code, String message);

        void fetchWebId(String phoneNumber);

        void dismiss2();
    }

    interface Presenter {
        void onInputChanged(String val, String tips);

        void onFormSubmit(String account, String password, String extra);

        void requestCode(String phone);

        void onStart();

        void onStop();
    }
}

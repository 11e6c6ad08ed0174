/*
 * Declares the two sides of the phone-password login page: the presenter logs in, and the view
 * receives the account to show.
 */
package com.dalterio.module.login.contract;

/**
 * 手机号密码登录页 (PwdPhoneLoginPage / PasswordLoginPresenter)
 */
public interface PwdLoginContract {
    interface View {
        void setPresenter(Presenter presenter);

        void onAccountSet(String account);
    }

    interface Presenter {
        void onStart();

        void login(String account, String password);

        void onStop();
    }
}

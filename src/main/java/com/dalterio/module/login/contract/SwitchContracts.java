/*
 * Declares the account-switch page: the view takes its presenter, and the presenter logs in with
 * account and password.
 */
package com.dalterio.module.login.contract;

/**
 * 切换账号页 (AccountSwitchView / TokenLoginHandler)
 */
public interface SwitchContracts {
    interface SwitchView {
        void setPresenter(SwitchPresenter presenter);
    }

    interface SwitchPresenter {
        void onStart();

        void login(String account, String password);

        void onDestroy();
    }
}

/*
 * Declares the register page: RegisterPage is the page that shows an account, errors or a help id,
 * and RegisterView registers or requests a suggested account.
 */
package com.dalterio.module.login.contract;

/**
 * 注册页 (AccountRegisterView / RegisterPresenter)：RegisterPage 为页面，RegisterView 为逻辑层
 */
public interface RegisterContract {
    interface RegisterPage {
        void setListener(RegisterView listener);

        void setAccount(String account);

        void onError(String msg);

        void loadHelpId(String helpId);

        void dismiss2();
    }

    interface RegisterView {
        void onStart();

        void register(String account, String password);

        void requestAccount();

        void onStop();
    }
}

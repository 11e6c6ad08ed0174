/*
 * Declares the two sides of the find-account step: the presenter checks or sends for an account,
 * and the view receives the found mobile, errors or a tip.
 */
package com.dalterio.module.login.contract;

/**
 * 找回密码-账号页 (FindAccountView / MobileBindPresenter)
 */
public interface FindAccountContract {
    interface View {
        void setPresenter(Presenter presenter);

        void onAccountChecked(String mobile);

        void showError(String msg);

        void onAccountFound(String tip);
    }

    interface Presenter {
        void onStart();

        void bindMobile(String account);

        void sendCode(String account);

        void onStop();
    }
}

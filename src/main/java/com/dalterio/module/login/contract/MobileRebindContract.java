/*
 * Declares the two sides of the phone-number step: the presenter verifies an account or sends a
 * code, and the view receives the mobile, failure tips or errors.
 */
package com.dalterio.module.login.contract;

/**
 * 找回密码-手机号页 (FindPwdPage / MobileRebindPresenter)
 */
public interface MobileRebindContract {
    interface View {
        void setPresenter(Presenter presenter);

        void submitAccount(String mobile);

        void onFindFailed(String tip);

        void showError(String msg);
    }

    interface Presenter {
        void onStart();

        void verifyAccount(String account);

        void sendCode(String account);

        void onStop();
    }
}

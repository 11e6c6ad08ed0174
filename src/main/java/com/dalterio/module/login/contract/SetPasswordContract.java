/*
 * Declares the two sides of the set-password step: the presenter resets the password with the
 * f_token, and the view receives a success tip or an error.
 */
package com.dalterio.module.login.contract;

/**
 * 找回密码-设置新密码页 (SetPasswordView / ResetPasswordPresenter)
 */
public interface SetPasswordContract {
    interface View {
        void setPresenter(Presenter presenter);

        void onPasswordSet(String tip);

        void showError(String msg);
    }

    interface Presenter {
        void onStart();

        void resetPassword(String contactVal, String password, String fToken);

        void onStop();
    }
}

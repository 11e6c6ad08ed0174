/*
 * Declares the two sides of the code-verification step: the presenter sends and verifies codes,
 * and the view receives send results, the f_token on success, or an input reset.
 */
package com.dalterio.module.login.contract;

/**
 * 找回密码-验证码页 (ForgetCodeView / FindPwdPresenter)
 */
public interface ForgetCodeContract {
    interface View {
        void setPresenter(Presenter presenter);

        void onCodeSent(String tip);

        void onVerifySuccess(String fToken, String tip);

        void onSendFailed(String tip);

        void resetInput(String tip);
    }

    interface Presenter {
        void onStart();

        void sendCode(String phone);

        void verify(String contactType, String contactVal, String authCode, String authToken);

        void onStop();
    }
}

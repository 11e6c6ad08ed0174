/*
 * Declares the account-password login page: the view takes results and error codes, and its
 * LoginCallback runs the login and reports uid, access token and openid on completion.
 */
package com.dalterio.module.login.contract;

/**
 * 账号密码登录页 (RastarLoginView / AccountLoginHandler)
 */
public interface LoginContracts {
    interface LoginView {
        void onLoginResult(String token);

        void setLoginCallback(LoginCallback callback);

        void onFailed(int code, String message);

        void onError(int code, String message);

        void loadHelpId(String taskId);
    }

    interface LoginCallback {
        void onStart();

        void onWarning(String message);

        void login(String account, String password);

        void onComplete(String uid, String access_token, String openid);

        void onDestroy();
    }
}

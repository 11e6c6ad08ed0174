/*
 * Runs the same captcha-then-login flow as the account login handler, but for the account-switch
 * view and always through `view.getActivity()`. The "account_login" captcha gets a first
 * credential request; its `onSuccess` rebuilds the request, sends it with the captcha token and
 * login type via `ApiClient.login`, then passes the reply body and password to
 * `LoginManager.performLogin`. Unlike the account handler, every received reply goes to
 * `performLogin` whatever its code. A 500 error loads no help id, and success logs no tracking
 * event.
 */
package com.dalterio.module.login.presenter;

import android.os.Bundle;

import com.dalterio.framework.config.LoginType;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.CaptchaManager;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.contract.SwitchContracts;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.login.view.AccountSwitchView;

import org.json.JSONException;

public class TokenLoginHandler implements SwitchContracts.SwitchPresenter {

    /**
     * Source of the activity, the message and loading UI, and the host listener flag that tags
     * every `LoginManager` call.
     */
    AccountSwitchView view;

    public TokenLoginHandler(AccountSwitchView view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void login(final String account, final String password) {
        String signInfo = null;
        try {
            // If building fails here, the captcha still starts, with a null request.
            signInfo = LoginStorage.buildCredentialRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CaptchaManager.startCaptcha(view.getActivity(), "account_login", signInfo, new CaptchaCallback() {
            @Override
            public void onCancel() {
                view.hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                view.showMessage(msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                final String captToken = data.getString("capt_token");
                // "0" from the login-times store gives type "1"; any other stored value gives "2".
                String loginType = SdkStore.getRsdkSdkLoginTimes(view.getActivity()).equals("0") ? "1" : "2";
                String signInfo = null;
                try {
                    signInfo = LoginStorage.buildCredentialRequest(view.getActivity(), account, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A second build failure is reported as "make request error." and stops the
                    // flow before `ApiClient.login`.
                    LoginManager.getInstance().onLoginFailed(view.getActivity(), "make request error.", view.host.getListener().flag);
                    view.showMessage("make request error.");
                    return;
                }
                ApiClient.login(view.getActivity(), signInfo, loginType, captToken, new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String msg) {
                        LoginManager.getInstance().onLoginFailed(view.getActivity(), msg, view.host.getListener().flag);
                        view.showMessage(msg);
                    }

                    @Override
                    public void onDataReceived(HttpResponse value) {
                        // No status-code check here: the body is passed on even for non-200
                        // replies, and `performLogin`'s listener decides between closing the view
                        // and showing an error.
                        LoginManager.getInstance().performLogin(view.getActivity(), LoginType.PLATFORM, value.body, password, view.host.getListener().flag, new LoginManager.LoginListener() {
                            @Override
                            public void onSuccess() {
                                view.dismiss2();
                            }

                            @Override
                            public void onFailed(String error) {
                                view.showMessage(error);
                            }

                        });
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}

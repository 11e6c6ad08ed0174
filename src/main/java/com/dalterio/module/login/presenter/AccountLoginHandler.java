/*
 * Runs an account-and-password login behind a captcha. `login` first builds a credential request
 * and starts the "account_login" captcha with it. Only the captcha's `onSuccess` continues: it
 * rebuilds the request, sends it with the captcha token through `ApiClient.login`, and on a 200
 * reply hands the body to `LoginManager.performLogin`. Request-building and HTTP errors go both to
 * `LoginManager.onLoginFailed` (tagged with the host listener's flag) and to the view, while the
 * lifecycle callbacks do nothing.
 */
package com.dalterio.module.login.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.framework.config.LoginType;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.CaptchaManager;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.contract.LoginContracts;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.login.view.RastarLoginView;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.msdk.core.MsdkManager;

import org.json.JSONException;

public class AccountLoginHandler implements LoginContracts.LoginCallback {

    /**
     * The only state. It supplies the activity, the loading and message UI, the help-id loader
     * and, through `host.getListener().flag`, the tag passed to every `LoginManager` call.
     */
    RastarLoginView view;

    public AccountLoginHandler(RastarLoginView view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void login(final String account, final String password) {
        // Every later callback uses `act`, which falls back to `MsdkManager.appContext` cast to
        // `Activity` when the view has no activity.
        final Activity act = view.getActivity() != null ? view.getActivity() : (Activity) MsdkManager.appContext;
        // This first request only feeds the captcha call; a `JSONException` leaves it null and the
        // captcha still starts with null.
        String signInfo = null;
        try {
            signInfo = LoginStorage.buildCredentialRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CaptchaManager.startCaptcha(act, "account_login", signInfo, new CaptchaCallback() {
            @Override
            public void onCancel() {
                // Cancelling only clears the spinner; nothing is reported to `LoginManager`.
                view.hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                // A captcha error is only shown; `LoginManager` is not told.
                view.showMessage(msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                final String captToken = data.getString("capt_token");
                // The stored login-times value maps to the request's type: "0" gives "1", and any
                // other value, e.g. "3", gives "2".
                String loginType = SdkStore.getRsdkSdkLoginTimes(act).equals("0") ? "1" : "2";
                String signInfo = null;
                try {
                    // The request is rebuilt here against `act`; if that fails, the failure is
                    // reported and the method returns before any HTTP call is made.
                    signInfo = LoginStorage.buildCredentialRequest(act, account, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginManager.getInstance().onLoginFailed(act, "make request error.", view.host.getListener().flag);
                    view.showMessage("make request error.");
                    return;
                }
                ApiClient.login(act, signInfo, loginType, captToken, new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String msg) {
                        LoginManager.getInstance().onLoginFailed(act, msg, view.host.getListener().flag);
                        view.showMessage(msg);
                        // A 500 also asks the view to load a help id, passing the server message
                        // along.
                        if (code == 500) {
                            view.loadHelpId(msg);
                        }
                    }

                    @Override
                    public void onDataReceived(HttpResponse value) {
                        // Replies with any other code fall through silently: no message and no
                        // failure report.
                        if (value.code == 200) {
                            // The raw response body and the typed password go to `LoginManager`,
                            // which finishes the PLATFORM login and answers through the listener
                            // below.
                            LoginManager.getInstance().performLogin(act, LoginType.PLATFORM, value.body, password, view.host.getListener().flag, new LoginManager.LoginListener() {
                                @Override
                                public void onSuccess() {
                                    view.dismiss2();
                                    // The tracking event is logged only once the login has fully
                                    // succeeded and the view has closed.
                                    TrackFacade.nodeLog(act, "login_rastar_account_login_done");
                                }

                                @Override
                                public void onFailed(String error) {
                                    view.showMessage(error);
                                }

                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onComplete(String uid, String access_token, String openid) {

    }

    @Override
    public void onDestroy() {

    }
}

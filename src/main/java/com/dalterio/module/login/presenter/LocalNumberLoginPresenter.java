/*
 * Handles logins keyed by an opToken. requestCode asks the server for a code, runs a captcha under
 * the "sms_login" scene, then logs in with the captcha token, reporting through the view's
 * auth-code callbacks. localNumberLogin posts the token with a first-or-repeat flag and passes a
 * successful body to LoginManager.performLogin. Its failures go both to the LoginManager callbacks
 * and to the view, and each use of the view there is guarded by a null check.
 */
package com.dalterio.module.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.CaptchaManager;
import com.dalterio.module.login.contract.LocalNumberLoginContract;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.view.UserLoginView;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.msdk.core.MsdkManager;

import org.json.JSONObject;

public class LocalNumberLoginPresenter implements LocalNumberLoginContract.Presenter {

    /**
     * Receives the UI callbacks; localNumberLogin checks it for null before each use, while
     * requestCode reads it directly.
     */
    private UserLoginView view;
    private int timeout = 1000 * 60;


    public LocalNumberLoginPresenter(UserLoginView view) {
        this.view = view;
    }

    /**
     * Input changes need no handling in this flow.
     */
    @Override
    public void onInputChanged(String val, String tips) {

    }

    /**
     * Form submission is not used by this presenter; login starts from requestCode or
     * localNumberLogin.
     */
    @Override
    public void onFormSubmit(String account, String password, String extra) {

    }

    @Override
    public void requestCode(final String opToken) {
        // Three stages are chained: the code request, then a captcha, then a login call. Each
        // stage starts only inside the previous stage's success callback, so a failure at any
        // stage ends the chain.
        ApiClient.requestLocalNumberCode(this.view.getActivity(), opToken, new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                view.onLoginError(code, message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                CaptchaManager.startCaptcha(view.getActivity(), "sms_login", "", new CaptchaCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // The captcha result bundle holds its token under "capt_token". That token
                        // and the same opToken go to loginWithCaptcha with the scene "login".
                        final String token = bundle.getString("capt_token");
                        ApiClient.loginWithCaptcha(view.getActivity(), opToken, "login", null, token, new BaseHttpCallback() {
                            @Override
                            public void handleError(int code, String message) {
                                view.onAuthCodeError(code, message);
                            }

                            @Override
                            public void onDataReceived(HttpResponse response) {
                                view.onAuthCodeSuccess(response.extra);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        view.onAuthCodeError(code, message);
                    }

                    // Cancelling the captcha only hides the loading state; no error is reported.
                    @Override
                    public void onCancel() {
                        view.hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


    /**
     * Uses the application context instead of the view's activity, so the request can be sent even
     * when no view is attached.
     */
    public void localNumberLogin(String opToken) {
        final Context appContext = MsdkManager.appContext;
        String sdkLoginTime = SdkStore.getRsdkSdkLoginTimes(appContext);
        // A stored login count of "0" marks a first login and sends state 1; any other value, for
        // example "4", sends 2.
        int loginState = sdkLoginTime.equals("0") ? 1 : 2;

        ApiClient.loginByLocalNumber(appContext, loginState + "", opToken, new BaseHttpCallback() {
            // The failure goes first to the switch callback while a switch flow is active,
            // otherwise to the login callback. onLoginFailed then receives the inverse of that
            // switch flag.
            @Override
            public void handleError(int code, String message) {
                (LoginManager.getInstance().isSwitchFlow() ? LoginManager.getInstance().getSwitchCallback() : LoginManager.getInstance().getLoginCallback()).onFailed(message);
                LoginManager.getInstance().onLoginFailed((Activity) MsdkManager.appContext, message, !LoginManager.getInstance().isSwitchFlow());
                if (view != null) {
                    view.showMessage(message);
                    // Code 500 also passes the message to fetchWebId.
                    if (code == 500) {
                        view.fetchWebId(message);
                    }
                }
            }

            @Override
            public void onDataReceived(final HttpResponse response) {
                // performLogin gets no credential (null) and the inverse of the switch-flow flag;
                // its listener decides whether to dismiss the view or show the error.
                LoginManager.getInstance().performLogin((Activity) MsdkManager.appContext, Constants.LOCAL_NUMBER_LOGIN_FLOW, response.body, null, !LoginManager.getInstance().isSwitchFlow(), new LoginManager.LoginListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            //对服务器端返回的数据进行解码，打点判断是否是注册
                            JSONObject object = null;
                            // u_info is decoded with the app key into a second JSON object. Its
                            // is_reg value selects the tracking node: "true" logs the registration
                            // node, and any other value logs the plain login node.
                            JSONObject object1 = new JSONObject(response.body);
                            if (object1.has("u_info")) {
                                String u_info = object1.getString("u_info");
                                String data = UrlSafeCodec.decodeUrlSafeWithKey(u_info, SdkStore.getAppKey(MsdkManager.appContext));
                                object = new JSONObject(data);
                            }

                            if (object.has("is_reg")) {
                                if (TextUtils.equals("true", object.getString("is_reg"))) {
                                    //是注册，进行打点
                                    TrackFacade.nodeLog(MsdkManager.appContext, "login_button_localnumber_reg_done_new");
                                } else {
                                    //直接进行打点
                                    TrackFacade.nodeLog(MsdkManager.appContext, "login_button_localnumber_done_new");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while decoding or parsing is printed and dropped, so
                            // tracking problems never stop the dismissal below.
                            e.printStackTrace();
                        }
                        // Dismissal runs after tracking whether or not tracking succeeded.
                        if (view != null) {
                            view.dismiss2();
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        if (view != null) {
                            view.showMessage(message);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Registers an account from an AccountRegisterView and fetches a suggested user name. register
 * builds a credential request and runs a captcha under the "reg_account" scene with it. It then
 * submits the registration with the captcha token and a first-or-repeat type, and logs the new
 * account in through LoginManager.performLogin with the same password. requestAccount fetches a
 * name from the server and fills it into the view. Errors go to the view; in register they also go
 * to LoginManager.onLoginFailed with the host listener's flag.
 */
package com.dalterio.module.login.presenter;

import android.os.Bundle;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.CaptchaManager;
import com.dalterio.module.login.contract.RegisterContract;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.AccountRegisterView;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面的presenter层
 */
public class RegisterPresenter implements RegisterContract.RegisterView {

    /**
     * Receives every result of register and requestAccount.
     */
    AccountRegisterView view;

    public RegisterPresenter(AccountRegisterView view) {
        this.view = view;
    }


    @Override
    public void onStart() {

    }

    /**
     * 使用captcha注册
     *
     * @param account  账号
     * @param password 密码
     */
    @Override
    public void register(final String account, final String password) {
        final String request;
        try {
            request = LoginStorage.buildCredentialRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            // A build failure is reported to LoginManager and to the view, and the method stops
            // before the captcha starts.
            LoginManager.getInstance().onLoginFailed(view.getActivity(), "make request error.", view.host.getListener().flag);
            view.showMessage("make request error.");
            return;
        }

        // The request body is passed to the captcha step and again to the registration submit.
        CaptchaManager.startCaptcha(view.getActivity(), "reg_account", request, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                final String captToken = bundle.getString("capt_token");
                // The type is read only after the captcha succeeds: a stored login count of "0"
                // gives "1", and any other count gives "2".
                final String type = SdkStore.getRsdkSdkLoginTimes(view.getActivity()).equals("0") ? "1" : "2";
                ApiClient.submitRegisterWithCaptcha(view.getActivity(), new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String message) {
                        LoginManager.getInstance().onLoginFailed(view.getActivity(), message, view.host.getListener().flag);
                        view.showMessage(message);
                        // Code 500 also passes the message to loadHelpId.
                        if (code == 500) {
                            view.loadHelpId(message);
                        }
                    }

                    @Override
                    public void onDataReceived(HttpResponse response) {
                        // A successful registration becomes a login with the same password. The
                        // view stops loading and is dismissed only after performLogin succeeds.
                        LoginManager.getInstance().performLogin(view.getActivity(), Constants.REGISTER_LOGIN_FLOW, response.body, password, view.host.getListener().flag, new LoginManager.LoginListener() {
                            @Override
                            public void onSuccess() {
                                view.stopLoading();
                                view.dismiss2();
                            }

                            @Override
                            public void onFailed(String message) {
                                view.showMessage(message);
                            }
                        });
                    }
                }, request, type, captToken);
            }

            @Override
            public void onError(int code, String message) {
                // A captcha error is shown on the view; LoginManager is not told.
                view.showMessage(message);
            }

            @Override
            public void onCancel() {
                // Cancelling the captcha only hides the loading state.
                view.hideLoading();
            }
        });
    }

    /**
     * 请求游戏用户名
     */
    @Override
    public void requestAccount() {
        ApiClient.fetchAccount(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                // The error message is shown; code 500 also passes it on to loadHelpId.
                view.onError(message);
                if (code == 500) {
                    view.loadHelpId(message);
                }
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                // Only a 200 response is read; any other status leaves the view unchanged.
                if (response.statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body);
                        // getString throws JSONException when the account field is missing, which
                        // logs the register parse-error track and shows an error.
                        String account = object.getString("account");
                        view.setAccount(account);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackFacade.responseFormatError(view.getActivity(), Constants.REGISTER_PARSE_ERROR_TRACK);
                        view.onError("data parse error.");
                    }
                }
            }
        });
    }


    @Override
    public void onStop() {

    }
}

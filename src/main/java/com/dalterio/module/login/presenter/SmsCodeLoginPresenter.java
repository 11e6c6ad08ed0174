/*
 * Logs in with an SMS code for a PlatformLoginView. login posts the account, code and authToken
 * with a first-or-repeat type, without building a request body first. On success it gives the body
 * to LoginManager.performLogin with an empty credential and dismisses the view once that succeeds.
 * Failures are reported to LoginManager.onLoginFailed, with the host listener's flag, and shown on
 * the view.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.login.contract.PlatformLoginContract;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.view.PlatformLoginView;
import com.dalterio.module.login.session.ApiClient;

/**
 * 手机验证码登录界面的presenter层
 * <br/>
 * 实现{@link PlatformLoginContract.Presenter}接口
 */
public class SmsCodeLoginPresenter implements PlatformLoginContract.Presenter {

    private PlatformLoginView view;

    public SmsCodeLoginPresenter(PlatformLoginView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    /**
     * 登录
     *
     * @param account   手机号码
     * @param authCode  验证码
     * @param authToken 验证码校验成功返回的authToken
     */
    @Override
    public void login(final String account, final String authCode, final String authToken) {
        // A stored login count of "0" gives type "1"; any other value gives "2".
        String type = SdkStore.getRsdkSdkLoginTimes(view.getActivity()).equals("0") ? "1" : "2";

        // After the callback come the type, an empty string, the account, the code and the
        // authToken.
        ApiClient.verifySmsCodeLogin(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                LoginManager.getInstance().onLoginFailed(view.getActivity(), message, view.host.getListener().flag);
                view.showMessage(message);
                // Code 500 also passes the message to checkStatus.
                if (code == 500) {
                    view.checkStatus(message);
                }
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                // The credential argument is empty, so performLogin receives no password or token
                // from this flow.
                LoginManager.getInstance().performLogin(view.getActivity(), Constants.SMS_CODE_LOGIN_FLOW, response.body, "", view.host.getListener().flag, new LoginManager.LoginListener() {
                    @Override
                    public void onSuccess() {
                        view.dismiss2();
                    }

                    @Override
                    public void onFailed(String message) {
                        view.showMessage(message);
                    }
                });
            }
        }, type, "", account,authCode,authToken);
    }


    @Override
    public void onStop() {

    }
}

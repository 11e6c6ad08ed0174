/*
 * Runs SMS-code login for an AuthCodeView. sendCode requests a code under the "login" scene. login
 * builds a request body and posts it with the code and a first-or-repeat type. On success it hands
 * the body and authToken to LoginManager.performLogin, then logs a registration or login tracking
 * node and dismisses the view. Failures go both to LoginManager.onLoginFailed, with the host
 * listener's flag, and to the view's message display.
 */
package com.dalterio.module.login.presenter;

import android.text.TextUtils;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.login.contract.AuthCodeContract;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.AuthCodeView;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证码登录界面的presenter层
 * <br/>
 * 实现{@link AuthCodeContract.Presenter}接口
 */
public class LoginSmsPresenter implements AuthCodeContract.Presenter {

    private AuthCodeView view;

    public LoginSmsPresenter(AuthCodeView view) {
        this.view = view;
    }


    @Override
    public void onStart() {

    }

    /**
     * 发送验证码
     *
     * @param account 输入的手机号码
     */
    @Override
    public void sendCode(String account) {
        // The account is sent with the "login" scene and a null last argument, and the server's
        // extra payload goes to onCodeSent.
        ApiClient.sendSmsCode(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                view.onSendFailed(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                view.onCodeSent(response.extra);
            }
        }, account, "login", null);
    }

    /**
     * 登录
     *
     * @param account   手机号码
     * @param authCode  验证码
     * @param authToken 验证码校验成功返回的authToken
     */
    @Override
    public void login(String account, final String authCode, final String authToken) {
        // A stored login count of "0" gives type "1"; any other value, such as "2", gives "2".
        String type = SdkStore.getRsdkSdkLoginTimes(view.getActivity()).equals("0") ? "1" : "2";
        final String request;
        try {
            // With an empty or null authToken the request carries only the account. Otherwise
            // LoginStorage builds a credential request from the account and the token.
            request = TextUtils.isEmpty(authToken) ? LoginStorage.buildAccountRequest(view.getActivity(), account) : LoginStorage.buildCredentialRequest(view.getActivity(), account, authToken);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed build is reported the same way as a server failure, to LoginManager and to
            // the view, and no request is sent.
            LoginManager.getInstance().onLoginFailed(view.getActivity(), "make request error.", view.host.getListener().flag);
            view.showMessage("make request error.");
            return;
        }

        ApiClient.verifySmsLogin(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                LoginManager.getInstance().onLoginFailed(view.getActivity(), message, view.host.getListener().flag);
                view.showMessage(message);
                // Code 500 also passes the message to loadUserId.
                if (code == 500) {
                    view.loadUserId(message);
                }
            }

            @Override
            public void onDataReceived(final HttpResponse response) {
                // The authToken is passed to performLogin as the credential. The listener's
                // onSuccess runs the tracking below before dismissing the view.
                LoginManager.getInstance().performLogin(view.getActivity(), Constants.SMS_LOGIN_FLOW, response.body, authToken, view.host.getListener().flag, new LoginManager.LoginListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            //对服务器端返回的数据进行解码，打点判断是否是注册
                            JSONObject object = null;
                            // u_info is decoded with the app key. An is_reg value of "true" logs
                            // the registration node, and any other value logs the plain login
                            // node.
                            JSONObject object1 = new JSONObject(response.body);
                            if (object1.has("u_info")) {
                                String u_info = object1.getString("u_info");
                                String data = UrlSafeCodec.decodeUrlSafeWithKey(u_info, SdkStore.getAppKey(view.getActivity()));
                                object = new JSONObject(data);
                            }

                            if (object.has("is_reg")) {
                                if (TextUtils.equals("true", object.getString("is_reg"))) {
                                    //是注册，进行打点
                                    TrackFacade.nodeLog(view.getActivity(), "login_verification_code_login_reg_done");
                                } else {
                                    //直接进行打点
                                    TrackFacade.nodeLog(view.getActivity(), "login_verification_code_login_done");
                                }
                            }
                        } catch (Exception e) {
                            // Decoding and parsing exceptions are printed and ignored, so dismiss2
                            // still runs.
                            e.printStackTrace();
                        }
                        view.dismiss2();
                    }

                    @Override
                    public void onFailed(String message) {
                        view.showMessage(message);
                    }
                });
            }
        }, request, authCode, type);
    }


    @Override
    public void onStop() {

    }
}

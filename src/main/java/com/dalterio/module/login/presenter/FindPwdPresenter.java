/*
 * Drives password recovery for a ForgetCodeView. sendCode asks ApiClient for an SMS code under the
 * "findpwd" scene. verify builds a request through LoginStorage, posts it with the user's code and
 * hands the returned f_token to the view. Every result comes back through a BaseHttpCallback whose
 * handleError and onDataReceived call into findPwdView, which only the ForgetCodeView constructor
 * sets.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.login.contract.ForgetCodeContract;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.AuthCodeView;
import com.dalterio.module.login.view.ForgetCodeView;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码的presenter层
 * <br/>
 * 实现{@link ForgetCodeContract.Presenter}接口
 */
public class FindPwdPresenter implements ForgetCodeContract.Presenter {

    /**
     * Set only by the AuthCodeView constructor; no method in this class reads it.
     */
    private AuthCodeView loginView;
    /**
     * Receives every callback from sendCode and verify.
     */
    private ForgetCodeView findPwdView;

    public FindPwdPresenter(AuthCodeView view) {
        this.loginView = view;
    }

    public FindPwdPresenter(ForgetCodeView view) {
        this.findPwdView = view;
    }


    /**
     * The lifecycle hooks have no work to do in this presenter.
     */
    @Override
    public void onStart() {

    }

    /**
     * 发送验证码
     *
     * @param phone 手机号码
     */
    @Override
    public void sendCode(String phone) {
        // The phone number goes to the server with the "findpwd" scene and a null last argument,
        // and the server's extra payload is passed straight to onCodeSent.
        ApiClient.sendSmsCode(findPwdView.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                findPwdView.onSendFailed(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                findPwdView.onCodeSent(response.extra);
            }
        }, phone, "findpwd", null);
    }


    /**
     * 校验手机
     *
     * @param contactType 联系方式(手机号码/邮箱/账号)
     * @param contactVal  contactType对应的值
     * @param authCode    验证码
     * @param authToken   验证码校验成功返回的authToken
     */
    @Override
    public void verify(String contactType, String contactVal, final String authCode, final String authToken) {
        final String request;
        // Building the request can throw JSONException; the view is then told of the failure and
        // the method returns without any network call.
        try {
            request = LoginStorage.buildFindPwdRequest(findPwdView.getActivity(), contactType, contactVal);
        } catch (JSONException e) {
            e.printStackTrace();
            findPwdView.onSendFailed("make request error.");
            return;
        }

        // The request body is sent with contactVal and the user's code. A server error resets the
        // view's input with the message instead of reporting a send failure.
        ApiClient.verifyFindPwd(findPwdView.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                findPwdView.resetInput(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                // getString throws JSONException when f_token is absent, so a body without it logs
                // the parse-error track and reports failure instead of success.
                try {
                    JSONObject object = new JSONObject(response.body);
                    String fToken = object.getString("f_token");
                    findPwdView.onVerifySuccess(fToken, response.extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrackFacade.responseFormatError(findPwdView.getActivity(), Constants.FIND_PWD_PARSE_ERROR_TRACK);
                    findPwdView.onSendFailed("data parse error.");
                }
            }
        }, contactVal, authCode, request);
    }


    @Override
    public void onStop() {

    }
}

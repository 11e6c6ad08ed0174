/*
 * Sets a new password for a SetPasswordView. resetPassword builds a credential request from the
 * contact value and the new password, then submits it together with the fToken from the earlier
 * verification. The server's extra payload goes to onPasswordSet, or its error message goes to
 * showError.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.login.contract.SetPasswordContract;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.SetPasswordView;
import com.dalterio.module.login.session.ApiClient;

import org.json.JSONException;

/**
 * 设置新密码的presenter层
 * <br/>
 * 实现{@link SetPasswordContract.Presenter}接口
 */
public class ResetPasswordPresenter implements SetPasswordContract.Presenter {

    /**
     * Receives both the success and the error result of resetPassword.
     */
    private SetPasswordView view;

    public ResetPasswordPresenter(SetPasswordView view) {
        this.view = view;
    }


    @Override
    public void onStart() {

    }

    /**
     * 重设密码
     *
     * @param contactVal 联系方式对应的值
     * @param password   新密码
     * @param fToken     验证返回的token
     */
    @Override
    public void resetPassword(String contactVal, String password, final String fToken) {
        final String request;
        try {
            // The contact value takes the account slot of the credential request; a JSONException
            // shows an error and no call is made.
            request = LoginStorage.buildCredentialRequest(view.getActivity(), contactVal, password);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("make request error.");
            return;
        }

        // fToken, the token returned by the verification step, is sent with the request body.
        ApiClient.submitNewPassword(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                view.showError(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                // Only the extra payload is passed on; the response body is not read.
                view.onPasswordSet(response.extra);
            }
        }, request, fToken);
    }


    @Override
    public void onStop() {

    }
}

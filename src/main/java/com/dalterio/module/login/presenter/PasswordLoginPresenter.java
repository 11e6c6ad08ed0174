/*
 * Performs account-and-password login for a PwdPhoneLoginPage. login builds a credential request
 * and posts it with a first-or-repeat type and an empty extra argument. Only a 200 response passes
 * the body and password on to LoginManager.performLogin. Its listener then either dismisses the
 * page and logs a tracking node, or shows the error.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.login.contract.PwdLoginContract;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.PwdPhoneLoginPage;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;

public class PasswordLoginPresenter implements PwdLoginContract.Presenter {

    private PwdPhoneLoginPage view;

    public PasswordLoginPresenter(PwdPhoneLoginPage view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void login(String account, final String password) {
        // A stored login count of "0" gives type "1"; any other count gives "2".
        String type = SdkStore.getRsdkSdkLoginTimes(view.getActivity()).equals("0") ? "1" : "2";
        final String request;
        try {
            // A JSONException shows an error and returns before any request is made; LoginManager
            // is not notified in this case.
            request = LoginStorage.buildCredentialRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showMessage("make request error.");
            return;
        }
        ApiClient.login(view.getActivity(), request, type, "", new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                view.showMessage(message);
                // Code 500 also passes the message to onAccountSet.
                if (code == 500) {
                    view.onAccountSet(message);
                }
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                // Responses with any status other than 200 are dropped: no login, message or
                // callback follows.
                if (response.statusCode == 200) {
                    LoginManager.getInstance().performLogin(view.getActivity(), Constants.PASSWORD_LOGIN_FLOW, response.body, password, view.host.getListener().flag, new LoginManager.LoginListener() {
                        @Override
                        public void onSuccess() {
                            // The page is dismissed before the success node is logged.
                            view.dismiss2();
                            TrackFacade.nodeLog(view.getActivity(), "login_password_login_login_done");
                        }

                        @Override
                        public void onFailed(String message) {
                            view.showMessage(message);
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onStop() {

    }
}

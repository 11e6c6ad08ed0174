/*
 * Checks and binds a phone number for a FindAccountView. bindMobile builds an account request and
 * submits it. From the response it records in the static ModuleFlags whether a mobile number and
 * an id are present, then passes the mobile number to onAccountChecked. sendCode requests an SMS
 * code under the "findpwd" scene and hands the extra payload to onAccountFound. For visitor
 * sessions, both the success path and the error path of bindMobile set ModuleFlags.visitorFlag.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.login.contract.FindAccountContract;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.FindAccountView;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定的Presenter层
 * <br/>
 * 实现{@link FindAccountContract.Presenter}接口
 */
public class MobileBindPresenter implements FindAccountContract.Presenter {


    private FindAccountView view;

    public MobileBindPresenter(FindAccountView view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    /**
     * 绑定手机号码
     *
     * @param account 手机号码
     */
    @Override
    public void bindMobile(String account) {
        final String request;
        try {
            // A JSONException while building the request shows an error and returns before
            // anything is submitted.
            request = LoginStorage.buildAccountRequest(view.getActivity(), account);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("make request error.");
            return;
        }
        ApiClient.submitMobile(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                // Code 1509 also logs the "tips_unbind" tracking node before the message is shown.
                if (code == 1509) {
                    TrackFacade.nodeLog(view.getActivity(), "tips_unbind");
                }
                // In a visitor session visitorFlag is switched on even when the submit fails. This
                // code only ever sets it to true and never clears it.
                if (SdkStore.isSdkBooleanVisitor(view.getActivity())) {
                    if (ModuleFlags.visitorFlag == false) {
                        ModuleFlags.visitorFlag = true;
                    }
                }
                view.showError(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                try {
                    JSONObject object = new JSONObject(response.body);
                    // Stays the empty string when the response has no mobile field, and
                    // onAccountChecked receives it that way.
                    String mobile = "";
                    if (object.has("mobile")) {
                        mobile = object.getString("mobile");
                        // hasMobile and hasId are static flags. Here they are only raised when a
                        // field is present and never lowered.
                        ModuleFlags.hasMobile = true;
                    }
                    if (object.has("id")) {
                        ModuleFlags.hasId = true;
                    }
                    if (SdkStore.isSdkBooleanVisitor(view.getActivity())) {
                        if (ModuleFlags.visitorFlag == false) {
                            ModuleFlags.visitorFlag = true;
                        }
                    }
                    view.onAccountChecked(mobile);
                } catch (JSONException e) {
                    // A body that is not valid JSON logs the bind parse-error track and shows an
                    // error.
                    e.printStackTrace();
                    TrackFacade.responseFormatError(view.getActivity(), Constants.BIND_PARSE_ERROR_TRACK);
                    view.showError("data parse error.");
                }
            }
        }, request);
    }


    /**
     * 发送验证码
     *
     * @param account 输入的account
     */
    @Override
    public void sendCode(String account) {
        // Uses the "findpwd" scene with a null last argument; on success the extra payload goes to
        // onAccountFound.
        ApiClient.sendSmsCode(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                view.showError(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                view.onAccountFound(response.extra);
            }
        }, account, "findpwd", null);
    }


    @Override
    public void onStop() {

    }
}

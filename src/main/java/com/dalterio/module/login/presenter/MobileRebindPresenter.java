/*
 * Verifies the phone number for a FindPwdPage. verifyAccount builds an account request and submits
 * it through ApiClient.submitMobile. It marks the static ModuleFlags for a mobile number and an id
 * found in the reply, then passes the mobile number to submitAccount. sendCode requests an SMS
 * code under the "findpwd" scene and passes the extra payload to onFindFailed. For visitor
 * sessions, both outcomes of verifyAccount set ModuleFlags.visitorFlag.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.Constants;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.login.contract.MobileRebindContract;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.view.FindPwdPage;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定的Presenter层
 * <br/>
 * 实现{@link MobileRebindContract.Presenter}接口
 */
public class MobileRebindPresenter implements MobileRebindContract.Presenter {


    /**
     * The page that receives every result from verifyAccount and sendCode.
     */
    private FindPwdPage view;

    public MobileRebindPresenter(FindPwdPage view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void verifyAccount(String account) {
        final String request;
        try {
            // If building the request throws JSONException, an error is shown and nothing is
            // submitted.
            request = LoginStorage.buildAccountRequest(view.getActivity(), account);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showError("make request error.");
            return;
        }
        ApiClient.submitMobile(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                // The 1509 error code adds the "tips_unbind" tracking node before the message
                // appears.
                if (code == 1509) {
                    TrackFacade.nodeLog(view.getActivity(), "tips_unbind");
                }
                // A visitor session sets visitorFlag on failure as well as on success; this code
                // never resets it.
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
                    // Remains the empty string when no mobile field is returned, and submitAccount
                    // then receives the empty string.
                    String mobile = "";
                    if (object.has("mobile")) {
                        mobile = object.getString("mobile");
                        // These static flags only ever turn true here, once their field is present
                        // in the reply.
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
                    view.submitAccount(mobile);
                } catch (JSONException e) {
                    // Invalid JSON logs the bind parse-error track and shows an error instead of
                    // calling submitAccount.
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
     * @param account 输入的手机号
     */
    @Override
    public void sendCode(String account) {
        ApiClient.sendSmsCode(view.getActivity(), new BaseHttpCallback() {
            @Override
            public void handleError(int code, String message) {
                view.showError(message);
            }

            @Override
            public void onDataReceived(HttpResponse response) {
                // The success payload of the code request goes to onFindFailed.
                view.onFindFailed(response.extra);
            }
        }, account, "findpwd", null);
    }


    @Override
    public void onStop() {

    }
}

/*
 * Reads the real-name record into a VerifyInfo and sends a verification for the user id in
 * SdkConfig.uid, reporting each result to the View2 page through BasePresenter. Both requests
 * share onFailure, which receives the numeric code unchanged.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.account.contract.VerifyContract;
import com.dalterio.module.account.model.VerifyInfo;
import com.dalterio.module.common.api.IdentityApi;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONObject;

/**
 * Loads the account's real-name record and submits a verification.
 */
public class VerifyPresenterImpl extends BasePresenter implements VerifyContract.Presenter {

    private final VerifyContract.View2 view;

    public VerifyPresenterImpl(Activity activity, VerifyContract.View2 view) {
        super(activity);
        this.view = view;
    }

    /** Reply: id_confirm ("1" = verified), real_name, id_card. */
    @Override
    public void loadVerifyInfo() {
        request(cb -> ModuleRequests.requestCertificationInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                VerifyInfo info = new VerifyInfo();
                // status stays null when id_confirm is absent, so the page can tell a missing
                // field from an empty one; realName and idCard become "" instead.
                info.status = data.has("id_confirm") ? data.optString("id_confirm") : null;
                info.realName = data.optString("real_name");
                info.idCard = data.optString("id_card");
                view.showVerifiedInfo(info);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onFailure(code, msg);
            }
        });
    }

    @Override
    public void verify(final String name, final String idCard, final String mode, final String phone, final String code) {
        // The uid is read at call time from the static SdkConfig field; name, id card, mode, phone
        // and code are passed on as given.
        request(cb -> IdentityApi.verifyIdentity(activity, SdkConfig.uid, name, idCard, mode, phone, code, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onVerifySuccess(msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onFailure(code, msg);
            }
        });
    }
}

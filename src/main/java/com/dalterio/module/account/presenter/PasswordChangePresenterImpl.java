/*
 * Two-step password change. verifyPassword checks the current password and returns the f_token,
 * which the page passes back to changePassword as code together with the new password. No token is
 * stored here. Both steps report failure through onShowError, and release stops later replies from
 * reaching the page.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.module.account.contract.password.PasswordChangeCallback;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONObject;

/**
 * Checks the current password (its f_token authorises the change) and sets the new one.
 */
public class PasswordChangePresenterImpl extends BasePresenter implements PasswordChangePresenter {

    private final PasswordChangeCallback view;

    public PasswordChangePresenterImpl(Activity activity, PasswordChangeCallback view) {
        super(activity);
        this.view = view;
    }

    @Override
    public void release() {
        // Same effect as stop: replies still in flight are dropped when they arrive.
        active = false;
    }

    @Override
    public void verifyPassword(final String password) {
        request(cb -> ModuleRequests.verifyPassword(activity, password, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // A missing f_token reaches the page as "", and a following changePassword would
                // then send an empty code.
                view.onPasswordVerified(data.optString("f_token"), msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onShowError(msg);
            }
        });
    }

    @Override
    public void changePassword(final String newPassword, final String code) {
        request(cb -> ModuleRequests.changePassword(activity, newPassword, code, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onChangeSuccess(msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onShowError(msg);
            }
        });
    }
}

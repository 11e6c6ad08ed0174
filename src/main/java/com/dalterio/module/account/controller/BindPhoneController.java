/*
 * Sends the bind-phone page's three requests through BasePresenter.request and turns each reply
 * into a BindPhoneCallback call on the UI thread. The expected order is verifyPassword, whose
 * f_token the page passes back as bindPhone's ticket, then sendCode and bindPhone; the controller
 * keeps no state between the calls. Every failure of the three goes to onVerifyFailed, with the
 * numeric code turned into text, e.g. 5 reaches the page as "5".
 */
package com.dalterio.module.account.controller;

import android.app.Activity;

import com.dalterio.module.account.contract.bind.BindPhoneCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.account.presenter.BasePresenter;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONObject;

/**
 * Password check (its f_token is the ticket), code and bind requests of the bind-phone page.
 */
public class BindPhoneController extends BasePresenter implements BindPhonePresenter {

    private final BindPhoneCallback view;

    public BindPhoneController(Activity activity, BindPhoneCallback view) {
        super(activity);
        this.view = view;
    }

    @Override
    public void verifyPassword(final String password) {
        request(cb -> ModuleRequests.verifyPassword(activity, password, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // optString gives "" when f_token is absent, so a reply without it still reaches
                // onTicketReceived, with an empty ticket.
                view.onTicketReceived(data.optString("f_token"), msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onVerifyFailed(String.valueOf(code), msg);
            }
        });
    }

    @Override
    public void sendCode(final String phone, final String type) {
        // The literal "bind" sets the purpose of the code; AccountBindPresenterImpl sends "check"
        // and "change" through the same request.
        request(cb -> ModuleRequests.sendBindCode(activity, phone, type, "bind", cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onCodeSent(msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onVerifyFailed(String.valueOf(code), msg);
            }
        });
    }

    @Override
    public void bindPhone(final String phone, final String code, final String ticket, final String type) {
        request(cb -> ModuleRequests.bindContact(activity, phone, code, ticket, type, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onBindSuccess(msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onVerifyFailed(String.valueOf(code), msg);
            }
        });
    }
}

/*
 * Drives a two-step contact change, each step a request whose reply reaches AccountBindView on the
 * UI thread. sendVerifyCode and verifyCode prove control of the current contact and yield an
 * f_token. sendBindCode or sendChangeCode then send a code to the new contact, and bindContact or
 * changeContact submit it with that token as the ticket. Nothing is stored between the steps, so
 * the page must carry the ticket from one call to the next. Every failure goes through CodeReply
 * to onCodeError.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.module.account.contract.bind.AccountBindPresenter;
import com.dalterio.module.account.contract.bind.AccountBindView;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONObject;

/**
 * Change of the bound phone/email: code to the current contact ("check"), its ticket, then a code
 * to the new contact ("bind" or "change") and the bind or change itself.
 */
public class AccountBindPresenterImpl extends BasePresenter implements AccountBindPresenter {

    private final AccountBindView view;

    public AccountBindPresenterImpl(Activity activity, AccountBindView view) {
        super(activity);
        this.view = view;
    }

    @Override
    public void sendVerifyCode(final String account, final String type) {
        request(cb -> ModuleRequests.sendBindCode(activity, account, type, "check", cb), new CodeReply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onCodeSent(msg);
            }
        });
    }

    @Override
    public void verifyCode(final String account, final String code, final String type) {
        request(cb -> ModuleRequests.checkBindCode(activity, account, code, type, cb), new CodeReply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // A missing f_token becomes "" through optString, so onStepTwoReady is still
                // called.
                view.onStepTwoReady(data.optString("f_token"), msg);
            }
        });
    }

    @Override
    public void sendBindCode(final String contact, final String type) {
        request(cb -> ModuleRequests.sendBindCode(activity, contact, type, "bind", cb), new CodeReply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onNewCodeSent(msg);
            }
        });
    }

    @Override
    public void sendChangeCode(final String contact, final String type) {
        request(cb -> ModuleRequests.sendBindCode(activity, contact, type, "change", cb), new CodeReply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // Unlike sendBindCode, success here reports through onNewCodeRetry.
                view.onNewCodeRetry(msg);
            }
        });
    }

    @Override
    public void bindContact(final String contact, final String code, final String ticket, final String type) {
        request(cb -> ModuleRequests.bindContact(activity, contact, code, ticket, type, cb), new CodeReply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onBindSuccess(msg);
            }
        });
    }

    @Override
    public void changeContact(final String contact, final String code, final String ticket, final String type) {
        request(cb -> ModuleRequests.changeContact(activity, contact, code, ticket, type, cb), new CodeReply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // bindContact and changeContact both end in onBindSuccess, so the page sees one
                // success callback for both flows.
                view.onBindSuccess(msg);
            }
        });
    }

    /**
     * Shared failure handler: the numeric code is turned into a string, e.g. 5 reaches onCodeError
     * as "5".
     */
    private abstract class CodeReply extends Reply {
        @Override
        protected void onError(int code, String msg) {
            view.onCodeError(String.valueOf(code), msg);
        }
    }
}

/*
 * Serves the account-safety and associated-account pages through AccountContract. It fetches the
 * bound contacts, checks whether the account has a password, exchanges a password value for an
 * f_token ticket, and unbinds third-party accounts. In a bind flow, checkBindState or
 * handleSelection hand the page a value in onBindResult. The page later gives that value to
 * continueBind or requestSetPassword, which return the ticket with a type tag. parseBindInfo is
 * shared with AccountPresenterImpl2.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.module.account.contract.AccountContract;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.login.session.ApiClient;

import org.json.JSONObject;

/**
 * Bind info, password state and unbinding for the account-safety and associated-account pages.
 */
public class AccountPresenterImpl extends BasePresenter implements AccountContract.AccountPresenter {

    private final AccountContract.AccountView view;

    public AccountPresenterImpl(Activity activity, AccountContract.AccountView view) {
        super(activity);
        this.view = view;
    }

    /** Bind-info reply: mobile, email, id (real-name record), qq and wechat ({unionid,name}). */
    static AccountInfo parseBindInfo(JSONObject data) {
        AccountInfo info = new AccountInfo();
        info.phone = data.optString("mobile");
        info.email = data.optString("email");
        info.realName = data.optString("id");
        info.qqInfo = data.optString("qq");
        info.wechatInfo = data.optString("wechat");
        return info;
    }

    @Override
    public void onShow() {
        active = false;
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void loadData() {
        // Same request as loadBindInfo; only the view callbacks differ: showBindInfo and
        // showMessage here.
        request(cb -> ModuleRequests.requestBindInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.showBindInfo(parseBindInfo(data));
            }

            @Override
            protected void onError(int code, String msg) {
                view.showMessage(msg);
            }
        });
    }

    @Override
    public void loadBindInfo() {
        request(cb -> ModuleRequests.requestBindInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onBindInfoUpdated(parseBindInfo(data));
            }

            @Override
            protected void onError(int code, String msg) {
                view.onBindError(msg);
            }
        });
    }

    @Override
    public void checkBindState() {
        // Same query as handleSelection; both report through onBindResult or showHint.
        queryPasswordState();
    }

    @Override
    public void handleSelection() {
        queryPasswordState();
    }

    /**
     * An account without a password (is_empty) gets from the server a stand-in value ("pwd") that
     * fetches a ticket in its place.
     */
    private void queryPasswordState() {
        request(cb -> ApiClient.checkPassword(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // is_empty defaults to true, so a reply without the field is treated as having no
                // password and passes on pwd, or "" when pwd is absent too.
                boolean isEmpty = data.optBoolean("is_empty", true);
                // With a password, the page gets the reply message instead of pwd, in the same
                // String argument.
                view.onBindResult(isEmpty, isEmpty ? data.optString("pwd") : msg);
            }

            @Override
            protected void onError(int code, String msg) {
                view.showHint(msg);
            }
        });
    }

    @Override
    public void continueBind(String info) {
        // The tag comes back unchanged in onThirdBind beside the ticket: "phone" here, "password"
        // from requestSetPassword.
        requestTicket(info, "phone");
    }

    @Override
    public void requestSetPassword(String info) {
        requestTicket(info, "password");
    }

    /**
     * Verifies pwd and hands the f_token ("" if missing) to onThirdBind with the caller's tag; a
     * failure shows as a hint.
     */
    private void requestTicket(final String pwd, final String type) {
        request(cb -> ModuleRequests.verifyPassword(activity, pwd, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onThirdBind(data.optString("f_token"), type);
            }

            @Override
            protected void onError(int code, String msg) {
                view.showHint(msg);
            }
        });
    }

    @Override
    public void relieve(final String id, final String type) {
        // Success calls onStop and failure passes the message to onSmsSent; these are the view's
        // only signals of the unbind result.
        request(cb -> ModuleRequests.relieveThirdAccount(activity, id, type, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onStop();
            }

            @Override
            protected void onError(int code, String msg) {
                view.onSmsSent(msg);
            }
        });
    }
}

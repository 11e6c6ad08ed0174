/*
 * Fills the account home page. Each query sends one request and either builds a bean from the
 * reply or reports failure through updateVisibility with a section flag. refresh fires the queries
 * together without waiting, so sections update in whatever order replies arrive, and visitors skip
 * balance and sign-in. modifyPassword chains two requests: it checks the password state first and,
 * for an account without a password, verifies the server-supplied pwd to get a ticket. Replies go
 * through BasePresenter and reach the view on the UI thread only while active is true.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.module.account.bean.AccountInfo2;
import com.dalterio.module.account.bean.BalanceInfo;
import com.dalterio.module.account.bean.UserInfo;
import com.dalterio.module.account.contract.usercenter.AccountPresenter;
import com.dalterio.module.account.contract.usercenter.AccountView;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.login.session.ApiClient;

import org.json.JSONObject;

/**
 * Queries of the account home page: balance and VIP, sign-in, bind info, profile, password state.
 */
public class AccountPresenterImpl2 extends BasePresenter implements AccountPresenter {

    private final AccountView view;

    public AccountPresenterImpl2(Activity activity, AccountView view) {
        super(activity);
        this.view = view;
    }

    @Override
    public void init() {
        // Re-enables reply delivery, the same effect as BasePresenter.start.
        active = true;
    }

    @Override
    public void queryBalance() {
        request(cb -> ModuleRequests.getBalanceInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // Each field is copied as a string and absent keys become "", so the view gets a
                // bean even from an empty reply.
                BalanceInfo info = new BalanceInfo();
                info.vipLevel = data.optString("vip_level");
                info.vipPoints = data.optString("vip_points");
                info.balance = data.optString("balance");
                view.updateBalance(info);
            }

            @Override
            protected void onError(int code, String msg) {
                view.updateVisibility("BALANCE", msg);
            }
        });
    }

    @Override
    public void querySignInState() {
        request(cb -> ModuleRequests.getSignInState(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // optBoolean defaults to false, so a missing signed field shows the not-signed
                // button.
                view.updateSignInButton(data.optBoolean("signed"));
            }

            @Override
            protected void onError(int code, String msg) {
                view.updateVisibility("SIGN_IN", msg);
            }
        });
    }

    @Override
    public void queryBindInfo() {
        request(cb -> ModuleRequests.requestBindInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // Reuses AccountPresenterImpl's parser, so both presenters read the bind reply the
                // same way.
                view.updateBindInfo(AccountPresenterImpl.parseBindInfo(data));
            }

            @Override
            protected void onError(int code, String msg) {
                view.updateVisibility("BIND_INFO", msg);
            }
        });
    }

    @Override
    public void queryExtraInfo() {
        // Same user-info request as queryUserInfo; this one keeps only the profile details, so
        // refresh sends the request twice.
        request(cb -> ModuleRequests.getUserInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                AccountInfo2 info = new AccountInfo2();
                info.gender = data.optString("gender");
                info.birthday = data.optString("birthday");
                info.region = data.optString("region");
                info.address = data.optString("address");
                info.signature = data.optString("signature");
                view.updateAccountInfo(info);
            }

            @Override
            protected void onError(int code, String msg) {
                view.updateVisibility("EXTRA_INFO", msg);
            }
        });
    }

    @Override
    public void queryUserInfo() {
        request(cb -> ModuleRequests.getUserInfo(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                UserInfo info = new UserInfo();
                info.userId = data.optString("user_id");
                info.nickname = data.optString("nickname");
                info.avatar = data.optString("avatar");
                view.updateUserInfo(info);
            }

            @Override
            protected void onError(int code, String msg) {
                view.updateVisibility("USER_INFO", msg);
            }
        });
    }

    /**
     * With a password the page asks for it; an account without one (is_empty) fetches the ticket
     * with the server's stand-in value and goes straight to the new password.
     */
    @Override
    public void modifyPassword() {
        request(cb -> ApiClient.checkPassword(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // is_empty defaults to true, so a reply without it takes the branch for an account
                // without a password.
                if (!data.optBoolean("is_empty", true)) {
                    view.onPasswordRequired(msg);
                    return;
                }
                final String pwd = data.optString("pwd");
                // Nested request: the reply's pwd ("" if missing) is verified at once, and a
                // failure here reports through onPasswordReset rather than updateVisibility.
                request(cb -> ModuleRequests.verifyPassword(activity, pwd, cb), new Reply() {
                    @Override
                    protected void onData(JSONObject data, String msg) {
                        view.onPasswordVerified(data.optString("f_token"), data.optString("url"));
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        view.onPasswordReset(msg);
                    }
                });
            }

            @Override
            protected void onError(int code, String msg) {
                // Only the first request's failure is flagged as PASSWORD.
                view.updateVisibility("PASSWORD", msg);
            }
        });
    }

    @Override
    public void signIn() {
        request(cb -> ModuleRequests.signIn(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                view.onSignedIn(msg);
            }

            @Override
            protected void onError(int code, String msg) {
                // SIGN_IN is also the flag of querySignInState's failure, so the flag alone does
                // not say which of the two failed.
                view.updateVisibility("SIGN_IN", msg);
            }
        });
    }

    @Override
    public void unbind(String url) {
        // No request is sent: the URL opens as a web page of the common web type, and no result
        // comes back to the view.
        BrowserUtils.openWebPage(activity, url, "web_type_common");
    }

    @Override
    public void refresh() {
        // Balance and sign-in are skipped for a visitor account; the other three queries run for
        // every account.
        if (!SdkStore.isSdkBooleanVisitor(activity)) {
            queryBalance();
            querySignInState();
        }
        queryBindInfo();
        queryExtraInfo();
        queryUserInfo();
    }
}

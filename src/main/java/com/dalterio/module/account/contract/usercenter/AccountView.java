/*
 * Page side of the account home: it receives its presenter, a filled bean per section (bind,
 * profile, extra info, balance), sign-in state and result, and the outcome of the password check
 * that comes before a password change.
 */
package com.dalterio.module.account.contract.usercenter;

import com.dalterio.module.account.bean.AccountInfo2;
import com.dalterio.module.account.bean.BalanceInfo;
import com.dalterio.module.account.bean.UserInfo;
import com.dalterio.module.account.model.AccountInfo;

/**
 * Account home page of the user centre.
 */
public interface AccountView {
    void setPresenter(AccountPresenter presenter);

    void onPasswordRequired(String msg);

    void updateBindInfo(AccountInfo bindInfo);

    void updateUserInfo(UserInfo userInfo);

    void updateAccountInfo(AccountInfo2 accountInfo);

    void updateBalance(BalanceInfo balanceInfo);

    void onSignedIn(String msg);

    /**
     * AccountPresenterImpl2.modifyPassword calls this with the reply's f_token and url fields,
     * each "" when absent.
     */
    void onPasswordVerified(String content, String unbindUrl);

    void updateSignInButton(boolean signed);

    void onVerifyResult(boolean isVerify, String unbindUrl);

    void onPasswordReset(String msg);

    /** A query failed; flag names it ("BIND_INFO", "EXTRA_INFO", ...). */
    void updateVisibility(String flag, String msg);
}

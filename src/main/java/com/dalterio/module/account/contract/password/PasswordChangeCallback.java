/*
 * Page side of password change: presenter handoff, errors, the password-check token and change
 * success.
 */
package com.dalterio.module.account.contract.password;

public interface PasswordChangeCallback {
    void setPresenter(PasswordChangePresenter presenter);

    void onShowError(String msg);

    void onPasswordVerified(String code, String msg);

    void onChangeSuccess(String msg);
}

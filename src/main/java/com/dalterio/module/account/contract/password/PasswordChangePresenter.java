/*
 * Password change requests: check the current password, then set a new one with the returned
 * token.
 */
package com.dalterio.module.account.contract.password;

public interface PasswordChangePresenter {
    void start();

    void release();

    void verifyPassword(String password);

    void changePassword(String newPassword, String code);
}

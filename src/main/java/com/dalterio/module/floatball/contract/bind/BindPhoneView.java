package com.dalterio.module.floatball.contract.bind;

/**
 * View of the visitor bind pages (by account name or by phone).
 */
public interface BindPhoneView {

    void setPresenter(BindPhonePresenter presenter);

    void onStatusHint(String message);

    void onBindSuccess(String account, String message);

    void onBindError(String code, String message);

    default void onHintMessage(String message) {
    }

    default void onError(String message) {
    }

    /**
     * Answer of checkAccount: hasError when the check failed, else whether the name is registered.
     */
    default void onBindResult(boolean hasError, boolean registered, String message) {
    }

    default void onUserStatus(boolean isReg, boolean parentReg, String message) {
    }

    default void onCodeSent(String message) {
    }

    default void onCodeError(String message) {
    }
}

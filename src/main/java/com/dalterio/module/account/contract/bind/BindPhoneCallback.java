/*
 * Callbacks for phone binding: code sent, failed verification, ticket received and success.
 */
package com.dalterio.module.account.contract.bind;

public interface BindPhoneCallback {
    void setPresenter(BindPhonePresenter presenter);

    void onCodeSent(String msg);

    void onVerifyFailed(String code, String msg);

    void onBindSuccess(String msg);

    void onTicketReceived(String ticket, String msg);
}

/*
 * View callbacks for the steps of binding a contact: codes sent, code errors, step two with a
 * ticket, step three and success.
 */
package com.dalterio.module.account.contract.bind;

public interface AccountBindView {
    void setPresenter(AccountBindPresenter presenter);

    void onCodeSent(String msg);

    void onCodeError(String code, String msg);

    void onNewCodeSent(String msg);

    void onNewCodeRetry(String msg);

    void onStepTwoReady(String ticket, String msg);

    void onStepThreeReady(String msg);

    void onBindSuccess(String msg);
}

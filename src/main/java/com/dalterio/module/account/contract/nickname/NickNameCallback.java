/*
 * Page side of nickname saving: takes its presenter, then gets errors or the saved name.
 */
package com.dalterio.module.account.contract.nickname;

public interface NickNameCallback {
    void setPresenter(NickNamePresenter presenter);

    void onShowError(String msg);

    void onNickNameSaved(String msg, String nickName);
}

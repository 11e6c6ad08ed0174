/*
 * Nickname saving requests, with start and release governing whether replies still reach the page.
 */
package com.dalterio.module.account.contract.nickname;

public interface NickNamePresenter {
    void start();

    void release();

    void saveNickName(String nickName);
}

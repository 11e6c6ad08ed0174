package com.dalterio.module.account.contract;

import com.dalterio.module.account.model.AccountInfo;

/**
 * Account safety and associated-account pages: bind info, password state and unbinding.
 */
public interface AccountContract {

    interface AccountView {
        void setPresenter(AccountPresenter presenter);

        void showBindInfo(AccountInfo info);

        void showMessage(String msg);

        /** The association was removed. */
        void onStop();

        void onBindInfoUpdated(AccountInfo info);

        void onBindError(String msg);

        /** A ticket for the account (no password needed) was received. */
        void onThirdBind(String ticket, String type);

        /** isEmpty true: the account has no password, info is what fetches a ticket for it. */
        void onBindResult(boolean isEmpty, String info);

        /** A third-party account was associated. */
        void onDestroy();

        void onUnbound(String msg);

        void onSmsSent(String msg);

        void showHint(String msg);

        void showError2(String msg);
    }

    interface AccountPresenter {
        void start();

        void onShow();

        void refresh();

        void loadData();

        void checkBindState();

        void continueBind(String info);

        void handleSelection();

        void loadBindInfo();

        void relieve(String id, String type);

        void requestSetPassword(String info);
    }
}

/*
 * View2 and Presenter pair for real-name checks: the presenter loads existing verification and
 * submits name, ID card, mode, phone and code, while View2 shows info, success or a coded failure.
 */
package com.dalterio.module.account.contract;

import com.dalterio.module.account.model.VerifyInfo;

/**
 * Real-name verification.
 */
public interface VerifyContract {

    interface View2 {
        void setPresenter(Presenter presenter);

        void showVerifiedInfo(VerifyInfo verifyInfo);

        void onVerifySuccess(String msg);

        void onFailure(int code, String msg);
    }

    interface Presenter {
        void start();

        void stop();

        void loadVerifyInfo();

        void verify(String name, String idCard, String mode, String phone, String code);
    }
}

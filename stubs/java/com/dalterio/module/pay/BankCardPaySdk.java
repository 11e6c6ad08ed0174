// Stand-in for the payment company's bank-card pay SDK, which is not rebuilt here: it has no pay
// plugin to start, so every bank-card pay answers unpaid.
package com.dalterio.module.pay;

import android.app.Activity;

final class BankCardPaySdk {

    private BankCardPaySdk() {
    }

    /** @return whether the pay plugin was started; the stand-in never starts one */
    static boolean startPay(Activity activity, String tradeNumber) {
        return false;
    }
}

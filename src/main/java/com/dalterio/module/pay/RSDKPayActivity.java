/*
 * Short-lived activity that runs a bank-card payment from Intent extras and turns its result into
 * calls on the static callback. onCreate reads the type, data, extra data and source. Only the
 * "upopPay" type with non-empty data starts BankCardPaySdk; any other input finishes at once. The
 * result arrives in onActivityResult as a "pay_result" string, and callbacks fire only when the
 * source is GAME_PAY. onDestroy clears the static callback, so each payment has to set it again
 * before starting this activity.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;

public class RSDKPayActivity extends Activity {

    public static final String PAY_TYPE_KEY = "payType";
    public static final String PAY_DATA_KEY = "payData";
    public static final String PAY_DATA_EXT_KEY = "payDataExt";

    public static final String PAY_SOURCE_KEY = "pay_source";
    public static final String GAME_PAY = "game_pay";
    public static final String RS_PAY = "rs_pay";

    public static final String UPOP_PAY = "upopPay";

    private static final int NO_RESULT_CODE = -1;
    private static final int PAY_STATE_CODE = 2;

    /**
     * Static so PayDialog can hand over a callback; it lasts beyond any instance until onDestroy
     * clears it.
     */
    public static RSActionCallback callback;

    private String payType;
    private String payData;
    private String payDataExt;

    private String paySource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        payType = bundle.getString(PAY_TYPE_KEY);
        payData = bundle.getString(PAY_DATA_KEY);
        payDataExt = bundle.getString(PAY_DATA_EXT_KEY);
        paySource = bundle.getString(PAY_SOURCE_KEY);

        // Both type and data must be non-empty; an unknown type finishes without any callback.
        if (!TextUtils.isEmpty(payType) && !TextUtils.isEmpty(payData)) {
            switch (payType) {
                case UPOP_PAY:
                    startUpopPay(payData);
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            // Missing type or data is reported as a failure only for game-sourced payments.
            if (paySource.equals(GAME_PAY)) {
                if (callback != null) {
                    callback.onFailed("支付参数不正确！");
                }
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored, and the activity stays open.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            if (UPOP_PAY.equals(payType)) {
                // Expected values are success, fail and cancel, compared ignoring case; e.g.
                // "SUCCESS" counts as success.
                String str = bundle.getString("pay_result");
                if ("success".equalsIgnoreCase(str)) {
                    if (paySource.equals(GAME_PAY)) {
                        if (callback != null) {
                            callback.onSuccess(new Bundle());
                        }
                    }
                } else if ("fail".equalsIgnoreCase(str)) {
                    if (paySource.equals(GAME_PAY)) {
                        if (callback != null) {
                            callback.onFailed("银联支付失败！");
                        }
                    }
                } else if ("cancel".equalsIgnoreCase(str)) {
                    if (paySource.equals(GAME_PAY)) {
                        if (callback != null) {
                            callback.onCancel("银联支付取消！");
                        }
                    }
                } else {
                    // Any other value returns without finishing, leaving the activity up.
                    return;
                }
            }
            // Also reached for other pay types and for non-game sources, which finish without a
            // callback.
            finish();
        }
    }

    private void startUpopPay(String num) {
        // When startPay returns false, a made-up "fail" result is passed straight to
        // onActivityResult, which reports the failure for game payments and finishes.
        if (!BankCardPaySdk.startPay(this, num)) {
            onActivityResult(NO_RESULT_CODE, PAY_STATE_CODE, new Intent().putExtra("pay_result", "fail"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a callback from a finished payment is not reused by the next one.
        callback = null;
    }
}

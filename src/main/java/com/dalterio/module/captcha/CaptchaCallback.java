package com.dalterio.module.captcha;

import android.os.Bundle;

/**
 * Captcha result. onSuccess carries "action" and "capt_token"; the API calls hand their reply's
 * data fields over in the Bundle.
 */
public interface CaptchaCallback {
    void onSuccess(Bundle message);

    void onError(int errorCode, String errorMessage);

    void onCancel();
}

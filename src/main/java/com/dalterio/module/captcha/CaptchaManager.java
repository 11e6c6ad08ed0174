/*
 * Starts a captcha check for an action by first asking the server through CaptchaApi. A reply with
 * vcaptcha 0 ends the flow at once with a success Bundle; any other reply opens the graphic or
 * slider dialog, which is handed the caller's callback. Errors and cancellation from the query go
 * straight to the caller's callback.
 */
package com.dalterio.module.captcha;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.module.captcha.api.CaptchaApi;

/**
 * Captcha start: asks the server whether the action needs a captcha and, if so, opens the slider
 * or the graphic captcha dialog for the returned capt_type.
 */
public class CaptchaManager {

    /**
     * capt_type values sent by the server. Any value other than TYPE_GRAPH, including TYPE_SLIDER
     * and unknown values, opens the slider dialog.
     */
    public static final int TYPE_SLIDER = 1;
    public static final int TYPE_GRAPH = 2;

    public static void startCaptcha(final Activity activity, final String action, final String payload, final CaptchaCallback callback) {
        CaptchaApi.queryCaptchaType(activity, action, payload, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle message) {
                String token = message.getString("capt_token");
                // Bundle.getInt returns 0 for a missing key, so a reply without vcaptcha also
                // skips the captcha. The caller then gets a new Bundle holding only action and
                // capt_token, not the server's other fields.
                if (message.getInt("vcaptcha") == 0) {
                    Bundle result = new Bundle();
                    result.putString("action", action);
                    result.putString("capt_token", token);
                    callback.onSuccess(result);
                    return;
                }
                // A missing capt_type also reads as 0, which falls through to the slider dialog.
                int captType = message.getInt("capt_type");
                if (captType == TYPE_GRAPH) {
                    GraphCaptchaDialog.showDialog(activity, action, payload, captType, token, callback);
                } else {
                    SliderCaptchaDialog.show(activity, action, payload, captType, token, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}

/*
 * Declares the two sides of the graphic captcha's presenter/view pair. The validator loads the
 * captcha image into a given ImageView and submits the typed text. The view receives the loaded
 * image with its input hint, load errors, and the verify outcome with action and token. The
 * validator also has attach and detach hooks.
 */
package com.dalterio.module.captcha.contract;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface CaptchaContract {

    interface CaptchaValidator {
        void onAttach();

        void submitCaptcha(Context context, String text);

        void loadCaptcha(Context context, boolean queryCaptchaType, boolean refresh, String action, ImageView imageView);

        void onDetach();
    }

    interface GraphCaptchaView {
        void setSubmitter(CaptchaValidator submitter);

        /**
         * @param inputTips the server's hint for the input field
         */
        void onImageLoaded(int captchaType, String inputTips);

        void displayImage(ImageView view, Bitmap bitmap, String imageUrl);

        void onLoadError(int errorCode, String errorMessage);

        void onVerifySuccess(String action, String token);

        void onVerifyFail(int errorCode, String errorMessage);
    }
}

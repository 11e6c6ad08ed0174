/*
 * Declares the two sides of the slider captcha's presenter/view pair. The presenter loads the
 * background and block images into two ImageViews and verifies a finished slide from its measured
 * positions. The view receives the loaded type, images, load errors and the verify outcome with
 * action and token. The presenter also has attach and detach hooks.
 */
package com.dalterio.module.captcha.contract;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface SliderCaptchaContract {

    interface SliderCaptchaPresenterApi {
        void onAttach();

        void verifySlide(Context context, float endPosition, float endDistance, float sourceDistance);

        void loadCaptcha(Context context, boolean queryCaptchaType, boolean refresh, String action,
                         ImageView backgroundImageView, ImageView blockImageView);

        void onDetach();
    }

    interface SliderCaptchaView {
        void setPresenter(SliderCaptchaPresenterApi presenter);

        void onImageLoaded(int captchaType);

        void onLoadError(int errorCode, String errorMessage);

        void showImage(ImageView imageView, Bitmap res, String imgUrl);

        void onVerifySuccess(String action, String token);

        void onVerifyFail(int errorCode, String errorMessage);
    }
}

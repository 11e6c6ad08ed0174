/*
 * Runs a slider captcha for a SliderCaptchaView. loadCaptcha can first query the captcha type,
 * which may replace captchaType and token. It then fetches the URLs of a background and a
 * puzzle-piece image and loads them one after the other. verifySlide sends the released slider
 * position with the scene and the current token. Results go back to the view as onImageLoaded,
 * onLoadError, onVerifySuccess or onVerifyFail, and failures while loading either image are
 * reported as -1.
 */
package com.dalterio.module.captcha.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.api.CaptchaApi;
import com.dalterio.module.captcha.contract.SliderCaptchaContract;

/**
 * 划块验证码Presenter
 */
public class SliderCaptchaPresenter implements SliderCaptchaContract.SliderCaptchaPresenterApi {

    private final SliderCaptchaContract.SliderCaptchaView view;
    private final String scene;
    /**
     * Mutable because a type query replaces them; later fetches and verifications use the newest
     * values.
     */
    private int captchaType;
    private String token;


    public SliderCaptchaPresenter(SliderCaptchaContract.SliderCaptchaView view, String scene,int captchaType,String token) {
        this.view = view;
        this.scene = scene;
        this.captchaType = captchaType;
        this.token = token;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void verifySlide(Context context, float endPosition, float endDistance, float sourceDistance) {
        // The position is truncated to whole pixels before sending, for example 312.7 becomes 312.
        // The track width is sent unchanged.
        CaptchaApi.verifySlide(context, scene, token, (int) endPosition, sourceDistance, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle message) {
                // The view receives the scene and the token that passed verification.
                view.onVerifySuccess(scene, token);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.onVerifyFail(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void loadCaptcha(final Context context, boolean queryCatptchaType, final boolean refresh, final String action, final ImageView backgroundImageView, final ImageView blockImageView) {
        // A vcaptcha of 0 means no captcha is needed. Refresh loads then report -2 and other loads
        // -3, and the dialog maps these to cancel and error.
        if (queryCatptchaType) {
            CaptchaApi.queryCaptchaType(context, this.scene, action, new CaptchaCallback() {
                @Override
                public void onSuccess(Bundle message) {
                    int isVCaptcha = message.getInt("vcaptcha");
                    captchaType = message.getInt("capt_type");
                    token = message.getString("capt_token");
                    if (isVCaptcha == 0) {
                        view.onVerifyFail(refresh ? -2 : -3, "");
                    } else {
                        loadSliderImages(context, scene, backgroundImageView, blockImageView);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    view.onLoadError(errorCode, errorMessage);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            loadSliderImages(context, this.scene, backgroundImageView, blockImageView);
        }
    }

    /**
     * Callers pass the scene as action. The response gives two URLs: "bg_img" for the background
     * and "cover_img" for the puzzle piece.
     */
    private void loadSliderImages(final Context context, String action, final ImageView backgroundImageView, final ImageView blockImageView) {
        CaptchaApi.fetchSliderCaptcha(context, action, token, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle message) {
                String backgroundImage = message.getString("bg_img");
                final String blockImage = message.getString("cover_img");
                ImageLoader.getInstance(context)
                        .load(backgroundImage, backgroundImageView, new ImageLoadCallback() {
                            @Override
                            public void onLoadSuccess(ImageView view, Bitmap res, String imgUrl) {
                                SliderCaptchaPresenter.this.view.showImage(backgroundImageView, res, imgUrl);
                                System.out.println("----------->loadImage:图片加载成功");
                                // The piece is requested only after the background has loaded, so
                                // onImageLoaded fires only once both images are shown. A failure
                                // at either step stops the chain with load error -1.
                                ImageLoader.getInstance(context)
                                        .load(blockImage, blockImageView,
                                                new ImageLoadCallback() {
                                                    @Override
                                                    public void onLoadSuccess(ImageView view, Bitmap res, String imgUrl) {
                                                        SliderCaptchaPresenter.this.view.showImage(blockImageView, res, imgUrl);
                                                        SliderCaptchaPresenter.this.view.onImageLoaded(captchaType);
                                                    }

                                                    @Override
                                                    public void onLoadFailed(ImageView view, String error, String imgUrl) {
                                                        SliderCaptchaPresenter.this.view.onLoadError(-1, "");
                                                        System.out.println("");
                                                    }
                                                });
                            }

                            @Override
                            public void onLoadFailed(ImageView view, String error, String imgUrl) {
                                SliderCaptchaPresenter.this.view.onLoadError(-1, "");
                                System.out.println("");
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.onLoadError(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDetach() {

    }

}

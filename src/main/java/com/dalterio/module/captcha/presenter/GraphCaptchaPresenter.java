/*
 * Runs a text captcha for a GraphCaptchaView. loadCaptcha can first ask CaptchaApi for the captcha
 * type, which may replace captchaType and token. It then fetches a base64 image and draws it into
 * the given ImageView. submitCaptcha sends the typed text with the scene and the current token.
 * Every outcome goes back to the view as onImageLoaded, onLoadError, onVerifySuccess or
 * onVerifyFail.
 */
package com.dalterio.module.captcha.presenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.api.CaptchaApi;
import com.dalterio.module.captcha.contract.CaptchaContract;

import java.io.UnsupportedEncodingException;

/**
 * 图形验证码Presenter
 */
public class GraphCaptchaPresenter implements CaptchaContract.CaptchaValidator {


    private final CaptchaContract.GraphCaptchaView view;
    private final String scene;
    /**
     * Not final because a type query overwrites these fields; later fetches and verifications use
     * the newest values.
     */
    private int captchaType;
    private String token;


    public GraphCaptchaPresenter(CaptchaContract.GraphCaptchaView view, String scene, int captchaType, String token) {
        this.view = view;
        this.scene = scene;
        this.captchaType = captchaType;
        this.token = token;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void submitCaptcha(Context context,String text) {
        try {
            // On success the view gets the scene and the token that was verified.
            CaptchaApi.verifyCaptcha(context,scene, token, text, new CaptchaCallback() {
                @Override
                public void onSuccess(Bundle message) {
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
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadCaptcha(final Context context, boolean queryCaptcaType, final boolean refresh, final String action, final ImageView imageView) {
        // The query stores the returned type and token. A vcaptcha value of 0 means no captcha is
        // required, and the view receives -2 when refreshing or -3 otherwise, instead of an image.
        if (queryCaptcaType) {
            CaptchaApi.queryCaptchaType(context, this.scene, action, new CaptchaCallback() {
                @Override
                public void onSuccess(Bundle message) {
                    int isVCaptcha = message.getInt("vcaptcha");
                    captchaType = message.getInt("capt_type");
                    token = message.getString("capt_token");
                    if (isVCaptcha == 0) {
                        view.onVerifyFail(refresh ? -2 : -3, "");
                    } else {
                        requestGraphCaptcha(context, scene, imageView);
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
            requestGraphCaptcha(context, this.scene, imageView);
        }
    }

    /**
     * Callers pass the scene as action. If the base64 image cannot be set on the view, the failure
     * is reported as load error -1.
     */
    private void requestGraphCaptcha(Context context, String action, final ImageView imageView) {
        CaptchaApi.fetchGraphCaptcha(context, action, token, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle message) {
                String graphImage = message.getString("graph_image");
                String inputTips = message.getString("captcha_input_tips");
                boolean isSuccess = SystemUtils.setBase64Image(imageView, graphImage);
                if (isSuccess) {
                    // inputTips from the response is passed to the view together with the current
                    // captchaType.
                    view.onImageLoaded(captchaType, inputTips);
                } else {
                    view.onLoadError(-1, "");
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
    }

    @Override
    public void onDetach() {

    }


}

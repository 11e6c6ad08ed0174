/*
 * Shows a slider captcha in a dialog and relays its result to a CaptchaCallback. The static show
 * method keeps one instance in currentDialog and replaces any previous one. setUiBeforeShow sizes
 * the dialog, wires the buttons and the drag gesture, and starts the first load. Dragging the
 * slider moves the puzzle piece, and releasing it sends the position to the presenter. The
 * presenter reports back through onImageLoaded, onLoadError, onVerifySuccess and onVerifyFail. The
 * slider and refresh button are disabled while a request is pending, and those callbacks decide
 * whether to re-enable them, retry, or dismiss.
 */
package com.dalterio.module.captcha;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.contract.SliderCaptchaContract;
import com.dalterio.module.captcha.presenter.SliderCaptchaPresenter;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.TrackFacade;

public class SliderCaptchaDialog extends BaseDialog<SliderCaptchaDialog> implements SliderCaptchaContract.SliderCaptchaView {
    private View backButton;
    private View closeButton;
    private View imageContainer;
    private ImageView captchaImage;
    private ImageView blockImage;
    private View sliderContent;
    private View sliderStateView;
    private ImageView sliderBlock;
    private TextView tipsText;
    private View loadingView;
    private View progressView;
    private TextView loadingTipsText;
    private ImageButton refreshButton;
    private SliderCaptchaContract.SliderCaptchaPresenterApi presenter;
    /**
     * Set on each ACTION_DOWN and read in verifySlide, so usedSeconds measures from the latest
     * touch-down to the verification request.
     */
    private long startTime;
    private float usedSeconds;
    private String action;
    private String scene;
    private CaptchaCallback listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static and shared with the cancel listener created in show. The close button sets it so that
     * an auto_login cancel does not also call listener.onCancel, because the close handler has
     * already notified the login callback.
     */
    private static boolean closedByUser = false;
    /**
     * The one dialog show tracks. A new call to show replaces it.
     */
    private static SliderCaptchaDialog currentDialog;


    /**
     * The action string is passed to the presenter in its scene slot. The scene field is instead
     * handed to presenter.loadCaptcha as its action argument.
     */
    private SliderCaptchaDialog(Context context, String action, String scene, int captchaType,String token, CaptchaCallback callback) {
        super(context, false);
        this.action = action;
        this.listener = callback;
        this.scene = scene;
        setPresenter(new SliderCaptchaPresenter(this, action,captchaType,token));
    }

    /**
     * Dismisses a showing instance before building the new one and resets closedByUser, so a flag
     * left by an earlier dialog cannot suppress this dialog's cancel callback.
     */
    public static void show(final Context context, final String action, String scene, int captchaType, String token, final CaptchaCallback listener) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        // Also drops a reference to an earlier dialog that is no longer showing.
        if (currentDialog != null) {
            currentDialog = null;
        }
        closedByUser = false;
        currentDialog = new SliderCaptchaDialog(context, action,scene, captchaType,token,listener);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // For auto_login closed with the close button, the login callback already received
                // onCancel, so the captcha listener is skipped.
                if (action.equals("auto_login") && closedByUser) {
                    return;
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        currentDialog.show();
        TrackFacade.nodeLog(context, "show_slider_index");
    }


    @Override
    public View onCreateView() {
        // The layout and view ids are resolved by resource name at runtime through ResourceUtils,
        // not through generated R constants.
        View layout = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_captcha_dialog", mContext), null);
        backButton = layout.findViewById(ResourceUtils.getIdResource("", mContext));
        closeButton = layout.findViewById(ResourceUtils.getIdResource("rsdk_ibtn_captcha_close", mContext));
        imageContainer = layout.findViewById(ResourceUtils.getIdResource("rsdk_fl_captcha_image_content", mContext));
        captchaImage = layout.findViewById(ResourceUtils.getIdResource("rsdk_iv_captch_image", mContext));
        blockImage = layout.findViewById(ResourceUtils.getIdResource("rsdk_iv_captcha_image_block", mContext));
        sliderContent = layout.findViewById(ResourceUtils.getIdResource("rsdk_rl_captcha_slider_content", mContext));
        sliderStateView = layout.findViewById(ResourceUtils.getIdResource("rsdk_view_captcha_slider_state", mContext));
        sliderBlock = layout.findViewById(ResourceUtils.getIdResource("rsdk_iv_captcha_slide_block", mContext));
        tipsText = layout.findViewById(ResourceUtils.getIdResource("rsdk_tv_captcha_tips", mContext));
        loadingView = layout.findViewById(ResourceUtils.getIdResource("rsdk_ll_captcha_loading_view", mContext));
        progressView = layout.findViewById(ResourceUtils.getIdResource("rsdk_captcha_progress_view", mContext));
        loadingTipsText = layout.findViewById(ResourceUtils.getIdResource("rsdk_tv_captcha_loading_tips", mContext));
        refreshButton = layout.findViewById(ResourceUtils.getIdResource("rsdk_ibtn_captcha_refresh", mContext));
        return layout;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setUiBeforeShow() {
        // Example, assuming 270dp converts to 810px. On a 1080px-wide portrait screen, 918 is not
        // below 810, so the scale stays 0.85. On a 720px-wide screen, 612 is below 810, so the
        // width becomes 810 and the scale 1.125. In landscape the width follows 85% of the screen
        // height with 355dp as the floor, and the result is turned into a ratio of screen width.
        float dialogWidth = 0;
        float scale = 0.85f;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (ScreenUtils.getScreenWidth(mContext) * 0.85 < DimenUtils.dpToPx(mContext, 270f)) {
                dialogWidth = DimenUtils.dpToPx(mContext, 270f);
                scale = (float) dialogWidth / (float) ScreenUtils.getScreenWidth(mContext);
            }
        } else if (ScreenUtils.getScreenHeight(mContext) * 0.85 > DimenUtils.dpToPx(mContext, 355f)) {
            dialogWidth = (float) (ScreenUtils.getScreenHeight(mContext) * 0.85);
            scale = (float) dialogWidth / (float) ScreenUtils.getScreenWidth(mContext);
        } else {
            dialogWidth = DimenUtils.dpToPx(mContext, 355f);
            scale = (float) dialogWidth / (float) ScreenUtils.getScreenWidth(mContext);
        }
        this.widthScale(scale);

        // The close button is shown only while the login dialog is visible or for auto_login. For
        // any other action, the non-auto_login branch of the click handler only runs while a login
        // dialog exists.
        if ((LoginManager.getInstance().getLoginDialog() != null
                && LoginManager.getInstance().getLoginDialog().isShowing())
                || action.equals("auto_login")) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "click_slider_close");
                // Cancels this dialog, then either reports the cancel to the login callback
                // (auto_login) or cancels the login dialog.
                SliderCaptchaDialog.this.cancel();
                closedByUser = true;
                if (action.equals("auto_login")) {
                    LoginManager.getInstance().getLoginCallback().onCancel("");
                } else {
                    LoginManager.getInstance().getLoginDialog().cancel();
                }
            }
        });
        // These fields persist across the events of one gesture: lastRawX is the previous finger
        // position, and the two rects are measured at touch-down.
        sliderBlock.setOnTouchListener(new View.OnTouchListener() {

            float lastRawX = 0;
            float offsetX = 0;
            final Rect trackRect = new Rect();
            final Rect blockRect = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        TrackFacade.nodeLog(mContext, "click_slider");
                        // getDrawingRect gives view-local bounds, so each rect's right edge equals
                        // the view's width, and trackRect.right - blockRect.right is the maximum
                        // travel.
                        sliderContent.getDrawingRect(trackRect);
                        sliderBlock.getDrawingRect(blockRect);
                        sliderStateView.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_captcha_slider_state_moving", mContext));
                        sliderStateView.setVisibility(View.VISIBLE);
                        sliderBlock.setImageResource(ResourceUtils.getDrawableResource("rsdk_ic_captcha_arrow_right", mContext));
                        lastRawX = event.getRawX();
                        recordStartTime();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the block by the finger's raw delta since the last event. Example:
                        // block at x=40, finger moved 25px, giving 65. The result is clamped to
                        // between 0 and track width minus block width, for instance 600 - 100 =
                        // 500.
                        offsetX = v.getX() + (event.getRawX() - lastRawX);
                        if (offsetX < 0) {
                            offsetX = 0;
                        }
                        if (offsetX > trackRect.right - blockRect.right) {
                            offsetX = trackRect.right - blockRect.right;
                        }
                        v.setX(offsetX);
                        // The trail width is the offset plus the block width, so the coloured
                        // state view reaches the block's right edge. Any positive width hides the
                        // hint text.
                        sliderStateView.getLayoutParams().width = (int) (offsetX + blockRect.width());
                        sliderStateView.requestLayout();
                        if (sliderStateView.getLayoutParams().width > 0) {
                            tipsText.setVisibility(View.GONE);
                        }
                        lastRawX = event.getRawX();
                        // The puzzle piece over the image follows the slider by the same x offset.
                        blockImage.setX(offsetX);
                        onSlideProgress(v, v.getX(), trackRect.width() - blockRect.width());
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, sends the block's final x, the maximum travel and the full
                        // track width. Returning true consumes ACTION_DOWN so that the MOVE and UP
                        // events of the gesture reach this listener.
                        verifySlide(v, v.getX(), trackRect.width() - blockRect.width(), trackRect.width());
                        break;
                }
                return true;
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "click_slider_refresh");
                // Re-queries the captcha type with refresh=true. If the server then needs no
                // captcha, the presenter reports -2, which onVerifyFail turns into
                // listener.onCancel.
                loadCaptcha(true, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "click_slider_return");
                SliderCaptchaDialog.this.cancel();
            }
        });
        // The first load skips the type query and uses the token given to the constructor.
        loadCaptcha(false, false);
    }

    private void onSlideProgress(View view, float endPosition, float endDistance) {

    }

    /**
     * 提交验证请求
     *
     * @param view     已滑动的view
     */
    private void verifySlide(View view, float endPosition, float endDistance, float sourceDistance) {
        // Both controls stay disabled until the presenter answers; onVerifySuccess and
        // onVerifyFail re-enable them.
        sliderBlock.setEnabled(false);
        refreshButton.setEnabled(false);
        // Example: touch-down at 10000 ms and release at 12400 ms gives 2.4 seconds, which
        // onVerifySuccess logs.
        usedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
        presenter.verifySlide(mContext, endPosition, endDistance, sourceDistance);
    }

    /**
     * 加载验证码
     */
    private void loadCaptcha(boolean isQueryCaptchaType, final boolean refresh) {
        // Resets the view to a loading state: clears both images, moves the puzzle piece back to
        // x=0 and locks the controls until onImageLoaded or onLoadError.
        loadingView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        loadingTipsText.setText(ResourceUtils.getStringResource("rsdk_captcha_loading", mContext));
        tipsText.setText("");
        captchaImage.setImageBitmap(null);
        blockImage.setImageBitmap(null);
        blockImage.setX(0);
        sliderBlock.setEnabled(false);
        refreshButton.setEnabled(false);
        presenter.loadCaptcha(mContext, isQueryCaptchaType, refresh, scene, captchaImage, blockImage);
    }

    private void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onImageLoaded(int type) {
        tipsText.setText(ResourceUtils.getStringResource("rsdk_captcha_slide_right_to_move", mContext));
        loadingView.setVisibility(View.GONE);
        sliderBlock.setEnabled(true);
        refreshButton.setEnabled(true);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // Codes 26001 to 26200 and 500 end the captcha: the listener gets onError and the dialog
        // closes. Any other code, such as -1 from a failed image load, keeps the dialog open with
        // an error message on the loading overlay.
        if ((errorCode >= 26001 && errorCode <= 26200) || errorCode == 500) {
            if (listener != null) {
                listener.onError(errorCode, errorMessage);
            }
            dismiss();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            loadingTipsText.setText(ResourceUtils.getStringResource("rsdk_captcha_load_error", mContext));
            tipsText.setText("");
            sliderBlock.setEnabled(false);
            refreshButton.setEnabled(true);
            // A tap on the overlay reloads with a type query and removes its own listener, so
            // repeated taps start only one load.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCaptcha(true, false);
                    loadingView.setOnClickListener(null);
                }
            });
        }
    }

    @Override
    public void showImage(ImageView imageView, Bitmap res, String imgUrl) {
        imageView.setImageBitmap(res);
    }

    @Override
    public void setPresenter(SliderCaptchaContract.SliderCaptchaPresenterApi presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onVerifySuccess(final String action, final String token) {
        TrackFacade.nodeLog(mContext, "click_slider_success");
        sliderStateView.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_captcha_slider_state_success", mContext));
        sliderBlock.setImageResource(ResourceUtils.getDrawableResource("rsdk_ic_captcha_success", mContext));
        sliderBlock.setEnabled(true);
        refreshButton.setEnabled(true);
        // The result Bundle carries "action" and "capt_token". It is delivered 200 ms later,
        // together with the dismissal, so the success drawable is on screen first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Bundle message = new Bundle();
                    message.putString("action", action);
                    message.putString("capt_token", token);
                    listener.onSuccess(message);
                }
                dismiss();
            }
        }, 200);
        LogUtils.log(String.format("验证成功，用时 %.1f s", usedSeconds));
    }

    @Override
    public void onVerifyFail(int errorCode, String errorMessage) {
        TrackFacade.nodeLog(mContext, "click_slider_fail");
        // Codes 26001 to 26200 and 500 report onError and close the dialog. -2 (refresh found no
        // captcha needed) reports onCancel, and -3 (reload found no captcha needed) reports
        // onError. Every other code is treated as a wrong slide and leads to a retry.
        if ((errorCode >= 26001 && errorCode <= 26200) || errorCode == 500) {
            if (listener != null) {
                listener.onError(errorCode, errorMessage);
            }
            dismiss();
        } else if (-2 == errorCode) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (-3 == errorCode) {
            if (listener != null) {
                listener.onError(errorCode, errorMessage);
            }
            dismiss();
        } else {
            // A wrong slide shows the error background and icon, then 300 ms later resets the
            // slider and loads a new puzzle.
            sliderStateView.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_captcha_slider_block_error_bg", mContext));
            sliderBlock.setImageResource(ResourceUtils.getDrawableResource("rsdk_ic_captcha_failed", mContext));
            sliderBlock.setEnabled(true);
            refreshButton.setEnabled(true);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Animates from the block's current x to 0 over 100 ms. At the start it hides
                    // the trail, zeroes its width and restores the moving background and arrow
                    // icon; at the end it shows the hint again.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(sliderBlock, "", new float[]{sliderBlock.getX(), 0});
                    animator.setDuration(100);
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            sliderStateView.setVisibility(View.GONE);
                            sliderStateView.getLayoutParams().width = 0;
                            sliderStateView.requestLayout();
                            sliderStateView.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_captcha_slider_state_moving", mContext));
                            sliderBlock.setImageResource(ResourceUtils.getDrawableResource("rsdk_ic_captcha_arrow_right", mContext));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tipsText.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorResource("rsdk_captcha_text_color_primary", mContext)));
                            tipsText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animator.start();
                    // Reloads with a type query and refresh=false, so if no captcha is needed any
                    // more the result arrives as -3.
                    loadCaptcha(true, false);
                }
            }, 300);
        }
    }

}

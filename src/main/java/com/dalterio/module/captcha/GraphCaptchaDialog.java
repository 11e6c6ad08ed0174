/*
 * Shows a graphic captcha that the user reads and types, keeping the latest dialog in the static
 * current field. showDialog replaces any earlier dialog and builds a GraphCaptchaPresenter that
 * loads the image and checks the typed code. The presenter answers through onImageLoaded,
 * displayImage, onLoadError, onVerifySuccess and onVerifyFail. Results reach the CaptchaCallback
 * as onSuccess with a Bundle of action and capt_token, as onError for codes 26001 to 26200, 500
 * and -3, or as onCancel for -2 and for a cancelled dialog; other verify failures show a toast and
 * load a new image. setUiBeforeShow uses the views bound in onCreateView, so it must run after it.
 */
package com.dalterio.module.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.contract.CaptchaContract.CaptchaValidator;
import com.dalterio.module.captcha.contract.CaptchaContract.GraphCaptchaView;
import com.dalterio.module.captcha.presenter.GraphCaptchaPresenter;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.TrackFacade;

public class GraphCaptchaDialog extends com.dalterio.framework.view.dialog.BaseDialog<GraphCaptchaDialog>
        implements GraphCaptchaView {

    /**
     * May be null; every use checks it, and the dialog still closes on the same paths without one.
     */
    private CaptchaCallback callback;
    /**
     * Bound to the main looper so the delayed success and failure work runs on the UI thread that
     * owns the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every image load and code check goes through this validator; the constructor installs a
     * presenter that reports back to this dialog.
     */
    private CaptchaValidator submitter;

    /**
     * Passed unchanged to each load request.
     */
    private String captchaType;
    /**
     * Compared with "auto_login" by calling equals on it, so it must not be null.
     */
    private String action;
    /**
     * Static, so it outlives the dialog it points to and is only replaced by the next showDialog
     * call.
     */
    private static GraphCaptchaDialog current;
    // set when the user closes the dialog via the close button
    private static boolean cancelledByUser;

    private float elapsedSeconds;

    private View backView;
    private View closeView;
    private View imageContainer;
    private ImageView captchaImage;
    private View loadingView;
    private View progressView;
    private TextView loadingTips;
    private ImageButton refreshButton;
    private EditText captchaInput;
    private Button confirmButton;

    @Override
    public void setSubmitter(CaptchaValidator submitter) {
        this.submitter = submitter;
    }

    /**
     * Being private, dialogs can only be built through showDialog, which tracks them in current.
     * captType and authCode go only to the presenter.
     */
    private GraphCaptchaDialog(Context context,
                               String action,
                               String captchaType,
                               int captType,
                               String authCode,
                               CaptchaCallback callback) {
        super(context, false);
        this.callback = callback;
        this.action = action;
        this.captchaType = captchaType;
        setSubmitter(new GraphCaptchaPresenter(this, action, captType, authCode));
    }

    public static void showDialog(Context context,
                                  String action,
                                  String captchaType,
                                  int captType,
                                  String authCode,
                                  CaptchaCallback callback) {
        // A dialog still on screen is dismissed first, so this method never leaves two captcha
        // dialogs showing at once.
        if (current != null && current.isShowing()) {
            current.dismiss();
            current = null;
        }
        if (current != null) {
            current = null;
        }
        // Reset before building the new dialog so that a close tap on an earlier dialog cannot
        // suppress this one's cancel report.
        cancelledByUser = false;
        current = new GraphCaptchaDialog(context, action, captchaType, captType, authCode, callback);
        current.setCanceledOnTouchOutside(false);
        current.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // After the close button in auto_login mode, the close handler already reports the
                // cancel through LoginManager's login callback, so callback.onCancel is skipped
                // here; the back button leaves the flag false and still reaches it.
                if (action.equals("auto_login") && cancelledByUser) {
                    return;
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        current.show();
        TrackFacade.nodeLog(context, "show_graph_index");
    }

    /**
     * Loading is only started from this method. Refresh stays disabled until onImageLoaded or a
     * verify result enables it again, so one tap cannot start several loads.
     */
    private void loadCaptcha(boolean manual, boolean changeCaptchaType) {
        // The overlay covers the old image while the new one loads; onImageLoaded hides it again,
        // and onLoadError keeps it up as a retry target.
        loadingView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        loadingTips.setText(ResourceUtils.getStringResource("rsdk_captcha_loading", mContext));
        captchaImage.setImageBitmap(null);
        refreshButton.setEnabled(false);
        // manual is true for every reload after the first, and changeCaptchaType is true only for
        // the refresh button. The ImageView is handed over so that the presenter can return it to
        // displayImage.
        submitter.loadCaptcha(mContext, manual, changeCaptchaType, captchaType, captchaImage);
    }

    /**
     * errorCode is not read here. Clearing the field also disables confirm through the TextWatcher
     * when it held text, so confirm stays off until an answer for the new image is typed.
     */
    @Override
    public void onImageLoaded(int errorCode, String message) {
        loadingView.setVisibility(View.GONE);
        captchaInput.setHint(TextUtils.isEmpty(message) ? "" : message);
        captchaInput.getText().clear();
        refreshButton.setEnabled(true);
    }

    @Override
    public void displayImage(ImageView view, Bitmap bitmap, String imageUrl) {
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onVerifySuccess(final String action, final String token) {
        TrackFacade.nodeLog(mContext, "click_graph_success");
        refreshButton.setEnabled(true);
        // The callback and dismiss wait 200 ms on the main handler, and the dialog closes even
        // without a callback. The Bundle carries the action and the token under the keys action
        // and capt_token.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", action);
                    bundle.putString("capt_token", token);
                    callback.onSuccess(bundle);
                }
                dismiss();
            }
        }, 200L);
        LogUtils.log(String.format("验证成功，用时 %.1f s", elapsedSeconds));
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        captchaInput.getText().clear();
        // Codes 26001 to 26200 inclusive and 500 end the flow: the callback gets onError and the
        // dialog closes. Any other code, for example 26201, keeps the dialog open for a retry.
        if ((errorCode >= 26001 && errorCode <= 26200) || 500 == errorCode) {
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
            dismiss();
            return;
        }
        // The overlay stays up with the spinner hidden and an error text, and it becomes a
        // one-time retry button.
        loadingView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        loadingTips.setText(ResourceUtils.getStringResource("rsdk_captcha_load_error", mContext));
        refreshButton.setEnabled(true);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha(true, false);
                // Removed after the tap, so further taps on the overlay do nothing until the next
                // onLoadError installs it again.
                loadingView.setOnClickListener(null);
            }
        });
    }

    @Override
    public void onVerifyFail(final int errorCode, final String errorMessage) {
        TrackFacade.nodeLog(mContext, "click_graph_fail");
        // Same final range as onLoadError (26001 to 26200 and 500). -2 maps to onCancel and -3
        // to onError, and all of these close the dialog.
        if ((errorCode >= 26001 && errorCode <= 26200) || 500 == errorCode) {
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
            dismiss();
            return;
        }
        if (-2 == errorCode) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
            return;
        }
        if (-3 == errorCode) {
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
            dismiss();
            return;
        }

        // Any other code, for example 1, keeps the dialog open: refresh is enabled at once, and
        // after 300 ms the message is toasted and a new image of the same type is loaded.
        refreshButton.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(mContext, errorMessage);
                loadCaptcha(true, false);
            }
        }, 300);
    }

    /**
     * Looks up the layout and each view id by name through ResourceUtils; the view fields stay
     * null until this runs, and every later method relies on them.
     */
    @Override
    public View onCreateView() {
        View contentView =
                LayoutInflater.from(mContext).inflate(
                        ResourceUtils.getLayoutResource("rsdk_captcha_graphic_dialog", mContext), null);
        backView = contentView.findViewById(ResourceUtils.getIdResource("rsdk_ibtn_captcha_graphic_back", mContext));
        closeView = contentView.findViewById(ResourceUtils.getIdResource("rsdk_ibtn_captcha_graphic_close", mContext));
        imageContainer = contentView.findViewById(ResourceUtils.getIdResource("rsdk_fl_captcha_graphic_image_content", mContext));
        captchaImage = (ImageView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_iv_captch_graphic_image", mContext));
        loadingView = contentView.findViewById(ResourceUtils.getIdResource("rsdk_ll_captcha_graphic_loading_view", mContext));
        progressView = contentView.findViewById(ResourceUtils.getIdResource("rsdk_captcha_graphic_progress_view", mContext));
        loadingTips = (TextView) contentView.findViewById(ResourceUtils.getIdResource("rsdk_tv_captcha_graphic_loading_tips", mContext));
        refreshButton = (ImageButton) contentView.findViewById(ResourceUtils.getIdResource("rsdk_ibtn_captcha_graphic_refresh", mContext));
        captchaInput = (EditText) contentView.findViewById(ResourceUtils.getIdResource("rsdk_captcha_graphic_et", mContext));
        confirmButton = (Button) contentView.findViewById(ResourceUtils.getIdResource("rsdk_captcha_graphic_confirm_btn", mContext));
        return contentView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setUiBeforeShow() {
        // The dialog width as a fraction of screen width. Portrait uses 85% of the width but at
        // least 270dp: at 720px wide and 3px per dp, 612px is under 810px, so rate is 810/720 =
        // 1.125. Landscape uses 85% of the height but at least 355dp: at 1920 by 1080 and 3px per
        // dp, 918px is under 1065px, so rate is 1065/1920, about 0.55.
        float rate;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (0.85 * ScreenUtils.getScreenWidth(mContext) < DimenUtils.dpToPx(mContext, 270)) {
                rate = DimenUtils.dpToPx(mContext, 270) / (float) (ScreenUtils.getScreenWidth(mContext));
            } else {
                rate = 0.85f;
            }
        } else {
            if (0.85 * ScreenUtils.getScreenHeight(mContext) > DimenUtils.dpToPx(mContext, 355)) {
                rate = (float) (0.85 * ScreenUtils.getScreenHeight(mContext)) / (float) (ScreenUtils.getScreenWidth(mContext));
            } else {
                rate = DimenUtils.dpToPx(mContext, 355) / (float) (ScreenUtils.getScreenWidth(mContext));
            }
        }
        widthScale(rate);
        // The close button shows only while the login dialog is on screen or in auto_login mode.
        if ((LoginManager.getInstance().getLoginDialog() != null && LoginManager.getInstance().getLoginDialog().isShowing())
                || action.equals("auto_login")) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackFacade.nodeLog(mContext, "click_graph_close");
                // Closing cancels this dialog and then the whole login flow: in auto_login mode
                // onCancel goes to the login callback with an empty message, and otherwise the
                // login dialog itself is cancelled.
                cancel();
                cancelledByUser = true;
                if (action.equals("auto_login")) {
                    LoginManager.getInstance().getLoginCallback().onCancel("");
                } else {
                    LoginManager.getInstance().getLoginDialog().cancel();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackFacade.nodeLog(mContext, "click_graph_refresh");
                // A manual refresh that passes changeCaptchaType as true.
                loadCaptcha(true, true);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TrackFacade.nodeLog(mContext, "click_graph_return");
                // Back only cancels this dialog; it leaves cancelledByUser false, so the cancel
                // listener reports callback.onCancel.
                cancel();
            }
        });
        captchaInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while the field has text. The length is untrimmed, so
                // spaces alone enable it, while the code sent on confirm is trimmed to empty.
                if (captchaInput.getText().length() != 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackFacade.nodeLog(mContext, "click_graph_sure");
                String code = captchaInput.getText().toString().trim();
                // The answer comes back through onVerifySuccess or onVerifyFail.
                submitter.submitCaptcha(mContext, code);
            }
        });
        // The first load when the dialog opens is not manual and keeps the given captcha type.
        loadCaptcha(false, false);
    }
}

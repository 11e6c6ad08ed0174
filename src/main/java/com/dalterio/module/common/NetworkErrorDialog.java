/*
 * A network-error dialog that can be closed only through its retry buttons, in one of two layouts
 * chosen before it is shown. In the two-button layout one button opens system settings and the
 * other retries; the one-button layout has a single retry button. Each show method sets the
 * message and the mode and then calls show. onCreateView reads those fields to choose which button
 * row to display and what text to show, so they must be set first. Every retry button calls the
 * listener's onRetry if a listener exists and then dismisses; the settings button leaves the
 * dialog open.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * @Description 网络异常弹框
 */
public class NetworkErrorDialog extends BaseDialog<NetworkErrorDialog> {

    private TextView contentView;
    private Button continueButton;
    private Button confirmButton;

    private LinearLayout twoButtonLayout;
    private LinearLayout oneButtonLayout;
    private Button retryButton;

    private String message;
    /**
     * Defaults to 0 and is used only by showRastarNetworkError, so setErrorCode has to be called
     * before that method.
     */
    private int errorCode;
    /**
     * Read by onCreateView: true shows only the retry row, false shows the settings and retry row.
     */
    private boolean singleButtonMode = false;
    private OnExitConfirmListener listener;

    public NetworkErrorDialog(final Context context,final OnExitConfirmListener listener) {
        super(context, false);
        this.listener = listener;
    }

    public static interface OnExitConfirmListener {
        void onRetry();
    }

    public NetworkErrorDialog setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public NetworkErrorDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NetworkErrorDialog setSingleButtonMode(boolean mode) {
        this.singleButtonMode = mode;
        return this;
    }

    /**
     * Always resets to two-button mode, overriding any earlier setSingleButtonMode(true).
     */
    public void showNetworkError() {
        setMessage(mContext.getString(ResourceUtils
                .getStringResource("rsdk_common_network_content", mContext)));
        setSingleButtonMode(false);
        show();
    }

    /**
     * The message is the string resource followed by "-", the code and "】". For example, errorCode
     * 504 produces the resource text followed by "-504】". This method also forces single-button
     * mode.
     */
    public void showRastarNetworkError() {
        setMessage(mContext.getString(ResourceUtils
                .getStringResource("rsdk_common_rastar_network_content", mContext)) + "-" + errorCode +"】");
        setSingleButtonMode(true);
        show();
    }

    @Override
    public View onCreateView() {
        final View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils
                .getLayoutResource("rsdk_exit_platform_default_layout", mContext), null);
        contentView = inflate.findViewById(ResourceUtils
                .getIdResource("rsdk_tv_exit_content", mContext));
        continueButton = inflate.findViewById(ResourceUtils
                .getIdResource("rsdk_btn_exit_continue_game", mContext));
        confirmButton = inflate.findViewById(ResourceUtils
                .getIdResource("rsdk_btn_exit_confirm_exit",  mContext));
        twoButtonLayout = inflate.findViewById(ResourceUtils.getIdResource("rsdk_exit_default_two_ll", mContext));
        oneButtonLayout = inflate.findViewById(ResourceUtils.getIdResource("rsdk_exit_default_one_ll", mContext));
        retryButton = inflate.findViewById(ResourceUtils.getIdResource("rsdk_exit_default_retry_btn", mContext));

        // Only one of the two button rows is visible at a time, chosen by the flag as it stood
        // when the view was built.
        if (singleButtonMode) {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        } else {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        contentView.setText(message);
        contentView.getPaint().setFakeBoldText(true);
        // The button labels come from string resources and replace whatever labels the layout
        // declares.
        continueButton.setText(mContext.getString(ResourceUtils
                .getStringResource("rsdk_common_network_setting", mContext)));
        confirmButton.setText(mContext.getString(ResourceUtils
                .getStringResource("rsdk_common_network_retry", mContext)));

        contentView.setTextSize(14);
        // This looks up the same id as continueButton, so it is the same button.
        // FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity. The dialog is not
        // dismissed, so the user comes back to it after leaving settings.
        inflate.findViewById(ResourceUtils
                .getIdResource("rsdk_btn_exit_continue_game", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Settings.ACTION_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // This is the confirmButton view again; here it works as the retry button of the
        // two-button row.
        inflate.findViewById(ResourceUtils
                .getIdResource("rsdk_btn_exit_confirm_exit", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
                dismiss();
            }
        });

        // The retry button in the single-button row behaves the same as the retry button in the
        // two-button row.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
                dismiss();
            }
        });

        // Neither the back key nor an outside tap closes the dialog; only the retry buttons
        // dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // Passes 0.45 in landscape and 0.85 otherwise, so the dialog takes a smaller share of the
        // wider landscape screen.
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
    }
}

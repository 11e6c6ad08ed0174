/*
 * Builds the two-button exit prompt from the shared exit layout by showing its two-button row and
 * hiding the one-button row. Continue cancels the dialog, which fires the cancel listener and so
 * onCancel. Exit calls onConfirm and then dismisses; Android does not fire a cancel listener on
 * dismiss, so only onConfirm is reported. A null callback is accepted on both paths.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.ExitManager;

/**
 * 简易退出提示框: continue reports onCancel, exit reports onConfirm; the back key counts as continue.
 */
public class CommonDialog extends BaseDialog<CommonDialog> {

    private final ExitManager.ExitCallback callback;

    public CommonDialog(Context context, ExitManager.ExitCallback callback) {
        super(context, false);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils
                .getLayoutResource("rsdk_exit_platform_default_layout", mContext), null);
        inflate.findViewById(ResourceUtils.getIdResource("rsdk_exit_default_two_ll", mContext)).setVisibility(View.VISIBLE);
        inflate.findViewById(ResourceUtils.getIdResource("rsdk_exit_default_one_ll", mContext)).setVisibility(View.GONE);
        inflate.findViewById(ResourceUtils.getIdResource("rsdk_btn_exit_continue_game", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so continue reaches onCancel through the same
                // listener the back key uses.
                cancel();
            }
        });
        inflate.findViewById(ResourceUtils.getIdResource("rsdk_btn_exit_confirm_exit", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });
        // Touches outside the dialog do not close it; only the buttons or the back key do.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // The dialog is 45% of the screen wide in landscape and 85% in portrait.
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
    }
}

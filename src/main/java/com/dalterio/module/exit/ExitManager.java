/*
 * Picks one of three exit prompts from the static settings in ExitConfig and reports the user's
 * choice to the RSActionCallback passed to show. An exit is reported as onSuccess with an empty
 * Bundle, and staying as onCancel with a fixed message. Each dialog gets its own ExitCallback,
 * which forwards to the stored callback, so the dialogs work only with ExitCallback.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonDialog;
import com.dalterio.module.exit.config.ExitConfig;

//退出弹窗的管理
public class ExitManager {

    private Context context;
    /**
     * Set by show and read when a dialog reports, so a later show call also redirects dialogs that
     * are already open. The forwarding callbacks use it without a null check, so it must not be
     * null.
     */
    private RSActionCallback callback;

    /**
     * Implemented by each dialog's adapter here: onConfirm means exit and onCancel means stay.
     */
    public interface ExitCallback {
        void onConfirm();

        void onCancel();
    }

    public ExitManager(Context context) {
        this.context = context;
    }

    public void onDismiss() {

    }

    /**
     * An empty exitType gives the simple prompt. "normal" needs a banner URL, a banner link and a
     * non-null buttons list, and "game" needs a non-empty gameButtons list; when these are missing
     * the simple prompt is shown. Any other exitType value shows no dialog and reports nothing to
     * the callback.
     */
    public void show(RSActionCallback callback) {
        this.callback = callback;
        //退出界面判断逻辑
        if (TextUtils.isEmpty(ExitConfig.exitType)) {
            //简易版退出提示
            showSimpleDialog();
        } else if (ExitConfig.exitType.equals("normal")) {
            //满足条件时显示营销退出界面，否则显示简易版退出提示
            if (!TextUtils.isEmpty(ExitConfig.bannerUrl)
                    && !TextUtils.isEmpty(ExitConfig.bannerLink)
                    && ExitConfig.buttons != null) {
                //显示营销退出界面
                showConfirmDialog();
            } else {
                //显示简易版退出提示
                showSimpleDialog();
            }
        } else if (ExitConfig.exitType.equals("game")) {
            //满足条件时显示游戏列表退出界面，否则显示简易版退出提示
            if (ExitConfig.gameButtons == null || ExitConfig.gameButtons.isEmpty()) {
                //显示简易版退出提示
                showSimpleDialog();
            } else {
                //显示游戏列表退出界面
                showRecommendDialog();
            }
        }
    }

    /*
     *@className: ExitManager
     *@description: 营销退出界面
     */
    private void showConfirmDialog() {
        ExitDialog confirmExitDialog = new ExitDialog(this.context, new ExitCallback() {
            @Override
            public void onConfirm() {
                ExitManager.this.callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                ExitManager.this.callback.onCancel("取消退出！");
            }
        });

        confirmExitDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /*
     *@className: ExitManager
     *@description: 游戏列表退出界面
     */
    private void showRecommendDialog() {
        ExitRecommendDialog recommendExitDialog = new ExitRecommendDialog(this.context, new ExitCallback() {
            @Override
            public void onConfirm() {
                ExitManager.this.callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                ExitManager.this.callback.onCancel("取消退出！");
            }
        });
        recommendExitDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /*
     *@className: ExitManager
     *@description: 简易退出提示界面
     */
    private void showSimpleDialog() {
        CommonDialog exitDialog = new CommonDialog(this.context, new ExitCallback() {
            @Override
            public void onConfirm() {
                ExitManager.this.callback.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                ExitManager.this.callback.onCancel("取消退出！");
            }
        });

        // Unlike the other two prompts, the simple one is shown without custom enter or exit
        // animations.
        exitDialog.dimEnabled(true)
                .show();
    }
}

/*
 * Opens URLs either in a full-screen WebDialog or in CommonWebActivity, and builds TipsDialog
 * prompts. All prompts share the same bounce-in entry, zoom-out exit and dimmed background.
 * openLoginUrl puts a flag in front of openWebPage. showQuitDialog wraps showTips and maps its
 * confirm and cancel callbacks onto a QuitDialogListener. Empty URLs are dropped without notice.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.common.WebDialog;
import com.dalterio.module.common.listener.QuitDialogListener;

/**
 * 打开网页与通用提示框
 */
public class BrowserUtils {

    /**
     * Used when showQuitDialog receives null or empty content.
     */
    private static final String DEFAULT_QUIT_TIPS = "确定要退出当前页面吗？";

    /**
     * 在全屏网页弹窗中打开
     */
    public static void openWebPage(Context context, String url) {
        // A null or empty URL returns without opening anything or reporting back.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new WebDialog(context, true, url).show();
    }

    /**
     * 在网页界面(CommonWebActivity)中打开
     */
    public static void openWebPage(Context context, String url, String webType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra("web_type", webType);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 登录后公告页，show为true时打开
     */
    public static void openLoginUrl(Activity activity, boolean show, String url) {
        // With show false nothing opens; with show true an empty URL is still dropped by
        // openWebPage.
        if (show) {
            openWebPage(activity, url);
        }
    }

    /**
     * The single-button variant; the three builders differ only in which TipsDialog constructor
     * they call.
     */
    public static void showSingleTips(Context context, String content, TipsDialog.OnSingleConfirmListener listener) {
        new TipsDialog(context, content, listener)
                .showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    public static void showTips(Context context, boolean cancelable, String content, TipsDialog.OnTipsActionListener listener) {
        new TipsDialog(context, cancelable, content, listener)
                .showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    public static void showTipsDialog(Context context, boolean cancelable, String content, String cancelText,
                                      String confirmText, TipsDialog.OnTipsActionListener listener) {
        new TipsDialog(context, cancelable, content, cancelText, confirmText, listener)
                .showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    /**
     * 退出确认框: 确认 -> onYes，取消或返回键 -> onNo
     */
    public static void showQuitDialog(Context context, String content, boolean cancelable, final QuitDialogListener listener) {
        // The listener is dereferenced only when a button fires, so it must be non-null by then.
        showTips(context, cancelable, TextUtils.isEmpty(content) ? DEFAULT_QUIT_TIPS : content,
                new TipsDialog.OnTipsActionListener() {
                    @Override
                    public void onConfirm() {
                        listener.onYes();
                    }

                    @Override
                    public void onCancel3() {
                        listener.onNo();
                    }
                });
    }
}

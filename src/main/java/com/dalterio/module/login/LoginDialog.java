/*
 * Hosts the login pages in a dialog. onCreateView inflates a top bar and a content container and
 * creates a PageManager over that container; setUiBeforeShow sizes the dialog and opens the start
 * page; onPageChanged hides the top bar on the agreement and privacy pages. Cancelling reports a
 * failed login to LoginManager and calls onCancel on the login or switch callback, chosen by flag,
 * and each dismissal releases all pages. setUiBeforeShow, onPageChanged and the dismiss listener
 * all use fields that onCreateView sets.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 登录弹窗：顶部标志栏与页面容器，页面由 PageManager 切换
 */
public class LoginDialog extends BaseDialog<LoginDialog> {

    /**
     * 构造时的 isLoginFlow：true 为游戏登录，false 为切换账号
     */
    public boolean flag;
    private final Activity activity;
    private final String startPageId;
    private RelativeLayout topLayout;
    private PageManager pageManager;

    public LoginDialog(Activity activity, String startPageId, boolean isLoginFlow) {
        this(activity, startPageId, isLoginFlow, null);
    }

    /**
     * tag 标记页面的来源(如 AccountSwitchView.SWITCH_TAG)，页面不区分
     */
    public LoginDialog(Activity activity, String startPageId, boolean isLoginFlow, String tag) {
        super(activity, true);
        this.activity = activity;
        this.startPageId = startPageId;
        this.flag = isLoginFlow;
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_user_main_layout", mContext), null);
        topLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_ml_top_rl", mContext));
        RelativeLayout container = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_ml_content_rl", mContext));
        pageManager = new PageManager(activity, this, container);
        // Outside touches do not cancel the dialog, so they never reach the cancel listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginManager manager = LoginManager.getInstance();
                // flag decides whether the failure and the cancel go to the login flow or to the
                // switch-account flow.
                manager.onLoginFailed(activity, "login canceled.", flag);
                RSActionCallback callback = flag ? manager.getLoginCallback() : manager.getSwitchCallback();
                if (callback != null) {
                    callback.onCancel("");
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including after a cancel, so the pages are released
                // whichever way the dialog closes.
                pageManager.releaseAll();
            }
        });
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        // Tablets get half of the width scale, other devices 90%.
        widthScale(ScreenUtils.isTablet(mContext) ? 0.5f : 0.9f);
        pageManager.switchTo(startPageId);
    }

    /**
     * 协议页有自己的标题栏，其它页面显示顶部标志栏
     */
    public void onPageChanged(String pageId) {
        boolean ownTitle = PageManager.agreementPage.equals(pageId) || PageManager.privacyPolicyPage.equals(pageId);
        topLayout.setVisibility(ownTitle ? View.GONE : View.VISIBLE);
    }
}

/*
 * Hosts the stack of inner pages for the main dialog panel, rooted at a MorePage. createContent
 * builds that root only when the stack is empty. navigate pushes a verification, settings, warning
 * or web page chosen by action type and re-attaches the top view. navigateBack pops toward the
 * root without ever removing it, and resetPages replaces everything with a fresh MorePage root.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.more.MorePage;
import com.dalterio.module.more.NormalWebView;
import com.dalterio.module.more.RealNameVerifyView;
import com.dalterio.module.more.SettingPage;
import com.dalterio.module.more.SwitchWarningPage;

import java.util.Stack;

/**
 * 弹窗容器页
 */
public class MainPage extends BasePage {

    public static final String LT_DISPLAY = "lt_display";
    public static final String KF_DISPLAY = "kf_display";
    public static final String MSG_DISPLAY = "msg_display";
    public static final String GF_DISPLAY = "gf_display";
    public static final String EXT = "ext";
    public static final String USER_AGREEMENT = "user_agreement";
    public static final String USER_PRIVACY_POLICY = "user_privacy_policy";
    public static final String ID = "id";
    public static final String SETTING = "setting";
    public static final String SWITCH_WARNING = "switch_warning";
    public static final String WEB = "web";

    protected Stack<com.dalterio.module.account.ui.base.BasePage> pageStack = new Stack<>();

    public MainPage(Activity activity, SidePanelDialog controller) {
        super(activity, controller);
    }

    /**
     * 跳转web页面
     */
    private void pushWebPage(ItemInfo item) {

        String pageUrl;
        // 跳转外链
        switch (item.itemName) {
            case LT_DISPLAY:
                pageUrl = UrlConstants.LT_URL;
                break;
            case KF_DISPLAY:
                pageUrl = UrlConstants.KF_URL;
                break;
            case MSG_DISPLAY:
                pageUrl = UrlConstants.MSG_URL;
                break;
            case GF_DISPLAY:
                pageUrl = UrlConstants.GF_URL;
                break;
            case USER_AGREEMENT:
                pageUrl = UrlConstants.USER_AGREEMENT_URL;
                break;
            case USER_PRIVACY_POLICY:
                pageUrl = UrlConstants.USER_PRIVACY_POLICY_URL;
                break;
            default:
                pageUrl = item.targetUrl;
                break;
        }
        NormalWebView.pageType = pageUrl;
        NormalWebView.pageTitle = item.showName;
        // Web pages pushed here always get a visible back header, since they sit above the
        // MorePage root.
        NormalWebView.headerBackVisible = true;
        pageStack.push(new NormalWebView(this).build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageStack != null && !pageStack.isEmpty()) {
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 跳转
     */
    public void navigate(String actionType, ItemInfo item) {
        // Each known action pushes a new page, so repeated calls build up history; an unknown
        // action only re-attaches the current top.
        switch (actionType) {
            case ID: // 账号管理页面
                // These static flags are shared with FloatPageOne and FloatPageTwo, which assign
                // false; each branch writes its value just before building the page.
                RealNameVerifyView.backVisible = true;
                pageStack.push(new RealNameVerifyView(this).build());
                break;
            case SETTING: // 设置页面
                SettingPage.accountSwitchVisible = true;
                pageStack.push(new SettingPage(this).build());
                break;
            case WEB: // web页面
                pushWebPage(item);
                break;
            case SWITCH_WARNING: // 切换账号信息收集警告页面
                pageStack.push(new SwitchWarningPage(this).build());
                break;
            default:
                break;
        }
        container.removeAllViews();
        container.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 返回
     */
    @Override
    public boolean navigateBack(boolean fromBackBtn) {
        // Example: [more, setting, web] becomes [more, setting] and returns true, while [more]
        // alone returns false.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop();
            container.removeAllViews();
            // On a back-button return the controller is told to show "more" with no item, and the
            // exposed page is refreshed.
            if (fromBackBtn) {
                // 从back按钮返回，刷新数据
                controller.updateNameText("more", "more", null);
                pageStack.peek().refresh();
            }
            container.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return true;
        }
        return false;
    }

    @Override
    protected View createContent() {
        // MorePage is built once; later createView calls show whatever page is on top.
        if (pageStack.isEmpty()) {
            pageStack.push(new MorePage(this).build());
        }
        return pageStack.peek().getView();
    }

    @Override
    public Stack<com.dalterio.module.account.ui.base.BasePage> getPageStack() {
        return pageStack;
    }

    /**
     * The container keeps showing the old view until createView runs again.
     */
    public void clearPages() {
        pageStack.clear();
    }

    public void resetPages() {
        // Unlike clearPages, this also swaps the container to the new root at once.
        pageStack.removeAllElements();
        pageStack.push(new MorePage(this).build());
        container.removeAllViews();
        container.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

/*
 * Hosts the page stack for the second float-ball slot and keeps the container showing the top
 * page. createContent takes its settings from the static args bundle and creates a root only if
 * the stack is empty: "normal" leads to a verification or settings page, and anything else leads
 * to a web page. Later calls reuse whatever page is on top. navigate pushes web pages,
 * navigateBack never pops the root, and each reset method rebuilds the stack around one new root.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.more.NormalWebView;
import com.dalterio.module.more.RealNameVerifyView;
import com.dalterio.module.more.SettingPage;

import java.util.Stack;

/**
 * 悬浮二窗口容器页
 */
public class FloatPageTwo extends BasePage {

    public static final String LT_DISPLAY = "lt_display";
    public static final String KF_DISPLAY = "kf_display";
    public static final String MSG_DISPLAY = "msg_display";
    public static final String GF_DISPLAY = "gf_display";
    public static final String EXT = "ext";
    public static final String SETTING_DISPLAY = "setting_display";
    public static final String ID_DISPLAY = "id_display";
    /**
     * Static, so one bundle serves every instance; it is dereferenced without a check and must be
     * assigned before createContent.
     */
    public static Bundle args;

    protected Stack<com.dalterio.module.account.ui.base.BasePage> pageStack = new Stack<>();
    private String type;
    private String targetUrl;
    private String showName;
    private String itemName;

    public FloatPageTwo(Activity activity, SidePanelDialog controller) {
        super(activity, controller);
    }

    private void pushWebPage(ItemInfo item) {

        String pageUrl;
        // 跳转外链
        switch (item.itemName) {
            case "user_agreement":
                pageUrl = UrlConstants.USER_AGREEMENT_URL;
                break;
            case "user_privacy_policy":
                pageUrl = UrlConstants.USER_PRIVACY_POLICY_URL;
                break;
            default:
                pageUrl = targetUrl;
                break;
        }
        // Shared statics on NormalWebView; a pushed page gets a visible back header, unlike the
        // root from buildDisplayPage.
        NormalWebView.pageType = pageUrl;
        NormalWebView.pageTitle = item.showName;
        NormalWebView.headerBackVisible = true;
        pageStack.push(new NormalWebView(this).build());
    }

    private View buildDisplayPage() {

        String pageUrl;
        // 跳转外链
        switch (itemName) {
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
            default:
                pageUrl = targetUrl;
                break;
        }
        NormalWebView.pageType = pageUrl;
        NormalWebView.pageTitle = showName;
        NormalWebView.headerBackVisible = false;
        // 初始化页面
        if (pageStack.isEmpty()) {
            pageStack.push(new NormalWebView(this).build());
        }
        return pageStack.peek().getView();
    }

    private View buildNormalPage() {

        // The default branch builds the same RealNameVerifyView root as ID_DISPLAY; the flags
        // written here are static and shared with other hosts.
        switch (itemName) {
            case ID_DISPLAY: // 账号管理页面
                RealNameVerifyView.backVisible = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new RealNameVerifyView(this).build());
                }
                break;
            case SETTING_DISPLAY: // 设置页面
                SettingPage.accountSwitchVisible = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new SettingPage(this).build());
                }
                break;
            default:
                RealNameVerifyView.backVisible = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new RealNameVerifyView(this).build());
                }
                break;
        }
        return pageStack.peek().getView();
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
        // Actions other than "web" leave the stack as is; an empty stack makes peek throw
        // EmptyStackException.
        switch (actionType) {
            case "web": // web页面
                pushWebPage(item);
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
        // The bottom page stays: [root, web] becomes [root] and returns true, while [root] returns
        // false.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop();
            container.removeAllViews();
            // Uses ItemRegistry.items entry 1, so that list must have at least two elements; the
            // uncovered page is refreshed before it is shown again.
            if (fromBackBtn) {
                // 从back按钮返回，刷新数据
                controller.updateNameText("two", "web", ItemRegistry.items.get(1));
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
        Bundle args = FloatPageTwo.args;
        type = args.getString("type");
        itemName = args.getString("float_item_name");
        showName = args.getString("float_show_name");
        targetUrl = args.getString("float_target_url");
        // Any type other than "normal", including one with different casing, takes the display
        // path; a null type throws.
        if (type.equals("normal")){
            return buildNormalPage();
        }else {
            return buildDisplayPage();
        }
    }

    @Override
    public Stack<com.dalterio.module.account.ui.base.BasePage> getPageStack() {
        return pageStack;
    }

    /**
     * The container keeps the old view; a fresh root appears on the next createView.
     */
    public void clearPages() {
        pageStack.clear();
    }

    /**
     * 重置到首页
     */
    public void resetToHome() {
        // Drops all pages and shows a single new root; the NormalWebView statics keep whatever
        // values they last had.
        pageStack.removeAllElements();
        pageStack.push(new NormalWebView(this).build());
        container.removeAllViews();
        container.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 重置到设置
     */
    public void resetToSetting() {
        pageStack.removeAllElements();
        pageStack.push(new SettingPage(this).build());
        container.removeAllViews();
        container.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 重置到id管理
     */
    public void resetToId() {
        pageStack.removeAllElements();
        pageStack.push(new RealNameVerifyView(this).build());
        container.removeAllViews();
        container.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

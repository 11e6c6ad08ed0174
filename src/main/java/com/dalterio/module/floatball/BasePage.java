/*
 * Base for a dialog page that owns one FrameLayout container and swaps which inner page view it
 * shows. A subclass supplies the content through createContent, which createView installs. It
 * handles back navigation through navigateBack, which onBackPressed calls with the closeOnBack
 * flag, so by default a back press counts as a back-button return.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import java.util.Stack;

/**
 * 弹窗内部页面基类
 */
public abstract class BasePage {

    public Activity activity;
    public SidePanelDialog controller;
    protected FrameLayout container;
    protected boolean closeOnBack = true;

    /**
     * 构造方法
     */
    public BasePage(Activity activity, final SidePanelDialog controller) {
        this.activity = activity;
        this.controller = controller;
        this.container = new FrameLayout(activity);
    }

    /**
     * 更新view
     */
    public View createView() {

        // Clearing first lets createView run again with the same content view, since Android
        // throws IllegalStateException when a view that still has a parent is added.
        container.removeAllViews();
        container.addView(createContent(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /**
     * 创建view
     */
    protected abstract View createContent();

    public abstract Stack<com.dalterio.module.account.ui.base.BasePage> getPageStack();

    /**
     * 返回
     * @return 是否处理成功
     */
    public boolean onBackPressed() {
        if (!navigateBack(closeOnBack)) {
            return false;
        }
        return true;
    }

    /**
     * 回退
     */
    public abstract boolean navigateBack(boolean fromBackBtn);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

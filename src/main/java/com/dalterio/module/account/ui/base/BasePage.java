/*
 * Common shell for the account pages. build() inflates a frame with a content area and a loading
 * overlay, inserts the subclass view from createView and then runs initView. Subclasses toggle the
 * overlay with startLoading, hideLoading and showError. refresh hides the overlay and runs
 * initView again on the same views.
 */
package com.dalterio.module.account.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;

public abstract class BasePage {

    protected Activity activity;
    /**
     * Host page that supplies the activity; subclasses cast it to UserCenterManager to open pages.
     */
    protected com.dalterio.module.floatball.BasePage host;
    private RelativeLayout contentLayout;
    //容器
    private View rootView;
    //加载界面
    private RelativeLayout loadingLayout;
    private AVLoadingIndicatorView loadingIndicator;


    /**
     * host.activity is read once here, so the host must already hold its activity when a page is
     * constructed.
     */
    public BasePage(com.dalterio.module.floatball.BasePage host) {
        this.host = host;
        activity = host.activity;
    }

    protected abstract View createView();

    //显示加载进度
    protected void showLoading(int resId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    public void onShow() {

    }

    /**
     * 生命周期
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected abstract void initView();

    /**
     * createView must run before initView because subclasses store their views there and initView
     * uses them straight away. The overlay starts hidden until a subclass calls startLoading.
     */
    public BasePage build() {
        rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_base_view_layout", activity), null);
        contentLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_bv_content_rl", activity));
        loadingLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_bv_loading_rl", activity));
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_bv_loading_avi", activity));
        loadingLayout.setVisibility(View.GONE);
        loadingIndicator.show();
        //拦截触摸，防止点击穿透
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(createView(), layoutParams);
        initView();
        return this;
    }

    protected void refreshLayout() {
        // Does nothing until build() has created the root view.
        if (rootView != null) rootView.requestLayout();
    }

    protected void refreshButtons() {
        refreshLayout();
    }

    protected void onViewReady() {
    }

    public void onDismiss() {
    }

    public View getView() {
        // Null until build() has been called.
        return rootView;
    }

    public void refresh() {
        // Re-runs initView on the existing views, so subclasses re-register their listeners and
        // AssociatedAccountPage fetches bind info again.
        loadingLayout.setVisibility(View.GONE);
        initView();
    }


    //显示错误信息
    protected void showError(String hints) {
        // Always hides the overlay; the toast appears only for non-empty text, so passing null
        // just ends the loading state.
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(hints))
            ToastUtils.showShort(activity, hints);
    }

    //开始加载数据
    protected void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    //中止数据加载
    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}

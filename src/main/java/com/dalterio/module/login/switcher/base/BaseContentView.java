/*
 * Base for a page shown inside a host PageManager. build() inflates a shared frame that holds a
 * content container and a loading overlay. It then asks the subclass for its own view through
 * createView(), places that view full-size in the container and calls bindData(). Subclasses
 * toggle the overlay with startLoading and stopLoading, and dismiss and show are forwarded to the
 * host's listener. release() clears the view and Activity references, after which getActivity and
 * getContentView return null.
 */
package com.dalterio.module.login.switcher.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.login.PageManager;

/**
 * T is the subclass itself; the unchecked casts in build, refresh and release depend on subclasses
 * declaring themselves as T, as AccountSwitchView does.
 */
public abstract class BaseContentView<T> {
    public PageManager host;
    protected Activity activity;
    private View contentView;
    protected View innerView;
    private RelativeLayout contentContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout loadingLayer;

    public BaseContentView(Activity activity, PageManager host) {
        this.activity = activity;
        this.host = host;
    }

    protected abstract View createView();

    protected void showLoading(int delaySeconds) {
        loadingLayer.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    protected abstract void bindData();

    /**
     * Hides the overlay, then asks the host's listener to close the page.
     */
    public void dismiss() {
        stopLoading();
        host.getListener().dismiss();
    }

    /**
     * 登录成功后关闭登录弹窗
     */
    public void dismiss2() {
        // Calls the virtual dismiss(), so a subclass override of dismiss() also runs here.
        dismiss();
    }

    public void show() {
        host.getListener().show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void hideLoading() {
        loadingLayer.setVisibility(View.GONE);
    }

    /**
     * Hides the overlay so a message replaces the spinner; the toast is skipped once release() has
     * cleared the Activity.
     */
    protected void showToast(String tip) {
        loadingLayer.setVisibility(View.GONE);
        if (activity != null) {
            ToastUtils.showShort(activity.getApplicationContext(), tip);
        }
    }

    /**
     * Hides the overlay and drops the inner view, content view and Activity; subclasses do their
     * own cleanup and then call super.release().
     */
    public T release() {
        loadingLayer.setVisibility(View.GONE);
        innerView = null;
        contentView = null;
        activity = null;
        return (T) this;
    }

    /**
     * Must run before any method that touches loadingLayer, since that field is only set here.
     */
    public T build() {
        contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_user_base_view_layout", activity),
                null);
        contentContainer = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdResource("rsdk_user_bv_content_rl", activity));
        loadingLayer = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdResource("rsdk_user_bv_loading_rl", activity));
        loadingIndicator = (AVLoadingIndicatorView) contentView
                .findViewById(ResourceUtils.getIdResource("rsdk_user_bv_loading_avi", activity));
        // The spinner is started, but its layer stays hidden until startLoading or showLoading
        // makes it visible.
        loadingIndicator.show();
        loadingLayer.setVisibility(View.GONE);
        // Consumes every touch on the overlay, so taps cannot reach the page controls underneath
        // while it is visible.
        loadingLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // createView runs before bindData, so the subclass's view fields exist when data is bound.
        innerView = createView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(innerView, params);
        bindData();
        return (T) (this);
    }

    /**
     * Rebinds data on the existing views without inflating again; build() must have run first.
     */
    public T refresh() {
        loadingLayer.setVisibility(View.GONE);
        loadingLayer.setVisibility(View.GONE);
        bindData();
        return (T) (this);
    }

    protected void startLoading() {
        loadingLayer.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    public void stopLoading() {
        loadingLayer.setVisibility(View.GONE);
    }

    public Activity getActivity() {
        return activity;
    }

    public View getContentView() {
        return contentView;
    }

}

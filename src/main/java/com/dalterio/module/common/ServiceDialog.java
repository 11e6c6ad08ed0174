/*
 * A customer-service dialog that shows a web page and lets the page's script close it, move
 * through its history, or submit an issue. onCreateView inflates the frame, finds the close button
 * and the content area, and sets cancel behaviour. setUiBeforeShow wires the close button, creates
 * an SdkWebViewHolder, adds its view to the content area, registers a ServiceJsBridge under one
 * fixed name and loads the url. The bridge methods are called from script and post their work to
 * mHandler instead of touching the dialog directly. The host must forward onActivityResult here so
 * that the holder receives results.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.msdk.model.bean.IssueContent;
import com.dalterio.sdk.SdkFacade;

/**
 * @Description 客服弹框，显示客服页面网页和支持客服页面内功能的交互
 */
public class ServiceDialog extends BaseDialog<ServiceDialog> {

    /**
     * The name passed with the bridge to setWebJSObj; page scripts must use the same name to reach
     * the bridge methods.
     */
    private static final String JS_OBJECT_NAME = "ThirdSdkWeb";

    private RelativeLayout containerLayout;
    private ImageButton closeButton;
    private RelativeLayout contentLayout;

    private String url;
    private boolean cancelable;
    private SdkWebViewHolder webHolder;

    public ServiceDialog(final Context context, boolean cancelable, String url) {
        super(context, false, "service");
        this.cancelable = cancelable;
        this.url = url;
    }

    /**
     * Results that arrive before setUiBeforeShow has created the holder are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(webHolder != null){
            webHolder.handleOnActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public View onCreateView() {
        final View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils
                .getLayoutResource("rsdk_custom_service_web_layout", mContext), null);
        containerLayout = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_wl_container_rl", mContext));
        closeButton = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_wl_close_btn", mContext));
        contentLayout = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_wl_content_rl", mContext));

        // The back key closes the dialog, but taps outside it do not.
        setCancelable(true);

        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The holder is created here rather than in onCreateView, so onActivityResult and the
        // bridge see a null webHolder until this method has run.
        webHolder = new SdkWebViewHolder(mContext,true);
        final FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webHolder.getHolderView(),layoutparam);

        // A non-static inner class, so its methods can dismiss this dialog and reach webHolder.
        ServiceDialog.ServiceJsBridge webJsBridge = new ServiceDialog.ServiceJsBridge(mContext);
        webHolder.setWebJSObj(JS_OBJECT_NAME,webJsBridge);
        webHolder.loadUrl(url);
    }


    private class ServiceJsBridge extends SdkWebBridge implements CommonWebInterface {

        public ServiceJsBridge(final Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void showSmallScreen() {

        }

        @JavascriptInterface
        @Override
        public void showFullScreen() {

        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted through mHandler so that the dismiss runs from the handler's queue
                    // rather than on the thread that called the bridge.
                    ServiceDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        @Override
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With no earlier page, or no holder or web view, going back closes the
                    // dialog. On the first page, the page's back action therefore works like
                    // close.
                    if(webHolder == null || webHolder.getSdkWebView() == null || !webHolder.getSdkWebView().canGoBack()){
                        ServiceDialog.this.dismiss();
                    } else {
                        webHolder.getSdkWebView().goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When there is nothing to go forward to, the call does nothing.
                    if(webHolder == null || webHolder.getSdkWebView() == null || !webHolder.getSdkWebView().canGoForward()){
                    } else {
                        webHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        /**
         * 工单=提交工单
         * @param issue
         */
        @JavascriptInterface
        public void serviceIssueSubmit(String issue){
            // Not part of CommonWebInterface. The issue string is logged, wrapped in an
            // IssueContent, and passed to the callback registered on SdkFacade. If no callback is
            // registered, nothing happens after the log. The anonymous Runnable can use the
            // parameter because it is never reassigned.
            printLog("serviceIssueSubmit-->"+issue);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SdkFacade.getInstance().getServiceIssueCallback() != null) {
                        IssueContent issueContent = new IssueContent().setContent(issue);
                        SdkFacade.getInstance().getServiceIssueCallback().onSubmitSuccess(issueContent);
                    }
                }
            });
        }

    }
}

/*
 * A full-screen dialog that shows a web page and lets page scripts close it or move through its
 * history. onCreate applies the full-screen window settings before the base onCreate runs.
 * onCreateView inflates the container, applies cancelability, and installs a dismiss listener that
 * notifies the optional OnWebDismissListener. setUiBeforeShow creates the web holder, adds its
 * view to the container, registers a WebJsBridge under one fixed name and loads the url. Every way
 * of closing the dialog passes through the dismiss listener, including the back key, enClose, and
 * goBack on the first page.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * @Description 显示web界面的弹框，支持JS跳转
 */
public class WebDialog extends BaseDialog<WebDialog> {
    /**
     * Page scripts must use this name, which is passed to setWebJSObj, to reach the bridge.
     */
    private static final String JS_OBJECT_NAME = "ThirdSdkWeb";
    private FrameLayout webContainer;
    private String url;
    /**
     * Applied through setCancelable in onCreateView; it controls whether the back key closes the
     * dialog.
     */
    private boolean cancelable;

    /**
     * Null when the three-argument constructor is used, and the dismiss handler checks for that.
     */
    private OnWebDismissListener dismissListener;

    private SdkWebViewHolder webHolder;

    public WebDialog(final Context context, boolean cancelable, String url) {
        super(context, false, "web");
        this.cancelable = cancelable;
        this.url = url;
    }

    public WebDialog(final Context context, boolean cancelable, String url, final OnWebDismissListener dismissListener) {
        super(context, false, "web");
        this.cancelable = cancelable;
        this.url = url;
        this.dismissListener = dismissListener;
    }

    public static interface OnWebDismissListener{
        void onDismissed();
    }

    /**
     * The window is sized to MATCH_PARENT in both directions, decor padding and background are
     * removed, and dimming is cleared, so the page fills the whole screen edge to edge. On API 28
     * (P) and above, content is also drawn into the short-edge display cutout.
     */
    private void setupFullScreenWindow() {
        Window window = getWindow();
        if (window != null) {
            // 隐藏标题
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

            // 设置窗口背景、宽高、flags等属性
            WindowManager.LayoutParams attrs;
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The decor view's default padding would otherwise inset the content from the screen
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);

            window.getDecorView().setBackgroundColor(0x0);
            attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Set the content to appear under the system bars so that the content doesn't resize when the system bars hide and show.
                attrs = window.getAttributes();
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attrs);

                // Stable, fullscreen layout keeps the content size fixed while the system bars
                // hide and show.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            window.setAttributes(attrs);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so the window setup runs ahead
        // of the base class's onCreate.
        setupFullScreenWindow();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        final View inflate = LayoutInflater.from(mContext).inflate(ResourceUtils
                .getLayoutResource("rsdk_common_web_dialog", mContext), null);

        webContainer = inflate.findViewById(ResourceUtils.getIdResource("rsdk_common_wd_content_fl", mContext));

        setCancelable(cancelable);

        setCanceledOnTouchOutside(false);
        // A dismiss listener fires on every close, whether from a cancel or a direct dismiss, so
        // the callback is not missed on any path.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener != null){
                    dismissListener.onDismissed();
                }
            }
        });
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // Until this runs, webHolder is null; the goBack and goForward checks cover that case.
        webHolder = new SdkWebViewHolder(mContext,true);
        final FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webHolder.getHolderView(),layoutparam);

        WebJsBridge webJsBridge = new WebJsBridge(mContext);
        webHolder.setWebJSObj(JS_OBJECT_NAME,webJsBridge);
        webHolder.loadUrl(url);

    }

    private class WebJsBridge extends SdkWebBridge implements CommonWebInterface {

        public WebJsBridge(final Context context) {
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
                    // Posted through mHandler, like the other bridge calls, rather than run on the
                    // calling thread.
                    WebDialog.this.dismiss();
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
                    // Closes the dialog when there is no history to go back to, or when the holder
                    // or web view is missing; otherwise it steps back one page.
                    if(webHolder == null || webHolder.getSdkWebView() == null || !webHolder.getSdkWebView().canGoBack()){
                        WebDialog.this.dismiss();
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
                    // When forward navigation is not possible, the call does nothing.
                    if(webHolder == null || webHolder.getSdkWebView() == null || !webHolder.getSdkWebView().canGoForward()){
                    } else {
                        webHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

    }
}

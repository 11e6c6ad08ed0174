/*
 * Wraps an SdkWebView in an inflated holder layout that switches between a web content area, a
 * loading overlay and a network-error panel with a refresh button. The constructor inflates the
 * views first, then builds the web view and its chrome and view clients. Their callbacks toggle
 * those panels and forward focus and page start/finish events to an optional StatusCallback. When
 * a bridge is registered through setWebJSObj, each page start switches its SDK interface on or off
 * through isUrlInAllow. Callers place getHolderView() in their UI, call loadUrl, and forward
 * activity results so the chrome client can finish its requests.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.open.common.NetworkUtils;

/**
 * webview holder
 */

public class SdkWebViewHolder {

    private static final String TAG = "RaStarSdkWebView";

    private Context mContext;

    private View holderView;

    private RelativeLayout webContentRl;

    private SdkWebView mSdkWebView;

    private SdkWebChromeClient mSdkWebChromeClient;

    private SdkWebViewClient mSdkWebViewClient;

    private StatusCallback statusCallback;

    private RelativeLayout loadingRl;

    private AVLoadingIndicatorView avLoadingIndicatorView;

    private RelativeLayout netErrorRl;

    private Button refreshBtn;

    private SdkWebBridge mSdkWebBridge;

    /**
     * Chooses between the translucent and the standard holder layout; it must be set before
     * initView runs, which is why the two-argument constructor assigns it first.
     */
    private boolean isTran = false;

    public SdkWebViewHolder(Context context) {
        this.mContext = context;
        initView();
        initWebView();
    }

    public SdkWebViewHolder(Context context, boolean tran) {
        this.mContext = context;
        isTran = tran;
        // initView must come before initWebView, because the web view is added into webContentRl,
        // which exists only after inflation.
        initView();
        initWebView();
    }

    private void initView() {
        if (isTran) {
            holderView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_common_tran_webview_holder_layout", mContext), null);
        } else {
            holderView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_common_webview_holder_layout", mContext), null);
        }
        webContentRl = (RelativeLayout) holderView.findViewById(ResourceUtils.getIdResource("rsdk_common_wh_content_rl", mContext));
        loadingRl = (RelativeLayout) holderView.findViewById(ResourceUtils.getIdResource("rsdk_common_wh_loading_rl", mContext));
        avLoadingIndicatorView = (AVLoadingIndicatorView) holderView.findViewById(ResourceUtils.getIdResource("rsdk_user_wh_loading_avi", mContext));
        netErrorRl = (RelativeLayout) holderView.findViewById(ResourceUtils.getIdResource("rsdk_common_wh_net_error_content_rl", mContext));
        refreshBtn = (Button) holderView.findViewById(ResourceUtils.getIdResource("rsdk_common_wh_refresh_btn", mContext));
        // The initial state shows only the content area; the loading overlay stays hidden until
        // the first page start.
        netErrorRl.setVisibility(View.GONE);
        avLoadingIndicatorView.show();
        loadingRl.setVisibility(View.GONE);
        webContentRl.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current page and resets the panels to show only the content area;
                // the loading overlay comes back through onPageStarted.
                if (null != mSdkWebView) {
                    mSdkWebView.reload();
                    webContentRl.setVisibility(View.VISIBLE);
                    netErrorRl.setVisibility(View.GONE);
                    loadingRl.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initWebView() {
        mSdkWebView = new SdkWebView(mContext);
        mSdkWebChromeClient = new SdkWebChromeClient(mContext, new SdkWebChromeClient.ChromeCallBack() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {

            }

            @Override
            public void onReceiveIcon(WebView webView, Bitmap icon) {

            }

            @Override
            public void onLoading(WebView webView, int progress) {
            }

            @Override
            public void onRequestFocus(WebView webView) {
                if (null != statusCallback) {
                    statusCallback.onRequestFocus();
                }
            }
        });

        mSdkWebViewClient = new SdkWebViewClient(mContext, new SdkWebViewClient.WebViewCallback() {
            @Override
            public void onPageStarted(WebView webView, String url) {
                if (null != statusCallback) {
                    statusCallback.onPageStartLoad();
                }
                if (mSdkWebBridge != null) {
                    // This is checked again on every page start, so moving to another URL can turn
                    // the bridge's SDK interface off or on.
                    mSdkWebBridge.setSdkInterfaceSwitch(isUrlInAllow(url));
                }
                loadingRl.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (null != statusCallback) {
                    statusCallback.onPageFinish();
                }
                loadingRl.setVisibility(View.GONE);
                // When there is no connection, the web view keeps its current visibility, so a
                // view hidden by onReceivedError stays hidden after the load finishes.
                if (NetworkUtils.isConnected(mContext)) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, String description, String failingUrl) {
                // Only failures whose URL contains http, https or www log the tracking node and
                // swap the web view for the error panel; other failures leave the views unchanged.
                if (failingUrl.contains("http") || failingUrl.contains("https") || failingUrl.contains("www")) {
                    TrackFacade.nodeLog(mContext, "neterror_index");
                    netErrorRl.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
                // Any intercepted navigation hides the error panel and shows the web view again.
                webView.setVisibility(View.VISIBLE);
                netErrorRl.setVisibility(View.GONE);
            }
        });

        mSdkWebView.setSdkWebChromeClient(mSdkWebChromeClient);
        mSdkWebView.setSdkWebViewClient(mSdkWebViewClient);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent on both axes makes the web view fill the whole content area.
        webContentRl.addView(mSdkWebView, layoutParams);
    }

    private boolean isUrlInAllow(String url) {
        // Returns false whenever SdkConfig.sdkAppId is non-empty; any exception during the check
        // is printed and also yields false.
        boolean isInAllow = false;
        try {
            if (TextUtils.isEmpty(SdkConfig.sdkAppId)) {
                String[] urls = url.split(",");
                for (String urlTemp : urls) {
                    if (url.contains(urlTemp)) {
                        isInAllow = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInAllow;
    }

    public View getHolderView() {
        return holderView;
    }


    /**
     * Passes activity results to the chrome client so it can finish requests it started; does
     * nothing if the client is null.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSdkWebChromeClient != null) {
            mSdkWebChromeClient.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void loadUrl(String url) {
        // Null or empty URLs are ignored instead of being loaded.
        if (!TextUtils.isEmpty(url)) {
            mSdkWebView.loadUrl(url);
        }
    }

    public SdkWebView getSdkWebView() {
        return mSdkWebView;
    }

    public void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

    public interface StatusCallback {
        void onRequestFocus();

        void onPageStartLoad();

        void onPageFinish();
    }

    public void setWebJSObj(String name, SdkWebBridge webBridge) {
        // Keeps the bridge so that page starts can toggle its SDK interface, and registers it on
        // the web view under the given name.
        mSdkWebBridge = webBridge;
        mSdkWebView.setJSObj(name, webBridge);
    }

}

/*
 * Passes page start, page finish, main-frame errors and each navigation URL to a WebViewCallback.
 * Navigation to http or https URLs stays in the WebView. Any other scheme is blocked in the
 * WebView and handed to the system as a view intent in a new task, and a failure to start it is
 * only printed.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载过程回调；http(s)以外的地址交给系统打开
 */
public class SdkWebViewClient extends WebViewClient {
    private final Context mContext;
    private final WebViewCallback callback;

    public SdkWebViewClient(Context context, WebViewCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors from subresources such as images are not reported, only those of the page itself.
        if (request.isForMainFrame()) {
            callback.onReceivedError(view, String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // The callback hears of every navigation but cannot change whether it is overridden.
        callback.shouldOverrideUrlLoading(view, url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because mContext may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True even when starting the intent failed, so the WebView never loads such a URL itself.
        return true;
    }

    public interface WebViewCallback {
        void onPageStarted(WebView webView, String url);

        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView webView, String description, String failingUrl);

        void shouldOverrideUrlLoading(WebView webView, String url);
    }
}

/*
 * A WebView set up with JavaScript, DOM storage, wide viewport at overview zoom, default caching,
 * compatible mixed content and a transparent background, with typed setters for this package's
 * bridge and clients.
 */
package com.dalterio.framework.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK网页控件
 */
public class SdkWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setBackgroundColor(0);
    }

    @SuppressLint("JavascriptInterface")
    public void setJSObj(String name, SdkWebBridge bridge) {
        // The bridge becomes a global JavaScript object under name in pages loaded after this
        // call.
        addJavascriptInterface(bridge, name);
    }

    public void setSdkWebViewClient(SdkWebViewClient client) {
        setWebViewClient(client);
    }

    public void setSdkWebChromeClient(SdkWebChromeClient client) {
        setWebChromeClient(client);
    }
}

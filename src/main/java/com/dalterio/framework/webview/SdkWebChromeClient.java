/*
 * Forwards title, icon, progress and focus events to a ChromeCallBack and runs the page's file
 * picker through the hosting Activity. onShowFileChooser keeps the page's callback in a field
 * until the host passes its activity result to handleOnActivityResult, which delivers the chosen
 * files or null and clears the field. A file chooser therefore needs an Activity context and that
 * forwarding.
 */
package com.dalterio.framework.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 标题、图标、进度回调，以及网页选择文件
 */
public class SdkWebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x5D01;

    private final Context mContext;
    private final ChromeCallBack callBack;
    private ValueCallback<Uri[]> filePathCallback;

    public SdkWebChromeClient(Context context, ChromeCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callBack.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        callBack.onReceiveIcon(view, icon);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callBack.onLoading(view, newProgress);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        callBack.onRequestFocus(view);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Returning false means this client will not call the callback, so the WebView handles the
        // request itself.
        if (!(mContext instanceof Activity)) {
            return false;
        }
        // A pending request is answered with null first; each callback must be answered once, or
        // the page cannot open a chooser again.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            ((Activity) mContext).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            // If no activity can handle the intent, the stored callback is dropped and false is
            // returned.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * 由宿主的onActivityResult转交，把选中的文件交给网页
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // parseResult gives null for a canceled result, which tells the page nothing was chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    public interface ChromeCallBack {
        void onReceivedTitle(WebView webView, String title);

        void onReceiveIcon(WebView webView, Bitmap icon);

        void onLoading(WebView webView, int progress);

        void onRequestFocus(WebView webView);
    }
}

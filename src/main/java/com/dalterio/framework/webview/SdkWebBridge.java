/*
 * Base object exposed to page scripts. Only methods marked @JavascriptInterface, such as printLog,
 * can be called from JavaScript. Subclasses share the context, the main-thread handler and the
 * switch.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.dalterio.framework.log.LogUtils;

/**
 * JS桥基类。JS调用不在主线程，界面操作需post到mHandler。
 */
public class SdkWebBridge {
    private static final String TAG = "SdkWebBridge";

    protected Context mContext;
    /**
     * Bound to the main looper whichever thread creates the bridge.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /** 当前页面是否在允许调用SDK接口的地址内，由SdkWebViewHolder在每次开始加载时设置 */
    protected boolean sdkInterfaceSwitch;

    public SdkWebBridge(Context context) {
        this.mContext = context;
    }

    public void setSdkInterfaceSwitch(boolean enabled) {
        this.sdkInterfaceSwitch = enabled;
    }

    @JavascriptInterface
    public void printLog(String msg) {
        LogUtils.log(TAG, msg);
    }
}

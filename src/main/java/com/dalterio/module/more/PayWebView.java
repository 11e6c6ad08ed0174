package com.dalterio.module.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.pay.RSDKPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Floating-window payment page. It always loads the FW_PAY URL and starts with the header hidden.
 */
public class PayWebView extends BasePage {

    private static final String viewTag = "WebPayView";
    private static final String jsBridgeName = "ThirdSdkPay";

    private RelativeLayout headerBackLayout;
    private ViewGroup headerContent;
    private TextView titleView;
    private ImageButton screenButton;

    private FrameLayout webContainer;
    private ImageView backImage;
    private SdkWebViewHolder webViewHolder;

    public PayWebView(com.dalterio.module.floatball.BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int viewId = ResourceUtils.getLayoutResource("rsdk_fw_web_layout", activity);
        View view = inflater.inflate(viewId, null);
        webContainer = (FrameLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_web_fl", activity));
        headerContent = (ViewGroup) view.findViewById(ResourceUtils.getIdResource("rsdk_web_fw_header_content_rl", activity));
        headerBackLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_web_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_web_fw_header_title_tv", activity));
        screenButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_web_header_screen_ibtn", activity));
        backImage = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_web_back_img", activity));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initView() {
        headerContent.setVisibility(View.GONE);
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The header back button steps through web history and closes the page only when
                // there is none.
                if (webViewHolder == null || webViewHolder.getSdkWebView() == null || !webViewHolder.getSdkWebView().canGoBack()) {
                    host.navigateBack(true);
                } else {
                    webViewHolder.getSdkWebView().goBack();
                }
            }
        });
        screenButton.setVisibility(View.GONE);
        webContainer.removeAllViews();
        webViewHolder = new SdkWebViewHolder(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webViewHolder.getHolderView(), params);
        PayWebBridge bridge = new PayWebBridge(activity);
        webViewHolder.setWebJSObj(jsBridgeName, bridge);
        String pageType = UrlConstants.FW_PAY;
        String url = RequestUrlBuilder.buildRoleUrl(activity, pageType);
        webViewHolder.loadUrl(url);
        webViewHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Every back-key event is consumed, so the key never navigates web history. The
                // page closes once, on ACTION_UP.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        host.navigateBack(true);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called from script on a WebView thread, so view and navigation work is posted to mHandler.
     */
    private class PayWebBridge extends SdkWebBridge implements CommonWebInterface, PayWebInterface {

        public PayWebBridge(Context mContext) {
            super(mContext);
        }

        /**
         * 显示全屏
         */
        @Override
        @JavascriptInterface
        public void showFullScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * 显示半屏
         */
        @Override
        @JavascriptInterface
        public void showSmallScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * 关闭窗口
         */
        @Override
        @JavascriptInterface
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.navigateBack(true);
                }
            });
        }

        /**
         * 隐藏标题栏
         */
        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(View.GONE);
                }
            });
        }

        /**
         * 显示标题
         */
        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            });
        }

        /**
         * 返回
         */
        @Override
        @JavascriptInterface
        public void goBack() {
            // Unlike the header button, a script-side back always closes the page, regardless of
            // web history.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.navigateBack(true);
                }
            });
        }

        /**
         * 前进
         */
        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder == null || webViewHolder.getSdkWebView() == null
                            || !webViewHolder.getSdkWebView().canGoForward()) { // 没有可前进的页面
                    } else { //前进
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        /**
         * 支付完成回调接口
         */
        @Override
        @JavascriptInterface
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.navigateBack(true);
                }
            });
        }

        /**
         * 支付完成回调接口
         */
        @Override
        @JavascriptInterface
        public void paySuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The success message is also shown through showError.
                    showError("星币支付成功！");
                    host.navigateBack(true);
                }
            });
        }

        /**
         * 支付完成回调接口
         */
        @Override
        @JavascriptInterface
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showError("星币支付失败！");
                    host.navigateBack(true);
                }
            });
        }

        /**
         * 微信支付调用接口
         */
        @Override
        @JavascriptInterface
        public void payWeixin(final String payJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Empty or null JSON shows an error and starts no payment.
                    if (TextUtils.isEmpty(payJson)) {
                        showError("WeChat pay fail.");
                    } else {
                        try {
                            JSONObject obj = new JSONObject(payJson);
                            // Both payUrl and queryUrl are required. A missing key or malformed
                            // JSON goes to the catch below.
                            String payUrl = obj.getString("payUrl");
                            // 缺少 queryUrl 时抛出异常
                            obj.getString("queryUrl");
                            // A payUrl containing this scheme anywhere is handed to an external
                            // app through ACTION_VIEW. Any other payUrl is loaded inside this web
                            // view.
                            if (payUrl.contains("weixin://")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(payUrl);
                                intent.setData(uri);
                                // Checking resolvability first avoids the exception startActivity
                                // throws when no app handles the scheme.
                                if (SystemUtils.canResolveIntent(mContext, intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    showError("需安装微信");
                                }
                            } else {
                                // webViewHolder is set here because the bridge is created only
                                // after the holder in initView.
                                Map<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("Referer", "https://managercenter.example");
                                webViewHolder.getSdkWebView().loadUrl(payUrl, extraHeaders);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError("WeChat pay exception.");
                        }
                    }
                }
            });
        }

        /**
         * 银联支付调用接口
         */
        @Override
        @JavascriptInterface
        public void payUpomp(final String payData) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Empty payData shows an error; otherwise payData is passed unparsed to
                    // RSDKPayActivity.
                    if (TextUtils.isEmpty(payData)) {
                        showError("upop pay fail.");
                    } else {
                        Bundle bundleUp = new Bundle();
                        bundleUp.putString("payType", "upopPay");
                        bundleUp.putString("payData", payData);
                        bundleUp.putString("pay_source", "rs_pay");
                        Intent intent = new Intent(mContext, RSDKPayActivity.class);
                        intent.putExtras(bundleUp);
                        // mContext is the activity passed in initView, so the pay activity starts
                        // in the current task.
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        /**
         * 打开模板
         */
        @Override
        public void openTemplate(String name) {
        }
    }

}

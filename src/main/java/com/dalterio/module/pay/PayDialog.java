/*
 * Full-screen dialog that hosts a payment web page and reports the outcome through an
 * RSActionCallback. setupWindow makes the window untitled, transparent and full-screen.
 * setUiBeforeShow then blocks outside and back-key cancelling, adds a web view holder to the
 * content frame, registers a PayJsBridge and loads the pay URL. Page script drives the result by
 * calling bridge methods, which post their work to the bridge's mHandler instead of running on the
 * thread that delivers JavaScript calls. Success, failure, page close, going back past the first
 * page and confirming the back-key quit prompt each notify the callback and dismiss; a bank-card
 * request hands the callback to RSDKPayActivity instead.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.common.listener.QuitDialogListener;
import com.dalterio.module.track.TrackFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends BaseDialog<PayDialog> {

    /**
     * Name under which the bridge object is registered with the web view holder, and so the name
     * page script uses to reach it.
     */
    private static final String JS_INTERFACE_NAME = "ThirdSdkPay";

    private String payUrl;
    /**
     * May be null; every use below is guarded. For bank-card payments it is handed to
     * RSDKPayActivity's static field.
     */
    private RSActionCallback callback;
    private FrameLayout contentLayout;
    private SdkWebViewHolder webViewHolder;

    public PayDialog(Activity context, String payUrl, final RSActionCallback callback) {
        super(context, false, "pay");
        this.payUrl = payUrl;
        this.callback = callback;
    }

    /**
     * Does nothing if the dialog has no window.
     */
    private void setupWindow() {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Turns off dimming of the activity behind the dialog.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            //获取对话框当前的参数值  
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            //宽度充满全屏  
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            //高度充满全屏  
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // On API 28 (P) and later, the layout extends into the display cutout on the short
            // edges and lays out behind the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //兼容刘海屏全屏
                WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialogWindow.setAttributes(attributes);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            dialogWindow.setAttributes(lp);
        }
    }

    private void showToast(String tip) {
        ToastUtils.showShort(mContext, tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupWindow comes before super.onCreate because window features such as FEATURE_NO_TITLE
        // must be requested before content is set.
        setupWindow();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_pay_dialog_layout", mContext), null);
        contentLayout = (FrameLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_pay_dl_content_fl", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Outside taps and the normal cancel path are off; the back key is handled only by the
        // listener below.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        //点击返回键弹出退出确认
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the key-down of back, so one press opens one prompt; other keys
                // return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    TrackFacade.nodeLog(mContext, "show_pay_quit_index");
                    BrowserUtils.showQuitDialog(mContext, null, true, new QuitDialogListener() {
                        @Override
                        public void onNo() {
                            TrackFacade.nodeLog(mContext, "click_pay_quit_no");
                        }

                        @Override
                        public void onYes() {
                            // Confirming the quit reports a cancel and then closes; declining only
                            // logs and leaves the page open.
                            TrackFacade.nodeLog(mContext, "click_pay_quit_yes");
                            if (callback != null) {
                                callback.onCancel("支付被取消！");
                            }
                            dismiss();
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // The web view is created at show time and fills contentLayout.
        webViewHolder = new SdkWebViewHolder(mContext, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewHolder.getHolderView(), params);
        PayJsBridge bridge = new PayJsBridge(mContext);
        // Registered before loadUrl so the page's script can find the bridge on its first load.
        webViewHolder.setWebJSObj(JS_INTERFACE_NAME, bridge);
        webViewHolder.loadUrl(payUrl);
    }

    @Override
    public void show() {
        super.show();
        TrackFacade.nodeLog(mContext, "show_pay_index");
    }

    private class PayJsBridge extends SdkWebBridge implements CommonWebInterface,
            PayWebInterface {

        public PayJsBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void goBack() {
            // Steps back in web history when it can; on the first page it reports a cancel and
            // closes, without the quit prompt the back key shows.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        if (callback != null) {
                            callback.onCancel("支付被取消！");
                        }
                        PayDialog.this.dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //关闭当前页面暂时没有用到
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when there is no forward history.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //暂时没有用到
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(final String jsonData) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //暂时没有用到
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showFullScreen() {
        }

        @JavascriptInterface
        @Override
        public void showSmallScreen() {
        }

        @JavascriptInterface
        @Override
        public void paySuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //支付成功
                    if (callback != null) {
                        // Success passes an empty Bundle; no order data comes from the page.
                        callback.onSuccess(new Bundle());
                    }
                    PayDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //支付失败
                    if (callback != null) {
                        callback.onFailed("支付失败！");
                    }
                    PayDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //关闭支付按失败处理
                    if (callback != null) {
                        // Uses the same onFailed message as payFail, so the callback cannot tell a
                        // close from a failure.
                        callback.onFailed("支付失败！");
                    }
                    PayDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payWeixin(final String payJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Empty input shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(payJson)) {
                        PayDialog.this.showToast("WeChat pay fail.");
                        return;
                    }
                    // If the required app package is not enabled, a localized tip is shown and the
                    // dialog stays open.
                    if (!SystemUtils.isPackageEnabled(mContext, "com.tencent.mm")) {
                        PayDialog.this.showToast(mContext.getString(ResourceUtils.getStringResource("rsdk_common_user_pay_tips", mContext)));
                        return;
                    }
                    try {
                        // Expects JSON with string fields payUrl and queryUrl; getString throws
                        // JSONException when either is missing, which leads to the exception
                        // toast. queryUrl is read only as that presence check.
                        JSONObject jsonObject = new JSONObject(payJson);
                        String payUrl = jsonObject.getString("payUrl");
                        jsonObject.getString("queryUrl");
                        if (payUrl.contains("weixin://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(payUrl);
                            intent.setData(content_url);
                            mContext.startActivity(intent);
                        } else {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", "https://3rd-managercenter.example");
                            webViewHolder.getSdkWebView().loadUrl(payUrl, extraHeaders);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PayDialog.this.showToast("WeChat pay exception.");
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payUpomp(final String payData) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Empty data shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(payData)) {
                        PayDialog.this.showToast("upop pay fail.");
                        return;
                    }
                    // These extras match the keys RSDKPayActivity reads in onCreate; GAME_PAY as
                    // the source makes it report to the callback.
                    Bundle bundle = new Bundle();
                    bundle.putString(RSDKPayActivity.PAY_TYPE_KEY, RSDKPayActivity.UPOP_PAY);
                    bundle.putString(RSDKPayActivity.PAY_DATA_KEY, payData);
                    bundle.putString(RSDKPayActivity.PAY_SOURCE_KEY, RSDKPayActivity.GAME_PAY);
                    Intent intent = new Intent(mContext, RSDKPayActivity.class);
                    intent.putExtras(bundle);
                    // The callback travels through a static field because it cannot go in the
                    // Intent. It is set before startActivity so the activity sees it, and this
                    // dialog then dismisses and takes no further part.
                    RSDKPayActivity.callback = PayDialog.this.callback;
                    mContext.startActivity(intent);
                    PayDialog.this.dismiss();
                }
            });
        }
    }
}

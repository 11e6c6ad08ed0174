package com.dalterio.module.more;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatwindow.data.ChatConfig;
import com.dalterio.module.floatwindow.data.ChatStatus;
import com.dalterio.module.floatwindow.data.MessageState;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.msdk.model.bean.IssueContent;
import com.dalterio.sdk.SdkFacade;

/**
 * Floating-window web page whose content is chosen by the static fields below. Those fields are
 * shared by every instance and must be set before initView runs.
 */
public class NormalWebView extends BasePage {

    /**
     * Picks both the URL builder and whether the header is shown. If it is null or empty, initView
     * returns at once: no web view is created and getWebViewHolder stays null.
     */
    public static String pageType;
    public static String pageTitle;
    /**
     * When true, the header back button is always shown. When false, it starts hidden and the
     * status callback in initView shows it only while the web view has history.
     */
    public static boolean headerBackVisible;
    private static final String viewTag = "WebNormalView";
    private static final String jsBridgeName = "ThirdSdkWeb";

    private RelativeLayout headerBackLayout;
    private ViewGroup headerContent;
    private TextView titleView;
    private ImageButton screenButton;
    private boolean titleBarVisible = true;

    private FrameLayout webContainer;
    private ImageView backImage;
    private SdkWebViewHolder webViewHolder;

    public NormalWebView(com.dalterio.module.floatball.BasePage host) {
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
        // webViewHolder is still null if initView has not run or returned early on an empty
        // pageType.
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initView() {
        if (TextUtils.isEmpty(pageType)) return;
        // Clear both flags first so that only the intro and chat pages below turn them back on.
        // Otherwise a page opened after the chat page would keep its ready state.
        VipSocketManager.active = false;
        VipSocketManager.ready = false;
        // These page types, plus a pageType equal to SdkConfig.gameChannel, are shown without the
        // header bar.
        if (pageType.equals(UrlConstants.FW_GAME_INTRO)
                || pageType.equals(UrlConstants.FW_HEADERLESS_PAGE_1)
                || pageType.equals(UrlConstants.FW_HEADERLESS_PAGE_2)
                || pageType.equals(UrlConstants.FW_HEADERLESS_PAGE_3)
                || pageType.equals(UrlConstants.KF_URL)
                || pageType.equals(UrlConstants.FW_HEADERLESS_PAGE_4)
                || pageType.equals(SdkConfig.gameChannel)) {
            headerContent.setVisibility(View.GONE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
        if (UrlConstants.FW_GAME_INTRO.equals(pageType)) {
            VipSocketManager.active = true;
        }
        // On the chat page ready is true, so appearKeFuRedDot raises no red dot while this page is
        // open.
        if (UrlConstants.KF_URL.equals(pageType)) {
            VipSocketManager.active = true;
            VipSocketManager.ready = true;
        }
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Step back through web history first. Only when there is none is the page closed
                // and both socket flags cleared.
                if (webViewHolder == null || webViewHolder.getSdkWebView() == null || !webViewHolder.getSdkWebView().canGoBack()) { // 没有可回退的页面
                    host.navigateBack(false);
                    VipSocketManager.active = false;
                    VipSocketManager.ready = false;
                } else { //回退
                    webViewHolder.getSdkWebView().goBack();
                }
            }
        });
        if (headerBackVisible) headerBackLayout.setVisibility(View.VISIBLE);
        else headerBackLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(pageTitle)) titleView.setText(pageTitle);
        screenButton.setVisibility(View.GONE); //强制隐藏横竖屏切换按钮
        // Each initView replaces the holder of an earlier call.
        webContainer.removeAllViews();
        webViewHolder = new SdkWebViewHolder(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webViewHolder.getHolderView(), params);
        NormalWebBridge bridge = new NormalWebBridge(activity);
        // Registered before loadUrl, because an object added to a WebView becomes visible to
        // scripts only from the next page load. Registering here lets the first page find it under
        // jsBridgeName.
        webViewHolder.setWebJSObj(jsBridgeName, bridge);

        String url;
        // A pageType equal to the game channel uses the role-info URL; every other type uses the
        // plain role URL.
        if (pageType.equals(SdkConfig.gameChannel)) {
            url = RequestUrlBuilder.buildRoleInfoUrl(activity, pageType);
        } else {
            url = RequestUrlBuilder.buildPlainRoleUrl(activity, pageType);
        }
        // The suffixes start with "&", so the built URL must already carry a query. For example,
        // "...?a=1" becomes "...?a=1&openid=<openId>". A null openId is appended as the text
        // "null".
        if (pageType.equals(UrlConstants.FW_GAME_INTRO)) {
            url += "&openid=" + SdkConfig.openId;
        } else if (pageType.equals(UrlConstants.KF_URL)) {
            url += "&source=FloatingVipKeFuMsg&fromPage=bubble";
        }
        webViewHolder.loadUrl(url);
        webViewHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on. Returning false when there is no history lets the
                // back key fall through to the host, after the flags are cleared.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                        return true;
                    } else {
                        VipSocketManager.active = false;
                        VipSocketManager.ready = false;
                    }
                }
                return false;
            }
        });
        // Each start, finish or focus event recomputes the back button's visibility from
        // canGoBack, so it only appears once the user has navigated inside the page.
        if (!headerBackVisible) {
            webViewHolder.setStatusCallback(new SdkWebViewHolder.StatusCallback() {
                @Override
                public void onPageFinish() {
                    if (webViewHolder == null || webViewHolder.getSdkWebView() == null
                            || !webViewHolder.getSdkWebView().canGoBack()) { // 没有可回退的页面
                        headerBackLayout.setVisibility(View.GONE);
                    } else {
                        headerBackLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStartLoad() {
                    if (webViewHolder == null || webViewHolder.getSdkWebView() == null
                            || !webViewHolder.getSdkWebView().canGoBack()) { // 没有可回退的页面
                        headerBackLayout.setVisibility(View.GONE);
                    } else {
                        headerBackLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRequestFocus() {
                    if (webViewHolder == null || webViewHolder.getSdkWebView() == null
                            || !webViewHolder.getSdkWebView().canGoBack()) { // 没有可回退的页面
                        headerBackLayout.setVisibility(View.GONE);
                    } else {
                        headerBackLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView-owned thread, not the UI
     * thread. Anything that touches views or navigation is therefore posted to mHandler.
     */
    private class NormalWebBridge extends SdkWebBridge implements CommonWebInterface {

        public NormalWebBridge(Context mContext) {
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
                    // Closing from script also clears both socket flags, matching the header back
                    // path.
                    host.navigateBack(true);
                    VipSocketManager.active = false;
                    VipSocketManager.ready = false;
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
                    titleBarVisible = false;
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
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder == null || webViewHolder.getSdkWebView() == null
                            || !webViewHolder.getSdkWebView().canGoBack()) { // 没有可回退的页面
                        // With no history only active is cleared here; ready is cleared by the
                        // shared line after the branch.
                        host.navigateBack(true);
                        VipSocketManager.active = false;
                    } else { //回退
                        webViewHolder.getSdkWebView().goBack();
                        // On pages other than the game intro, this return skips both reload and
                        // the ready reset, so ready keeps its current value.
                        if (!UrlConstants.FW_GAME_INTRO.equals(pageType)) {
                            return;
                        }
                        webViewHolder.getSdkWebView().reload();
                    }
                    VipSocketManager.ready = false;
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

        //icon显示红色小圆点
        @JavascriptInterface
        public void appearMsgRedDot() {
            // These flag writes run directly on the bridge thread, without going through mHandler.
            ChatStatus.messageUnread = true;
            MessageState.unread = true;
        }

        //icon隐藏红色小圆点
        @JavascriptInterface
        public void disappearMsgRedDot() {
            ChatStatus.messageUnread = false;
            MessageState.unread = false;
        }

        //浮窗客服icon显示未读小红点
        @JavascriptInterface
        public void appearKeFuRedDot() {
            // While ready is true (the chat page is open, or the dot was dismissed), requests to
            // show the dot are ignored.
            if (!VipSocketManager.ready) {
                ChatStatus.serviceUnread = true;
                ChatConfig.unread = true;
            }
        }

        //浮窗客服icon隐藏未读小红点
        @JavascriptInterface
        public void disappearKeFuRedDot() {
            // Dismissing the dot also sets ready. Later appearKeFuRedDot calls stay ignored until
            // initView, enClose or a back with no history clears it.
            VipSocketManager.ready = true;
            ChatStatus.serviceUnread = false;
            ChatConfig.unread = false;
        }

        /**
         * 打开微信
         **/
        @JavascriptInterface
        public void openFWWeChat() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the target package or activity is not installed, startActivity throws,
                    // and the catch shows the toast instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The target lives in another app, so it is started in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        activity.startActivity(intent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        ToastUtils.showShort(activity, "无法打开微信，请手动绑定");
                    }
                }
            });
        }

        /**
         * 显示手机注册界面
         **/
        @JavascriptInterface
        public void showFWPhoneRegist() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().showPhoneRegister();
                }
            });
        }

        /**
         * 显示验证界面
         **/
        @JavascriptInterface
        public void showFWVerify() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().showVerify();
                }
            });
        }

        /**
         * 显示游客界面
         **/
        @JavascriptInterface
        public void showFWVisitor() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().showVisitor();
                }
            });
        }

        /**
         * 客服反馈问题内容
         **/
        @JavascriptInterface
        public void serviceIssueSubmit(final String text) {
            // The text is logged before the empty check. Null or empty text is dropped, and so is
            // any text when no callback is registered.
            printLog("serviceIssueSubmit-->" + text);
            if (TextUtils.isEmpty(text)) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SdkFacade.getInstance().getServiceIssueCallback() != null) {
                        IssueContent content = new IssueContent().setContent(text);
                        SdkFacade.getInstance().getServiceIssueCallback().onSubmitSuccess(content);
                    }
                }
            });
        }

    }

    /**
     * Returns null until initView has run with a non-empty pageType.
     */
    public SdkWebViewHolder getWebViewHolder() {
        return webViewHolder;
    }

}

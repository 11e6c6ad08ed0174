/*
 * Hosts an SdkWebViewHolder's view in the layout's content area and loads the URL passed in. Both
 * the on-screen back button and the back key walk the web history first and finish the activity
 * only when there is none. Close always finishes. Activity results are passed on to the holder.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.webview.SdkWebView;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * Full-screen web page for the Intent extra "webUrl", with back and close buttons.
 */
public class CommonWebActivity extends Activity {

    private SdkWebViewHolder webHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutResource("rsdk_common_web_layout", this));
        webHolder = new SdkWebViewHolder(this);
        RelativeLayout contentLayout = findViewById(ResourceUtils.getIdResource("rsdk_common_wl_content_rl", this));
        contentLayout.addView(webHolder.getHolderView(), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(ResourceUtils.getIdResource("rsdk_common_wl_back_btn", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the button follows the same history rule as the
                // back key.
                onBackPressed();
            }
        });
        findViewById(ResourceUtils.getIdResource("rsdk_common_wl_close_btn", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The page is loaded only after the views and listeners are in place.
        webHolder.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    @Override
    public void onBackPressed() {
        SdkWebView webView = webHolder.getSdkWebView();
        // Steps back one page while history exists. For example, after following two links from
        // the start page, two presses return to it and a third closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to the holder after the superclass
        // call.
        webHolder.handleOnActivityResult(requestCode, resultCode, data);
    }
}

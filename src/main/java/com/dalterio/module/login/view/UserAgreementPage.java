/*
 * Shows the user agreement or the privacy policy in an embedded web view, chosen by the type
 * string given at construction. createView sets the matching title and adds a web view holder that
 * fills the content area. bindData then loads the matching address and wires the back button to
 * switch to the page named by the static pageKey. Any type other than "user_agreement" or
 * "privacy_policy" leaves the title as the layout defines it and loads nothing.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.login.PageManager;

public class UserAgreementPage extends BaseContentView<UserAgreementPage> {

    /**
     * Static key of the page that back returns to. Callers set it before this page is shown.
     */
    public static String pageKey;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout containerLayout;
    private RelativeLayout contentLayout;
    /**
     * Must be non-null, because createView and bindData call equals on it.
     */
    private String type;

    private SdkWebViewHolder webViewHolder;

    public UserAgreementPage(Activity activity, String type, PageManager host) {
        super(activity, host);
        this.type = type;
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(this.activity).inflate(ResourceUtils.getLayoutResource(
                "rsdk_user_user_agreement_layout", this.activity), null);
        backButton = (ImageView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_user_agreement_back_btn", this.activity));
        contentLayout = (RelativeLayout) root.findViewById(ResourceUtils.getIdResource("rsdk_user_user_agreement_content_rl", this.activity));
        containerLayout = (RelativeLayout) root.findViewById(ResourceUtils.getIdResource("rsdk_user_user_agreement_container_rl", this.activity));
        titleText = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_user_agreement_title", this.activity));
        if (type.equals("user_agreement")) {
            // The same type check picks the web address in bindData, so the title and the content
            // always match.
            titleText.setText(ResourceUtils.getStringResource("rsdk_user_agreement", this.activity));
        } else if (type.equals("privacy_policy")) {
            titleText.setText(ResourceUtils.getStringResource("rsdk_user_privacy_policy", this.activity));
        }

        // MATCH_PARENT makes the web view fill contentLayout. A new holder is created each time
        // createView runs.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewHolder = new SdkWebViewHolder(activity);
        contentLayout.addView(webViewHolder.getHolderView(), layoutParams);
        return root;
    }

    @Override
    protected void bindData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back switches to whatever pageKey holds at click time, not at bind time.
                host.switchTo(pageKey);
            }
        });

        if(type.equals("user_agreement")){
            webViewHolder.loadUrl(UrlConstants.USER_AGREEMENT_URL);
        }else if(type.equals("privacy_policy")){
            webViewHolder.loadUrl(UrlConstants.USER_PRIVACY_POLICY_URL);
        }
    }

}

/*
 * Shows the settings page with an auto-login toggle, the SDK version label and a switch-account
 * action. Values come from SdkStore, and toggling the switch writes straight back to it. Switching
 * accounts depends on whether the user is a visitor: visitors are sent to the warning page, and
 * everyone else is logged out immediately.
 */
package com.dalterio.module.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatball.MainPage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.TrackFacade;

/**
 * "设置" page.
 * Auto-login toggle, version label and switch-account button.
 */
public class SettingPage extends BasePage {

    /**
     * Static flag read only in initView to show or hide the back header, so a change takes effect
     * the next time the page is initialised.
     */
    public static boolean accountSwitchVisible;

    private Switch autoLoginSwitch;
    private RelativeLayout switchAccountLayout;
    private RelativeLayout backLayout;
    private TextView titleView;

    private TextView versionView;

    public SettingPage(com.dalterio.module.floatball.BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutResource("rsdk_fw_setting_layout", activity), null);
        backLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        autoLoginSwitch = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_setting_auto_switch", activity));
        switchAccountLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_switch_account_rl", activity));
        versionView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_setting_version", activity));
        return view;
    }

    @Override
    protected void initView() {
        // The back header is hidden unless accountSwitchVisible is set, and a tap on it asks the
        // host to navigate back.
        backLayout.setVisibility(accountSwitchVisible ? View.VISIBLE : View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });

        final String versionName = SdkStore.getSdkversion(activity);
        // The label reads "Ver " followed by the stored SDK version string.
        versionView.setText("Ver " + versionName);

        // The stored value is applied before the listener is attached below, so restoring it does
        // not write back into SdkStore.
        autoLoginSwitch.setChecked(SdkStore.isRsdkUserSupportAutoLogin(activity));
        titleView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_setting", activity)));

        autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SdkStore.setRsdkUserSupportAutoLogin(activity, isChecked);
            }
        });

        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors go through the MainPage cast to the warning page. Other users close the
                // panel, get a tracking entry and are logged out, in the same order that
                // SwitchWarningPage's switch button uses.
                if (SdkStore.isSdkBooleanVisitor(activity)) {
                    // Visitor: show warning before switching
                    ((MainPage) host).navigate("switch_warning", null);
                } else {
                    host.controller.dismiss();
                    TrackFacade.nodeLog(activity, "more_set_loginout_button");
                    LoginManager.getInstance().logout();
                }
            }
        });
    }
}

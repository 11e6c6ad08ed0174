/*
 * Warning page for a visitor who tries to switch accounts, offering either to bind a phone or to
 * log out anyway. The bind button clears the selected icons, opens the "user" panel and then asks
 * that panel to open its visitor bind-phone page. The switch button closes the panel, logs a
 * tracking node and calls logout, the same sequence SettingPage uses for non-visitors.
 */
package com.dalterio.module.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatball.SidePanelDialog;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.TrackFacade;

/**
 * Visitor switch-account warning page.
 * Shown when a visitor tries to switch accounts.
 * Offers binding a phone or switching anyway.
 */
public class SwitchWarningPage extends BasePage {

    private ImageView warningIcon;
    private TextView tipsView;
    private Button bindButton;
    private Button switchButton;

    public SwitchWarningPage(com.dalterio.module.floatball.BasePage host) {
        super(host);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutResource("rsdk_fw_switch_warning", activity), null);
        warningIcon = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_warning_iv", activity));
        tipsView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips_tv", activity));
        bindButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_bind_btn", activity));
        switchButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_switch_btn", activity));
        return view;
    }

    @Override
    protected void initView() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in order: reset selection, show the user panel, then cast
                // SidePanelDialog.currentPanel. If currentPanel is not a UserCenterManager at that
                // point, the cast throws ClassCastException.
                host.controller.setItemsSelected(false);
                host.controller.showPanel("user", "user", null);
                // Open the visitor bind-phone page in the user center
                ((UserCenterManager) SidePanelDialog.currentPanel).openPage("visitor_bind_phone");
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is dismissed before logout, and the tracking key is the same one
                // SettingPage logs for this action.
                host.controller.dismiss();
                TrackFacade.nodeLog(activity, "more_set_loginout_button");
                LoginManager.getInstance().logout();
            }
        });
    }
}

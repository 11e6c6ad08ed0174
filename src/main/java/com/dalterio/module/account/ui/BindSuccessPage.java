/*
 * Shows the confirmation page after a successful bind, with a single button that opens the
 * user_main page through the host. initView tries to dismiss the soft keyboard left over from
 * earlier input pages, then installs the button listener.
 */
package com.dalterio.module.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.ui.base.BasePage;

public class BindSuccessPage extends BasePage {
    private Button confirmButton;

    public BindSuccessPage(UserCenterManager pageHost) {
        super(pageHost);
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(this.activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_success", this.activity), null);
        this.confirmButton = (Button) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_confirm_btn", this.activity));
        return inflate;
    }

    @Override
    protected void initView() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            // toggleSoftInput flips the keyboard state rather than hiding it outright, so its
            // effect depends on whether the keyboard is up when this page initializes; the null
            // and isActive checks skip the call when no input method is active.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Confirm opens user_main by name instead of navigating back, so the user does not return
        // to the binding pages.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterManager) BindSuccessPage.this.host).openPage("user_main");
            }
        });
    }
}

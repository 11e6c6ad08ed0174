/*
 * Builds the visitor-bind screen inside the user-center host. createView inflates the layout by
 * resource name, finds every widget and wires the header back area; initView then uses those
 * widgets, so it must run after createView. The bind button checks the three fields locally, hands
 * account and password to the presenter and starts the loading indicator. The presenter answers
 * through the BindPhoneView callbacks. On success the values kept from the click go to
 * LoginManager and the host's controller is dismissed.
 */
package com.dalterio.module.account.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.contract.bind.BindPhoneView;
import com.dalterio.module.floatball.presenter.PhoneBindPresenterImpl;
import com.dalterio.module.login.LoginManager;

/**
 * Visitor bind: the phone tab opens the phone flow; the account tab binds the visitor to a new
 * account name with a password typed twice.
 */
public class VisitorBindPage extends BasePage implements BindPhoneView {

    /**
     * Set by the constructor through setPresenter; initView calls attach on it, so it must be set
     * before initView runs.
     */
    private BindPhonePresenter presenter;
    private Button phoneTab;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText confirmEdit;
    private Button bindButton;
    /**
     * The trimmed account and password from the last click that passed all checks; onBindSuccess
     * saves these rather than the account argument it receives.
     */
    private String account;
    private String pwd;

    /**
     * The presenter is created here with this page as its view, using the activity held by
     * BasePage.
     */
    public VisitorBindPage(UserCenterManager host) {
        super(host);
        setPresenter(new PhoneBindPresenterImpl(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Every widget field used later is assigned here, each looked up through a resource name
        // resolved by ResourceUtils.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_account_layout", activity), null);
        phoneTab = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_tap_p_btn", activity));
        accountEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_a_et", activity));
        pwdEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_p_et", activity));
        confirmEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_pa_et", activity));
        bindButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_bind_btn", activity));
        ((TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity))).setText(ResourceUtils.getStringResource("rsdk_fw_bind", activity));
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        return view;
    }

    @Override
    protected void initView() {
        presenter.attach();
        // Masks the typed characters in both password fields.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterManager) host).openPage(UserCenterManager.VISITOR_BIND_PHONE);
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed before checking, so an entry of only spaces counts as empty.
                // The checks run in order (account, password, then confirmation) and only the
                // first failure is shown. The confirmation is trimmed too, so "abc " and "abc"
                // match.
                account = accountEdit.getText().toString().trim();
                pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showError("请输入您的账号名！");
                } else if (TextUtils.isEmpty(pwd)) {
                    showError("请输入您的密码！");
                } else if (!pwd.equals(confirmEdit.getText().toString().trim())) {
                    showError("两次输入的密码不一致！");
                } else {
                    // Reached only when all three checks pass; the request is sent first and the
                    // loading indicator starts after it.
                    presenter.bindAccount(account, pwd);
                    startLoading();
                }
            }
        });
    }

    @Override
    public void onStatusHint(String message) {
        showError(message);
    }

    @Override
    public void onBindSuccess(String account, String message) {
        hideLoading();
        // Uses this.account and pwd, the values captured at click time, not the account parameter
        // passed in.
        LoginManager.getInstance().bindAccount(this.account, pwd);
        host.controller.dismiss();
    }

    @Override
    public void onBindError(String code, String message) {
        showError(message);
    }

    @Override
    public void onShow() {
        presenter.detach();
    }
}

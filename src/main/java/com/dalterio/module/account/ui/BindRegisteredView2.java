/*
 * Shows a page for binding a phone number that already has an account: it displays the stored
 * number, takes that account's password and asks the presenter to bind. The constructor creates a
 * PhoneBindPresenterImpl that reports back to this page. createView inflates the layout and looks
 * up each widget by resource name, and initView then attaches the presenter and installs the
 * listeners, so createView must run before initView. The static phoneNumber builds the label and
 * the bind request, and the password stored on submit lets onBindSuccess pass both to
 * LoginManager.
 */
package com.dalterio.module.account.ui;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatball.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.contract.bind.BindPhoneView;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.presenter.PhoneBindPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.login.LoginManager;

public class BindRegisteredView2 extends BasePage implements BindPhoneView {
    private BindPhonePresenter presenter;

    /**
     * Static and package-visible, so one value is shared by every instance of this page; initView
     * appends it to the account label and the login click sends it to the presenter.
     */
    static String phoneNumber;
    /**
     * Written by the login click only after the trimmed input is found non-empty, and read back in
     * onBindSuccess so the account is bound with the password that was submitted.
     */
    static String password;

    private RelativeLayout headerBackLayout;
    private TextView titleText;

    private TextView tipsText;
    private TextView phoneText;
    private ImageView passwordIcon;
    private EditText passwordInput;
    private ImageButton eyesButton;
    private Button loginButton;
    private TextView forgotPasswordText;

    /**
     * Tracks whether the password is shown in plain text; initView resets it to false and each
     * eye-button click flips it.
     */
    private boolean passwordVisible;

    public BindRegisteredView2(UserCenterManager host) {
        super(host);
        // The presenter is given this page as its view, so its results come back through
        // onBindSuccess, onBindError and the other callbacks below.
        setPresenter(new PhoneBindPresenterImpl(activity,this));
    }

    @Override
    protected View createView() {
        // Layouts and ids are resolved by name at runtime through ResourceUtils, and the view is
        // inflated with no parent.
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_phone_registered", activity), null);

        headerBackLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));

        tipsText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips", activity));
        phoneText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_phone_tv", activity));
        passwordIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_et", activity));
        eyesButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        loginButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_bind_btn", activity));
        forgotPasswordText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_find_pwd_tv", activity));

        return rootView;
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStatusHint(String message) {
    }

    @Override
    public void onBindSuccess(String phone, String qq) {
        // Uses the static number and password rather than the callback's phone and qq arguments,
        // then closes the whole host controller instead of navigating back.
        LoginManager.getInstance().bindAccount(phoneNumber, password);
        host.controller.dismiss();
    }

    @Override
    public void onUserStatus(boolean isReg, boolean parentRegister, String qq) {

    }

    @Override
    protected void initView() {
        // Attaching first lets the presenter deliver callbacks to this page before any click can
        // start a request.
        presenter.attach();

        headerBackLayout.setVisibility(View.VISIBLE);
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(false);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", activity));

        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_registered_tips", activity));
        // The label is set to the resource text and then read back so the number can be appended;
        // a prefix of "Account: " and a number of 12345 give "Account: 12345".
        phoneText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_xh_account", activity));
        phoneText.setText(String.format("%s%s", phoneText.getText().toString(), phoneNumber));

        // The field starts masked and empty on every initView call, and the eye icon is reset to
        // the closed state to match.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        passwordInput.getText().clear();
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the lock icon to its selected variant while the field has focus.
                passwordIcon.setImageResource(hasFocus ? ResourceUtils.getDrawableResource("rsdk_fw_pwd_select", activity) : ResourceUtils.getDrawableResource("rsdk_fw_pwd", activity));
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button is enabled only while the field holds at least one character;
                // whitespace-only text still enables it, and the click handler then rejects it
                // after trimming.
                loginButton.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end of the text after the input type has changed.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host before opening the password-recovery page through BrowserUtils.
                host.controller.dismiss();
                BrowserUtils.openWebPage(activity, "https://sdk.example", "web_type_common");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validating, so an error shown next is not covered by
                // it.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, passwordInput);
                }
                // Surrounding spaces are trimmed, so "  abc " is sent as "abc" and an all-space
                // entry shows the missing-password error without calling the presenter.
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showError("请输入您的登录密码！");
                    return;
                }
                // Saved to the static field before the request so onBindSuccess can read it; the
                // code argument is empty because this page collects no verification code.
                BindRegisteredView2.password = password;

                presenter.bindPhone(phoneNumber, "", password);
            }
        });
    }

    @Override
    public void onBindError(String code, String message) {
        // Shows the presenter's message unchanged.
        showError(message);
    }

    @Override
    public void onCodeSent(String code) {

    }

    @Override
    public void onCodeError(String message) {

    }

    @Override
    public void onShow() {
        // Clears both static values and detaches the presenter whenever the page is shown.
        phoneNumber = null;
        password = null;
        presenter.detach();
    }
}

/*
 * Binds the visitor to an account that already exists. It shows the account name handed over by
 * the previous page, takes that account's password, and asks the presenter to bind the two. The
 * name arrives in the package-visible static accountName, and the password is kept in a private
 * static so onBindSuccess can pass both to LoginManager before dismissing the host's controller.
 * onBindError shows the presenter's message, and the other callbacks do nothing. onShow nulls both
 * static values and detaches the presenter, while initView attaches it.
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

public class BindRegisteredView extends BasePage implements BindPhoneView {

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView tipsText;
    private TextView accountText;
    private ImageView pwdIcon;
    private EditText pwdInput;
    private ImageButton eyesButton;
    private TextView findPwdText;
    private Button bindButton;

    private BindPhonePresenter presenter;
    /**
     * Whether the password is shown in plain text. initView resets it to false, and the eye button
     * flips it.
     */
    private boolean passwordVisible;
    /**
     * Written by BindAccountView before it opens this page; read in initView and in the bind
     * request.
     */
    static String accountName;
    /**
     * Set only by the bind click, just before the request, so onBindSuccess can reuse the same
     * value.
     */
    private static String password;

    public BindRegisteredView(UserCenterManager host) {
        super(host);
        // The presenter reports back to this page's callbacks.
        setPresenter(new PhoneBindPresenterImpl(activity, this));
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_account_registered", activity), null);
        backLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        tipsText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips", activity));
        accountText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_account_tv", activity));
        pwdIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_img", activity));
        pwdInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_et", activity));
        eyesButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        bindButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_bind_btn", activity));
        findPwdText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_find_pwd_tv", activity));
        return rootView;
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onHintMessage(String message) {

    }

    @Override
    public void onStatusHint(String message) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onBindError(String field, String message) {
        // The field argument is ignored; only the message is shown.
        showError(message);
    }

    @Override
    public void onBindSuccess(String account, String message) {
        // Passes the name and password to LoginManager first, then dismisses the host's
        // controller, so the whole flow closes after a successful bind.
        LoginManager.getInstance().bindAccount(accountName, password);
        // 绑定成功
        host.controller.dismiss();
    }

    @Override
    public void onBindResult(boolean hasError, boolean registered, String message) {
    }

    @Override
    public void onShow() {
        // Both static values become null here, and the presenter is detached.
        accountName = null;
        password = null;
        presenter.detach();
    }

    @Override
    protected void initView() {
        presenter.attach();
        // 返回
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(false);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_account", activity));
        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_account_registered_tips", activity));
        // Loads the label resource first, then appends the account name to it.
        accountText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_xh_account", activity));
        // With label text L and the name "abc", the result is "Labc". A null accountName is
        // formatted by %s as the text null.
        accountText.setText(String.format("%s%s", accountText.getText().toString(), accountName));

        // 密码
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Each initView restarts masked, with the closed-eye icon and an empty field, whatever
        // state the last visit left.
        passwordVisible = false;
        eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        pwdInput.getText().clear();
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The lock icon uses the selected drawable only while the field has focus.
                pwdIcon.setImageResource(ResourceUtils.getDrawableResource(!hasFocus ? "rsdk_fw_pwd" : "rsdk_fw_pwd_select", activity));
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Bind is enabled only for non-empty text; whitespace-only input is caught by the
                // trim check on click.
                bindButton.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 显示密码
        eyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the password and visible-password variations and swaps the eye
                // icon to match.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end of the text after the input type change.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });
        // 找回密码
        findPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host's controller before opening the password-recovery web page
                // through BrowserUtils.
                host.controller.dismiss();
                BrowserUtils.openWebPage(activity, "https://gamesdk.example", "web_type_common");
            }
        });
        // 绑定
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, pwdInput);
                }
                // Trimmed, so a password of only spaces is rejected with a prompt and no request
                // is sent.
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showError("请输入您的登录密码！");
                    return;
                }
                // Stored in the static field before the request because onBindSuccess reads it
                // from there.
                password = pwd;
                // The result comes back through onBindSuccess or onBindError.
                presenter.bindAccount(accountName, password);
            }
        });
    }
}

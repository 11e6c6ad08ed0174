/*
 * Binds the visitor to a new account under the name checked on the previous page, with a password
 * the user sets and confirms. The name arrives in the package-visible static accountName, and the
 * tip text shows it highlighted between two resource strings. Both password fields share one focus
 * listener and one text watcher, and the watcher enables Bind only while both fields are
 * non-empty. The bind click trims and validates both entries, stores the password statically, and
 * calls the presenter. onBindSuccess then passes the name and password to LoginManager and
 * dismisses the host's controller. onShow nulls both statics and detaches the presenter, and
 * initView attaches it.
 */
package com.dalterio.module.account.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatball.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.contract.bind.BindPhoneView;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.presenter.PhoneBindPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.login.LoginManager;

public class BindUnregisteredView extends BasePage implements BindPhoneView {

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView tipsText;
    private ImageView pwdIcon;
    private EditText pwdInput;
    private ImageButton eyesButton;
    private ImageView confirmIcon;
    private EditText confirmInput;
    private ImageButton eyesConfirmButton;
    private Button bindButton;

    private BindPhonePresenter presenter;
    /**
     * Plain-text state of the first password field; reset to false in initView.
     */
    private boolean pwdVisible;
    /**
     * Plain-text state of the confirm field; it toggles independently of pwdVisible.
     */
    private boolean confirmVisible;
    /**
     * Written by BindAccountView before it opens this page; used in the tip text and in the bind
     * request.
     */
    static String accountName;
    /**
     * Set by the bind click after both entries match, and read again in onBindSuccess.
     */
    static String password;

    public BindUnregisteredView(UserCenterManager host) {
        super(host);
        setPresenter(new PhoneBindPresenterImpl(activity, this));
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_account_unregistered", activity), null);
        backLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        tipsText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips", activity));
        pwdIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_img", activity));
        pwdInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_et", activity));
        eyesButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        confirmIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_confirm_img", activity));
        confirmInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_confirm_et", activity));
        eyesConfirmButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_eyes_confirm_ibtn", activity));
        bindButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_bind_btn", activity));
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
        // Only the message is shown; the field argument is ignored.
        showError(message);
    }

    @Override
    public void onBindSuccess(String account, String message) {
        // Passes the name and password to LoginManager, then dismisses the host's controller,
        // which ends the flow.
        LoginManager.getInstance().bindAccount(accountName, password);
        // 绑定成功
        host.controller.dismiss();
    }

    @Override
    public void onBindResult(boolean hasError, boolean registered, String message) {
    }

    @Override
    public void onShow() {
        // Clears both static values and detaches the presenter.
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
        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_account_unregistered_tips1", activity));
        // Each tip resource is read back through the TextView, so the text can be joined as a
        // String.
        String tips1 = tipsText.getText().toString();
        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_account_unregistered_tips2", activity));
        // The tip is tips1, then the name, then tips2. A null accountName is joined as the text
        // null.
        String tips = tips1 + accountName + tipsText.getText().toString();
        SpannableStringBuilder aSpan = new SpannableStringBuilder(tips);
        // Colors only the name. With tips1 of length 5 and the name "abc", the span covers indices
        // 5 to 8. Because the span is INCLUSIVE_EXCLUSIVE, text inserted at its start would take
        // the color but text inserted at its end would not.
        aSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#31A6D2")), tips1.length(), (tips1 + accountName).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsText.setText(aSpan);

        // 密码
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdVisible = false;
        confirmVisible = false;
        eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        eyesConfirmButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        pwdInput.getText().clear();
        confirmInput.getText().clear();
        // One listener serves both fields; it tells them apart by view identity.
        pwdInput.setOnFocusChangeListener(focusListener);
        confirmInput.setOnFocusChangeListener(focusListener);
        // The same watcher is added to both fields, so typing in either one rechecks both.
        pwdInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);

        // 显示原始密码
        eyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the first field between the password and visible-password variations, then
                // moves the cursor to the end.
                pwdVisible = !pwdVisible;
                if (!pwdVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });
        // 显示重复密码
        eyesConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the first eye button, but only on the confirm field and its own flag.
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyesConfirmButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesConfirmButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });
        // 绑定
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    // Both fields are passed to hideKeyboard, since either may hold the focus.
                    KeyboardUtils.hideKeyboard(activity, pwdInput);
                    KeyboardUtils.hideKeyboard(activity, confirmInput);
                }
                // The checks run in order: empty password, empty confirmation, then mismatch. Each
                // failure shows its own prompt and sends nothing.
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showError("请设置登录密码！");
                    return;
                }
                String confirm = confirmInput.getText().toString().trim();
                if (TextUtils.isEmpty(confirm)) {
                    showError("请再次输入登录密码！");
                    return;
                }
                // The comparison uses the trimmed values, so "ab " and "ab" count as the same
                // password.
                if (!pwd.equals(confirm)) {
                    showError("您两次输入的登录密码不一致！");
                    return;
                }
                // Stored in the static field before the request because onBindSuccess reads it
                // from there.
                password = pwd;
                presenter.bindAccount(accountName, password);
            }
        });
    }

    /**
     * 获得焦点监听器
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Compares with ==, so only these two fields change an icon; focus changes on any
            // other view are ignored.
            if (v == pwdInput) {
                pwdIcon.setImageResource(ResourceUtils.getDrawableResource(!hasFocus ? "rsdk_fw_pwd" : "rsdk_fw_pwd_select", activity));
            } else if (v == confirmInput) {
                confirmIcon.setImageResource(ResourceUtils.getDrawableResource(!hasFocus ? "rsdk_fw_pwd" : "rsdk_fw_pwd_select", activity));
            }
        }
    };
    /**
     * 文本监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputes from both fields whichever one changed. For example, "a" and "" gives
            // disabled, and "a" and "b" gives enabled, because a mismatch is caught only on click.
            boolean isEnabled = !pwdInput.getText().toString().isEmpty();
            isEnabled &= !confirmInput.getText().toString().isEmpty();
            bindButton.setEnabled(isEnabled);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}

/*
 * Shows a page for binding a phone number that has no account yet: the user enters the SMS code
 * sent to that number, sets a password twice, and the presenter is asked to bind. createView looks
 * up the widgets by resource name, and initView resets every field, wires one shared focus
 * listener and one shared text watcher, and requests a first code at its end. onCodeSent starts a
 * 60-second countdown that keeps the send button disabled until onFinish re-enables it. The static
 * phoneNumber and password feed the tip text, the requests and the LoginManager call in
 * onBindSuccess, and onShow clears them and detaches the presenter.
 */
package com.dalterio.module.account.ui;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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

import java.util.Locale;

import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatball.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.contract.bind.BindPhoneView;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.presenter.PhoneBindPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.login.LoginManager;

public class BindUnregisteredView2 extends BasePage implements BindPhoneView {
    private BindPhonePresenter presenter;

    /**
     * Static, so it is shared by all instances; it is shown in the tip text and passed to both
     * sendVerifyCode and bindPhone.
     */
    static String phoneNumber;
    /**
     * Holds the confirmed password from the last accepted bind click, for use in onBindSuccess.
     */
    static String password;


    private RelativeLayout headerBackLayout;
    private TextView titleText;

    private TextView tipsText;
    private ImageView accountIcon;
    private EditText accountInput;
    private ImageButton clearAccountButton;
    private Button sendCodeButton;
    private TextView settingPasswordText;
    private ImageView passwordIcon;
    private EditText passwordInput;
    private ImageButton passwordEyesButton;
    private ImageView confirmIcon;
    private EditText confirmInput;
    private ImageButton confirmEyesButton;
    private Button bindButton;

    private boolean passwordVisible;
    private boolean confirmVisible;

    /**
     * Bound to the main looper so the timer callbacks below update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs for 60 seconds with a tick each second; it is started from onCodeSent.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows whole seconds left, rounded down by integer division: 45,300 ms
                    // remaining prints "45 S".
                    sendCodeButton.setText(String.format(Locale.getDefault(), "%s S", String.valueOf(millisUntilFinished / 1000)));
                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When the countdown ends, the button gets back its enabled state, its grey
                    // colour and its default label.
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendCodeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    /**
     * One listener serves all three inputs and picks which icon to update by comparing the view
     * reference.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == accountInput) {
                accountIcon.setImageResource(hasFocus ? ResourceUtils.getDrawableResource("rsdk_fw_verify_select", activity) : ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
                // The clear button is visible only while the code field has focus.
                clearAccountButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

            } else if (v == passwordInput) {
                passwordIcon.setImageResource(hasFocus ? ResourceUtils.getDrawableResource("rsdk_fw_pwd_select", activity) : ResourceUtils.getDrawableResource("rsdk_fw_pwd", activity));

            } else if (v == confirmInput) {
                confirmIcon.setImageResource(hasFocus ? ResourceUtils.getDrawableResource("rsdk_fw_pwd_select", activity) : ResourceUtils.getDrawableResource("rsdk_fw_pwd", activity));
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit in any of the three inputs rechecks all of them, so the bind button is
            // enabled only when none is empty; with a code and one password typed but an empty
            // confirmation, it stays disabled.
            boolean enable = !accountInput.getText().toString().isEmpty() &&
                    !passwordInput.getText().toString().isEmpty() &&
                    !confirmInput.getText().toString().isEmpty();
            bindButton.setEnabled(enable);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public BindUnregisteredView2(UserCenterManager host) {
        super(host);
        // The presenter reports back through this page, including onCodeSent and onCodeError for
        // the SMS step.
        setPresenter(new PhoneBindPresenterImpl(activity,this));
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_phone_unregistered", activity), null);

        headerBackLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));

        tipsText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips", activity));
        accountIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_c_img", activity));
        sendCodeButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_c_btn", activity));
        accountInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_c_et", activity));
        clearAccountButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_c_clear_ibtn", activity));
        settingPasswordText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_setting_pwd", activity));
        passwordIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_et", activity));
        passwordEyesButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        confirmIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_confirm_img", activity));
        confirmInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_confirm_et", activity));
        confirmEyesButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_pwd_eyes_confirm_ibtn", activity));
        bindButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_bind_btn", activity));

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
        // Binds with the static number and the saved password, ignoring the callback's arguments,
        // and then closes the host.
        LoginManager.getInstance().bindAccount(phoneNumber, password);
        host.controller.dismiss();
    }

    @Override
    public void onUserStatus(boolean isReg, boolean parentReg, String qq) {

    }

    @Override
    protected void initView() {
        presenter.attach();

        headerBackLayout.setVisibility(View.VISIBLE);
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(false);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", activity));

        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_unregistered_tips1", activity));
        // Each tip resource is set on the view and read back to get it as a String before the
        // combined text is built.
        String tips1 = tipsText.getText().toString();
        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_unregistered_tips2", activity));
        String tips2 = tipsText.getText().toString();
        // highlight the phone number between the two tip parts
        SpannableStringBuilder builder = new SpannableStringBuilder(tips1 + phoneNumber + tips2);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#31A6D2"));
        // The span runs from the end of tips1 to the end of the number, end exclusive: with a
        // 10-character tips1 and an 11-digit number it colours indices 10 to 20.
        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span's start would take the colour
        // but text at its end would not.
        builder.setSpan(colorSpan, tips1.length(), (tips1 + phoneNumber).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tipsText.setText(builder);

        settingPasswordText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_setting_pwd_hint", activity));

        // setRawInputType requests a numeric keyboard but, unlike setInputType, installs no
        // digits-only key listener.
        accountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        confirmVisible = false;
        passwordEyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        confirmEyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        // Fields are cleared and the clear button hidden before the listeners are attached, so the
        // page starts blank and masked.
        accountInput.getText().clear();
        passwordInput.getText().clear();
        confirmInput.getText().clear();
        clearAccountButton.setVisibility(View.GONE);
        accountInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        confirmInput.setOnFocusChangeListener(focusListener);
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);


        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the code text also fires the shared watcher, which disables the bind
                // button.
                accountInput.getText().clear();
            }
        });

        passwordEyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each eye button toggles only its own field and flag, and moves the cursor to the
                // end after the input type changes.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        confirmEyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmEyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyesButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    // Uses the activity-only overload to hide the keyboard; the countdown starts
                    // only when onCodeSent arrives, not on this click.
                    KeyboardUtils.hideKeyboard(activity);
                }

                presenter.sendVerifyCode(phoneNumber);
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, accountInput);
                    KeyboardUtils.hideKeyboard(activity, passwordInput);
                    KeyboardUtils.hideKeyboard(activity, confirmInput);
                }

                // Checks run in the order code, password, confirmation, match, and the first
                // failure shows its message and stops; trimmed values are compared, so "abc " and
                // "abc" count as equal.
                String code = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showError("请输入短信验证码！");
                    return;
                }

                String password1 = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password1)) {
                    showError("请设置登录密码！");
                    return;
                }
                String password2 = confirmInput.getText().toString().trim();
                if (TextUtils.isEmpty(password2)) {
                    showError("请再次输入登录密码！");
                    return;
                }
                if (!password1.equals(password2)) {
                    showError("您两次输入的登录密码不一致！");
                    return;
                }
                // The static field is set first because the request below passes it, not
                // password1, to bindPhone; both hold the same value at that point.
                BindUnregisteredView2.password = password1;

                presenter.bindPhone(phoneNumber, code, password);
            }
        });

        // A code is requested as soon as the page is initialised, without waiting for a click.
        presenter.sendVerifyCode(phoneNumber);
    }

    @Override
    public void onCodeError(String message) {
        // Shows the presenter's message for a failed code request unchanged.
        showError(message);
    }

    @Override
    public void onCodeSent(String code) {
        // Disables the send button and colours it while the timer runs; onFinish restores both.
        countDownTimer.start();
        sendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        sendCodeButton.setEnabled(false);
    }

    @Override
    public void onBindError(String code, String message) {
        // Bind failures show the presenter's message unchanged, leaving the inputs as they were.
        showError(message);
    }

    @Override
    public void onShow() {
        // Clears both statics and detaches the presenter each time the page is shown.
        phoneNumber = null;
        password = null;
        presenter.detach();
    }
}

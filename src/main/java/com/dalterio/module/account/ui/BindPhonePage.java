/*
 * Collects a phone number for binding and routes the user to one of two follow-up pages depending
 * on whether that number already has an account. The constructor creates the presenter, createView
 * inflates and wires up the widgets by resource name, and initView attaches the presenter and
 * installs the listeners. Pressing next trims and checks the input, stores it in phoneNumber, then
 * calls presenter.checkAccount. The presenter replies through onBindResult, which hands the stored
 * number to the chosen page through a static field and opens that page through the host.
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
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatball.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.contract.bind.BindPhoneView;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.presenter.PhoneBindPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;

public class BindPhonePage extends BasePage implements BindPhoneView {
    private Button nextButton;
    private TextView bindAccountText;
    private ImageButton clearButton;
    private ImageView phoneIcon;
    private EditText phoneInput;
    private String phoneNumber;
    private BindPhonePresenter presenter;
    private RelativeLayout headerBackLayout;
    private TextView headerTitle;
    private TextView tipsText;

    public BindPhonePage(UserCenterManager pageHost) {
        super(pageHost);
        // The presenter gets the activity field inherited from BasePage and this page as its view,
        // so its callbacks arrive in the BindPhoneView methods below.
        setPresenter(new PhoneBindPresenterImpl(activity, this));
    }

    @Override
    public void onBindResult(boolean hasError, boolean isRegistered, String msg) {
        // On error only the message is shown; the page stays open and phoneNumber keeps the last
        // submitted value.
        if (hasError) {
            showError(msg);
            return;
        }
        // phoneNumber is the trimmed value stored by the next button before checkAccount was called.
        String _phoneNumber = phoneNumber;
        // The number is written to a static field on the target page's class before openPage, so
        // that page can read it when it is built; swapping the order would leave it with the
        // previous value.
        if (isRegistered) {
            //已经存在，进入已绑定的页面
            BindRegisteredView2.phoneNumber = _phoneNumber;
            ((UserCenterManager) host).openPage("visitor_bind_phone_registered");
        } else {
            //如果没有已绑定的，就进入新页面
            BindUnregisteredView2.phoneNumber = _phoneNumber;
            ((UserCenterManager) host).openPage("visitor_bind_phone_unregistered");
        }
    }

    /**
     * These callbacks do nothing; only onBindResult and onStatusHint reach the user from this page.
     */
    @Override
    public void onError(String str) {
    }

    @Override
    public void onBindSuccess(String str, String str2) {
    }

    @Override
    public void onHintMessage(String str) {
    }

    @Override
    public void onBindError(String str, String str2) {
    }

    @Override
    public void onStatusHint(String str) {
        // Status hints from the presenter use the same showError path as bind failures, so the
        // user cannot tell them apart.
        showError(str);
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShow() {
        this.presenter.detach();
    }

    @Override
    protected View createView() {
        // The layout and every view id are looked up by string name through ResourceUtils rather
        // than compiled R constants, so a renamed resource only fails at runtime.
        View inflate = LayoutInflater.from(this.activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_phone", this.activity), null);
        this.headerBackLayout = (RelativeLayout) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", this.activity));
        this.headerTitle = (TextView) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", this.activity));
        this.tipsText = (TextView) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips", this.activity));
        this.phoneIcon = (ImageView) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_img", this.activity));
        this.phoneInput = (EditText) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_et", this.activity));
        this.clearButton = (ImageButton) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_clear_ibtn", this.activity));
        this.nextButton = (Button) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_next_btn", this.activity));
        this.bindAccountText = (TextView) inflate.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_bind_account_tv", this.activity));
        return inflate;
    }

    @Override
    protected void initView() {
        // The presenter is attached before any listener is installed, so it is ready before the
        // next button can call checkAccount.
        this.presenter.attach();
        this.headerBackLayout.setVisibility(View.VISIBLE);
        this.headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhonePage.this.host.navigateBack(false);
            }
        });
        this.headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", this.activity));
        this.tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone_tips", this.activity));
        // setRawInputType only changes the content type reported to the keyboard; it installs no
        // key listener or filter on the field.
        this.phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        this.phoneInput.getText().clear();
        // The clear button starts hidden and is shown only while the field has focus, by the focus
        // listener below.
        this.clearButton.setVisibility(View.GONE);
        this.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ImageView imageView = BindPhonePage.this.phoneIcon;
                // Gaining focus switches to the selected phone icon and shows the clear button;
                // losing focus restores the plain icon and hides it again.
                if (hasFocus) {
                    imageView.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone_select", BindPhonePage.this.activity));
                    BindPhonePage.this.clearButton.setVisibility(View.VISIBLE);
                    return;
                }
                imageView.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", BindPhonePage.this.activity));
                BindPhonePage.this.clearButton.setVisibility(View.GONE);
            }
        });
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // next is only enabled once at least 11 characters are entered
                if (s.length() < 11) {
                    BindPhonePage.this.nextButton.setEnabled(false);
                } else {
                    BindPhonePage.this.nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with length 0, which disables the next
                // button again.
                BindPhonePage.this.phoneInput.getText().clear();
            }
        });
        // Tapping this text switches to the account-based binding page instead of phone binding.
        this.bindAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterManager) BindPhonePage.this.host).openPage("visitor_bind_account");
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it is gone whether or not the input
                // passes.
                if (KeyboardUtils.isKeyboardShown(BindPhonePage.this.activity)) {
                    KeyboardUtils.hideKeyboard(BindPhonePage.this.activity, BindPhonePage.this.phoneInput);
                }
                String phone = BindPhonePage.this.phoneInput.getText().toString().trim();
                // Because the watcher counts untrimmed characters, 11 spaces enable next, but trim
                // turns them into an empty string and this error is shown instead.
                if (TextUtils.isEmpty(phone)) {
                    BindPhonePage.this.showError("请输入您的手机号！");
                    return;
                }
                // The number must be stored before checkAccount, because onBindResult reads it from
                // this field.
                BindPhonePage.this.phoneNumber = phone;
                // The second argument tells the presenter the identifier is a mobile number; the
                // result comes back asynchronously through onBindResult or onStatusHint.
                BindPhonePage.this.presenter.checkAccount(BindPhonePage.this.phoneNumber, "mobile");
            }
        });
    }
}

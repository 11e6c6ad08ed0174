/*
 * Handles the first step of binding a visitor to an account: the user types an account name, the
 * presenter checks it, and the reply opens one of two follow-up pages. createView inflates the
 * layout and finds each widget by resource name. initView resets the input and wires the
 * listeners, and the presenter answers through onBindResult or onError. Before opening the next
 * page, the trimmed name is stored in a static field of the chosen page class, which that page
 * reads in its own initView. The presenter is attached in initView and detached in onShow.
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

public class BindAccountView extends BasePage implements BindPhoneView {

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView tipsText;
    private ImageView pwdIcon;
    private EditText accountInput;
    private ImageButton clearButton;
    private TextView bindPhoneText;
    private Button nextButton;

    private BindPhonePresenter presenter;
    /**
     * Last trimmed name sent for checking. It is set just before checkAccount so that onBindResult
     * can hand the same value to the next page.
     */
    private String account;

    public BindAccountView(UserCenterManager host) {
        super(host);
        // Creates the presenter with this page as its view, so check results come back to the
        // callbacks below.
        setPresenter(new PhoneBindPresenterImpl(activity, this));
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout and each view id are resolved by resource name through ResourceUtils, so
        // every name here must match a resource in the bind-account layout.
        View rootView = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_bind_account", activity), null);
        backLayout = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        tipsText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_tips", activity));
        pwdIcon = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_img", activity));
        accountInput = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_et", activity));
        clearButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_p_p_clear_ibtn", activity));
        nextButton = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_next_btn", activity));
        bindPhoneText = rootView.findViewById(ResourceUtils.getIdResource("rsdk_fw_ba_a_bind_phone_tv", activity));
        return rootView;
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShow() {
        // Only detaches the presenter; the matching attach happens in initView.
        presenter.detach();
    }

    @Override
    public void onHintMessage(String message) {
    }

    @Override
    public void onStatusHint(String message) {
    }

    @Override
    public void onError(String message) {
        // Presenter errors go straight to BasePage.showError; the other hint callbacks ignore
        // their messages.
        showError(message);
    }

    @Override
    public void onBindSuccess(String account, String message) {
    }

    @Override
    public void onBindError(String field, String message) {
    }

    @Override
    public void onBindResult(boolean hasError, boolean registered, String message) {
        // hasError is checked before registered, so a failed check only shows the message and
        // never navigates.
        if (hasError) {
            showError(message);
            return;
        }
        if (registered) {
            // The target page's static field must hold the name before that page builds its text,
            // because its initView reads it there.
            BindRegisteredView.accountName = account;
            ((UserCenterManager) host).openPage("visitor_bind_account_registered");
        } else {
            BindUnregisteredView.accountName = account;
            ((UserCenterManager) host).openPage("visitor_bind_account_unregistered");
        }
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
        tipsText.setText(ResourceUtils.getStringResource("rsdk_fw_bind_account_tips", activity));
        // Plain text with the URI keyboard variation; the account name is not masked.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // Each initView starts from an empty field with the clear button hidden. The text watcher
        // is added below, so this clear does not reach it.
        accountInput.getText().clear();
        clearButton.setVisibility(View.GONE);
        // 登录账号框获得焦点监听器
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is visible only while the field has focus, and the icon
                // switches between the selected and normal drawables.
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_user_select", activity));
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_user", activity));
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // 登录账号文本监听器
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables Next only when the field is non-empty. Whitespace-only text still
                // enables it, which is why the click handler trims and checks again.
                nextButton.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 清空按钮
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with length 0, which disables Next again.
                accountInput.getText().clear();
            }
        });
        // 手机号绑定
        bindPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterManager) host).openPage("visitor_bind_phone");
            }
        });
        // 下一步按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, if it is showing, before validating.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, accountInput);
                }
                // Trimmed before the check, so "  abc " is sent as "abc" and "   " counts as
                // empty.
                String s = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    // An empty name shows a prompt and sends no request.
                    showError("请输入您的账号名！");
                    return;
                }
                account = s;
                // Asks the presenter to check the name with the literal type "account"; the
                // outcome returns through onBindResult.
                presenter.checkAccount(account, "account");
            }
        });
    }
}

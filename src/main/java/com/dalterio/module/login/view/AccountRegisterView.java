/*
 * Account registration page. `createView` inflates the layout, finds the widgets and resets the
 * fields. `bindData` then wires every listener, so it needs those widgets to exist already. The
 * register button trims both fields, checks in turn for an empty name, an empty password and an
 * unchecked agreement, then passes the lowercased name and the password to the presenter and
 * starts loading. The presenter answers through `setAccount`, `onError`, `loadHelpId`,
 * `showMessage`, `hideLoading` and `dismiss2`, and `release` stops it. `agreedToTerms` is static
 * and therefore shared by all instances; `bindData` resets it.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.RegisterContract;
import com.dalterio.module.login.presenter.RegisterPresenter;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterView extends BaseContentView<AccountRegisterView> implements RegisterContract.RegisterPage {
    /**
     * Set false on every `bindData`, flipped by the agree button, and read by the register click,
     * `showMessage` and `hideLoading`. Being static, a value set by one page is seen by every
     * other instance.
     */
    public static boolean agreedToTerms;
    private ImageButton agreeButton;
    private ImageButton clearNameButton;
    private ImageButton clearPasswordButton;
    private ImageButton togglePasswordButton;
    private ImageButton unusedButton;
    private EditText accountEdit;
    private ImageView helpImageView;
    private EditText passwordEdit;
    private Button registerButton;
    private TextView agreeTextView;
    private TextView privacyPolicyView;
    /**
     * `true` pairs with the `TYPE_TEXT_VARIATION_VISIBLE_PASSWORD` input type and the
     * `rsdk_user_eyes_open` icon; each toggle click flips it and switches both.
     */
    private boolean passwordHidden;
    /**
     * The presenter, a `RegisterPresenter` built in the constructor; it receives `onStart`,
     * `register` and `onStop`.
     */
    private RegisterContract.RegisterView listener;
    private ImageView nameIcon;
    private ImageView passwordIcon;
    private String initialAccount = "";
    /**
     * Stays "" until a `loadHelpId` reply carries an "id", and is placed in the help URL opened
     * from the help icon.
     */
    private String helpUserId = "";

    /**
     * Keeps the value as initialAccount, which createView does not put in the field: PageManager
     * passes its page id here. The other constructor leaves initialAccount as "".
     */
    public AccountRegisterView(Activity activity, PageManager manager, String account) {
        super(activity, manager);
        passwordHidden = true;
        this.initialAccount = account;
        setListener(new RegisterPresenter(this));
    }

    /**
     * The presenter is created here, before `createView`, so every widget field is still null at
     * this point.
     */
    public AccountRegisterView(Activity activity, PageManager manager) {
        super(activity, manager);
        passwordHidden = true;
        setListener(new RegisterPresenter(this));
    }

    @Override
    protected View createView() {
        // Inflated with no parent; all widgets below are looked up by resource-name strings
        // through `ResourceUtils`.
        View root = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutResource("rsdk_user_register_account_layout", activity), null);
        clearNameButton = (ImageButton) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_name_close_ibtn", activity));
        clearPasswordButton = (ImageButton) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_pwd_clear_ibtn", activity));
        togglePasswordButton = (ImageButton) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_pwd_see_pwd_ibtn", activity));
        agreeButton = (ImageButton) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_agree_ibtn", activity));

        accountEdit = (EditText) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_name_et", activity));
        passwordEdit = (EditText) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_pwd_et", activity));
        registerButton = (Button) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_register_btn", activity));
        agreeTextView = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_agree_btn", activity));
        privacyPolicyView = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_agree_privacy_policy_btn", activity));
        helpImageView = (ImageView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_need_help", activity));
        nameIcon = (ImageView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_name_img", activity));
        passwordIcon = (ImageView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_ra_pwd_img", activity));
        // `GONE` on the help icon also marks "help id not yet fetched", which `loadHelpId` checks;
        // the clear-password button appears only while the password field has focus.
        helpImageView.setVisibility(View.GONE);
        clearPasswordButton.setVisibility(View.GONE);

        accountEdit.getText().clear();
        passwordEdit.getText().clear();

        // Reset here so a re-created view starts in the same toggle state as the input type set
        // just below.
        passwordHidden = true;
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        accountEdit.setTypeface(Typeface.DEFAULT);

        // Starts with the visible-password variation, matching `passwordHidden == true` and the
        // `rsdk_user_eyes_open` icon; the first toggle click switches to
        // `TYPE_TEXT_VARIATION_PASSWORD` and `rsdk_user_eyes_close`.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Set after the input type because Android swaps in a monospace typeface for password
        // input types; this restores the default font.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        togglePasswordButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
        return root;
    }

    @Override
    public void setListener(RegisterContract.RegisterView listener) {
        this.listener = listener;
    }

    @Override
    public void setAccount(String account) {
        accountEdit.setText(account);
        // Puts the cursor after the text, then stops the spinner started by the register click.
        accountEdit.setSelection(accountEdit.getText().length());
        stopLoading();
    }

    @Override
    protected void bindData() {
        // The presenter starts before any listener is attached. Resetting the shared flag means
        // each bind begins unagreed, so the `if` at the agree-icon step always takes its else
        // branch.
        listener.onStart();
        agreedToTerms = false;
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_people_select", activity));
                } else {
                    nameIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_people", activity));
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_pwd_select", activity));
                    // The clear button tracks focus, so it is visible only while the password
                    // field is being edited.
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_pwd", activity));
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });


        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the common web activity on the help URL built with `helpUserId`, which is
                // "" if no id arrived.
                Intent intent = new Intent();
                intent.putExtra("webUrl", RequestUrlBuilder.buildAppInfoUrl(activity, UrlConstants.HELP_URL, helpUserId));
                intent.putExtra("web_type", "web_type_common");
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, then applies the input type and icon that match the new
                // value. For example, starting from `true`, one click gives `false`,
                // `TYPE_TEXT_VARIATION_PASSWORD` and `rsdk_user_eyes_close`.
                passwordHidden = !passwordHidden;
                if (!passwordHidden) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    togglePasswordButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                // Changing the input type can reset the font and cursor, so the default typeface
                // is reapplied and the cursor moved back to the end.
                passwordEdit.setTypeface(Typeface.DEFAULT);
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        if (agreedToTerms) {
            agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_agree_confirm_status", activity));
        } else {
            agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracking event is logged on every tap, whether it checks or unchecks the
                // agreement.
                TrackFacade.nodeLog(activity, "click_accountreg_user_agreement");
                if (agreedToTerms) {
                    agreedToTerms = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
                } else {
                    agreedToTerms = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_agree_confirm_status", activity));
                }
            }
        });
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserUtils.openWebPage(activity, UrlConstants.USER_AGREEMENT_URL);
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserUtils.openWebPage(activity, UrlConstants.USER_PRIVACY_POLICY_URL);
            }
        });
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackFacade.nodeLog(activity, "click_accountreg_account_clear");
                accountEdit.getText().clear();
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.getText().clear();
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden explicitly only on Huawei devices.
                if (SystemUtils.isHuawei()) {
                    KeyboardUtils.hideKeyboard(activity, registerButton);
                }
                // Trimmed before the empty check, so a whitespace-only name such as "   " counts
                // as empty.
                String name = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_common_account_empty", activity)));
                    return;
                }
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_common_password_empty", activity)));
                    return;
                }
                // Checked last, so an empty name or password is reported before a missing
                // agreement.
                if (!agreedToTerms) {
                    showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_noagreement", activity)));
                    return;
                }
                TrackFacade.nodeLog(activity, "click_accountreg_signup");
                // Only the name is lowercased, e.g. "Player01" becomes "player01"; the password
                // keeps its case after trimming. Loading starts after `register` is handed off,
                // and `setAccount` or `hideLoading` clears it.
                listener.register(name.toLowerCase(), password);
                startLoading();
            }
        });
    }

    @Override
    public void onError(String msg) {
        showToast(msg);
    }

    @Override
    public AccountRegisterView release() {
        // Stops the presenter before the base class releases the page.
        listener.onStop();
        return super.release();
    }

    @Override
    public void loadHelpId(String helpId) {

        // With no activity, nothing is requested or shown.
        if (activity == null)
            return;

        // Fetch the help page id once, then reveal the help button
        if (View.GONE == helpImageView.getVisibility()) {
            // Errors are ignored. While a request is in flight the icon is still `GONE`, so
            // another call in that window sends another request.
            TrackFacade.reportError(activity, new BaseHttpCallback() {
                @Override
                public void handleError(int code, String msg) {

                }

                @Override
                public void onDataReceived(HttpResponse value) {
                    // Only a 200 reveals the icon. An empty body, bad JSON or a missing "id" still
                    // reveals it, and `helpUserId` keeps its previous value.
                    if (200 == value.code) {
                        JSONObject obj;
                        if (!TextUtils.isEmpty(value.body)) {
                            try {
                                obj = new JSONObject(value.body);
                                if (obj.has("id")) {
                                    helpUserId = obj.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helpImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss2() {
        super.dismiss2();
        // The registration-done event is logged after the base class has dismissed the page.
        TrackFacade.nodeLog(activity, "login_accountreg_signup_reg_done");
    }

    @Override
    public void showMessage(String error) {
        super.showMessage(error);
        // When the terms are not agreed, both `showMessage` and `hideLoading` redraw the agree
        // icon as unchecked. The null checks let this run before `createView` has found the button
        // or once the activity is gone.
        if (!agreedToTerms) {
            if (agreeButton != null && activity != null) {
                agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
            }
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (!agreedToTerms) {
            if (agreeButton != null && activity != null) {
                agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
            }
        }
    }
}

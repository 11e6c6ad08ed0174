/*
 * Runs a three-step flow that binds or changes the account's email or phone. In step one the
 * current contact proves ownership with a code; in step two a new contact is entered with its own
 * code; step three shows a success panel. Four static fields must be set before the page is
 * initialised, because initView reads them to choose the mode, the contact type and the current
 * contact. Button handlers check the input and call the presenter, which reports back through the
 * AccountBindView callbacks; those callbacks change which of the three panels is visible and move
 * the progress bar with updateStep. The ticket returned after step one is sent with the final bind
 * or change request, and two 60-second timers limit how often the two code buttons can be pressed.
 */
package com.dalterio.module.account.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.AccountBindPresenter;
import com.dalterio.module.account.contract.bind.AccountBindView;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.presenter.AccountBindPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.login.LoginStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both page and view: it sends requests to an AccountBindPresenter and receives the
 * results through the AccountBindView methods below.
 */
public class BindAccountPage extends BasePage implements AccountBindView {

    /**
     * Mode switch: exactly "bind" selects the bind strings and presenter calls, and any other
     * non-null value selects the change path. It is static, so every instance shares it, and it
     * must be set before initView runs because initView calls equals on it.
     */
    public static String bindAction;

    /**
     * Type of the contact being bound. "email" selects the email icons, hints and input type, and
     * any other value is treated as phone. onBindSuccess updates the stored login only when this
     * is exactly "phone". It must be non-null before initView.
     */
    public static String accountType;

    /**
     * How the current contact is verified in step one: "email" selects email masking and the email
     * icon, and any other value selects phone masking. It is passed unchanged to sendVerifyCode
     * and verifyCode.
     */
    public static String verifyMethod;

    /**
     * The contact already on the account. Step one shows it masked and uses it as the target for
     * its code request and verification.
     */
    public static String accountValue;

    private ImageView verifyTypeIcon;
    private ImageButton verifyClearButton;
    private LinearLayout codeLayout;
    private EditText contactEdit;
    private EditText codeEdit;
    private ImageView contactTypeIcon;
    private ImageView codeIcon;
    private Button resendCodeButton;
    private Button saveButton;
    private ImageButton contactClearButton;
    private ImageButton codeClearButton;
    private LinearLayout successLayout;
    private TextView successText;
    private Button confirmButton;
    /**
     * New contact entered in step two. It is set when a step-two code is requested and again when
     * save passes validation, and onBindSuccess reads it.
     */
    private String contactValue;
    private AccountBindPresenter presenter;
    private RelativeLayout backLayout;
    private TextView headerTitle;
    private LinearLayout progressLayout;
    private TextView stepOneTab;
    private TextView stepTwoTab;
    private TextView stepThreeTab;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private View stepOneLine;
    private View stepTwoLine;
    private TextView checkLabel;
    private TextView modifyLabel;
    private TextView successLabel;
    private LinearLayout verifyLayout;
    private TextView maskedContactText;
    private EditText verifyCodeEdit;
    private Button verifyNextButton;
    private Button verifyCodeButton;
    private ImageView verifyCodeIcon;

    /**
     * Ticket passed to bindContact/changeContact. It starts as "1" and is replaced by the value
     * delivered to onStepTwoReady.
     */
    private String ticket = "1";

    /**
     * Handler on the main looper. Both timers post through it, so their view updates run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Disables the step-one code button for 60 seconds, ticking once a second, after onCodeSent
     * starts it.
     */
    private CountDownTimer verifyCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            // When the minute ends, the button is enabled again with grey text and its original
            // label.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (verifyCodeButton != null) {
                        verifyCodeButton.setEnabled(true);
                        verifyCodeButton.setTextColor(Color.parseColor("#666666"));
                        verifyCodeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", activity));

                    }
                }
            });
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Shows the whole seconds left using integer division, e.g. 45,300 ms left gives "45
            // S".
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (verifyCodeButton != null) {
                        verifyCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                    }
                }
            });
        }
    };


    /**
     * The same 60-second limit for the step-two code button, started by onNewCodeSent and
     * onNewCodeRetry.
     */
    private CountDownTimer codeCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            // Re-enables the step-two button with grey text and its original label once the minute
            // ends.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resendCodeButton.setEnabled(true);
                    resendCodeButton.setTextColor(Color.parseColor("#666666"));
                    resendCodeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", activity));
                }
            });
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Seconds remaining, truncated: 9,800 ms shows "9 S".
                    resendCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }
    };


    /**
     * The presenter is built with activity once super(host) has run, and this page is its view.
     * This means presenter is set before initView calls start on it.
     */
    public BindAccountPage(UserCenterManager host) {
        super(host);
        setPresenter(new AccountBindPresenterImpl(activity, BindAccountPage.this));
    }

    // Highlights the given step (1..3) in the progress bar
    private void updateStep(int step) {
        // Circle sizes depend on orientation: 18 dp for the other steps and 23 dp for the current
        // one in portrait, 13 and 15 dp otherwise. A value outside 1..3 changes nothing but still
        // requests a layout.
        int currentDP = 0;
        int normalDP = 0;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalDP = DimenUtils.dpToPx(activity, 18);
            currentDP = DimenUtils.dpToPx(activity, 23);
        } else {
            normalDP = DimenUtils.dpToPx(activity, 13);
            currentDP = DimenUtils.dpToPx(activity, 15);
        }

        // Step 1: the first circle is enlarged with the selected background and the other two stay
        // normal. Only the first label is red, and only the step-one process block is visible.
        if (step == 1) {
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams mParams = stepOneTab.getLayoutParams();
            mParams.width = currentDP;
            mParams.height = currentDP;

            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams m2Params = stepTwoTab.getLayoutParams();
            m2Params.width = normalDP;
            m2Params.height = normalDP;

            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams m3Params = stepThreeTab.getLayoutParams();
            m3Params.width = normalDP;
            m3Params.height = normalDP;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#999999"));
            successLabel.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneLine.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.GONE);
        } else if (step == 2) {
            // Step 2: the first two circles are selected and the second is enlarged, and the first
            // two labels turn red. The first connecting line replaces the step-one block, and the
            // step-two block appears.
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams mParams = stepOneTab.getLayoutParams();
            mParams.width = normalDP;
            mParams.height = normalDP;

            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams m2Params = stepTwoTab.getLayoutParams();
            m2Params.width = currentDP;
            m2Params.height = currentDP;

            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams m3Params = stepThreeTab.getLayoutParams();
            m3Params.width = normalDP;
            m3Params.height = normalDP;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#D61318"));
            successLabel.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoLine.setVisibility(View.GONE);
        } else if (step == 3) {
            // Step 3: all circles are selected with the third enlarged, and all labels are red.
            // Both connecting lines are shown and both process blocks are hidden.
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams mParams = stepOneTab.getLayoutParams();
            mParams.width = normalDP;
            mParams.height = normalDP;

            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams m2Params = stepTwoTab.getLayoutParams();
            m2Params.width = normalDP;
            m2Params.height = normalDP;

            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams m3Params = stepThreeTab.getLayoutParams();
            m3Params.width = currentDP;
            m3Params.height = currentDP;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#D61318"));
            successLabel.setTextColor(Color.parseColor("#D61318"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.VISIBLE);
        }
        // The sizes were changed by editing the existing LayoutParams in place, which does not
        // trigger a relayout by itself, so the container is asked to lay out again.
        progressLayout.requestLayout();
    }

    @Override
    protected View createView() {
        // The layout and every id are looked up by their string resource name through
        // ResourceUtils. The compiler cannot check those strings against the resources.
        View view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutResource("rsdk_fw_as_change_bound_layout", activity), null);

        backLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        headerTitle =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));

        progressLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_process_ll", activity));
        stepOneTab =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_one_tap_tv", activity));
        stepTwoTab =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_two_tap_tv", activity));
        stepThreeTab =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_three_tap_tv", activity));

        stepOneLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_one_process_ll", activity));
        stepTwoLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_two_process_ll", activity));

        stepOneLine =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_one_process_view", activity));
        stepTwoLine =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_step_two_process_view", activity));

        checkLabel =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_check_tv", activity));
        modifyLabel =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_modify_tv", activity));
        successLabel =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_b_success_tv", activity));

        // Step-one panel views: the masked current contact, the code field, its icons, and the
        // clear, code and next buttons.
        verifyLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_ll", activity));
        maskedContactText =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_p_tv", activity));
        verifyCodeEdit =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_c_tv", activity));
        verifyNextButton =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_next_btn", activity));
        verifyCodeIcon =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_c_img", activity));
        verifyTypeIcon =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_type_img", activity));
        verifyClearButton =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_clear_ibtn", activity));
        verifyCodeButton =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_c_btn", activity));

        // Step-two panel views: the new contact field, the code field, their icons and clear
        // buttons, and the code and save buttons.
        codeLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_ll", activity));
        contactEdit = (EditText) view .findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_p_et", activity));
        codeEdit =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_c_tv", activity));
        contactTypeIcon = (ImageView)view .findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_type_img", activity));
        codeIcon = (ImageView)view .findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_c_img", activity));
        resendCodeButton = (Button)view .findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_c_btn", activity));
        saveButton =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_v_save_btn", activity));
        contactClearButton = (ImageButton)view .findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_p_clear_ibtn", activity));
        codeClearButton = (ImageButton)view .findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_c_c_clear_ibtn", activity));

        // Step-three panel views, shown once the flow succeeds.
        successLayout =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_s_ll", activity));
        successText =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_s_tv", activity));
        confirmButton =view.findViewById( ResourceUtils.getIdResource("rsdk_fw_as_cb_s_confirm_btn", activity));

         // initView uses every field bound here without null checks, so each looked-up id must
         // exist in this layout.
         return view ;
    }

    @Override
    public void setPresenter(AccountBindPresenter presenter) {
        this.presenter=presenter;
    }

    /**
     * The step-one code has been sent. The message is shown, and the button is tinted and disabled
     * until verifyCountDown finishes and re-enables it.
     */
    @Override
    public void onCodeSent(String msg) {
        showError(msg);
        verifyCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        verifyCodeButton.setEnabled(false);
        verifyCountDown.start();
    }

    /**
     * Only the message is shown. The error code is ignored and no button state changes.
     */
    @Override
    public void onCodeError(String errorCode, String errorMessage) {
        showError( errorMessage);
    }

    @Override
    protected void initView() {

        // The presenter is started before the views are wired; onShow is where it is stopped.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });

        // Initial state: only the step-one panel is visible and the progress bar is at step 1.
        verifyLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        updateStep(1);

        // Clear buttons start hidden. The focus listeners below show each one only while its field
        // has focus.
        verifyClearButton.setVisibility(View.GONE);
        contactClearButton.setVisibility(View.GONE);
        codeClearButton.setVisibility(View.GONE);

        // The code fields get a numeric keyboard through the raw input type.
        verifyCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // verifyMethod, not accountType, decides how the current contact is masked, because step
        // one deals with the contact that already exists.
        if (verifyMethod.equals("email")) {
            String maskedEmail = accountValue;
            try {
                maskedEmail = maskedEmail.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            verifyTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_email", activity));
            verifyCodeEdit.setHint("请输入验证码");
            maskedContactText.setText(maskedEmail);
        } else {
            String maskedMobile = accountValue;
            try {
                // Keeps the first three and last four digits of an eleven-digit run, so
                // "12345678901" becomes "123****8901". Shorter numbers do not match and are shown
                // unmasked.
                maskedMobile = maskedMobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            verifyTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", activity));
            verifyCodeEdit.setHint("请输入验证码");
            maskedContactText.setText(maskedMobile);
        }

        // The header title, step-two label and success text come from bindAction combined with
        // accountType. In bind mode both types share one success string; in change mode each type
        // has its own.
        if (bindAction.equals("bind")) {
            if (accountType.equals("email")) {
                headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_bind_email", activity));
                modifyLabel.setText(ResourceUtils.getStringResource("rsdk_fw_bind_email", activity));
                successText.setText(ResourceUtils.getStringResource("rsdk_fw_bound_success", activity));
            } else {
                headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", activity));
                modifyLabel.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", activity));
                successText.setText(ResourceUtils.getStringResource("rsdk_fw_bound_success", activity));
            }
        } else {
            if (accountType.equals("email")) {
                headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_change_bound_email", activity));
                modifyLabel.setText(ResourceUtils.getStringResource("rsdk_fw_change_bound_email", activity));
                successText.setText(ResourceUtils.getStringResource("rsdk_fw_email_change_bound_success", activity));
            } else {
                headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_change_bound_phone", activity));
                modifyLabel.setText(ResourceUtils.getStringResource("rsdk_fw_change_bound_phone", activity));
                successText.setText(ResourceUtils.getStringResource("rsdk_fw_phone_change_bound_success", activity));
            }
        }

        //根据accountType加载不同的UI
        if (accountType.equals("email")) {
            verifyCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
            contactTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_email", activity));
            codeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
            contactEdit.setHint("请输入邮箱地址");
            codeEdit.setHint("请输入验证码");
            // The email branch uses setInputType with the email-address variation, while the phone
            // branch only sets the raw numeric class.
            contactEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            verifyCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
            contactTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", activity));
            codeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
            contactEdit.setHint("请输入手机号");
            codeEdit.setHint("请输入验证码");
            contactEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Each clear button empties only its own field.
        verifyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.getText().clear();
            }
        });

        contactClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactEdit.getText().clear();
            }
        });

        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.getText().clear();
            }
        });

        // Gaining focus swaps the code icon to its selected drawable and shows the clear button;
        // losing focus reverts both.
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_select", activity));
                    verifyClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
                    verifyClearButton.setVisibility(View.GONE);
                }
            }
        });

        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contactClearButton.setVisibility(View.VISIBLE);
                    // The contact icon follows accountType, so email and phone each have a normal
                    // and a selected drawable.
                    if (accountType.equals("email")) {
                        contactTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_email_select", activity));
                    } else {
                        contactTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone_select", activity));
                    }
                } else {
                    contactClearButton.setVisibility(View.GONE);
                    if (accountType.equals("email")) {
                        contactTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_email", activity));
                    } else {
                        contactTypeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", activity));
                    }
                }
            }
        });

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_select", activity));
                    codeClearButton.setVisibility(View.VISIBLE);
                } else {
                    codeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
                    codeClearButton.setVisibility(View.GONE);
                }
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a code for the current contact. The countdown starts only when
                // onCodeSent reports back, not here.
                presenter.sendVerifyCode(accountValue, verifyMethod);
                startLoading();
            }
        });

        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, verifyCodeEdit);
                }
                // The code is trimmed. Blank input is rejected locally with a message and no
                // request is made.
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showError("请输入您的验证码！");
                    return;
                }
                // When the presenter calls onStepTwoReady, it supplies the ticket that the save
                // button later sends.
                presenter.verifyCode(accountValue, verifyCode, verifyMethod);
                startLoading();
            }
        });

        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed field is stored in contactValue before the check, so an empty field
                // also leaves contactValue empty. Empty input gets a message that matches the
                // contact type.
                contactValue = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(contactValue)) {
                    if (accountType.equals("email")) {
                        showError("请输入您的邮箱地址！");
                    } else {
                        showError("请输入您的手机号！");
                    }
                    return;
                }

                // Bind mode asks for a bind code and any other mode for a change code, both for
                // the new contact and accountType.
                if (bindAction.equals("bind")) {
                    presenter.sendBindCode(contactValue, accountType);
                } else {
                    presenter.sendChangeCode(contactValue, accountType);
                }
                startLoading();
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden for both fields, since either one may have focus.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, contactEdit);
                    KeyboardUtils.hideKeyboard(activity, codeEdit);
                }
                // Checks run in order, contact first and then code. The first empty field shows
                // its message and stops the handler.
                String contactText = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(contactText)) {
                    if (accountType.equals("email")) {
                        showError("请输入您的邮箱地址！");
                    } else {
                        showError("请输入您的手机号！");
                    }
                    return;
                }
                String codeValue = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(codeValue)) {
                    showError("请输入您的验证码！");
                    return;
                }
                // contactValue is updated only after both checks pass, so onBindSuccess sees the
                // value actually submitted.
                contactValue = contactText;
                if (bindAction.equals("bind")) {
                    // ticket is still "1" unless onStepTwoReady has replaced it.
                    presenter.bindContact(contactText, codeValue, ticket, accountType);
                } else {
                    presenter.changeContact(contactText, codeValue, ticket, accountType);
                }
                startLoading();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both timers are stopped before leaving, so their callbacks no longer post
                // updates to this page's buttons.
                if (verifyCountDown != null) {
                    verifyCountDown.cancel();
                }
                if (codeCountDown != null) {
                    codeCountDown.cancel();
                }
                host.navigateBack(true);
            }
        });
    }

    /**
     * The step-two code has been sent. The resend button gets the same tint, disable and 60-second
     * codeCountDown that step one uses.
     */
    @Override
    public void onNewCodeSent(String msg) {
        showError(msg);
        resendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        resendCodeButton.setEnabled(false);
        codeCountDown.start();
    }

    /**
     * Step one is verified. The ticket is kept for the final request, and the page switches to the
     * step-two panel and progress state.
     */
    @Override
    public void onStepTwoReady(String ticket, String msg) {
        this.ticket = ticket;
        showError(msg);
        verifyLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        updateStep(2);
    }


    /**
     * Each time the page is shown, after BasePage's handling, the presenter is stopped and both
     * countdowns are cancelled. presenter.start is only called from initView.
     */
    @Override
    public void onShow() {
        super.onShow();

        presenter.stop();
        verifyCountDown.cancel();
        codeCountDown.cancel();
    }

    /**
     * A retry report is handled the same way as onNewCodeSent: message, disabled resend button and
     * a fresh 60-second countdown.
     */
    @Override
    public void onNewCodeRetry(String msg) {
        showError(msg);
        resendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        resendCodeButton.setEnabled(false);
        codeCountDown.start();
    }

    /**
     * Shows the success panel and step 3, without the host flag or login update that onBindSuccess
     * performs.
     */
    @Override
    public void onStepThreeReady(String msg) {
        showError(msg);
        verifyLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateStep(3);
    }

    @Override
    public void onBindSuccess(String msg) {
        showError(msg);
        verifyLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);

        // After moving to step 3, the host's refreshRootPending flag is set. host is cast to
        // UserCenterManager, the type the constructor receives.
        updateStep(3);
        ((UserCenterManager)host).refreshRootPending = true  ;

        // Only an accountType of exactly "phone" updates the saved login; other types leave it
        // untouched.
        if ("phone".equals(accountType)){
            String json = LoginStorage.getSavedJson(activity);
            // With no saved JSON nothing is written. A JSONException from parsing or put happens
            // before the SdkConfig assignments, so the stored JSON and SdkConfig are both left
            // unchanged.
            if (json != null){
                try {
                    JSONObject jo = new JSONObject(json);
                    // Writes the submitted contact (contactValue) into the "vname"
                    // field and into both SdkConfig names.
                    jo.put("vname", contactValue);
                    SdkConfig.vname = contactValue;
                    SdkConfig.nickname = contactValue;
                    // The updated JSON is saved after SdkConfig has been changed, so the two agree
                    // on the new contact.
                    LoginStorage.saveJson(activity, jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }



}

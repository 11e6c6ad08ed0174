/*
 * Runs a three-step phone-binding flow: the user enters the account password, then a phone number
 * and an SMS code, then sees a success panel. Click handlers check the typed text and pass it to
 * the presenter. The presenter answers through the callback methods, which switch which of three
 * panels is visible and call updateStep to redraw the step indicator. The static ticket, bindType
 * and nextStep fields are shared state. The ticket from the password check goes into the bind
 * request, bindType chooses the send and tracking variants, and a nextStep of "Third" makes
 * initView open directly on the bind form. createView must run before initView, because initView
 * uses every view that createView looks up.
 */
package com.dalterio.module.account.ui.page;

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
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.BindPhoneCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.account.controller.BindPhoneController;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.TrackFacade;

/**
 * Bind phone page: checks the account password, then binds a phone number with an SMS code
 * and finally shows the success step.
 */
public class BindPhoneView extends BasePage implements BindPhoneCallback {

    private RelativeLayout headerBack;
    private TextView headerTitle;
    private ImageView verifyIcon;
    private EditText verifyEdit;
    private ImageButton verifyClearButton;
    private Button verifyNextButton;
    private LinearLayout bindLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button nextButton;
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private ImageButton clearPhoneButton;
    private ImageButton clearCodeButton;
    private Button codeButton;
    private LinearLayout progressLayout;
    private TextView stepOneTab;
    private TextView stepTwoTab;
    private TextView stepThreeTab;

    /**
     * Each gap between step tabs is drawn either by its layout or by its view, and updateStep
     * chooses between them. Before step one is done its layout shows, and after that its view
     * shows. The step-two pair is fully hidden in step 1, shows its layout in step 2 and its view
     * in step 3.
     */
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;

    private View stepOneView;
    private View stepTwoView;

    private TextView checkLabel;
    private TextView modifyLabel;
    private TextView successLabel;

    /**
     * The countdown callbacks post their button updates through this handler, so the changes run
     * on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Sixty-second countdown for the "get code" button, ticking once a second and started by
     * onCodeSent. Integer division drops the remainder, so a tick with 42,300 ms left shows "42
     * S". onFinish re-enables the button and restores its original label and colour.
     */
    private CountDownTimer codeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    codeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    codeButton.setEnabled(true);
                    codeButton.setTextColor(Color.parseColor("#666666"));
                    codeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    /**
     * Assigned once in the constructor through setPresenter; initView and every click handler
     * depend on it being non-null.
     */
    private BindPhonePresenter presenter;

    /**
     * Holds the ticket given by onTicketReceived after the password check, and bindPhone sends it.
     * It is cleared on bind success, in onShow, and in initView unless nextStep is "Third". Being
     * static, it is shared by every instance and by any class that reads or writes it.
     */
    public static String ticket;
    /**
     * Never assigned in this class; it is read when requesting a code, when binding, and when
     * choosing the success tracking event.
     */
    public static String bindType;
    /**
     * Only the value "Third" changes anything; initView treats it as a one-shot flag and resets it
     * to null after using it.
     */
    public static String nextStep;
    private LinearLayout phoneLayout;

    /**
     * Builds the controller with this page as its callback, using the activity that is available
     * once the superclass constructor has run.
     */
    public BindPhoneView(UserCenterManager host) {
        super(host);
        setPresenter(new BindPhoneController(this.activity, this));
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        int layoutId = ResourceUtils.getLayoutResource("rsdk_fw_as_bind_layout", this.activity);
        View view = inflater.inflate(layoutId, null);
        // Every view is found by its id name at run time through ResourceUtils, so each name here
        // must match the layout resource exactly.
        headerBack = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        headerTitle = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        progressLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_process_ll", activity));

        stepOneTab = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_one_tap_tv", activity));
        stepTwoTab = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_two_tap_tv", activity));
        stepThreeTab = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_three_tap_tv", activity));

        stepOneLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_one_process_ll", activity));
        stepTwoLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_two_process_ll", activity));

        stepOneView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_one_process_view", activity));
        stepTwoView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_step_two_process_view", activity));

        checkLabel = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_check_tv", activity));
        modifyLabel = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_modify_tv", activity));
        successLabel = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_success_tv", activity));

        phoneLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_v_ll", activity));
        verifyEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_v_tv", activity));
        verifyNextButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_v_next_btn", activity));
        verifyIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_v_img", activity));
        verifyClearButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_v_clear_ibtn", activity));

        bindLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_ll", activity));
        phoneEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_p_et", activity));
        codeEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_fw_as_b_b_c_tv", activity));
        nextButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_c_next_btn", activity));
        phoneIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_p_img", activity));
        codeIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_c_img", activity));
        clearPhoneButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_p_clear_ibtn", activity));
        clearCodeButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_c_clear_ibtn", activity));
        codeButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_b_c_btn", activity));

        // The success panel and its confirm button are stored in fields declared further down the
        // class.
        successLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_s_ll", activity));
        confirmButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_b_s_confirm_btn", activity));
        return view;
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCodeSent(String toast) {
        showError(toast);
        codeButton.setTextColor(Color.parseColor("#31A6D2"));
        codeButton.setEnabled(false);
        codeTimer.start();
    }

    @Override
    public void onVerifyFailed(String code, String toast) {
        showError(toast);
    }

    /**
     * Redraws the progress header for step 1, 2 or 3. Tabs up to the current step get the selected
     * background, and only the current tab is drawn at the larger size. The labels up to the
     * current step take the reached colour and the rest take the pending one. Any other step value
     * changes nothing except requesting a layout.
     */
    private void updateStep(int step) {
        int normalSize = 0;
        int selectedSize = 0;
        // Tab diameters depend on orientation: 18 dp normal and 23 dp current in portrait, 13 dp
        // and 16 dp in landscape, converted to pixels for LayoutParams.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalSize = DimenUtils.dpToPx(this.activity, 18);
            selectedSize = DimenUtils.dpToPx(this.activity, 23);
        } else {
            normalSize = DimenUtils.dpToPx(this.activity, 13);
            selectedSize = DimenUtils.dpToPx(this.activity, 16);
        }
        if (step == 1) {
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams layoutParams = stepOneTab.getLayoutParams();
            layoutParams.height = selectedSize;
            layoutParams.width = selectedSize;
            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", this.activity));
            layoutParams = stepTwoTab.getLayoutParams();
            layoutParams.height = normalSize;
            layoutParams.width = normalSize;
            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", this.activity));
            layoutParams = stepThreeTab.getLayoutParams();
            layoutParams.height = normalSize;
            layoutParams.width = normalSize;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#999999"));
            successLabel.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneView.setVisibility(View.GONE);

            stepTwoLayout.setVisibility(View.GONE);
            stepTwoView.setVisibility(View.GONE);

        } else if (step == 2) {
            // In step 2, tab one keeps the selected background but shrinks back to the normal
            // size, because only the current tab is enlarged.
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams layoutParams = stepOneTab.getLayoutParams();
            layoutParams.height = normalSize;
            layoutParams.width = normalSize;
            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", this.activity));
            layoutParams = stepTwoTab.getLayoutParams();
            layoutParams.height = selectedSize;
            layoutParams.width = selectedSize;
            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", this.activity));
            layoutParams = stepThreeTab.getLayoutParams();
            layoutParams.height = normalSize;
            layoutParams.width = normalSize;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#D61318"));
            successLabel.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneView.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoView.setVisibility(View.GONE);

        } else if (step == 3) {
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams layoutParams = stepOneTab.getLayoutParams();
            layoutParams.height = normalSize;
            layoutParams.width = normalSize;
            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", this.activity));
            layoutParams = stepTwoTab.getLayoutParams();
            layoutParams.height = normalSize;
            layoutParams.width = normalSize;
            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", this.activity));
            layoutParams = stepThreeTab.getLayoutParams();
            layoutParams.height = selectedSize;
            layoutParams.width = selectedSize;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#D61318"));
            successLabel.setTextColor(Color.parseColor("#D61318"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneView.setVisibility(View.VISIBLE);

            stepTwoLayout.setVisibility(View.GONE);
            stepTwoView.setVisibility(View.VISIBLE);

        }
        // The LayoutParams above are edited in place, which does not schedule a new layout by
        // itself. Requesting a layout on the container makes the new tab sizes take effect.
        progressLayout.requestLayout();
    }

    @Override
    protected void initView() {
        // The presenter is started before any listener is attached, so it is running before the
        // first click can reach it.
        presenter.start();
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        verifyEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Entry with nextStep "Third" skips the password panel and keeps the existing ticket for
        // the bind request. The flag is cleared so that a later entry starts at step 1.
        if ("Third".equals(BindPhoneView.nextStep)) {
            BindPhoneView.nextStep = null;
            phoneLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            updateStep(2);
        } else {
            // A normal entry drops any leftover ticket, so a bind request cannot reuse one from an
            // earlier password check.
            BindPhoneView.ticket = null;
            phoneLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            updateStep(1);
        }
        // Clear buttons start hidden; the focus listeners below show each one only while its own
        // field has focus.
        verifyClearButton.setVisibility(View.GONE);
        clearPhoneButton.setVisibility(View.GONE);
        clearCodeButton.setVisibility(View.GONE);
        // A raw numeric input type requests a number keypad for the phone and code fields.
        codeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", this.activity));
        modifyLabel.setText(ResourceUtils.getStringResource("rsdk_fw_bind_phone", this.activity));

        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", this.activity));
        phoneEdit.setHint("请输入手机号");
        codeEdit.setHint("请输入验证码");
        verifyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEdit.getText().clear();
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.getText().clear();
            }
        });
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.getText().clear();
            }
        });
        // Each focus listener swaps the field icon to its selected drawable and shows the clear
        // button on focus, and reverses both when focus is lost.
        verifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_pwd_select", activity));
                    verifyClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_pwd", activity));
                    verifyClearButton.setVisibility(View.GONE);
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone_select", activity));
                } else {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", activity));
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_select", activity));
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    codeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
                    clearCodeButton.setVisibility(View.GONE);
                }
            }
        });
        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the error message or loading indicator is not
                // covered.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, verifyEdit);
                }
                // The text is trimmed, so input made only of spaces counts as empty and never
                // reaches the presenter.
                String pwd = verifyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    BindPhoneView.this.showError("请输入您的密码！");
                    return;
                }
                // The password goes to the presenter and the loading indicator starts afterwards.
                // A successful check reaches onTicketReceived, which moves the page to the bind
                // form.
                presenter.verifyPassword(pwd);
                BindPhoneView.this.startLoading();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bind fields may hold focus, so the keyboard is hidden against each of them.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, phoneEdit);
                    KeyboardUtils.hideKeyboard(activity, codeEdit);
                }
                String phone = phoneEdit.getText().toString().trim();
                // The phone is checked before the code, so only the first empty field is reported.
                if (TextUtils.isEmpty(phone)) {
                    BindPhoneView.this.showError("请输入您的手机号！");
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    BindPhoneView.this.showError("请输入您的手机验证码");
                    return;
                }
                // The tracking event is logged only after both fields pass the check, so it counts
                // real bind attempts.
                TrackFacade.nodeLog(BindPhoneView.this.activity, "account_phone_button_bang");
                // The ticket is whatever the static field holds at this moment: the one set by
                // onTicketReceived, or the one kept when entering with nextStep "Third".
                presenter.bindPhone(phone, code, ticket, bindType);
                BindPhoneView.this.startLoading();
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting a code needs only the phone number; the code field is not checked
                // here.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    BindPhoneView.this.showError("请输入您的手机号！");
                    return;
                }
                presenter.sendCode(phone, bindType);
                BindPhoneView.this.startLoading();
            }
        });
        // Confirming on the success panel leaves the page the same way the header back button
        // does.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
    }

    @Override
    public void onBindSuccess(String toast) {
        TrackFacade.nodeLog(this.activity, "account_phone_done");
        if ("phone".equals(BindPhoneView.bindType)) {
            TrackFacade.nodeLog(this.activity, "account_safe_phone_done_index");
        } else {
            TrackFacade.nodeLog(this.activity, "account_safe_email_done_index");
        }
        // The loading indicator is stopped before the success panel is shown and the header moves
        // to step 3.
        hideLoading();
        phoneLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateStep(3);
        // The ticket is spent by a successful bind, so it is cleared; then the host's
        // refreshRootPending flag is set.
        BindPhoneView.ticket = null;
        ((UserCenterManager) host).refreshRootPending = true;
    }

    private LinearLayout successLayout;
    private Button confirmButton;

    @Override
    public void onTicketReceived(String ticket, String toast) {
        showError(toast);
        BindPhoneView.ticket = ticket;
        phoneLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        updateStep(2);
    }

    @Override
    public void onShow() {
        super.onShow();
        BindPhoneView.ticket = null;
        BindPhoneView.nextStep = null;
        this.presenter.stop();
        this.codeTimer.cancel();
    }
}

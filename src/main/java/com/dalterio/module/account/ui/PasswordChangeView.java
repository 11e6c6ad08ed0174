/*
 * Runs a three-step password change page: check the current password, enter and confirm a new one,
 * then show success. One inflated layout holds a verify panel, a change panel and a success panel,
 * and only the panel for currentStep is visible while updateStepIndicator redraws the step
 * markers, labels and connectors. The button handlers validate input and call the
 * PasswordChangePresenter, which answers through onPasswordVerified, onChangeSuccess or
 * onShowError. The static fields pendingStep and currentPassword carry state across instances:
 * pendingStep can make initView jump straight to step 2, and currentPassword holds the
 * verification result that changePassword needs.
 */
package com.dalterio.module.account.ui;

import android.content.res.Configuration;
import android.graphics.Color;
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
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.contract.password.PasswordChangeCallback;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.presenter.PasswordChangePresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.TrackFacade;

public class PasswordChangeView extends BasePage implements PasswordChangeCallback {

    /**
     * Set once from the constructor.
     */
    private PasswordChangePresenter presenter;
    /**
     * Holds 1, 2 or 3. It is set before each updateStepIndicator call, and it picks which panel is
     * shown.
     */
    private int currentStep = 1;
    /**
     * Keeps the new password accepted by the save handler, so onChangeSuccess can pass it to
     * LoginManager after the presenter confirms.
     */
    private String newPassword;

    /**
     * Static, so any code can set it before the page opens. initView reads it once, and only the
     * value "Third" has an effect; that path clears it again.
     */
    public static String pendingStep;

    /**
     * Static. It holds the code from onPasswordVerified and is passed to presenter.changePassword.
     * onShow, the step-1 setup in initView and onChangeSuccess set it to null.
     */
    public static String currentPassword;


    private EditText verifyEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private Button verifyNextButton;
    private Button saveButton;
    private Button confirmButton;

    private ImageView verifyIcon;
    private ImageView newPasswordIcon;
    private ImageView confirmPasswordIcon;

    private RelativeLayout backLayout;
    private TextView titleText;

    /**
     * Parent of the step markers. updateStepIndicator calls requestLayout on it after resizing the
     * markers.
     */
    private LinearLayout processLayout;

    /**
     * Connector rows; updateStepIndicator shows at most one of them, the one after the current
     * step.
     */
    private LinearLayout step1ProcessLayout;
    private LinearLayout step2ProcessLayout;

    /**
     * Connector views; updateStepIndicator shows one for each finished step and hides the rest.
     */
    private View step1ProcessView;
    private View step2ProcessView;

    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;

    private TextView checkText;
    private TextView modifyText;
    private TextView successText;

    /**
     * Exactly one of these three panels is made visible for the current step.
     */
    private LinearLayout verifyLayout;
    private LinearLayout changeLayout;
    private LinearLayout successLayout;

    private ImageButton verifyClearButton;
    private ImageButton newPasswordClearButton;
    private ImageButton confirmPasswordClearButton;

    public PasswordChangeView(UserCenterManager host) {
        super(host);
        setPresenter(new PasswordChangePresenterImpl(activity, this));
    }

    // Highlights the given step; the current step's marker is drawn larger than the others.
    private void updateStepIndicator(int step) {
        // d27 is the larger marker size, given to the current step, and d15 goes to the others. In
        // portrait with step 2, step2Text becomes 23dp square and step1Text and step3Text become
        // 18dp; in landscape the sizes are 16dp and 13dp.
        int d15;
        int d27;

        // Any orientation other than portrait takes the smaller landscape sizes.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            d15 = DimenUtils.dpToPx(activity, 18.0f);
            d27 = DimenUtils.dpToPx(activity, 23.0f);
        }else{
            d15 = DimenUtils.dpToPx(activity, 13.0f);
            d27 = DimenUtils.dpToPx(activity, 16.0f);
        }

        // A step value other than 1, 2 or 3 changes nothing here, though the layout is still
        // requested again below.
        if (step == 1) {

            step1Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams layoutParams = step1Text.getLayoutParams();
            layoutParams.height = d27;
            layoutParams.width = d27;

            step2Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams layoutParams1 = step2Text.getLayoutParams();
            layoutParams1.height = d15;
            layoutParams1.width = d15;


            step3Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams layoutParams2 = step3Text.getLayoutParams();
            layoutParams2.height = d15;
            layoutParams2.width = d15;

            // Only the first label takes the highlight colour; the two later labels take the muted
            // colour.
            int s = Color.parseColor("#D61318");
            checkText.setTextColor(s);
            modifyText.setTextColor(Color.parseColor("#999999"));
            successText.setTextColor(Color.parseColor("#999999"));

            // In step 1 only the first connector row is shown, and both connector views are
            // hidden.
            step1ProcessLayout.setVisibility(View.VISIBLE);
            step1ProcessView.setVisibility(View.GONE);

            step2ProcessLayout.setVisibility(View.GONE);
            step2ProcessView.setVisibility(View.GONE);
        } else if (step == 2) {

            // From step 2 on, steps up to the current one use the selected background, but only
            // the current marker keeps the large size.
            step1Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams layoutParams = step1Text.getLayoutParams();
            layoutParams.height = d15;
            layoutParams.width = d15;

            step2Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams layoutParams1 = step2Text.getLayoutParams();
            layoutParams1.height = d27;
            layoutParams1.width = d27;

            step3Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams layoutParams2 = step3Text.getLayoutParams();
            layoutParams2.height = d15;
            layoutParams2.width = d15;
            int color = Color.parseColor("#D61318");

            checkText.setTextColor(color);
            modifyText.setTextColor(color);
            successText.setTextColor(Color.parseColor("#999999"));

            // The first connector switches from its row to its view, and the second row is shown
            // for the step now in progress.
            step1ProcessLayout.setVisibility(View.GONE);
            step1ProcessView.setVisibility(View.VISIBLE);

            step2ProcessLayout.setVisibility(View.VISIBLE);
            step2ProcessView.setVisibility(View.GONE);

        } else if (step == 3) {
            // Every marker and label is highlighted, and only the third marker gets the large
            // size.
            step1Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams layoutParams = step1Text.getLayoutParams();
            layoutParams.height = d15;
            layoutParams.width = d15;

            step2Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams layoutParams1 = step2Text.getLayoutParams();
            layoutParams1.height = d15;
            layoutParams1.width = d15;

            step3Text.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams layoutParams2 = step3Text.getLayoutParams();
            layoutParams2.height = d27;
            layoutParams2.width = d27;
            int red = Color.parseColor("#D61318");

            checkText.setTextColor(red);
            modifyText.setTextColor(red);
            successText.setTextColor(red);

            // Both connector rows are hidden and both connector views are shown.
            step1ProcessLayout.setVisibility(View.GONE);
            step1ProcessView.setVisibility(View.VISIBLE);

            step2ProcessLayout.setVisibility(View.GONE);
            step2ProcessView.setVisibility(View.VISIBLE);
        }

        // The layout params above were changed in place without setLayoutParams, so this call
        // makes the markers measure again at their new sizes.
        processLayout.requestLayout();
    }

    @Override
    protected View createView() {
        // Widgets are looked up by resource name through ResourceUtils. Every field stays null
        // until this runs, and initView uses all of them.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_pwd_change_layout", activity), null);

        backLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));

        step1Text = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_one_tap_tv", activity));
        step2Text = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_two_tap_tv", activity));
        step3Text = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_three_tap_tv", activity));

        step1ProcessLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_one_process_ll", activity));
        step2ProcessLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_two_process_ll", activity));

        step1ProcessView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_one_process_view", activity));
        step2ProcessView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_step_two_process_view", activity));

        checkText = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_check_tv", activity));
        modifyText = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_modify_tv", activity));
        successText = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_success_tv", activity));

        verifyLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_v_ll", activity));
        verifyEdit = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_v_tv", activity));
        verifyNextButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_v_next_btn", activity));
        verifyIcon = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_v_img", activity));

        changeLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_c_ll", activity));
        newPasswordEdit = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_c_p_et", activity));
        confirmPasswordEdit = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_c_pa_et", activity));
        saveButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_c_save_btn", activity));
        newPasswordIcon = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_c_p_img", activity));
        confirmPasswordIcon = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_c_pa_img", activity));

        successLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_s_ll", activity));
        confirmButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_s_confirm_btn", activity));

        // The parent of the step markers, kept only so updateStepIndicator can request a new
        // layout.
        processLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_process_ll", activity));

        verifyClearButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_pc_v_clear_ibtn", activity));
        newPasswordClearButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_c_p_clear_ibtn", activity));
        confirmPasswordClearButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_cp_c_pa_clear_ibtn", activity));
        return view;
    }

    @Override
    public void setPresenter(PasswordChangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShow() {
        // Clearing both statics means a stale verification code or pending jump cannot reach the
        // next time the page is used. The success confirm handler calls onShow on each page it
        // pops.
        currentPassword = null;
        pendingStep = null;
        presenter.release();
    }

    @Override
    public void onShowError(String message) {
        showError(message);
    }


    @Override
    public void onPasswordVerified(String code, String message) {
        TrackFacade.nodeLog(activity, "account_pw_change_index");
        // The presenter's code is kept in the static field, because the save handler needs it for
        // changePassword.
        currentPassword = code;
        currentStep = 2;
        // The indicator is updated before the panels swap, so the markers and the visible panel
        // match.
        updateStepIndicator(currentStep);
        verifyLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.VISIBLE);
        showError(message);
    }

    @Override
    protected void initView() {
        // The presenter starts before any widget is reset. setOnClickListener and
        // setOnFocusChangeListener replace earlier listeners, so repeat calls do not add
        // duplicates.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        // The header back button is visible during steps 1 and 2 and is hidden again by
        // onChangeSuccess.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(false);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_pwd_change", activity));
        // The static is copied once, so only this read decides the starting step.
        String tmpStep = pendingStep;
        // "Third" opens the page directly at the new-password step
        if ("Third".equals(tmpStep)) {
            // The flag is cleared at once, so the next initView starts at step 1 unless it is set
            // again. This path leaves currentPassword as it is, and the save handler then sends
            // that value.
            pendingStep = null;
            currentStep = 2;
            updateStepIndicator(currentStep);
            verifyLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.VISIBLE);
        } else {
            currentStep = 1;
            updateStepIndicator(currentStep);
            // Starting at step 1 drops any earlier verification code, so the user must verify
            // again.
            currentPassword = null;
            verifyLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
        }
        // All three inputs are cleared each time, whichever step the page opens at.
        newPasswordEdit.getText().clear();
        confirmPasswordEdit.getText().clear();
        verifyEdit.getText().clear();
        // Clear buttons start hidden and appear only while their field has focus, through the
        // focus listeners below.
        verifyClearButton.setVisibility(View.GONE);
        newPasswordClearButton.setVisibility(View.GONE);
        confirmPasswordClearButton.setVisibility(View.GONE);

        verifyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEdit.getText().clear();
            }
        });

        newPasswordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordEdit.getText().clear();
            }
        });

        confirmPasswordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordEdit.getText().clear();
            }
        });
        // The password variation masks what is typed in all three fields.
        verifyEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);


        // Each focus listener swaps its field's icon between the selected and plain drawables and
        // toggles that field's clear button.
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
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPasswordIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_pwd_select", activity));
                    newPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    newPasswordIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_pwd", activity));
                    newPasswordClearButton.setVisibility(View.GONE);
                }
            }
        });

        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmPasswordIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_pwd_select", activity));
                    confirmPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    confirmPasswordIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_pwd", activity));
                    confirmPasswordClearButton.setVisibility(View.GONE);
                }
            }
        });
        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, verifyEdit);
                }

                // The text is trimmed before it is checked and sent, so " abc " is sent to
                // verifyPassword as "abc", and whitespace alone triggers the prompt.
                String account = verifyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showError("请输入当前账号密码！");
                } else {
                    TrackFacade.nodeLog(activity, "account_pw_button_next");
                    // The result comes back asynchronously through onPasswordVerified or
                    // onShowError; loading starts right after the request.
                    presenter.verifyPassword(account);
                    startLoading();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are passed to hideKeyboard only when a keyboard is showing.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, newPasswordEdit);
                    KeyboardUtils.hideKeyboard(activity, confirmPasswordEdit);
                }
                // Both values are trimmed before the checks, so "abc " and "abc" count as
                // matching.
                String password = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();

                // The checks run in order: new password empty, confirmation empty, then mismatch.
                // Only the first failure is shown, and nothing goes to the presenter.
                if (TextUtils.isEmpty(password)) {
                    showError("请输入您的新密码！");
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    showError("请再次确认您的密码！");
                } else if (!password.equals(confirmPassword)) {
                    showError("两次输入的密码不一致！");
                } else {
                    TrackFacade.nodeLog(activity, "account_pw_button_save");
                    // The password is stored before the request so that onChangeSuccess can use
                    // it; if the request fails it remains stored until the next save.
                    newPassword = password;
                    presenter.changePassword(password, currentPassword);
                    startLoading();
                }
            }
        });
        // The success panel's exit: every page on the host's stack is popped and its onShow runs,
        // then the "user_main" page opens. The cast assumes host is a UserCenterManager, which the
        // constructor requires.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null stack skips the popping but still opens the main page.
                if (((UserCenterManager) host).pageStack != null) {
                    while (!((UserCenterManager) host).pageStack.empty()) {
                        ((UserCenterManager) host).pageStack.pop().onShow();
                    }
                }
                ((UserCenterManager) host).openPage("user_main");
            }
        });
    }

    @Override
    public void onChangeSuccess(String message) {
        // This marks the final step as reached, then clears the verification code because it is no
        // longer needed.
        TrackFacade.nodeLog(activity, "account_pw_done");
        currentPassword = null;
        currentStep = 3;
        updateStepIndicator(currentStep);
        // Hiding the back button leaves the success panel's confirm button as the only way off
        // this page.
        backLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);

        // LoginManager gets the password from the last accepted save, trimmed as in the save
        // handler.
        LoginManager.getInstance().updatePassword(newPassword);
        // The success message is shown through showError, the same path used for errors.
        showError(message);
    }

}

/*
 * Shows the last step of password recovery: two password fields, each with an eye button that
 * switches between hidden and visible text. A confirm button checks the input before asking the
 * presenter to reset the password. The code-check page fills the static fields before this page is
 * loaded, and the title shows accountName masked. On onPasswordSet the page stores an account
 * record holding the new password and the verify token, then reloads onto a login page chosen by
 * the current page key.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.SetPasswordContract;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.presenter.ResetPasswordPresenter;
import com.dalterio.module.login.session.SessionStorage;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

public class SetPasswordView extends BaseContentView<SetPasswordView> implements SetPasswordContract.View{
    /**
     * Passed as the third argument of resetPassword.
     */
    public static String username;
    public static String phoneNumber;
    /**
     * Saved as both token and verifyToken of the record built in onPasswordSet.
     */
    public static String verifyToken;
    /**
     * Sent as the account to resetPassword and shown masked in the title.
     */
    public static String accountName;
    public static boolean showPassword ;

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView titleView;
    private ImageButton toggleNewEye;
    private ImageButton toggleConfirmEye;
    private Button confirmButton;
    private SetPasswordContract.Presenter presenter;
    /**
     * Track whether each field shows plain text; both are reset to false on every bind.
     */
    private boolean newVisible = false;
    private boolean confirmVisible = false;
    /**
     * Trimmed password last sent to the presenter, kept for the record saved in onPasswordSet.
     */
    private String newPassword ;

    public SetPasswordView(Activity activity, PageManager host) {
        super(activity, host);
        ResetPasswordPresenter presenter = new ResetPasswordPresenter(this);
        setPresenter(presenter);
    }

    @Override
    protected View createView() {
        View layout = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_user_find_pwd_setting_layout", activity), null);
        titleView = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fps_title_tv", activity));
        newPasswordInput = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fps_old_et", activity));
        confirmPasswordInput = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fps_phone_pwd_et", activity));
        toggleNewEye = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fps_see_old_ibtn", activity));
        toggleConfirmEye = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fps_see_pwd_ibtn", activity));
        confirmButton = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fps_confirm_btn", activity));
        return layout;
    }

    @Override
    protected void bindData() {
        presenter.onStart();
        // The Chinese title says that the password for the masked account is being set.
        titleView.setText("正在设置账号 " + SystemUtils.maskPhoneNumber(accountName) + " 的密码");
        // Each bind restores both fields to hidden text with closed-eye icons, whatever state a
        // previous visit left.
        newVisible = false;
        confirmVisible = false;
        newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting a password input type makes TextView switch to a monospace typeface, so the
        // default typeface is set again after each change.
        newPasswordInput.setTypeface(Typeface.DEFAULT);
        toggleNewEye.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);
        toggleConfirmEye.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));

        toggleNewEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips first, then the type and icon for the new state are applied: a
                // first click makes the text visible and shows the open eye.
                newVisible = !newVisible;
                if (!newVisible) {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleNewEye.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleNewEye.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                newPasswordInput.setTypeface(Typeface.DEFAULT);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                newPasswordInput.setSelection(newPasswordInput.getText().length());
            }
        });

        toggleConfirmEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleConfirmEye.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleConfirmEye.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                confirmPasswordInput.setTypeface(Typeface.DEFAULT);
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemUtils.isHuawei()) {
                    KeyboardUtils.hideKeyboard(activity, confirmButton);
                }
                // Both values are trimmed, so "abc1 " and "abc1" count as equal, and the trimmed
                // text is what gets sent and saved.
                String newPwd = newPasswordInput.getText().toString().trim();
                String confirmPwd = confirmPasswordInput.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty new password, then
                // empty confirmation, then a mismatch. Each failure shows its Chinese message as a
                // toast through showError.
                if (TextUtils.isEmpty(newPwd)) {
                    showError("请输入您的新密码！");
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    showError("请再次输入您的密码！");
                } else if (!newPwd.equals(confirmPwd)) {
                    showError("两次输入的密码不一致！");
                } else {
                    TrackFacade.nodeLog(activity, "click_forget_setup_revise");

                    // Both page keys call resetPassword with the account, the new password and the
                    // username.
                    if (host.currentPage.equals("pwdSet_phone")) {
                        presenter.resetPassword(accountName, newPwd, username);
                    } else {
                        presenter.resetPassword(accountName, newPwd, username);
                    }
                    // The password is recorded before loading starts so onPasswordSet can save it.
                    newPassword = newPwd;
                    startLoading();
                }
            }
        });
    }

    @Override
    public void setPresenter(SetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPasswordSet(String tip) {
        showToast(tip);
        // The record gets verifyToken as both token and verifyToken, has auto-login turned off,
        // and is written through both SessionStorage and LoginStorage.
        AccountRecord account = new AccountRecord();
        account.setToken(verifyToken);
        account.setVerifyToken(verifyToken);
        account.setPassword(newPassword);
        account.setAutoLogin(false);

        SessionStorage.saveAccount(activity, account);
        LoginStorage.saveAccount(activity, account);
        TrackFacade.nodeLog(activity,"revise_forget_setup_done");

        // The phone flow returns to the phone password-login page; any other page key goes to the
        // other login page.
        if(host.currentPage.equals("pwdSet_phone")){
            host.reloadPage("pwd_phone_login");
        }else{
            host.reloadPage("rastar_login");
        }
    }


    @Override
    public void showError(String msg) {
        // Input checks and presenter errors both appear only as toasts.
        showToast(msg);
    }

    @Override
    public SetPasswordView release() {
        presenter.onStop();
        return super.release();
    }

}

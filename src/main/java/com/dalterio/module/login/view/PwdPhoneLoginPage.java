/*
 * Logs in with a password for a phone account held in the static account field, which must be set
 * before bindData runs. bindData shows that number and wires three links. The verification-code
 * link switches to the "authcode" page. The forget link copies the number into
 * FindPwdPage.savedPhone and switches to "find_pwd". The eye button toggles whether the password
 * is visible. The login button trims the password, rejects an empty one with a toast, and
 * otherwise calls presenter.login with the account and password before starting the loading state.
 * release stops the presenter before the base release.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.PwdLoginContract;
import com.dalterio.module.login.presenter.PasswordLoginPresenter;
import com.dalterio.module.track.TrackFacade;

public class PwdPhoneLoginPage extends BaseContentView<PwdPhoneLoginPage> implements PwdLoginContract.View {

    /**
     * Static and set from outside this page. It is read both for display in bindData and as the
     * login account, so the shown number and the sent one are the same.
     */
    public static String account;
    private TextView phoneText; // 手机号
    private EditText pwdInput; // 输入密码
    private ImageButton eyeButton; // 查看密码
    private Button loginButton; // 登录按钮
    private TextView verifyCodeText, forgetText; // 使用验证码登录, 忘记密码

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * true means the password is masked. bindData resets it so each binding starts masked.
     */
    private boolean pwdHidden = true;
    private PwdLoginContract.Presenter presenter;

    public PwdPhoneLoginPage(Activity activity, PageManager host) {
        super(activity, host);
        // The page creates its own presenter and passes itself in as the view.
        setPresenter(new PasswordLoginPresenter(this));
    }

    @Override
    public void setPresenter(PwdLoginContract.Presenter p) {
        this.presenter = p;
    }

    @Override
    public void onAccountSet(String account) {

    }


    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource(
                "rsdk_user_pwd_phone_login_layout", activity), null);
        phoneText = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_phone_login_phone_tv", activity));
        pwdInput = (EditText) root.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_phone_login_ra_pwd_et", activity));
        eyeButton = (ImageButton) root.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_phone_login_see_pwd_ibtn", activity));
        loginButton = (Button) root.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_phone_login_ra_btn", activity));
        verifyCodeText = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_phone_login_btn_tv1", activity));
        forgetText = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_phone_login_btn_tv2", activity));
        return root;
    }

    @Override
    protected void bindData() {
        presenter.onStart();
        // If the account is empty, the phone text keeps whatever the layout defines.
        if (!TextUtils.isEmpty(account)){
            phoneText.setText(" " + account);
        }
        verifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_password_login_verification_code");
                host.switchTo("authcode");
            }
        });

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_password_login_forget");
                // Set before switching so FindPwdPage.bindData prefills the recovery input with
                // this number.
                FindPwdPage.savedPhone = account;
                host.switchTo("find_pwd");
            }
        });

        // The icon and input type are reset together so the eye state and the field cannot
        // disagree.
        pwdHidden = true;
        eyeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting a password input type switches an EditText to a monospace font, so the default
        // typeface is restored after each change.
        pwdInput.setTypeface(Typeface.DEFAULT);
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state first, then applies the matching input type and icon.
                pwdHidden = !pwdHidden;
                if (pwdHidden) {//true 隐藏密码
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
                } else {//false 显示密码
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
                }
                pwdInput.setTypeface(Typeface.DEFAULT);
                // Puts the cursor back at the end after the input type changes.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before login only on devices this SystemUtils check
                // matches. Other devices leave it as it is.
                if (SystemUtils.isHuawei()) {
                    KeyboardUtils.hideKeyboard(activity, loginButton);
                }
                // Trimmed, so a password of only spaces counts as empty and surrounding spaces are
                // never sent.
                String pwd = pwdInput.getText().toString().trim();

                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入您的密码！");
                    return;
                }

                TrackFacade.nodeLog(activity, "click_password_login_login");
                // Login is requested before the loading state starts. Nothing shown in this page
                // stops it.
                presenter.login(account, pwd);
                startLoading();
            }
        });

    }

    @Override
    public PwdPhoneLoginPage release() {
        // The presenter is stopped before the base release.
        this.presenter.onStop();
        return super.release();
    }
}

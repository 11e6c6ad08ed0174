/*
 * Shows the code-check step of password recovery for the number in the static mobile field, which
 * the previous page fills in along with phone and verifyToken. A 60-second countdown starts as
 * soon as the page binds, because the code was already requested before switching here; resend
 * restarts it through onCodeSent. A full code goes to the presenter's verify. onVerifySuccess then
 * copies the username and the static values into SetPasswordView and reloads onto the set-password
 * page that matches the current check page.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.view.verification.OnInputListener;
import com.dalterio.framework.view.verification.SplitEditText;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.ForgetCodeContract;
import com.dalterio.module.login.presenter.FindPwdPresenter;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

public class ForgetCodeView extends BaseContentView<ForgetCodeView> implements ForgetCodeContract.View{

    public static String account ;
    /**
     * Passed on unchanged to SetPasswordView.verifyToken after a successful check.
     */
    public static String verifyToken;
    /**
     * Number the code is sent to and checked against; resend does nothing while it is empty, and
     * the page shows it masked.
     */
    public static String mobile ;
    /**
     * Passed on as SetPasswordView.phoneNumber after a successful check.
     */
    public static String phone;

    private SplitEditText codeInput;
    private TextView phoneView;
    private TextView resendView;
    private ForgetCodeContract.Presenter presenter;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One-minute countdown: ticks post the remaining seconds to mainHandler, for example 30500 ms
     * left shows "30 S", and the finish callback re-enables resend with its default red text.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resendView.setText(millisUntilFinished/1000+" S");
                    resendView.setTextColor(activity.getResources().getColor(ResourceUtils.getColorResource("rsdk_black", activity)));
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    countDownTimer.cancel();
                    resendView.setEnabled(true);
                    resendView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_authcode_layout_tips_tv1", activity)));
                    resendView.setTextColor(activity.getResources().getColor(ResourceUtils.getColorResource("rsdk_red", activity)));
                }
            });
        }
    };

    public ForgetCodeView(Activity activity, PageManager host) {
        super(activity, host);
        FindPwdPresenter presenter = new FindPwdPresenter(this);
        setPresenter(presenter);
    }

    @Override
    protected View createView() {
        View layout = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_user_find_pwd_verify_layout", activity), null);
        phoneView = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_pwd_verify_layout_phone_tv", activity));
        codeInput = layout.findViewById(ResourceUtils.getIdResource("rsdk_pwd_verify_layout_ed", activity));
        resendView = layout.findViewById(ResourceUtils.getIdResource("rsdk_pwd_verify_layout_tips_tv1", activity));
        return layout;
    }

    @Override
    protected void bindData() {
        presenter.onStart();

        // Cancel then start restarts the countdown from 60 seconds each time the page is bound.
        countDownTimer.cancel();
        countDownTimer.start();

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(mobile))
                    return ;

                TrackFacade.nodeLog(activity,"click_forget_verification_code_login_resend");
                presenter.sendCode(mobile);
                startLoading();
            }
        });


        // The number is shown masked, while the full value stays in mobile for the requests.
        phoneView.setText(SystemUtils.maskPhoneNumber(mobile));
        codeInput.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputChanged(String code) {

            }

            @Override
            public void onInputFinished(String code) {
                KeyboardUtils.hideKeyboard(activity, codeInput);
                TrackFacade.nodeLog(activity,"input_forget_verification_code_login_five");
                // mobile is passed as the contact value, with the contact type "mobile".
                presenter.verify("mobile", mobile, code, null);
                // Loading starts after the verify request is issued.
                startLoading();
            }
        });
    }



    @Override
    public void setPresenter(ForgetCodeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCodeSent(String tip) {
        showToast(tip);
        resendView.setEnabled(false);
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onVerifySuccess(String username,String tip) {
        showToast(tip);
        TrackFacade.nodeLog(activity,"input_forget_verification_code_login_five_success");
        // The static fields are filled before the reload so the set-password page can read them
        // when it binds; accountName gets the full mobile value.
        SetPasswordView.username = username;
        SetPasswordView.phoneNumber =  ForgetCodeView.phone;
        SetPasswordView.verifyToken = ForgetCodeView.verifyToken;
        countDownTimer.cancel();
        SetPasswordView.accountName = mobile;

        // Only the two check-page keys lead on; with any other current page the toast is shown but
        // no page is loaded.
        if(host.currentPage.equals("pwdCheck_phone")){
            host.reloadPage("pwdSet_phone");
        } else if(host.currentPage.equals("pwdCheck_rastar")){
            host.reloadPage("pwdSet_rastar");
        }
    }

    @Override
    public void onSendFailed(String tip) {
        showToast(tip);
        countDownTimer.cancel();
        // Removes tick and finish callbacks already queued on mainHandler, so none can overwrite
        // the reset label after the timer is cancelled.
        mainHandler.removeCallbacksAndMessages(null);
        resendView.setEnabled(true);
        if (activity != null) {
            resendView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_authcode_layout_tips_tv1", activity)));
        }
    }

    @Override
    public void resetInput(String tip) {
        showToast(tip);
        // The toast comes first, then the digits are cleared for a fresh attempt.
        codeInput.getText().clear();
    }

    @Override
    public ForgetCodeView release() {
        presenter.onStop();
        // Stops further ticks from writing to this released view.
        countDownTimer.cancel();
        return super.release();
    }

}

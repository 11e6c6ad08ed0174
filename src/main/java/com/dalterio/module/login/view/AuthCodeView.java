/*
 * Shows the SMS code-login page for the account held in the static account field, and logs in once
 * a full code has been typed. When the split input is complete it hides the keyboard and asks the
 * presenter to log in with that account and code. A 60-second CountDownTimer disables the resend
 * label and shows the seconds left. The timer starts on bind when the static state equals
 * stateSuccess, and restarts on each onCodeSent callback; onSendFailed re-enables resend. The
 * static fields must be set before bindData runs, and release stops both the presenter and the
 * timer.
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

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.verification.OnInputListener;
import com.dalterio.framework.view.verification.SplitEditText;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.AuthCodeContract;
import com.dalterio.module.login.presenter.LoginSmsPresenter;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeView extends BaseContentView<AuthCodeView> implements AuthCodeContract.View{
    public static String lastAction ;
    /**
     * Account shown on the page and sent to the presenter; it is read at bind and again on each
     * click, so a later change takes effect on the next resend or login.
     */
    public static String account ;
    /**
     * Must be non-null by the time bindData runs, because equals is called on it there; any value
     * other than stateSuccess leaves the timer stopped.
     */
    public static String state;
    public static String stateFail = "state_fail" ;
    public static String stateSuccess = "state_success";
    private SplitEditText codeInput;
    private TextView phoneView;
    private TextView resendView;
    private TextView tipView ;
    private TextView passwordLoginView;

    private AuthCodeContract.Presenter presenter;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One-minute countdown with one-second ticks; both callbacks post their view changes to
     * mainHandler so the label is updated on the main looper, and release cancels it because it
     * touches resendView and activity.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division floors the remaining time: 59400 ms left shows "59 S", and
                    // 999 ms shows "0 S".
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
                    // At the end the label is clickable again and returns to its default resend
                    // text in red.
                    resendView.setEnabled(true);
                    resendView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_authcode_layout_tips_tv1", activity)));
                    resendView.setTextColor(activity.getResources().getColor(ResourceUtils.getColorResource("rsdk_red", activity)));
                }
            });
        }
    };

    public AuthCodeView(Activity activity, PageManager host) {
        super(activity, host);
        // Each view builds its own LoginSmsPresenter around itself, so presenter is non-null from
        // construction onward.
        setPresenter(new LoginSmsPresenter(this));
    }

    @Override
    public void setPresenter(AuthCodeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View layout = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_user_authcode_layout", activity), null);
        phoneView = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_authcode_layout_phone_tv", activity));
        codeInput = layout.findViewById(ResourceUtils.getIdResource("rsdk_authcode_layout_ed", activity));
        resendView = layout.findViewById(ResourceUtils.getIdResource("rsdk_authcode_layout_tips_tv1", activity));
        passwordLoginView = layout.findViewById(ResourceUtils.getIdResource("rsdk_authcode_layout_tips_tv2", activity));
        tipView = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_authcode_layout_tv1", activity));
        // The password-login link starts hidden, so the click listener set in bindData only runs
        // if something makes it visible.
        passwordLoginView.setVisibility(View.INVISIBLE);
        return layout;
    }

    @Override
    protected void bindData() {
        // The presenter is started before the listeners are attached, and it is stopped again in
        // release.
        presenter.onStart();
        codeInput.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputChanged(String s) {

            }

            @Override
            public void onInputFinished(String code) {
                KeyboardUtils.hideKeyboard(activity, codeInput);
                TrackFacade.nodeLog(activity,"input_verification_code_login_five");
                presenter.login(account, code, "");
            }
        });

        // stateSuccess means a code was already sent before this page opened, so the countdown
        // starts at once; for any other state the resend label stays enabled with its layout text.
        if (state.equals(stateSuccess)) {
            TrackFacade.nodeLog(activity,"sent_verification_code");
            resendView.setEnabled(false);
            countDownTimer.cancel();
            countDownTimer.start();
        }

        phoneView.setText(" " + account);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no account there is nothing to send a code to, so the click does nothing
                // and no loading indicator appears.
                if(TextUtils.isEmpty(account))
                    return ;

                TrackFacade.nodeLog(activity,"click_verification_code_login_resend");
                presenter.sendCode(account);
                // Loading is shown after the request is issued; the presenter answers through
                // onCodeSent or onSendFailed.
                startLoading();
            }
        });

        passwordLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity,"click_verification_code_login_password");
                // Hands the account to the password-login page through its static field so that
                // page opens prefilled; an empty account leaves that field as it was.
                if (!TextUtils.isEmpty(account)) {
                    PwdPhoneLoginPage.account = account;
                }
                host.switchTo("pwd_phone_login");
            }
        });
    }

    @Override
    public void onCodeSent(String tip) {
        showToast(tip);
        resendView.setEnabled(false);
        // Cancel before start restarts the countdown from 60 seconds even if an earlier countdown
        // is still running.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onSendFailed(String tip) {
        showToast(tip);
        resendView.setEnabled(true);
        if (activity != null) {
            // Restores the default resend text so the label no longer shows a countdown number.
            resendView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_authcode_layout_tips_tv1", activity)));
        }
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        // After any message the typed digits are cleared, so the next attempt starts from an empty
        // input.
        codeInput.getText().clear();
    }

    @Override
    public AuthCodeView release() {
        presenter.onStop();
        // Cancelling here stops ticks that would otherwise write to this released view.
        countDownTimer.cancel();
        return super.release();
    }

    @Override
    public void loadUserId(String id) {
        if (activity == null) {
            return;
        }
        // Passes a callback to TrackFacade.reportError; the response is only parsed when its code
        // is 200 and its body is non-empty, a JSON parse error is printed, and handleError does
        // nothing.
        TrackFacade.reportError(activity, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                if (200 == response.code && !TextUtils.isEmpty(response.body)) {
                    try {
                        // the parsed result is not used
                        new JSONObject(response.body).has("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void handleError(int code, String msg) {
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void show() {
        super.show();
    }

}

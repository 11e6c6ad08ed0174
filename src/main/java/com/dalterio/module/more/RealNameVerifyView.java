/*
 * Runs a real-name verification page hosted by a floating page manager. initView wires the
 * listeners, sets the form as the default, then asks the presenter for any existing record. That
 * result arrives through showVerifiedInfo and may swap in the read-only view. The submit button
 * checks the fields and hands them to presenter.verify, whose outcome comes back through
 * onVerifySuccess or onFailure. In verify mode "2", the code button chains an identity check, an
 * SMS request and a 60-second countdown that locks the button. Network callbacks post their UI
 * changes through a main-looper Handler, and onDismiss stops the presenter and cancels the
 * countdown.
 */
package com.dalterio.module.more;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.VerifyContract;
import com.dalterio.module.account.model.VerifyInfo;
import com.dalterio.module.account.presenter.VerifyPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.common.api.IdentityApi;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.floatball.FloatPageOne;
import com.dalterio.module.floatball.FloatPageTwo;
import com.dalterio.module.floatball.MainPage;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.floatwindow.request.ModuleRequests;

/**
 * Real-name verification page with two states: an entry form for name and ID number, or the
 * already verified name and ID. When SdkConfig.verifyMode is "2", the form also needs a phone
 * number and an SMS code.
 */
public class RealNameVerifyView extends BasePage implements VerifyContract.View2 {

    /**
     * Set once by the constructor through setPresenter. initView calls start and loadVerifyInfo on
     * it, the submit button calls verify, and onDismiss calls stop.
     */
    private VerifyContract.Presenter presenter;

    private RelativeLayout backRow;
    private TextView titleText;
    private RelativeLayout nameEntryRow;
    private LinearLayout verifiedInfoLayout;
    private TextView nameLabel;
    private TextView idLabel;
    private EditText nameEdit;
    private ImageView nameIcon;
    private ImageButton nameClearButton;
    private ImageView nameErrorIcon;
    private TextView nameErrorHint;
    private TextView nameErrorText;
    private EditText idEdit;
    private ImageView idIcon;
    private ImageButton idClearButton;
    private ImageView idErrorIcon;
    private TextView idErrorHint;
    private TextView idErrorText;
    private Button submitButton;
    private TextView noticeText;
    private RelativeLayout phoneRowContainer;
    private ImageView phoneIcon;
    private EditText phoneEdit;
    private ImageButton phoneClearButton;
    private RelativeLayout authCodeRow;
    private ImageView authCodeIcon;
    private EditText authCodeEdit;
    private Button authCodeButton;

    /**
     * Static, so the value is shared by every instance. It is read only in initView, so it must be
     * set before that runs to show or hide the back row.
     */
    public static boolean backVisible = false;

    /**
     * Bound to the main looper, so the Runnables posted from the timer and HTTP callbacks touch
     * views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts down 60000 ms in 1000 ms steps. sendVerifyCode starts it, onFinish makes the code
     * button usable again, and onDismiss cancels it.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 42500 ms left gives 42500 / 1000 =
            // 42, so the button reads "42 S".
            handler.post(new Runnable() {
                public void run() {
                    authCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }
        @Override
        public void onFinish() {
            // Undoes what sendVerifyCode did when the countdown started: it enables the button,
            // resets its text colour and puts back the get-code label.
            handler.post(new Runnable() {
                public void run() {
                    authCodeButton.setEnabled(true);
                    authCodeButton.setTextColor(Color.parseColor("#666666"));
                    authCodeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    /**
     * The presenter is created here, before initView, which calls start and loadVerifyInfo on
     * it.
     */
    public RealNameVerifyView(com.dalterio.module.floatball.BasePage pageManager) {
        super(pageManager);
        // VerifyPresenterImpl is given this page as its view, so its results come back through
        // showVerifiedInfo, onVerifySuccess and onFailure.
        this.setPresenter(new VerifyPresenterImpl(activity, this));
    }

    /**
     * Packs the function name and data into an ItemInfo and sends it to the host's "web"
     * destination. The three instanceof checks cover the host types this page knows about. If the
     * host is none of them, the call does nothing.
     */
    private void notifyWeb(String funcName, String data) {
        ItemInfo info = new ItemInfo();
        info.funcName = funcName;
        info.data = data;
        if (host instanceof MainPage) {
            ((MainPage) host).navigate("web", info);
        }
        if (host instanceof FloatPageOne) {
            ((FloatPageOne) host).navigate("web", info);
        }
        if (host instanceof FloatPageTwo) {
            ((FloatPageTwo) host).navigate("web", info);
        }
    }

    /**
     * First step of the code-button chain. The identity is checked against SdkConfig.uid together
     * with the name, ID number and phone. Only a callback to onDataReceived goes on to request the
     * SMS code.
     */
    private void submitIdentity(String name, String idcard, final String phone) {
        IdentityApi.checkIdentity(activity, SdkConfig.uid, name, idcard, phone, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                // Called straight from the HTTP callback with no handler post, because
                // sendVerifyCode only starts another request. The UI updates happen later inside
                // that request's own callbacks.
                sendVerifyCode(phone);
            }
            @Override
            public void handleError(final int errorType, final String message) {
                // The error text is posted to the main thread because showError changes views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(message);
                    }
                });
            }
        });
    }

    /**
     * Sends the SMS request with purpose "verify" and SdkConfig.smsKey. The countdown only starts
     * from this success path, so a failed identity check or failed send leaves the button usable.
     */
    private void sendVerifyCode(String phone) {
        ModuleRequests.sendSmsCode(activity, new BaseHttpCallback() {
            @Override
            public void onDataReceived(final HttpResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the server's message is still shown through showError, so the
                        // user sees whatever text the response carries.
                        showError(response.message);
                        authCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                        // The button is disabled before the timer starts, so it cannot be tapped
                        // again until onFinish enables it 60 seconds later.
                        authCodeButton.setEnabled(false);
                        countdownTimer.start();
                    }
                });
            }
            @Override
            public void handleError(final int errorType, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(message);
                    }
                });
            }
        }, phone, "verify", SdkConfig.smsKey);
    }

    @Override
    protected View createView() {
        // Every layout, id, string and drawable is looked up by name through ResourceUtils rather
        // than through a generated R class. Each field below is bound here and used later by
        // initView and the callbacks.
        View v = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_id_verify_layout", activity), null);
        backRow = (RelativeLayout) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        nameEntryRow = (RelativeLayout) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_v_rl", activity));
        verifiedInfoLayout = (LinearLayout) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_s_ll", activity));
        nameEdit = (EditText) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_et", activity));
        nameIcon = (ImageView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_img", activity));
        nameLabel = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_s_name_tv", activity));
        nameClearButton = (ImageButton) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_clear_ibtn", activity));
        nameErrorIcon = (ImageView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_error_img", activity));
        nameErrorHint = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_error_wye_tv", activity));
        nameErrorText = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_error_tv", activity));
        idEdit = (EditText) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_et", activity));
        idIcon = (ImageView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_img", activity));
        idLabel = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_s_id_tv", activity));
        idClearButton = (ImageButton) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_clear_ibtn", activity));
        idErrorIcon = (ImageView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_error_img", activity));
        idErrorHint = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_error_wye_tv", activity));
        idErrorText = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_error_tv", activity));
        submitButton = (Button) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_now_btn", activity));
        phoneRowContainer = (RelativeLayout) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_rl", activity));
        phoneIcon = (ImageView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_img", activity));
        phoneEdit = (EditText) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_et", activity));
        phoneClearButton = (ImageButton) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_clear_ibtn", activity));
        authCodeRow = (RelativeLayout) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_authcode_rl", activity));
        authCodeIcon = (ImageView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_authcode_img", activity));
        authCodeEdit = (EditText) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_authcode_et", activity));
        authCodeButton = (Button) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_authcode_btn", activity));
        noticeText = (TextView) v.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_notice_tv", activity));
        // Copies the notice's text into a builder so that a colour span can be added over part of
        // it.
        CharSequence text = noticeText.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        try {
            // Highlight the notification part of the notice in red
            Resources res = activity.getResources();
            // Loads the notification phrase whose position in the notice decides which span is
            // coloured red.
            String msg = res.getString(ResourceUtils.getStringResource("rsdk_common_id_verify_notice_notification", activity));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // If the phrase is not in the notice, indexOf gives -1 and setSpan throws. The catch
            // below handles that, and the notice is still set, only without the red part.
            builder.setSpan(redSpan, builder.toString().indexOf(msg), builder.toString().indexOf(msg) + msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // LinkMovementMethod lets any clickable spans in the notice react to taps, which a plain
        // TextView would ignore.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        noticeText.setText(builder);
        return v;
    }

    /**
     * Routes the presenter's failure codes. Code 4022 marks the name field and code 4015 marks the
     * ID field with an inline error. Any other code shows the server message through showError.
     */
    @Override
    public void onFailure(int i, String s) {
        if(i == 4022){
            nameErrorText.setText("请输入正确的姓名");
            // The hint's width has to match the error text. That width is only known after layout,
            // so the sizing waits for a pre-draw pass.
            final ViewTreeObserver vto = nameErrorText.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // On the first pass the error text may still be GONE with width 0. The views
                    // are made visible here, and a later pass sees the real width.
                    ViewGroup.LayoutParams params = nameErrorHint.getLayoutParams();
                    params.width = nameErrorText.getWidth();
                    nameErrorHint.setLayoutParams(params);
                    nameClearButton.setVisibility(View.GONE);
                    nameErrorIcon.setVisibility(View.VISIBLE);
                    nameErrorHint.setVisibility(View.VISIBLE);
                    nameErrorText.setVisibility(View.VISIBLE);
                    // The listener detaches only once the width is nonzero. Until then it runs
                    // again on each frame and keeps copying the width.
                    if (nameErrorText.getWidth() != 0) {
                        nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        } else if(i == 4015){
            // Same inline-error flow as the name branch, but it copies getMeasuredWidth into the
            // hint instead of getWidth.
            idErrorText.setText("请输入正确的身份证号码");
            final ViewTreeObserver vto = idErrorText.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = idErrorHint.getLayoutParams();
                    params.width = idErrorText.getMeasuredWidth();
                    idErrorHint.setLayoutParams(params);
                    idClearButton.setVisibility(View.GONE);
                    idErrorIcon.setVisibility(View.VISIBLE);
                    idErrorHint.setVisibility(View.VISIBLE);
                    idErrorText.setVisibility(View.VISIBLE);
                    if (idErrorText.getWidth() != 0) {
                        idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else {
            // Any code other than 4022 or 4015 lands here, and the server message is shown as
            // given.
            showError(s);
        }
    }

    @Override
    public void setPresenter(VerifyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the read-only record when the name and ID are both non-empty and the status is either
     * "1" or null. For example, status "0" with both fields filled falls to the form branch. Null
     * info or an empty name also falls to the form branch.
     */
    @Override
    public void showVerifiedInfo(VerifyInfo info) {
        if (info != null && "1".equals(info.status) && !TextUtils.isEmpty(info.realName) && !TextUtils.isEmpty(info.idCard)) {
            // Only the two verified branches set this flag. The form branch leaves
            // SdkConfig.realNameVerified as it was.
            SdkConfig.realNameVerified = true;
            nameEntryRow.setVisibility(View.GONE);
            verifiedInfoLayout.setVisibility(View.VISIBLE);
            // Each label is the localized prefix followed by the raw value from the record.
            nameLabel.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_name", activity)) + info.realName);
            idLabel.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_id_card", activity)) + info.idCard);
        } else if (info != null && info.status == null && !TextUtils.isEmpty(info.realName) && !TextUtils.isEmpty(info.idCard)) {
            SdkConfig.realNameVerified = true;
            nameEntryRow.setVisibility(View.GONE);
            verifiedInfoLayout.setVisibility(View.VISIBLE);
            nameLabel.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_name", activity)) + info.realName);
            idLabel.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_id_card", activity)) + info.idCard);
        } else {
            nameEntryRow.setVisibility(View.VISIBLE);
            verifiedInfoLayout.setVisibility(View.GONE);
        }
        // Runs after either branch, so the layout updates whichever view was swapped in.
        refreshLayout();
    }

    @Override
    public void onVerifySuccess(String error) {
        // The parameter is shown as the success message before the host is dismissed.
        showError(error);
        // The host is dismissed first. The flag is set and LoginManager notified right after, in
        // the same call.
        host.controller.dismiss();
        SdkConfig.realNameVerified = true;
        LoginManager.getInstance().onRealNameVerified();
    }

    @Override
    protected void initView() {
        // Subscribe comes first. loadVerifyInfo runs at the end of this method, after the defaults
        // below that show the entry form. Any showVerifiedInfo result it leads to is therefore applied
        // over those defaults.
        presenter.start();
        // Uses the static flag at this moment, so changing backVisible later does not affect a
        // page that is already built.
        if (backVisible) {
            backRow.setVisibility(View.VISIBLE);
        } else {
            backRow.setVisibility(View.GONE);
        }
        backRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_id_verify", activity));
        titleText.getPaint().setFakeBoldText(true);
        // Checks name, then ID, then, in mode "2", phone and code, and stops at the first empty
        // one with a fixed message. Values are trimmed first, so input made only of spaces counts
        // as empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String idcard = idEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showError("请输入您的姓名！");
                    return;
                }
                if (TextUtils.isEmpty(idcard)) {
                    showError("请输入您的身份证号！");
                    return;
                }
                // They stay null outside mode "2", so the presenter receives null phone and code
                // in that case.
                String mobile = null;
                String code = null;
                // Verify type "2" also requires a phone number and SMS code
                if (SdkConfig.verifyMode.equals("2")) {
                    // SdkConfig.verifyMode must be non-null here, because equals is called on it
                    // directly.
                    mobile = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        showError("请输入您的手机！");
                        return;
                    }
                    code = authCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showError("请输入您的手机验证码！");
                        return;
                    }
                }
                // The mode is passed along so that the presenter sees the same type this form
                // validated against.
                presenter.verify(name, idcard, SdkConfig.verifyMode, mobile, code);
            }
        });
        // Default state: the entry form shows and the verified view is hidden. If loadVerifyInfo
        // finds a record, showVerifiedInfo overrides this.
        nameEntryRow.setVisibility(View.VISIBLE);
        verifiedInfoLayout.setVisibility(View.GONE);
        // Clear buttons start hidden. Later, focus and typing decide when they show.
        nameClearButton.setVisibility(View.GONE);
        idClearButton.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.getText().clear();
            }
        });
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.getText().clear();
            }
        });
        // The ID field keeps the text class but adds the URI variation, which changes the keyboard
        // layout the IME offers. The name field stays plain text.
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        idEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, hides the name error that onFailure may have
                // shown.
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
                // Focus swaps in the selected icon and shows the clear button. Losing focus puts
                // back the plain icon and hides the button.
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_user_select", activity));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_user", activity));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_id_select", activity));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_id", activity));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        // Name error views start hidden. onFailure shows them, and focus, typing or tapping the
        // icon hides them.
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorHint.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Submit is enabled only while every field required by verifyMode is non-empty.
                // With type "2", the phone and code fields count too.
                if (SdkConfig.verifyMode.equals("2")) {
                    if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0 || phoneEdit.getText().length() == 0 || authCodeEdit.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } else {
                    if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
                // Runs on every change, even one that empties the field, so the clear button stays
                // visible after the text is cleared.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
        // Tapping the error icon clears the name, puts focus back in the field and swaps the error
        // views for the clear button.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.getText().clear();
                nameEdit.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });
        // Error views start hidden. onFailure shows them, and focus change, typing or tapping the
        // icon hides them.
        idErrorIcon.setVisibility(View.GONE);
        // Together with the icon above, this completes the hidden start state for the ID error
        // views.
        idErrorHint.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        // Mirrors the name watcher. It recomputes whether submit is allowed across all required
        // fields and hides the ID error.
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the phone and code fields even when only the ID changed. Submit stays
                // disabled until all four are filled.
                if (SdkConfig.verifyMode.equals("2")) {
                    if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0 || phoneEdit.getText().length() == 0 || authCodeEdit.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } else {
                    if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
                // Shown on any edit, including one that empties the field, and it replaces the
                // error views.
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        // Same reset as the name icon: it clears the ID, restores focus and hides the error.
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.getText().clear();
                idEdit.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });
        // Both rows are hidden by default. Only the mode "2" branch below shows them and attaches
        // their listeners.
        phoneRowContainer.setVisibility(View.GONE);
        authCodeRow.setVisibility(View.GONE);
        if (SdkConfig.verifyMode.equals("2")) {
            phoneRowContainer.setVisibility(View.VISIBLE);
            authCodeRow.setVisibility(View.VISIBLE);
            // setRawInputType asks for a numeric keyboard without changing the field's key
            // listener.
            phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone_select", activity));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", activity));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            // Installed only in mode "2", so it checks all four fields without testing the mode
            // again.
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0 || phoneEdit.getText().length() == 0 || authCodeEdit.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                    // Shows the clear button after every change, matching the name and ID
                    // watchers.
                    phoneClearButton.setVisibility(View.VISIBLE);
                }
                @Override
                public void afterTextChanged(Editable editable) { }
            });
            // Hidden at start. The focus listener and the watcher above decide when it shows.
            phoneClearButton.setVisibility(View.GONE);
            // Clearing the phone number puts focus back in the field, so the user can type again
            // right away.
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEdit.getText().clear();
                    phoneEdit.requestFocus();
                }
            });
            // IME_FLAG_NO_EXTRACT_UI stops the keyboard's full-screen extract editor from covering
            // the page, for example in landscape.
            phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            authCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // The field is cleared before its watcher is attached, so this clear does not trigger
            // the submit check.
            authCodeEdit.getText().clear();
            authCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_select", activity));
                    } else {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
                    }
                }
            });
            // The code field only affects whether submit is enabled. It has no clear button or
            // error views of its own.
            authCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (nameEdit.getText().length() == 0 || idEdit.getText().length() == 0 || phoneEdit.getText().length() == 0 || authCodeEdit.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) { }
            });
            authCodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Starts the SMS chain: submitIdentity, then sendVerifyCode, then the countdown. The
            // code field is not checked here, because the code is what this button requests.
            authCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same trim-and-check order as the submit button, so an empty field
                    // is reported with the same message from either button.
                    String username = nameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        showError("请输入您的姓名！");
                        return;
                    }
                    String usernum = idEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(usernum)) {
                        showError("请输入您的身份证号！");
                        return;
                    }
                    String phonenum = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phonenum)) {
                        showError("请输入您的手机号！");
                        return;
                    }
                    // This triggers network calls only. The button is disabled only once the SMS
                    // request succeeds.
                    submitIdentity(username, usernum, phonenum);
                }
            });
        }
        // Called last so that its result is applied over the defaults set above, as the comment at
        // the start of this method explains.
        presenter.loadVerifyInfo();
        onViewReady();
    }

    @Override
    public void onDismiss() {
        // Stops the presenter and cancels the countdown, so no pending tick or finish callback
        // touches the code button after the page is gone.
        presenter.stop();
        countdownTimer.cancel();
    }

}

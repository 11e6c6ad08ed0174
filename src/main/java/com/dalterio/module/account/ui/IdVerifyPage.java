/*
 * Runs the real-name verification page in the user center, where the user enters a name and ID
 * number and, when SdkConfig.verifyMode is "2", also a phone number and SMS code. The constructor
 * attaches a VerifyPresenterImpl, createView inflates and binds the widgets, and initView wires
 * the listeners, asks the presenter for stored info and starts the loading indicator. The
 * presenter answers through showVerifiedInfo, onVerifySuccess and onFailure. The SMS path runs
 * checkIdentity, then sendSmsCode, then a 60-second countdown. Network and timer callbacks reach
 * the views only through mainHandler, and the page reads and writes static SdkConfig fields.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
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
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.TrackFacade;

/**
* 实名认证
*/
public class IdVerifyPage extends BasePage implements VerifyContract.View2{

    private RelativeLayout headerBackLayout;
    private TextView headerTitle;
    /**
     * verifiedLayout and infoLayout are toggled as a pair: initView shows verifiedLayout and hides
     * infoLayout, and showVerifiedInfo swaps them once stored verification data arrives.
     */
    private RelativeLayout verifiedLayout;
    private LinearLayout infoLayout;
    //姓名
    private EditText nameEdit;
    private ImageView nameIcon;
    private TextView nameText;
    private ImageButton nameClearButton;
    /**
     * The icon, hint and text for a name error are always shown or hidden together; onFailure
     * shows them for code 4022, and focus changes, typing or tapping the icon hide them.
     */
    private ImageView nameErrorIcon;
    /**
     * The width of this hint is set at draw time to match nameErrorText, so it lines up with
     * whatever message the text carries.
     */
    private TextView nameErrorHint;
    private TextView nameErrorText;
    //身份证号码
    private EditText idEdit;
    private ImageView idIcon;
    private TextView idText;
    private ImageButton idClearButton;
    private ImageView idErrorIcon;
    private TextView idErrorHint;
    private TextView idErrorText;
    //提交按钮
    private Button submitButton;
    /**
     * Assigned from the constructor through setPresenter, so it is non-null before initView calls
     * start and loadVerifyInfo.
     */
    private VerifyContract.Presenter presenter;
    /**
     * Bound to the main looper so that HTTP callbacks and countdown ticks can post their view
     * updates onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    //手机号
    private RelativeLayout phoneLayout;
    private ImageView phoneIcon;
    private EditText phoneEdit;
    private ImageButton phoneClearButton;
    //验证码
    private RelativeLayout authCodeLayout;
    private ImageView authCodeIcon;
    private EditText authCodeEdit;
    private Button authCodeButton;

    /**
     * Holds a notice whose text is partly recoloured in createView.
     */
    private TextView noticeText;

    /**
     * Passes the activity inherited from BasePage to the presenter, with this page as the view the
     * presenter reports back to.
     */
    public IdVerifyPage(UserCenterManager mController) {
        super(mController);
        setPresenter(new VerifyPresenterImpl(activity, this));

    }

    @Override
    protected View createView() {
        // Layouts and ids are looked up by name at runtime through ResourceUtils, so each string
        // here must match a resource in the host package.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_id_verify_layout", activity), null);
        headerBackLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        headerTitle = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        verifiedLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_v_rl", activity));
        infoLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_s_ll", activity));

        nameEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_et", activity));
        nameIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_img", activity));
        nameText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_s_name_tv", activity));
        nameClearButton = (ImageButton)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_clear_ibtn", this.activity));
        nameErrorIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_error_img", activity));
        nameErrorHint = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_error_wye_tv", activity));
        nameErrorText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_name_error_tv", activity));

        idEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_et", activity));
        idIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_img", activity));
        idText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_s_id_tv", activity));
        idClearButton = (ImageButton)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_clear_ibtn", this.activity));
        idErrorIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_error_img", activity));
        idErrorHint = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_error_wye_tv", activity));
        idErrorText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_id_error_tv", activity));
        submitButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_now_btn", activity));

        phoneLayout = (RelativeLayout)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_rl", this.activity));
        phoneIcon = (ImageView)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_img", this.activity));
        phoneEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_et", this.activity));
        phoneClearButton = (ImageButton)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_phone_clear_ibtn", this.activity));

        authCodeLayout = (RelativeLayout)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_authcode_rl", this.activity));
        authCodeIcon = (ImageView)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_authcode_img", this.activity));
        authCodeEdit = (EditText)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_authcode_et", this.activity));
        authCodeButton = (Button)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_authcode_btn", this.activity));

        noticeText = (TextView)view.findViewById(ResourceUtils.getIdResource("rsdk_fw_iv_notice_tv", this.activity));
        //高亮设置
        CharSequence content = noticeText.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);
        try {
            String notification = activity.getResources().getString(ResourceUtils.getStringResource("rsdk_common_id_verify_notice_notification", this.activity));
            // The span covers the first occurrence of the phrase; for example, a 4-character
            // phrase found at index 10 is coloured over [10, 14). If the phrase is absent, indexOf
            // returns -1, setSpan throws, and the catch leaves the notice uncoloured instead of
            // failing the page.
            builder.setSpan(new ForegroundColorSpan(Color.RED), builder.toString().indexOf(notification), builder.toString().indexOf(notification) + notification.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // LinkMovementMethod lets any clickable spans in the notice respond to taps; setText then
        // replaces the original text with the span-carrying builder.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        noticeText.setText(builder);

        return view;
    }

    @Override
    protected void initView() {
        // The presenter is started before any listener can call verify.
        presenter.start();
        headerBackLayout.setVisibility(View.VISIBLE);
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        headerTitle.setText(ResourceUtils.getStringResource("rsdk_fw_id_verify", activity));
        // Fake bold makes the paint draw a heavier title without needing a bold font resource.
        headerTitle.getPaint().setFakeBoldText(true);
        /*点击提交*/
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty here, even
                // though the text watchers count raw length and may already have enabled the
                // button.
                String realName = nameEdit.getText().toString().trim();
                String pid = idEdit.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    showError("请输入您的姓名！");
                    return;
                }
                if (TextUtils.isEmpty(pid)) {
                    showError("请输入您的身份证号！");
                    return;
                }
                // In mode "2" the presenter gets the phone and SMS code; in any other mode it gets
                // nulls for both.
                if (SdkConfig.verifyMode.equals("2")){
                    String phone = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showError("请输入您的手机！");
                        return;
                    }
                    String verifyCode = authCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        showError("请输入您的手机验证码！");
                        return;
                    }

                    presenter.verify(realName, pid, SdkConfig.verifyMode, phone, verifyCode);
                }else {
                    presenter.verify(realName, pid, SdkConfig.verifyMode, null, null);
                }
                // Tracking runs only after verify has been dispatched, so clicks stopped by an
                // empty field are not logged.
                TrackFacade.nodeLog(activity, "account_real_button");
            }
        });

        // Start in the unverified state with the form visible; showVerifiedInfo may switch to the
        // info view after loadVerifyInfo answers.
        verifiedLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);

        // Clear buttons stay hidden until their field gains focus or receives text.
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
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The ID field uses a text class rather than a number class, so letters as well as digits
        // can be typed.
        idEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        // Every focus change, gained or lost, hides the name error views; the icon and clear
        // button then follow the focus state.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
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

        nameErrorIcon.setVisibility(View.GONE);
        nameErrorHint.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        // Recomputes whether submit is enabled on every change to the name field, using the same
        // rule as the other watchers.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Outside mode "2" only name and ID must be non-empty; in mode "2" phone and code
                // are required too. Example: name "A" with an empty ID leaves the button disabled.
                if (!SdkConfig.verifyMode.equals("2")){
                    if ((nameEdit.getText().length() == 0) || (idEdit.getText().length() == 0)) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }else {
                    if ((nameEdit.getText().length() == 0)||(idEdit.getText().length()==0)
                            ||(phoneEdit.getText().length()==0)||(authCodeEdit.getText().length() == 0)){
                        submitButton.setEnabled(false);
                    }else {
                        submitButton.setEnabled(true);
                    }
                }
                // Typing brings back the clear button and hides any name error left over from an
                // earlier failure.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping the error icon resets the field: it clears the text, refocuses the field and
        // swaps the error views back for the clear button.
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

        idErrorIcon.setVisibility(View.GONE);
        idErrorHint.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        // Mirrors the name watcher for the ID field, with the same enable rule for submit.
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!SdkConfig.verifyMode.equals("2")){
                    if ((nameEdit.getText().length() == 0) || (idEdit.getText().length() == 0)) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }else {
                    if ((nameEdit.getText().length() == 0)||(idEdit.getText().length()==0)
                            ||(phoneEdit.getText().length()==0)||(authCodeEdit.getText().length() == 0)){
                        submitButton.setEnabled(false);
                    }else {
                        submitButton.setEnabled(true);
                    }
                }
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same reset as the name error icon, applied to the ID field.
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

        // Phone and code rows are hidden by default; they are shown, and their listeners attached,
        // only in mode "2".
        phoneLayout.setVisibility(View.GONE);
        authCodeLayout.setVisibility(View.GONE);
        if (SdkConfig.verifyMode.equals("2")){
            phoneLayout.setVisibility(View.VISIBLE);
            authCodeLayout.setVisibility(View.VISIBLE);

            // setRawInputType switches to a numeric keyboard without changing how the text is
            // transformed for display.
            phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone_select", activity));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    }else {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_phone", activity));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // No mode check is needed here, because this watcher is only attached in mode
                    // "2", where all four fields are required.
                    if ((nameEdit.getText().length() == 0)||(idEdit.getText().length()==0)
                        ||(phoneEdit.getText().length()==0)||(authCodeEdit.getText().length() == 0)){
                        submitButton.setEnabled(false);
                    }else {
                        submitButton.setEnabled(true);
                    }
                    phoneClearButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Hidden until the phone field gains focus or receives text; tapping it clears the
            // number and keeps focus in the field.
            phoneClearButton.setVisibility(View.GONE);
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEdit.getText().clear();
                    phoneEdit.requestFocus();
                }
            });
            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a full-screen edit box, which
            // matters mostly in landscape.
            phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            authCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // Starts the code field empty whenever the view is set up.
            authCodeEdit.getText().clear();
            authCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_select", activity));
                    }else {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", activity));
                    }
                }
            });
            authCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if ((nameEdit.getText().length() == 0)||(idEdit.getText().length()==0)
                        ||(phoneEdit.getText().length()==0)||(authCodeEdit.getText().length() == 0)){
                        submitButton.setEnabled(false);
                    }else {
                        submitButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            authCodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            // Requesting a code validates name, ID and phone but not the code itself, then hands
            // off to submitVerify, which checks the identity before any SMS is sent.
            authCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realName = nameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(realName)) {
                        showError("请输入您的姓名！");
                        return;
                    }
                    String pid = idEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pid)) {
                        showError("请输入您的身份证号！");
                        return;
                    }
                    String phone = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showError("请输入您的手机号！");
                        return;
                    }
                    submitVerify(realName,pid,phone);
                }
            });
        }

        presenter.loadVerifyInfo();

        startLoading();
    }

    /**
     * Calls IdentityApi.checkIdentity with the current SdkConfig.uid. Only on success does it go
     * on to sendVerifyCode. Errors are posted to the main thread before showing, because the
     * callback may arrive off the UI thread.
     */
    private void submitVerify(final String realName, String pid, final String phone){
        Activity context = IdVerifyPage.this.activity;
        IdentityApi.checkIdentity(context, SdkConfig.uid, realName, pid, phone, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                sendVerifyCode(phone);
            }
            @Override
            public void handleError(int errorCode, final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(message);
                    }
                });
            }

        });
    }

    /**
     * Requests an SMS code for the phone with the "verify" purpose and SdkConfig.smsKey. On
     * success it shows the server's message, recolours and disables the code button, and starts
     * the countdown. The button stays disabled until the countdown's onFinish enables it again.
     */
    private void sendVerifyCode(String phone){
        Activity context = IdVerifyPage.this.activity;
        ModuleRequests.sendSmsCode(context, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                final HttpResponse lResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(lResponse.msg);
                        authCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                        authCodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                });

            }

            @Override
            public void handleError(int errorCode , final String errorMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(errorMsg);
                    }
                });
            }
        }, phone, "verify", SdkConfig.smsKey);
    }

    private void switchPage(String target) {
        ((UserCenterManager) host).openPage(target);
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms. Each tick shows the whole seconds left, rounded
     * down; for example, 59400 ms shows "59 S". The field is created once with the page, so the
     * same timer is started for each code request and cancelled by onShow.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000,1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    authCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When the countdown ends, the button is enabled again, its text colour is
                    // reset, and its label goes back to the get-code string.
                    authCodeButton.setEnabled(true);
                    authCodeButton.setTextColor(Color.parseColor("#666666"));
                    authCodeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", activity));
                }
            });

        }
    };

    /**
     * Called from the constructor; it is the only place presenter is assigned.
     */
    @Override
    public void setPresenter(VerifyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showVerifiedInfo(VerifyInfo verifyInfo) {
        // Two cases count as already verified, and both need a non-empty name and ID card: status
        // "1", or a null status. For example, status "0" with both values present, or status "1"
        // with an empty idCard, falls through to the form.
        if (verifyInfo != null && "1".equals(verifyInfo.status) && !TextUtils.isEmpty(verifyInfo.realName) && !TextUtils.isEmpty(verifyInfo.idCard)) {
            SdkConfig.realNameVerified = true;
            verifiedLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            // Each line is the localized label followed directly by the stored value, with no
            // separator added here.
            nameText.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_name", activity)) + verifyInfo.realName);
            idText.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_id_card", activity)) + verifyInfo.idCard);
        } else if (verifyInfo != null && verifyInfo.status == null && !TextUtils.isEmpty(verifyInfo.realName) && !TextUtils.isEmpty(verifyInfo.idCard)) {
            SdkConfig.realNameVerified = true;
            verifiedLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            nameText.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_name", activity)) + verifyInfo.realName);
            idText.setText(activity.getString(ResourceUtils.getStringResource("rsdk_fw_id_card", activity)) + verifyInfo.idCard);

        } else {
            verifiedLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);

        }
        // Runs on every branch, so the loading indicator started in initView always ends when the
        // info arrives.
        hideLoading();
    }

    @Override
    public void onVerifySuccess(String message) {
        // On success, the page tracks the event, shows the message, dismisses the host controller,
        // records the verified flag, and then notifies LoginManager.
        TrackFacade.nodeLog(this.activity, "account_real_done");
        showError(message);
        host.controller.dismiss();
        SdkConfig.realNameVerified = true;
        LoginManager.getInstance().onRealNameVerified();
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // The error text is set first, but its width is only known after layout, so a pre-draw
        // listener sizes the hint and reveals the error views. The text starts out GONE with width
        // 0, so the first pass only makes it visible and keeps the listener. A later pass sees a
        // non-zero width, sizes the hint to it and removes the listener. Returning true lets each
        // draw go ahead.
        if (errorCode == 4022) { //姓名信息有误
            nameErrorText.setText("请输入正确的姓名");
            ViewTreeObserver vto = nameErrorText.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams layoutParams = nameErrorHint.getLayoutParams();
                    layoutParams.width = nameErrorText.getWidth();
                    nameErrorHint.setLayoutParams(layoutParams);
                    nameClearButton.setVisibility(View.GONE);
                    nameErrorIcon.setVisibility(View.VISIBLE);
                    nameErrorHint.setVisibility(View.VISIBLE);
                    nameErrorText.setVisibility(View.VISIBLE);
                    if (nameErrorText.getWidth() != 0){
                        nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else if (errorCode == 4015) { //身份证号码有误
            idErrorText.setText("请输入正确的身份证号码");
            ViewTreeObserver vto = idErrorText.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams layoutParams = idErrorHint.getLayoutParams();
                    // This branch uses the measured width, while the name branch uses the laid-out
                    // width; both gate removal of the listener on getWidth.
                    layoutParams.width = idErrorText.getMeasuredWidth();
                    idErrorHint.setLayoutParams(layoutParams);
                    idClearButton.setVisibility(View.GONE);
                    idErrorIcon.setVisibility(View.VISIBLE);
                    idErrorHint.setVisibility(View.VISIBLE);
                    idErrorText.setVisibility(View.VISIBLE);
                    if (idErrorText.getWidth() != 0){
                        idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else {
            // Any other code only shows the message; the field error views stay as they were.
            showError(message);
        }

    }

    @Override
    public void onShow() {
        // Stops the presenter and cancels any running countdown.
        presenter.stop();
        countDownTimer.cancel();
    }
}

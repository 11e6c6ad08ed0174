/*
 * Shows a real-name verification dialog: the user enters a name and ID number, plus a phone number
 * and SMS code when SdkConfig.verifyMode is "2", and submits them to IdentityApi. onCreateView
 * inflates and binds the views and sets the cancel rules; setUiBeforeShow clears the fields and
 * attaches listeners. Text watchers enable the verify button only while every required field is
 * non-empty. In mode "2" the code button runs verifyPhoneNumber, then sendVerifyCode, and a
 * 60-second timer locks the button. A successful verifyIdentity updates SdkConfig flags,
 * dismisses, calls checkAge, and either logs out when the server denies login or reports through
 * VerifyListener.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.api.IdentityApi;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.login.LoginManager;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名制
 */
public class IdVerifyDialog extends BaseDialog<IdVerifyDialog> {
    // 顶部关闭按钮 / 切换账号按钮
    private ImageButton closeButton;

    //姓名输入框
    private EditText nameInput;

    //姓名icon
    private ImageView nameIcon;

    //姓名输入框清除按钮
    private ImageButton nameClearButton;

    //身份证号码输入框
    private EditText idInput;

    //身份证号码icon
    private ImageView idIcon;

    //身份证号码输入框清除按钮
    private ImageButton idClearButton;

    //立即验证按钮
    private Button verifyButton;

    // 提示文本
    private TextView noticeText;

    private RelativeLayout contentLayout;

    // 标识是否为切换账号模式
    private boolean switchAccount = false;

    // 销毁回调
    private VerifyListener listener;

    /**
     * Phone row views. They are made visible and wired only when verifyMode is "2"; otherwise they
     * stay hidden and are never read.
     */
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private ImageButton phoneClearButton;
    private ImageView phoneIcon;

    /**
     * SMS code row views, used under the same mode "2" rule as the phone row. authCodeButton is
     * also driven by countDownTimer.
     */
    private RelativeLayout authCodeLayout;
    private EditText authCodeInput;
    private Button authCodeButton;
    private ImageView authCodeIcon;

    // 主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * isSwitch picks the close button's icon and action (log out vs. close) and makes the dialog
     * non-cancelable by back press; listener receives onFinished on the closing paths.
     */
    public IdVerifyDialog(Context context, boolean isSwitch, VerifyListener listener) {
        super(context, true);
        switchAccount = isSwitch;
        this.listener = listener;
    }

    /**
     * 获取年龄信息并提示
     */
    private void checkAge() {
        // Fire-and-forget: failures only print a stack trace, and nothing waits for the result, so
        // the success path of verifyIdentity continues at once.
        try {
            ModuleRequests.requestCertificationInfo(mContext, new BaseHttpCallback() {
                @Override
                public void onDataReceived(HttpResponse response) {
                    try {
                        // response.data is expected to be a JSON object; malformed data lands in
                        // the JSONException catch and nothing is shown or sent.
                        JSONObject object = new JSONObject(response.data);
                        // The tip appears only for ages 1 to 17 and only when needAgeCheck is set.
                        // For example, age 16 shows AgeTipDialog, while 0, a negative value or 18
                        // shows nothing.
                        if (SdkConfig.needAgeCheck && object.has("age")) {
                            int age = JsonUtils.getInt(object, "age");
                            if (age > 0 && age < 18) {
                                new AgeTipDialog(mContext).show();
                            }
                        }
                        // Uploading the age to the online service depends only on the key being
                        // present and the connection, not on needAgeCheck, so it runs even when no
                        // tip is shown.
                        if (object.has("age") && OnLineManager.getInstance().isConnected()) {
                            //在线服务, 上传年龄
                            OnLineManager.getInstance().sendMessage(mContext,
                                    OnLineManager.getInstance().buildRealNameMessage(object.getString("age"),mContext));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Errors from the certification request are ignored; the user already passed
                // verification at this point.
                @Override
                public void handleError(int code, String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送短信验证码
    private void sendVerifyCode(final String phone){
        // Requests an SMS for the given phone with the "verify" scene and SdkConfig.smsKey. It is
        // reached only after checkIdentity succeeds in verifyPhoneNumber.
        ModuleRequests.sendSmsCode(mContext, new BaseHttpCallback() {
            @Override
            public void onDataReceived(final HttpResponse response) {
                // View changes are posted to the main looper so they run on the UI thread whatever
                // thread delivers the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(response.message);
                        authCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                        // The button stays disabled until countDownTimer.onFinish re-enables it,
                        // which blocks repeat requests for 60 seconds.
                        authCodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                });

            }

            @Override
            public void handleError(int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the timer is not started, so the code button stays usable for
                        // another attempt.
                        showToast(msg);
                    }
                });
            }
        }, phone, "verify", SdkConfig.smsKey);
    }

    //校验姓名、身份证与手机号, 成功后发送验证码
    private void verifyPhoneNumber(final String name, final String idNumber, final String phone){
        // Server-side pre-check of name, ID and phone for SdkConfig.uid; only when it succeeds is
        // the SMS actually sent, so a mismatched identity never triggers a message.
        IdentityApi.checkIdentity(mContext, SdkConfig.uid,
                name, idNumber, phone, new BaseHttpCallback() {
                    @Override
                    public void onDataReceived(HttpResponse response) {
                        sendVerifyCode(phone);
                    }

                    @Override
                    public void handleError(int code, final String msg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(msg);
                            }
                        });
                    }
                });
    }

    /**
     * 验证
     *
     * @param name  真实姓名
     * @param idNumber 身份证
     */
    private void verifyIdentity(String name, String idNumber, String mode, String phone, String verifyCode) {
        // mode is SdkConfig.verifyMode; phone and verifyCode are null outside mode "2" (see the
        // verify button handler).
        IdentityApi.verifyIdentity(mContext, SdkConfig.uid,
                name, idNumber, mode, phone, verifyCode, new BaseHttpCallback() {
                    @Override
                    public void onDataReceived(HttpResponse response) {
                        TrackFacade.nodeLog(mContext,"ball_real_done_new");
                        // Any pending adult check is cleared and realNameVerified is set before
                        // anything else, so later code sees the account as verified even if a
                        // logout follows.
                        if(SdkConfig.checkAdult){
                            SdkConfig.checkAdult = false;
                        }
                        SdkConfig.realNameVerified = true;
                        FloatWindowManager.dismissDialog();
                        // dismiss also cancels countDownTimer; checkAge then runs after the dialog
                        // is gone, and its tip is a separate dialog.
                        dismiss();
                        checkAge();
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject object = new JSONObject(response.data);
                                String denied = JsonUtils.getString(object, "login_denied");
                                // login_denied "1" logs the user out and returns early, so neither
                                // listener.onFinished nor the success toast happens in that case.
                                if (denied.equals("1")) {
                                    LoginManager.getInstance().logout();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached when data is empty, unparsable, or login is not denied; the JSON
                        // catch falls through to here.
                        if (listener != null) {
                            listener.onFinished();
                        }
                        showToast("认证成功！");
                    }

                    @Override
                    public void handleError(int code, String msg) {
                        // Shows the server's message; the dialog stays open so the user can
                        // correct the input.
                        showToast(msg);
                    }
                });
    }

    // 显示吐司提示
    private void showToast(String hint) {
        ToastUtils.showShort(mContext,hint);
    }

    //倒计时Timer,单位ms
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the idle state: enabled, grey text and the "get code" label,
                    // undoing what sendVerifyCode and onTick set.
                    authCodeButton.setEnabled(true);
                    authCodeButton.setTextColor(Color.parseColor("#666666"));
                    authCodeButton.setText(ResourceUtils.getStringResource("rsdk_fw_get_verify_code", mContext));
                }
            });
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division truncates, so 59,400 ms left shows "59 S".
                    authCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling stops further ticks but does not run onFinish, so the button keeps its
        // counting look until setUiBeforeShow resets it.
        countDownTimer.cancel();
    }

    @Override
    public View onCreateView() {
        // Views are looked up by resource name through ResourceUtils rather than generated R ids;
        // a name missing from the layout gives a null view and a crash on first use.
        View view = LayoutInflater.from(mContext)
                .inflate(ResourceUtils.getLayoutResource("rsdk_common_id_verify_layout", mContext), null);

        contentLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_common_iv_content_rl", mContext));

        closeButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_common_iv_btn_close_or_switch", mContext));

        nameInput = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_name_input_et", mContext));
        nameIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_name_icon_img", mContext));
        nameClearButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_name_clear_ibtn", mContext));

        idInput = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_id_input_et", mContext));
        // The visible-password variation shows a plain text keyboard without hiding characters;
        // TextView switches such fields to a monospace font, so the default typeface is set back
        // right after.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        idInput.setTypeface(Typeface.DEFAULT);
        idIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_id_icon_img", mContext));
        idClearButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_id_clear_ibtn", mContext));

        verifyButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_verify_now_btn", mContext));

        phoneLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_phone_rl", mContext));
        phoneInput = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_phone_input_et", mContext));
        phoneClearButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_phone_clear_ibtn", mContext));
        phoneIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_phone_icon_img", mContext));

        authCodeLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_authcode_rl", mContext));
        authCodeInput = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_authcode_input_et", mContext));
        authCodeButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_authcode_btn", mContext));
        authCodeIcon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_common_vi_authcode_icon_img", mContext));

        noticeText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_common_iv_notice_tv", mContext));
        // Rebuilds the notice with the substring matching a string resource coloured red.
        CharSequence text = noticeText.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        try {
            String key = mContext.getResources().getString(ResourceUtils.getStringResource("rsdk_common_id_verify_notice_notification", mContext));
            // If the key is not found, indexOf returns -1, setSpan throws, and the catch leaves
            // the notice uncoloured but still set below.
            builder.setSpan(new ForegroundColorSpan(Color.RED), builder.toString().indexOf(key), builder.toString().indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lets any clickable spans in the notice text respond to taps.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        noticeText.setText(builder);

        setCanceledOnTouchOutside(false);
        // A touch outside never cancels; the back key cancels only in normal mode, so in
        // switch-account mode the only ways out are logout or successful verification.
        setCancelable(!switchAccount);
        // Cancellation (back key) reports onFinished; a plain dismiss does not trigger this
        // listener, so the close button calls onFinished itself.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // In switch-account mode the same button shows a switch icon and logs the user out instead
        // of just closing.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setImageResource(ResourceUtils.getDrawableResource(switchAccount
                ? "rsdk_user_switch" : "rsdk_common_close_icon", mContext));

        if (switchAccount) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackFacade.nodeLog(mContext,"ball_real_button_logout_new");
                    dismiss();
                    // Logout happens without onFinished being called, unlike the close path below.
                    LoginManager.getInstance().logout();
                }
            });
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackFacade.nodeLog(mContext,"ball_real_button_close_new");
                    // onFinished is called before dismiss, so the listener runs while the dialog
                    // is still showing.
                    if (listener != null) {
                        listener.onFinished();
                    }
                    dismiss();
                }
            });
        }

        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Each setup starts from empty fields, so earlier input never carries over.
        nameInput.getText().clear();
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_user_select", mContext));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_user", mContext));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Outside mode "2" only name and ID count; in mode "2" all four fields must be
                // non-empty. For example, name and ID filled but phone empty leaves the button
                // disabled in mode "2".
                if(!SdkConfig.verifyMode.equals("2")){
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0) {
                       verifyButton.setEnabled(true);
                    } else {
                       verifyButton.setEnabled(false);
                    }
                }else{
                   if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                           && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                       verifyButton.setEnabled(true);
                   } else {
                       verifyButton.setEnabled(false);
                   }
                }
                // The clear button appears after any edit, even one that empties the field.
                nameClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts hidden; the focus listener and text watcher show it later.
        nameClearButton.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested after clearing so the focus listener keeps the clear button
                // and the selected icon shown.
                nameInput.getText().clear();
                nameInput.requestFocus();
            }
        });
        idInput.getText().clear();
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_id_select", mContext));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_id", mContext));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        // Same enable rule as the name watcher, so editing either field re-evaluates the whole
        // form.
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!SdkConfig.verifyMode.equals("2")){
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0) {
                       verifyButton.setEnabled(true);
                    } else {
                       verifyButton.setEnabled(false);
                    }
                }else{
                   if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                           && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                       verifyButton.setEnabled(true);
                   } else {
                       verifyButton.setEnabled(false);
                   }
                }
                idClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        idClearButton.setVisibility(View.GONE);
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
                idInput.requestFocus();
            }
        });
        // The button can be enabled by whitespace-only input because the watchers test untrimmed
        // length; the trimmed checks here catch that case. For example, "  " as a name gives the
        // "enter your name" toast.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rname;
                String rid;
                String phone;
                String accode;

                rname = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(rname)) {
                    showToast("请输入您的姓名！");
                    return;
                }
                rid = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(rid)) {
                    showToast("请输入您的身份证号！");
                    return;
                }
                // In mode "2", phone and code are required and passed on; any other mode sends
                // name and ID only, with null phone and code.
                if(SdkConfig.verifyMode.equals("2")){
                    phone = phoneInput.getText().toString().trim();
                    if(TextUtils.isEmpty(phone)){
                        showToast("请输入您的手机！");
                        return;
                    }else{
                        accode = authCodeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(accode)) {
                            showToast("请输入您的手机验证码！");
                            return;
                        }
                        verifyIdentity(rname, rid, SdkConfig.verifyMode, phone, accode);
                    }
                } else{
                    verifyIdentity(rname, rid, SdkConfig.verifyMode, null, null);
                }
                // Logged only once verifyIdentity has been called; the early returns for empty
                // fields skip it.
                TrackFacade.nodeLog(mContext,"ball_real_button_submit_new");
            }
        });

        // 输入法相关
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a full-screen edit view.
            // setImeOptions replaces the options, so other flags set in the layout are dropped.
            nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            idInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        // Both rows are hidden first, so any mode other than "2" never shows them.
        phoneLayout.setVisibility(View.GONE);
        authCodeLayout.setVisibility(View.GONE);
        if(SdkConfig.verifyMode.equals("2")){
            phoneLayout.setVisibility(View.VISIBLE);
            authCodeLayout.setVisibility(View.VISIBLE);

            // setRawInputType brings up a numeric keyboard without changing how the text is
            // filtered or displayed.
            phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.getText().clear();
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_phone_select", mContext));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_phone", mContext));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // These rows exist only in mode "2", so this watcher always applies the
                    // four-field rule.
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                    phoneClearButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The phone clear button follows the same show/hide pattern as the name and ID fields.
            phoneClearButton.setVisibility(View.GONE);
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneInput.getText().clear();
                    phoneInput.requestFocus();
                }
            });

            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                authCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }

            authCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            authCodeInput.getText().clear();
            // The code field has no clear button; focus changes only swap its icon.
            authCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify_select", mContext));
                    } else {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_verify", mContext));
                    }
                }
            });
            authCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing the code is often the last step, so this watcher is what usually
                    // enables the verify button.
                    if (nameInput.getText().length() != 0 && idInput.getText().length() != 0
                            && phoneInput.getText().length() != 0 && authCodeInput.getText().length() != 0) {
                        verifyButton.setEnabled(true);
                    } else {
                        verifyButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // dismiss() cancels a running countdown; showing again puts the code button back.
            countDownTimer.onFinish();
            // Requesting a code needs name, ID and phone but not the code itself; it goes through
            // verifyPhoneNumber, which checks identity before any SMS is sent.
            authCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rname = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(rname)) {
                        showToast("请输入您的姓名！");
                        return;
                    }

                    String rid = idInput.getText().toString().trim();
                    if (TextUtils.isEmpty(rid)) {
                        showToast("请输入您的身份证号！");
                        return;
                    }

                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机号！");
                        return;
                    }
                    verifyPhoneNumber(rname, rid, phone);
                }
            });
        }

    }

    @Override
    public void show() {
        // Logged after super.show, so every display of the dialog is recorded, including repeat
        // shows.
        super.show();
        TrackFacade.nodeLog(mContext,"ball_real_new_index");
    }

    /**
     * onFinished is called on the close button, on back-key cancel and on successful verification,
     * but not when the server denies login or the user logs out from switch-account mode.
     */
    public interface VerifyListener {
        void onFinished();
    }

}

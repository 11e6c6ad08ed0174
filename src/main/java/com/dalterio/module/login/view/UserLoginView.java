/*
 * Drives the main login page, where a phone number is entered to request a verification code; it
 * also offers an agreement box, a help entry and buttons leading to other login pages. createView
 * inflates the layout and finds the widgets, and bindData wires the listeners and shows either the
 * platform button row or the normal row depending on MUmengConfig. When the presenter reports the
 * result of a code request, onAuthCodeSuccess or onAuthCodeError writes the state and number into
 * AuthCodeView's static fields before navigating to the "authcode" page, which reads them. The
 * agreement flag is static and shared, and each bindData resets it.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.LocalNumberLoginContract;
import com.dalterio.module.login.presenter.LocalNumberLoginPresenter;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.model.MUmengConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginView extends BaseContentView<UserLoginView> implements LocalNumberLoginContract.View {

    private TextView agreementTextView;
    private TextView privacyPolicyTextView;
    private EditText userNameEdit;
    private ImageButton clearNameButton;
    private Button nextButton;
    private ImageButton agreeButton;
    private Button registerButton;
    private Button oneClickButton;
    private Button rastarLoginButton;
    private LocalNumberLoginContract.Presenter presenter;
    /**
     * Set when the next button passes its checks, then handed to AuthCodeView.account in the code
     * callbacks.
     */
    private String phoneNumber;
    private LoginDialog loginPage;
    private String loginAccount;

    // 平台登录
    private LinearLayout normalLoginLayout;
    private LinearLayout platformLayout;
    private Button oauthButton;
    private Button quickLoginButton;
    private Button rastarButton;
    private ImageView platformButton;

    private ImageView helpButton;
    /**
     * Public and static, so every instance and any other class sees the same consent value;
     * bindData resets it to false.
     */
    public static boolean agreed = false;

    // 点击间隔
    private int clickIntervalMs = 500;
    /**
     * Starting at zero lets the first click always pass the interval check.
     */
    private long lastClickTime = 0L;
    private final String tag = "UserLoginView";

    public UserLoginView(Activity activity, PageManager host) {
        super(activity, host);
        setPresenter(new LocalNumberLoginPresenter(this));
    }

    private void prepareRegister(Activity con) {
    }

    /**
     * Logs the tap and then reloads the host onto the "account" page.
     */
    private void goAccountRegister(Activity con, PageManager page) {
        TrackFacade.nodeLog(con, "click_login_home_accountreg");
        page.reloadPage("account");
    }

    private void prepareRastarLogin(Activity con) {
    }

    private void goRastarLogin(Activity con, PageManager page) {
        TrackFacade.nodeLog(con, "click_login_home_rastar_account");
        page.reloadPage("rastar_login");
    }


    /**
     * Reached from the platform image button; the "platform_login" key must match the page
     * registered with PageManager.
     */
    private void goPlatformLogin(Activity con, PageManager page) {
        TrackFacade.nodeLog(con, "click_login_home_more");
        page.reloadPage("platform_login");
    }


    /**
     * 一键登录
     */
    private void oneClickLogin() {
        // Debounce, traced: a click at t=1000 ms stores 1000; a click at 1300 gives 300 < 500 and
        // returns; a click at 1600 gives 600 and proceeds.
        if (System.currentTimeMillis() - lastClickTime < clickIntervalMs) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        TrackFacade.nodeLog(activity, "click_login_home_oneclick");
        // The attempt needs mobile data on, a ready SIM and a non-empty client secret key, checked
        // against MsdkManager.appContext rather than this view's activity; if any fails, the same
        // toast appears as for a failed attempt.
        if (SystemUtils.isMobileDataEnabled(MsdkManager.appContext)
                && SystemUtils.isSimReady(MsdkManager.appContext)
                && !TextUtils.isEmpty(SdkConfig.clientSecretKey)) {
            // Any Throwable is caught so a failure cannot crash the page; the toast is then shown
            // only if both the app context and the activity are present.
            try {
                prepareRastarLogin((Activity) MsdkManager.appContext);
            } catch (Throwable e) {
                e.printStackTrace();
                if (MsdkManager.appContext == null || activity == null) {
                    return;
                }
                ToastUtils.showShort(MsdkManager.appContext, activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_oauthlogin_toast_tips", activity)));
            }
        } else {
            ToastUtils.showShort(MsdkManager.appContext, activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_oauthlogin_toast_tips", activity)));
        }
    }


    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_user_main_login_layout", activity), null);
        userNameEdit = (EditText) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_user_name_et", activity));
        clearNameButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_name_clear_btn", activity));
        nextButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_next_btn", activity));
        agreeButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_ra_agree_ibtn", activity));
        agreementTextView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_ra_agree_btn", activity));
        privacyPolicyTextView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_ra_agree_privacy_policy_btn", activity));


        normalLoginLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_btn_rl1_n3", activity));
        oneClickButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_btn1_n3", activity));
        registerButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_btn2_n3", activity));
        rastarLoginButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_btn3_n3", activity));

        platformLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_btn_rl1_platform", activity));
        oauthButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_oauth_btn", activity));
        quickLoginButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_quick_btn", activity));
        rastarButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_rastar_btn", activity));
        platformButton = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_main_login_platform_btn", activity));

        helpButton = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_need_help", activity));

        // Same preconditions as oneClickLogin but checked on the activity; errors are printed and
        // swallowed so view creation still returns the layout.
        if (SystemUtils.isMobileDataEnabled(activity) && SystemUtils.isSimReady(activity) && !TextUtils.isEmpty(SdkConfig.clientSecretKey)) {
            try {
                prepareRegister(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Help stays hidden until fetchWebId gets a 200 response, and the clear button until the
        // field gains focus.
        helpButton.setVisibility(View.GONE);
        clearNameButton.setVisibility(View.GONE);
        userNameEdit.getText().clear();
        // Requests a numeric keyboard for the phone number while leaving the field's other input
        // handling as it is.
        userNameEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        return view;
    }

    @Override
    public void onAuthCodeError(int code, String message) {
        ToastUtils.showShort(activity,message);
        // The failure state is written before navigation so the authcode page sees it.
        AuthCodeView.state = AuthCodeView.stateFail;
        // With no stored account or the same number, the host uses switchTo; with a different
        // number it uses reloadPage. Either way the stored account becomes the current number.
        if(TextUtils.isEmpty(AuthCodeView.account) || AuthCodeView.account.equals(phoneNumber)){
            AuthCodeView.account = phoneNumber;
            host.switchTo("authcode");
        }else{
            AuthCodeView.account = phoneNumber;
            host.reloadPage("authcode");
        }
    }

    @Override
    public void setPresenter(LocalNumberLoginContract.Presenter callback) {
        this.presenter = callback;
    }

    /**
     * Empty until a 200 response carrying an "id" fills it; passed into the help URL.
     */
    private String webId = "";

    @Override
    public void fetchWebId(String phoneNumber) {
        if (activity == null) {
            return;
        }
        // The request is sent only while help is hidden, so once the button is visible, later
        // calls send nothing.
        if (View.GONE == helpButton.getVisibility()) {
            TrackFacade.reportError(activity, new BaseHttpCallback() {
                @Override
                public void onDataReceived(HttpResponse response) {
                    // Only a 200 code reveals help; empty content or a JSON error still reveals
                    // it, with webId left unchanged.
                    if (200 == response.code) {
                        if (!TextUtils.isEmpty(response.content)) {
                            JSONObject json;
                            try {
                                json = new JSONObject(response.content);
                                if (json.has("id")) {
                                    webId = json.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helpButton.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void handleError(int code, String msg) {

                }
            });
        }
    }

    @Override
    protected void bindData() {
        presenter.onStart();
        // Because the flag is reset just above, the check below always shows the unticked image on
        // binding.
        agreed = false;
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only while the field has focus.
                clearNameButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        if (agreed) {
            agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_agree_confirm_status", activity));
        } else {
            agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_login_home_user_agreement");
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_agree_confirm_status", activity));
                }
            }
        });
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openWebPage(activity, UrlConstants.USER_AGREEMENT_URL);
            }
        });
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openWebPage(activity, UrlConstants.USER_PRIVACY_POLICY_URL);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The help URL carries the current webId; the extras keys are what
                // CommonWebActivity is started with.
                intent.putExtra("webUrl", RequestUrlBuilder.buildAppInfoUrl(activity, UrlConstants.HELP_URL, webId));
                intent.putExtra("web_type", "web_type_common");
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEdit.getText().clear();
                // Focusability is restored before requestFocus so the field can take focus and
                // reopen input.
                userNameEdit.setFocusable(true);
                userNameEdit.setFocusableInTouchMode(true);
                userNameEdit.requestFocus();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_login_home_next_step");
                // Checks run in order: empty, then length, then consent, each ending with its own
                // toast. For example, " 1380013800 " trims to 10 characters and gets the
                // incorrect-number toast; trim only strips the ends, so inner spaces count toward
                // the 11.
                phoneNumber = userNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_nophone", activity)));
                    return;
                }
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() != 11) {
                    showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_nocorrect", activity)));
                    return;
                }
                if (!agreed) {
                    showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_noagreement", activity)));
                    return;
                }

                // The result comes back through onAuthCodeSuccess or onAuthCodeError.
                presenter.requestCode(phoneNumber);
            }
        });

        // If either flag is set, the platform row replaces the normal row and adds the
        // platform-page entry; both rows send their buttons to the same register, account and
        // one-click targets.
        if (MUmengConfig.isShowQQ || MUmengConfig.isShowWX) {
            platformLayout.setVisibility(View.VISIBLE);
            normalLoginLayout.setVisibility(View.GONE);
            platformButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPlatformLogin(activity, host);
                }
            });
            oauthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClickLogin();
                }
            });
            quickLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goAccountRegister(activity, host);
                }
            });
            rastarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goRastarLogin(activity, host);
                }
            });
        } else {
            platformLayout.setVisibility(View.GONE);
            normalLoginLayout.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goAccountRegister(activity, host);
                }
            });
            rastarLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goRastarLogin(activity, host);
                }
            });
            oneClickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClickLogin();
                }
            });
        }
    }

    @Override
    public void onLoginError(int code, String message) {
        // Login errors only show the message; nothing is navigated.
        ToastUtils.showShort(activity,message);
    }

    @Override
    public void onAuthCodeSuccess(String message) {
        ToastUtils.showShort(activity,message);
        // On success the host always reloads the authcode page, after setting the success state
        // and number it reads.
        AuthCodeView.state = AuthCodeView.stateSuccess;
        AuthCodeView.account = phoneNumber;
        host.reloadPage("authcode");
    }

    @Override
    public UserLoginView release() {
        // The presenter is stopped before the base class releases the view.
        presenter.onStop();
        return super.release();
    }

    @Override
    public void dismiss2() {
        super.dismiss2();
    }


    @Override
    public void showMessage(String message) {
        super.showMessage(message);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // When consent is not given, the unticked image is applied again; the null checks cover a
        // call made before createView ran or without an activity.
        if (!agreed && agreeButton != null && activity != null) {
            agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
        }
    }

}

/*
 * Shows a third-party login page with a WeChat and a QQ button, both blocked until the user ticks
 * an agreement box. createView inflates the layout and looks up every widget by resource name, and
 * bindData, which needs those widgets, resets the agreement flag, wires the toggle and the two
 * document links, and picks which platform buttons appear from the MUmengConfig flags. Once the
 * agreement is ticked, a platform button only logs a tracking event. release clears the static
 * currentPlatform and stops the presenter before the base class releases the view.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.PlatformLoginContract;
import com.dalterio.module.login.presenter.SmsCodeLoginPresenter;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.msdk.model.MUmengConfig;

/**
 * The base class is parameterised with this class so that release can return PlatformLoginView to
 * callers.
 */
public class PlatformLoginView extends BaseContentView<PlatformLoginView> implements PlatformLoginContract.View {

    private ImageButton agreeButton;
    private TextView userAgreementTextView;
    private TextView privacyPolicyTextView;
    private Button wechatButton;
    private Button qqButton;
    private LoginDialog loginPage;
    /**
     * Consent state for this page; bindData sets it back to false, so every fresh binding asks for
     * consent again.
     */
    private boolean agreed = false;
    private PlatformLoginContract.Presenter presenter;
    private final String tag = "UserPlatformLoginView";
    /**
     * Shared by all instances because it is static; release sets it to null rather than back to
     * the empty string, so readers must handle both values.
     */
    public static String currentPlatform = "";

    public PlatformLoginView(Activity activity, PageManager page) {
        super(activity, page);
        // The presenter is set in the constructor because bindData calls presenter.onStart and
        // would fail on a null presenter.
        setPresenter(new SmsCodeLoginPresenter(this));
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Layout and ids are resolved by name at runtime, so these strings must match the packaged
        // resources exactly; inflating with a null parent means the root's layout params are not
        // applied.
        View view = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_user_login_platform_layout", activity), null);
        // The first button holds WeChat and the second QQ, as bindData assumes.
        wechatButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_login_platform_btn1", activity));
        qqButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_login_platform_btn2", activity));

        agreeButton = (ImageButton) view.findViewById(ResourceUtils.getIdResource("rsdk_user_login_platform_ra_agree_ibtn", activity));
        userAgreementTextView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_login_platform_ra_agree_btn", activity));
        privacyPolicyTextView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_login_platform_ra_agree_privacy_policy_btn", activity));
        return view;
    }

    @Override
    public void setPresenter(PlatformLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void checkStatus(String platform) {
        // Reporting is skipped when the view has no activity.
        if (activity != null) {
            TrackFacade.reportError(activity, new BaseHttpCallback() {
                @Override
                public void onDataReceived(HttpResponse response) {
                    int statusCode = response.code;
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
        // Resetting here, with the icon set on the next line, keeps the flag and the image in step
        // before any click.
        agreed = false;
        agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_login_home_user_agreement");
                // Each click flips the flag and swaps the icon together, so what the user sees
                // always matches the flag the platform buttons test.
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_no_agree_status", activity));
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_agree_confirm_status", activity));
                }
            }
        });
        userAgreementTextView.setOnClickListener(new View.OnClickListener() {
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

        // The three checks are mutually exclusive, so at most one runs; when both flags are false,
        // none runs and the buttons keep their layout visibility and get no listeners.
        if (MUmengConfig.isShowWX && MUmengConfig.isShowQQ) {
            // 微信
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_user_login_wechat", activity));
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without consent the click shows the no-agreement toast and stops before any
                    // tracking.
                    if (!agreed) {
                        showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_noagreement", activity)));
                        return;
                    }
                    TrackFacade.nodeLog(activity, "login_login_home_weixin");
                }
            });
            //QQ
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_user_login_qq", activity));
            qqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!agreed) {
                        showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_noagreement", activity)));
                        return;
                    }
                    TrackFacade.nodeLog(activity, "login_login_home_qq");
                }
            });
        }

        // With isShowWX true and isShowQQ false, the QQ button is hidden and only WeChat is wired.
        if (MUmengConfig.isShowWX && !MUmengConfig.isShowQQ) {
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_user_login_wechat", activity));
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!agreed) {
                        showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_noagreement", activity)));
                        return;
                    }
                    TrackFacade.nodeLog(activity, "login_login_home_weixin");
                }
            });
        }

        // For QQ only, the second button is hidden and the first button takes the QQ image and QQ
        // tracking event, so the single visible button always sits in the first slot.
        if (!MUmengConfig.isShowWX && MUmengConfig.isShowQQ) {
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_user_login_qq", activity));
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!agreed) {
                        showToast(activity.getResources().getString(ResourceUtils.getStringResource("rsdk_user_login_tips_noagreement", activity)));
                        return;
                    }
                    TrackFacade.nodeLog(activity, "login_login_home_qq");
                }
            });
        }
    }


    @Override
    public PlatformLoginView release() {
        // Nulled before the presenter stops.
        currentPlatform = null;
        // The presenter is stopped before the base release, while this view is still usable.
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
    }
}

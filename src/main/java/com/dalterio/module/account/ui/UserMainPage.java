/*
 * Drives the account home panel of the floating user centre, acting as the view half of a
 * presenter pair. The constructor builds an AccountPresenterImpl2 bound to this page. createView
 * finds the widgets, and initView then wires the click handlers and starts the presenter queries.
 * The presenter reports back through the AccountView callbacks, which fill in the name, balance,
 * VIP and sign-in state, toggle the two reminder dots and open other pages by tag. Shared static
 * state in ModuleFlags, ItemRegistry, SdkConfig and PasswordChangeView links this page to the pages it
 * opens.
 */
package com.dalterio.module.account.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.bean.AccountInfo2;
import com.dalterio.module.account.bean.BalanceInfo;
import com.dalterio.module.account.bean.UserInfo;
import com.dalterio.module.account.contract.usercenter.AccountPresenter;
import com.dalterio.module.account.contract.usercenter.AccountView;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.presenter.AccountPresenterImpl2;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.track.TrackFacade;

public class UserMainPage extends BasePage implements AccountView {

    /**
     * Assigned only through setPresenter, which the constructor calls, so it is non-null before
     * createView or initView can use it.
     */
    private AccountPresenter presenter;

    private RelativeLayout payLayout;
    private RelativeLayout accountSafeLayout;//账号安全
    private RelativeLayout modifyPwdLayout;//修改密码
    private RelativeLayout personalDataLayout;//个人资料
    private TextView nameText;//昵称
    private TextView vipPointsText;//VIP经验
    private TextView balanceText;//余额
    private ImageView vipImage;//VIP等级
    private Button signInButton;//签到按钮
    /**
     * Reminder dot on the personal-data row, shown while the profile is incomplete and the row has
     * never been opened.
     */
    private View selfMessagePointsView;    //是否完善信息红点
    /**
     * Reminder dot on the account-safety row, driven by the bind state and
     * ModuleFlags.needBindReminder().
     */
    private View safePointsView;    //是否绑定信息红点
    private LinearLayout vipLayout;

    public UserMainPage(UserCenterManager floatManager) {
        super(floatManager);
        //注入Presenter
        AccountPresenter presenter = new AccountPresenterImpl2(activity, this);
        //设置Presenter
        setPresenter(presenter);
    }

    /**
     * A profile counts as complete only if gender is non-empty and not "0", and birthday, region,
     * address and signature are each non-empty and differ from the same fixed escaped string. A
     * null object returns false.
     */
    private boolean isValidAccountInfo(AccountInfo2 tAccountInfo) {
        return tAccountInfo != null && !TextUtils.isEmpty(tAccountInfo.gender) && !tAccountInfo.gender.equals("0")
                && !TextUtils.isEmpty(tAccountInfo.birthday) && !tAccountInfo.birthday.equals("\u672a\u8bbe\u7f6e")
                && !TextUtils.isEmpty(tAccountInfo.region) && !tAccountInfo.region.equals("\u672a\u8bbe\u7f6e")
                && !TextUtils.isEmpty(tAccountInfo.address) && !tAccountInfo.address.equals("\u672a\u8bbe\u7f6e")
                && !TextUtils.isEmpty(tAccountInfo.signature) && !tAccountInfo.signature.equals("\u672a\u8bbe\u7f6e");

    }

    /**
     * Every page switch goes through the host, cast to UserCenterManager, using a string tag such
     * as "change_pwd" or "user_detail".
     */
    private void navigate(String tag) {
        ((UserCenterManager) host).openPage(tag);
    }
    
    @Override
    protected View createView() {
        // Inflated with a null parent, so the returned view is not attached here. Every resource
        // is looked up by name at run time through ResourceUtils.
        View view = LayoutInflater.from(activity).inflate
                (ResourceUtils.getLayoutResource("rsdk_fw_account_content_layout", activity), null);
        // initView and the update callbacks dereference these fields, so this lookup has to run
        // before any of them.
        nameText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_name_tv", activity));
        vipLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_ll_vip_layout", activity));
        vipPointsText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_vip_points_tv", activity));
        balanceText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_balance_tv", activity));
        vipImage = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_vip_img", activity));
        signInButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_sign_in_btn", activity));
        personalDataLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_person_data_ll", activity));
        modifyPwdLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_modify_pwd_ll", activity));
        accountSafeLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_account_safe_ll", activity));
        payLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_rastar_pay_ll", activity));
        safePointsView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_account_safe_points_v", activity));
        selfMessagePointsView = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_acl_account_selfMessage_points_v", activity));
        return view;
    }
    
    @Override
    public void setPresenter(AccountPresenter tAccountPresenter) {
        this.presenter = tAccountPresenter;
    }

    @Override
    public void onPasswordRequired(String content) {
        navigate("change_pwd");
    }

    @Override
    public void updateBindInfo(AccountInfo bindInfo) {
        // Both phone and email must be non-empty to clear the dot for good. For example, a phone
        // with no email falls to the else branch, where the dot shows only if needBindReminder()
        // is true.
        if(bindInfo != null &&
                !TextUtils.isEmpty(bindInfo.phone) &&
                !TextUtils.isEmpty(bindInfo.email)) {
            safePointsView.setVisibility(View.GONE);
            // Records the complete binding in shared state so that other pages can read it.
            ModuleFlags.bindComplete = true;
        } else {
            safePointsView.setVisibility(ModuleFlags.needBindReminder() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateUserInfo(UserInfo userInfo) {
        // The nickname and id go into the shared registry before refreshLayout runs.
        ItemRegistry.nickName = userInfo.nickname;
        ItemRegistry.userId = userInfo.userId;
        refreshLayout();
    }

    @Override
    public void updateAccountInfo(AccountInfo2 accountInfo) {
        // Example: a complete profile sets profileComplete and hides the dot. An incomplete one
        // leaves the flag as it is and shows the dot only while profileVisited is false.
        if(isValidAccountInfo(accountInfo)) {
            ModuleFlags.profileComplete = true;
        }
        selfMessagePointsView.setVisibility(isValidAccountInfo(accountInfo) ? View.GONE : ModuleFlags.profileVisited ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateBalance(BalanceInfo balanceInfo) {
        try{
            // A non-empty level shows its drawable, rsdk_fw_vip_<level>. If the drawable lookup
            // throws, the VIP image is hidden instead.
            if (!TextUtils.isEmpty(balanceInfo.vipLevel)) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_vip_" + balanceInfo.vipLevel,
                        activity));
            }
        }catch (Exception e){
            vipImage.setVisibility(View.GONE);
            e.printStackTrace();
        }
        vipPointsText.setText(balanceInfo.vipPoints);
        // Balance text is the localized rsdk_fw_balance label followed directly by the raw balance
        // string, with no separator.
        balanceText.setText(String.format("%s%s", activity.getString
                (ResourceUtils.getStringResource("rsdk_fw_balance",
                        activity)), balanceInfo.balance));
        refreshLayout();
    }

    @Override
    public void onSignedIn(String tMessage) {
        //变成灰色按钮
        signInButton.setText(ResourceUtils.getStringResource("rsdk_fw_had_sign_in",
                activity));//已签到
        signInButton.setTextColor(Color.parseColor("#CCCCCC"));
        signInButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_had_sign_in_bg",
                activity));
        signInButton.setClickable(false);
        // The server message is shown through showError even on success, and the balance is
        // queried again so that VIP points and balance text are refreshed.
        showError(tMessage);
        presenter.queryBalance();
    }

    @Override
    public void onPasswordVerified(String content, String unbindUrl) {
        // These static fields are set before navigating so that they are in place when the
        // change-password page opens in "Third" mode.
        PasswordChangeView.currentPassword = content;
        PasswordChangeView.pendingStep = "Third";
        navigate("change_pwd");
    }

    @Override
    public void updateSignInButton(boolean isClickable) {
        // A true argument gives the signed-in, non-clickable look. A false argument gives the
        // unsigned look and installs a click listener, which on Android also makes the view
        // clickable again.
        if (isClickable) {
            //变成签到样式
            signInButton.setText(ResourceUtils.getStringResource("rsdk_fw_had_sign_in",
                    activity));//已签到
            signInButton.setTextColor(Color.parseColor("#CCCCCC"));
            signInButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_had_sign_in_bg", activity));
            signInButton.setClickable(false);
        } else {
            //变成签到样式
            signInButton.setText(ResourceUtils.getStringResource("rsdk_fw_no_sign_in",
                    activity));//未签到
            signInButton.setTextColor(Color.parseColor("#D61318"));
            signInButton.setBackgroundResource(ResourceUtils.getDrawableResource("rsdk_fw_sign_in_or_bind_bg", activity));
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged before the presenter sign-in request is sent.
                    TrackFacade.nodeLog(activity, "account_button_mark");
                    presenter.signIn();
                }
            });
        }
        refreshLayout();
    }


    @Override
    public void onVerifyResult(boolean isVerify, String unbindUrl) {
        // A failed verification sends the user to the change-password page. A successful one hands
        // the unbind URL to the presenter.
        if (!isVerify) {
            navigate("change_pwd");
        } else {
            presenter.unbind(unbindUrl);
        }
    }


    @Override
    protected void initView() {
        // The presenter is initialised before any query below is issued.
        presenter.init();
        vipImage.setVisibility(View.GONE);//默认 vip 图片不显示
        nameText.setText(SdkConfig.vname);
        personalDataLayout.setVisibility(View.VISIBLE);
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "account_button_vip");
                // The VIP level page opens only when a VIP level URL is configured. Otherwise the
                // click is logged and nothing else happens.
                if (!TextUtils.isEmpty(UrlConstants.VIP_LEVEL_PAGE)) {
                    navigate("user_vip_level");
                }
            }
        });
        personalDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this flag keeps the profile reminder dot hidden in later
                // updateAccountInfo and updateVisibility calls.
                ModuleFlags.profileVisited = true;
                TrackFacade.nodeLog(activity, "account_button_profile");
                navigate("user_detail");
            }
        });
        // The pay row gets a listener but starts hidden, so it cannot be clicked unless something
        // later makes it visible.
        payLayout.setVisibility(View.GONE);
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate("pay");
            }
        });
        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "account_button_password");
                presenter.modifyPassword();
            }
        });
        accountSafeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "account_button_safe");
                navigate("account_safe");
            }
        });

        // Visitors get a zero balance, no VIP row, no password or safety rows, and a bind button
        // that opens the phone-binding page. No balance or sign-in query is sent for them.
        if (SdkStore.isSdkBooleanVisitor(activity)) {
            vipLayout.setVisibility(View.GONE);
            balanceText.setText(String.format("%s0", activity.getString
                    (ResourceUtils.getStringResource("rsdk_fw_balance",
                            activity))));
            signInButton.setText(activity.getString(ResourceUtils
                    .getStringResource("rsdk_fw_bind", activity)));
            signInButton.setTextColor(Color.parseColor("#D61318"));
            signInButton.setBackgroundResource(ResourceUtils.getDrawableResource
                    ("rsdk_fw_sign_in_or_bind_bg", activity));
            modifyPwdLayout.setVisibility(View.GONE);
            accountSafeLayout.setVisibility(View.GONE);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigate("visitor_bind_phone");
                }
            });
        } else {
            // Registered users get live balance and sign-in queries, and the two dots are
            // pre-hidden from the current flags before the query results arrive.
            vipLayout.setVisibility(View.VISIBLE);
            presenter.queryBalance();
            presenter.querySignInState();
            modifyPwdLayout.setVisibility(View.VISIBLE);
            accountSafeLayout.setVisibility(View.VISIBLE);
            if (!ModuleFlags.needBindReminder()) {
                safePointsView.setVisibility(View.GONE);
            }
            if (ModuleFlags.profileVisited) {
                selfMessagePointsView.setVisibility(View.GONE);
            }
            refreshButtons();
        }
        // These three queries run for visitors and registered users alike. Their results arrive
        // through updateBindInfo, updateAccountInfo and updateUserInfo.
        presenter.queryBindInfo();
        presenter.queryExtraInfo();
        presenter.queryUserInfo();
        refreshButtons();
    }
    
    @Override
    public void onPasswordReset(String content) {
        navigate("change_pwd");
    }

    @Override
    public void updateVisibility(String tFlag, String tMessage) {
        // profileVisited always wins and keeps the profile dot hidden. Otherwise the dot is shown
        // only for the "EXTRA_INFO" flag, and any other flag leaves it unchanged.
        if(ModuleFlags.profileVisited) {
            selfMessagePointsView.setVisibility(View.GONE);
        } else if(tFlag.equals("EXTRA_INFO")) {
            selfMessagePointsView.setVisibility(View.VISIBLE);
        }
        // Example: with needBindReminder() true and the flag "BIND_INFO", the safety dot is shown.
        // Any other flag leaves the dot as it is.
        if(!ModuleFlags.needBindReminder()) {
            safePointsView.setVisibility(View.GONE);
        } else if(tFlag.equals("BIND_INFO")) {
            safePointsView.setVisibility(View.VISIBLE);
        }
        showError(tMessage);
    }

    /**
     * Each time the page is shown again, the presenter is asked to refresh its data.
     */
    @Override
    public void onShow() {
        presenter.refresh();
    }
}

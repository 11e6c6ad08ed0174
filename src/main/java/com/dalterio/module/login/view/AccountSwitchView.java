/*
 * Quick-login page for saved accounts. Each bind reads the stored accounts and shows the first one
 * as selected, masking 11-digit numeric names as phone numbers and picking an icon to match. It
 * starts a time lookup when the record's time is positive and marks the record when it matches the
 * store's current account. The expand arrow opens a popup of all accounts, whose select and delete
 * callbacks repeat the same display steps and replace selectedAccount. The login button passes the
 * selected name and password to the presenter and shows the loading overlay; with no stored
 * accounts, the host is sent to "main_login".
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.login.contract.SwitchContracts;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.UserPopupWindow;
import com.dalterio.module.login.presenter.TokenLoginHandler;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

import java.util.ArrayList;

public class AccountSwitchView extends BaseContentView<AccountSwitchView> implements SwitchContracts.SwitchView {

    public static final String SWITCH_TAG = "switch_tag";

    private Button loginButton;
    private TextView otherLoginButton;
    private ImageView icon;
    /**
     * Snapshot taken from AccountStore in bindData; the popup receives this list, and the popup
     * height depends on its size.
     */
    private ArrayList<AccountRecord> accountList = null;
    private TextView nameText;
    private TextView timeText;
    private ImageView extendsButton;
    private ImageView currentMarker;
    private RelativeLayout nameLayout;
    /**
     * Account the login button submits; null until bindData finds at least one stored account,
     * then replaced by popup select and delete.
     */
    private AccountRecord selectedAccount;
    private UserPopupWindow popup;
    private View rootView;

    private SwitchContracts.SwitchPresenter presenter;

    /**
     * The presenter is set here, before build(), because bindData calls presenter.onStart() and
     * needs it non-null.
     */
    public AccountSwitchView(Activity activity, PageManager manager) {
        super(activity, manager);
        setPresenter(new TokenLoginHandler(this));
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutResource("rsdk_user_login_switch_layout", activity), null);
        loginButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_user_ls_login_btn", activity));
        icon = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_item_icon", activity));
        nameText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_item_text_uname", activity));
        timeText = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_item_time_uname", activity));
        extendsButton = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_item_extends_ibtn", activity));
        currentMarker = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_item_iv", activity));
        otherLoginButton = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_user_lw_other_login_btn", activity));
        nameLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_user_ls_user_name_rl", activity));
        rootView = view;
        return view;
    }

    @Override
    public void setPresenter(SwitchContracts.SwitchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void bindData() {
        // Runs on every bind, including each refresh().
        presenter.onStart();
        accountList = AccountStore.getAccounts(activity);
        // Reset first so that a refresh with an empty store leaves the login button routing to
        // main_login instead of to an old account.
        selectedAccount = null;
        if (accountList == null || accountList.isEmpty()) {
            // No saved accounts: the host switches to the main login page, and the two button
            // listeners below are still attached.
            host.reloadPage("main_login");
        } else {
            // The first record is shown by default, in whatever order AccountStore returns.
            selectedAccount = accountList.get(0);
            String userName = selectedAccount.getAccountName();
            // Example: "13812345678" is numeric and 11 long, so it is masked and gets the phone
            // icon; "player01" is shown unchanged with the people icon.
            if (SystemUtils.isNumeric(userName) && userName.length() == 11) {
                nameText.setText(SystemUtils.maskPhoneNumber(userName));
                icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_phone_light", activity));
            } else {
                nameText.setText(userName);
                icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_red_people", activity));
            }
            // A time of zero or less hides the time text; otherwise TimeUtils reports a string
            // later through timeCallback, which makes the text visible again.
            if (selectedAccount.getTime() > 0) {
                TimeUtils.loadTime(activity, selectedAccount.getTime(), timeCallback);
            } else {
                timeText.setVisibility(View.GONE);
            }
            AccountRecord record = AccountStore.getCurrentAccount(activity);
            // Marks the row as the current account by comparing account names only.
            if (record != null && selectedAccount.getAccountName().equals(record.getAccountName())) {
                currentMarker.setVisibility(View.VISIBLE);
            } else {
                currentMarker.setVisibility(View.GONE);
            }
            // The listener reads selectedAccount when clicked, so it follows later choices made in
            // the popup.
            extendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the time for whichever account is selected at click time.
                    if (selectedAccount.getTime() > 0) {
                        TimeUtils.loadTime(activity, selectedAccount.getTime(), timeCallback);
                    }

                    extendsButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends_up", activity));
                    //计算弹窗高度
                    int height = rootView.getHeight() - nameLayout.getBottom();
                    // By default the popup fills the space below the name row; with fewer than 3
                    // accounts it is one name-row height per account, e.g. 2 accounts and an 80px
                    // row give 160px.
                    if (accountList.size() < 3) {
                        height = nameLayout.getHeight() * accountList.size();
                    }
                    // The popup receives the name row's width, the computed height and this view's
                    // accountList.
                    popup = new UserPopupWindow(activity, nameLayout.getWidth(), height, accountList, false, new UserPopupWindow.UserActionListener() {
                        @Override
                        public void onDismiss() {
                            // Restores the arrow icon. The store is re-read rather than
                            // accountList, so removing the last account through the popup sends
                            // the host to main_login.
                            extendsButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends", activity));
                            if (AccountStore.getAccounts(activity) == null || AccountStore.getAccounts(activity).isEmpty()) {
                                host.reloadPage("main_login");
                            }
                        }

                        @Override
                        public void onSelect(AccountRecord user) {
                            //选择用户重设账号
                            String userSName = user.getAccountName();
                            // Same name masking and icon choice as in bindData, applied to the
                            // picked record.
                            if (SystemUtils.isNumeric(userSName) && userSName.length() == 11) {
                                nameText.setText(SystemUtils.maskPhoneNumber(userSName));
                                icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_phone_light", activity));
                            } else {
                                nameText.setText(userSName);
                                icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_red_people", activity));
                            }
                            if (user.getTime() > 0) {
                                TimeUtils.loadTime(activity, user.getTime(), timeCallback);
                            } else {
                                timeText.setVisibility(View.GONE);
                            }
                            AccountRecord curr = AccountStore.getCurrentAccount(activity);
                            if (curr != null && userSName.equals(curr.getAccountName())) {
                                currentMarker.setVisibility(View.VISIBLE);
                            } else {
                                currentMarker.setVisibility(View.GONE);
                            }
                            // Assigned after the display update; the login button then submits
                            // this account.
                            selectedAccount = user;
                        }

                        @Override
                        public void onDelete(AccountRecord user) {
                            // Takes the passed record as the new selection before updating the
                            // display, the reverse of onSelect's order.
                            selectedAccount = user;
                            String userName = selectedAccount.getAccountName();
                            if (SystemUtils.isNumeric(userName) && userName.length() == 11) {
                                nameText.setText(SystemUtils.maskPhoneNumber(userName));
                                icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_phone_light", activity));
                            } else {
                                nameText.setText(userName);
                                icon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_red_people", activity));
                            }
                            AccountRecord currRec = AccountStore.getCurrentAccount(activity);
                            if (currRec != null && selectedAccount.getAccountName().equals(currRec.getAccountName())) {
                                currentMarker.setVisibility(View.VISIBLE);
                            } else {
                                currentMarker.setVisibility(View.GONE);
                            }
                            //开始倒计时
                            if (user.getTime() > 0) {
                                TimeUtils.loadTime(activity, user.getTime(), timeCallback);
                            } else {
                                timeText.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Anchored to the name row with zero offsets.
                    popup.showAt(nameLayout, 0, 0);
                }
            });
        }

        //切换其它账号登录
        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_change_other");
                host.reloadPage("main_login");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(activity, "click_change_enter");
                // Without a selection, the button routes to main login instead of logging in.
                if (selectedAccount != null) {
                    presenter.login(selectedAccount.getAccountName(), selectedAccount.getPassword());
                    // The overlay stays up until a later stopLoading, hideLoading, showToast or
                    // dismiss hides it.
                    startLoading();
                } else {
                    host.reloadPage("main_login");
                }
            }
        });
    }

    /**
     * Shared by every time lookup in this view; it makes the text visible again after bindData or
     * a popup callback has hidden it.
     */
    TimeUtils.TimeCallback timeCallback = new TimeUtils.TimeCallback() {
        @Override
        public void onTime(String time) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(time);
        }
    };

    @Override
    public AccountSwitchView release() {
        // Stops the presenter before the base class clears the references.
        presenter.onDestroy();
        return super.release();
    }

    @Override
    public void dismiss() {
        // Logs after super.dismiss() has hidden the overlay and told the host to close; dismiss2()
        // also ends up here.
        super.dismiss();
        TrackFacade.nodeLog(activity, "click_change_enter_done");
    }
}

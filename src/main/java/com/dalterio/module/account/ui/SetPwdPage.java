/*
 * Shown when unlinking needs a password to be set on the account first. AssociatedAccountPage
 * stores the account in pendingAccount before opening this page. The button passes that value to
 * the presenter's requestSetPassword. The onThirdBind callback then opens the change-password
 * page, primed with the returned account and the "Third" step.
 */
package com.dalterio.module.account.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.AccountContract;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountPresenterImpl;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.ui.base.BasePage;

public class SetPwdPage extends BasePage implements AccountContract.AccountView {

    /**
     * Written by AssociatedAccountPage.onBindResult when the result is true and read at click
     * time; onShow sets it back to null.
     */
    public static String pendingAccount;

    private AccountContract.AccountPresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView setPwdButton;

    public SetPwdPage(UserCenterManager host) {
        super(host);
        setPresenter(new AccountPresenterImpl(activity, this));
    }

    private void navigate(String page) {
        ((UserCenterManager) host).openPage(page);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_account_relieve_not_set_pwd", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        setPwdButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_account_relieve_set_pwd", activity));
        return view;
    }

    @Override
    public void setPresenter(AccountContract.AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showBindInfo(AccountInfo accountInfo) {

    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    protected void initView() {
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.navigateBack(true);
            }
        });
        titleView.setText(ResourceUtils.getStringResource("rsdk_fw_account_associated", activity));
        setPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the static at click time, so after onShow has cleared it the request
                // carries null.
                presenter.requestSetPassword(pendingAccount);
            }
        });
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBindInfoUpdated(AccountInfo accountInfo) {
    }

    @Override
    public void onBindError(String message) {
    }

    @Override
    public void onThirdBind(String account, String type) {
        // Hands values to PasswordChangeView through its static fields before opening
        // "change_pwd", so they are in place when that page is built.
        PasswordChangeView.currentPassword = account;
        PasswordChangeView.pendingStep = "Third";
        navigate("change_pwd");
    }

    @Override
    public void onBindResult(boolean result, String info) {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onShow() {
        // Cleared whenever this page is shown again, for example when RelieveSuccessPage pops it,
        // so an old account does not carry into the next flow.
        pendingAccount = null;
        presenter.onShow();
    }

    @Override
    public void onUnbound(String message) {
    }

    @Override
    public void onSmsSent(String message) {
    }

    @Override
    public void showHint(String message) {
    }

    @Override
    public void showError2(String message) {
    }

}

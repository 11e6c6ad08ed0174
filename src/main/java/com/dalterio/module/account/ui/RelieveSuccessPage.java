/*
 * Final page of the unlinking flow. The back arrow and the confirm button both run
 * backToAssociated, which unwinds the pages opened for the flow and opens the associated-accounts
 * page again so that it reloads bind info.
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

public class RelieveSuccessPage extends BasePage implements AccountContract.AccountView {

    private AccountContract.AccountPresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView confirmButton;

    public RelieveSuccessPage(UserCenterManager host) {
        super(host);
        setPresenter(new AccountPresenterImpl(activity, this));
    }

    /**
     * Pops three pages off the host stack and calls onShow on each, which for RelieveHasPwdPage
     * and SetPwdPage clears their static hand-over fields. It then opens "account_associated" as a
     * new page, whose initView fetches bind info instead of showing the old list. The count is
     * fixed at three whichever route led here.
     */
    private void backToAssociated() {
        ((UserCenterManager) host).pageStack.pop().onShow();
        ((UserCenterManager) host).pageStack.pop().onShow();
        ((UserCenterManager) host).pageStack.pop().onShow();
        navigate("account_associated");
    }

    private void navigate(String page) {
        ((UserCenterManager) host).openPage(page);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_account_relieve_success", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        confirmButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_account_relieve_confirm", activity));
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
        // The presenter is started even though this page only forwards onShow to it; every other
        // presenter callback below is empty.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does the same as confirm, so the back arrow never returns to the
                // confirmation page.
                backToAssociated();
            }
        });
        titleView.setText(ResourceUtils.getStringResource("rsdk_fw_account_associated", activity));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToAssociated();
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

    }

    @Override
    public void onBindResult(boolean result, String info) {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onShow() {
        // Only forwards to the presenter; this page holds no state to clear.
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

/*
 * Confirmation page for unlinking a QQ or WeChat identity from a game account that already has a
 * password. AssociatedAccountPage fills the static fields before opening it, and initView reads
 * them into the two tip texts. The button sends the identity id with a platform code to the
 * presenter. onStop then logs a tracking node and opens the success page, and onShow clears the
 * statics.
 */
package com.dalterio.module.account.ui;

import android.text.TextUtils;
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
import com.dalterio.module.track.TrackFacade;
import com.dalterio.module.account.ui.base.BasePage;

public class RelieveHasPwdPage extends BasePage implements AccountContract.AccountView {

    /**
     * Values for loginType, where 0 means nothing selected; every check in this page treats any
     * value other than TYPE_QQ as WeChat.
     */
    public static final int TYPE_QQ = 1;

    public static final int TYPE_WECHAT = 2;

    /**
     * Static so that AssociatedAccountPage can record the selection before this page exists;
     * onShow resets it to 0.
     */
    public static int loginType = 0;

    /**
     * gameAccount and thirdPartyName are written by AssociatedAccountPage.onBindResult and read in
     * initView, so they must be set before build() runs. thirdPartyId is read only when the button
     * is clicked.
     */
    public static String gameAccount;

    public static String thirdPartyId;

    public static String thirdPartyName;

    private AccountContract.AccountPresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;

    private TextView tips1View;
    private TextView tips2View;
    private TextView relieveButton;

    public RelieveHasPwdPage(UserCenterManager host) {
        super(host);
        setPresenter(new AccountPresenterImpl(activity, this));
    }

    private void navigate(String page) {
        ((UserCenterManager) host).openPage(page);
    }


    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_account_relieve_has_set_pwd", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        tips1View = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_account_relieve_tips1", activity));
        tips2View = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_account_relieve_tips2", activity));
        relieveButton = (Button) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_account_relieve_right_now", activity));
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
        // The nickname is put in the text only when it is non-empty. For example, QQ with
        // gameAccount "g1" and no name gives the shorter sentence that names only g1.
        if (loginType == TYPE_QQ) {
            if (!TextUtils.isEmpty(thirdPartyName)) {
                tips1View.setText(String.format("将会解除游戏账号（%s）与QQ（%s）之间的关联，解除后将不能再通过该QQ登录该账号。", gameAccount, thirdPartyName));
            } else {
                tips1View.setText(String.format("将会解除游戏账号（%s）与QQ之间的关联，解除后将不能再通过该QQ登录该账号。", gameAccount));
            }
        } else {
            if (!TextUtils.isEmpty(thirdPartyName)) {
                tips1View.setText(String.format("将会解除游戏账号（%s）与微信（%s）之间的关联，解除后将不能再通过该微信登录该账号。", gameAccount, thirdPartyName));
            } else {
                tips1View.setText(String.format("将会解除游戏账号（%s）与微信之间的关联，解除后将不能再通过该微信登录该账号。", gameAccount));
            }
        }
        tips2View.setText(String.format("*请牢记游戏账号（%s）的账号与密码。", gameAccount));
        relieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends "7" for QQ and "4" otherwise, the same codes AssociatedAccountPage's
                // platform field uses, with the id read at click time.
                if (loginType == TYPE_QQ) {
                    presenter.relieve(thirdPartyId, "7");
                } else {
                    presenter.relieve(thirdPartyId, "4");
                }
            }
        });
    }

    @Override
    public void onStop() {
        // onStop here is declared by AccountView rather than BasePage. It logs the tracking node
        // for the unlinked type and moves on to the success page.
        if (loginType == TYPE_QQ) {
            TrackFacade.nodeLog(activity, "account_safe_openlogin_removeDone_qq_index");
        } else {
            TrackFacade.nodeLog(activity, "account_safe_openlogin_removeDone_weixin_index");
        }
        navigate("account_relieve_success");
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
        // Clearing matters because RelieveSuccessPage calls onShow on each page it pops. Leaving
        // the flow therefore wipes the handed-over account and identity before the next selection.
        loginType = 0;
        gameAccount = null;
        thirdPartyId = null;
        thirdPartyName = null;
        presenter.onShow();
    }

    @Override
    public void onUnbound(String message) {
    }

    @Override
    public void onSmsSent(String message) {
        // Only non-empty messages are shown, through showError, which also hides the overlay.
        if (!TextUtils.isEmpty(message)) {
            showError(message);
        }
    }

    @Override
    public void showHint(String message) {
    }

    @Override
    public void showError2(String message) {
    }

}

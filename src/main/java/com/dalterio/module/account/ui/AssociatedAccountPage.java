/*
 * Shows which QQ and WeChat identities are linked to the current game account and starts the
 * unlinking flow. initView shows or hides each row according to the MUmengConfig flags, asks the
 * presenter for bind info and covers the page with the loading overlay. onBindInfoUpdated or
 * onBindError then fills the rows and removes the overlay. Tapping a linked nickname records the
 * chosen type in RelieveHasPwdPage.loginType and calls handleSelection. onBindResult then hands
 * the account and identity to RelieveHasPwdPage, or the account to SetPwdPage, through their
 * static fields and opens that page.
 */
package com.dalterio.module.account.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.AccountContract;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountPresenterImpl;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.msdk.model.MUmengConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociatedAccountPage extends BasePage implements  AccountContract.AccountView{

    private AccountContract.AccountPresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;

    private RelativeLayout wechatLayout;
    private TextView wechatNameView;
    private TextView wechatGoView;

    private RelativeLayout qqLayout;
    private TextView qqNameView;
    private TextView qqGoView;

    /**
     * Last bind info received, or null until onBindInfoUpdated delivers one; onBindError uses that
     * null to tell whether the rows already show real data. Its qqInfo and wechatInfo are
     * overwritten in place with the parsed unionid, so later readers get the id rather than the
     * raw JSON.
     */
    private AccountInfo accountInfo;
    private String platform;    //处理第三方登录触发标示,为4是微信,为7是QQ

    /**
     * The presenter is set here so that it exists by the time build() runs initView, whose first
     * step calls it.
     */
    public AssociatedAccountPage(UserCenterManager host) {
        super(host);
        setPresenter(new AccountPresenterImpl(activity, this));
    }

    /**
     * Opens another page by its string key; the cast holds because the constructor only accepts a
     * UserCenterManager as host.
     */
    private void navigate(String page) {
        ((UserCenterManager) host).openPage(page);
    }

    @Override
    protected View createView() {
        // Only looks up and stores the views; visibility, text and listeners are set later in
        // initView, which build() runs right after this.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_account_associated", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));

        wechatLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_ml_associated_rl_wx", activity));
        wechatNameView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_associated_wechat_name", activity));
        wechatGoView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_associated_wechat_go", activity));

        qqLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_ml_associated_rl_qq", activity));
        qqNameView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_associated_qq_name", activity));
        qqGoView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_associated_qq_go", activity));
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
        // initView can run again through BasePage.refresh, so each listener is replaced and the
        // bind info is fetched afresh on every call.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        // Rows follow the static MUmengConfig switches; a hidden row still gets its listeners and
        // the text updates below.
        if(MUmengConfig.isShowWX){
            wechatLayout.setVisibility(View.VISIBLE);
        }else{
            wechatLayout.setVisibility(View.GONE);
        }
        if(MUmengConfig.isShowQQ){
            qqLayout.setVisibility(View.VISIBLE);
        }else{
            qqLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.navigateBack(true);
            }
        });
        titleView.setText(ResourceUtils.getStringResource("rsdk_fw_account_associated", activity));
        // The type is stored before handleSelection because onBindResult reads
        // RelieveHasPwdPage.loginType to decide which identity to hand over; any value other than
        // TYPE_QQ is treated as WeChat there.
        wechatNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelieveHasPwdPage.loginType = RelieveHasPwdPage.TYPE_WECHAT;
                presenter.handleSelection();
            }
        });
        wechatGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        qqNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelieveHasPwdPage.loginType = RelieveHasPwdPage.TYPE_QQ;
                presenter.handleSelection();
            }
        });
        qqGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Clearing accountInfo before the request lets onBindError know that nothing has arrived
        // on this load and reset both rows to unlinked. The overlay shown here stays up until
        // onBindInfoUpdated or an error callback removes it.
        accountInfo = null;
        presenter.loadBindInfo();
        startLoading();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBindInfoUpdated(AccountInfo accountInfo) {
        // A null result leaves the rows and accountInfo as they were and only removes the loading
        // overlay.
        if (accountInfo != null) {
            this.accountInfo = accountInfo;
            //qq处理====================================================
            //qq
            if (!TextUtils.isEmpty(this.accountInfo.qqInfo)) {
                qqNameView.setVisibility(View.VISIBLE);
                qqGoView.setVisibility(View.GONE);
                try {
                    JSONObject obj=new JSONObject(this.accountInfo.qqInfo);
                    if(obj.has("unionid")){
                       this.accountInfo.qqInfo= obj.getString("unionid");
                    }
                    if(obj.has("name")){
                        this.accountInfo.qqName=obj.getString("name");
                        if(!TextUtils.isEmpty(obj.getString("name"))){
                            qqNameView.setText(obj.getString("name"));
                            qqNameView.setTextColor(Color.parseColor("#ff969696"));
                        }else{
                            qqNameView.setText("没有昵称");
                            qqNameView.setTextColor(Color.TRANSPARENT);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    qqNameView.setText("没有昵称");
                    qqNameView.setTextColor(Color.TRANSPARENT);

                }
            } else {
                qqNameView.setVisibility(View.GONE);
                qqGoView.setVisibility(View.VISIBLE);
            }


            //微信==================================
            if (!TextUtils.isEmpty(this.accountInfo.wechatInfo)) {
                wechatNameView.setVisibility(View.VISIBLE);
                wechatGoView.setVisibility(View.GONE);
                try {
                    JSONObject obj=new JSONObject(this.accountInfo.wechatInfo);
                    if(obj.has("unionid")){
                       this.accountInfo.wechatInfo= obj.getString("unionid");
                    }
                    if(obj.has("name")){
                        this.accountInfo.wechatName=obj.getString("name");
                        if(!TextUtils.isEmpty(obj.getString("name"))){
                            wechatNameView.setText(obj.getString("name"));
                            wechatNameView.setTextColor(Color.parseColor("#ff969696"));
                        }else{
                            wechatNameView.setText("没有昵称");
                            wechatNameView.setTextColor(Color.TRANSPARENT);

                        }
                    }
                }catch (JSONException e){
                    // Unlike the QQ branch, this path also gives wechatInfo the fixed fallback id
                    // when it is empty at the moment of the failure.
                    wechatNameView.setText("没有昵称");
                    wechatNameView.setTextColor(Color.TRANSPARENT);

                    //为空时使用占位值
                    if(TextUtils.isEmpty(this.accountInfo.wechatInfo)) {

                        this.accountInfo.wechatInfo = "999999";
                    }

                }
            } else {
                wechatNameView.setVisibility(View.GONE);
                wechatGoView.setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
    }

    @Override
    public void onBindError(String message) {
        //错误提示
        showError("该用户暂无绑定信息".equals(message)?null:message);
        // showError, called just above, hides the overlay. It receives null for the
        // no-binding-info message, so that case ends without a toast. When no bind info arrived on
        // this load, both rows switch to their unlinked state; otherwise the earlier data stays on
        // screen.
        if (accountInfo == null) {
            qqNameView.setVisibility(View.GONE);
            qqGoView.setVisibility(View.VISIBLE);
            wechatNameView.setVisibility(View.GONE);
            wechatGoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onThirdBind(String account, String type) {
    }

    @Override
    public void onBindResult(boolean result, String info) {
        // A false result leads to RelieveHasPwdPage. The game account from SdkConfig and the id
        // and name chosen by loginType are copied into its static fields, which its initView
        // reads. For example, TYPE_QQ with qqInfo "u1" sets thirdPartyId to "u1". When accountInfo
        // is null those fields keep their previous values. A true result stores info as
        // SetPwdPage's pending account and opens that page instead.
        String page;
        if (!result) {
            if (accountInfo != null) {
                RelieveHasPwdPage.gameAccount = SdkConfig.account;
                if (RelieveHasPwdPage.TYPE_QQ == RelieveHasPwdPage.loginType) {
                    RelieveHasPwdPage.thirdPartyId = accountInfo.qqInfo;
                    RelieveHasPwdPage.thirdPartyName = accountInfo.qqName;
                } else {
                    RelieveHasPwdPage.thirdPartyId = accountInfo.wechatInfo;
                    RelieveHasPwdPage.thirdPartyName = accountInfo.wechatName;
                }
            }
            page = "account_relieve_has_set_pwd";
        } else {
            page = "account_relieve_not_set_pwd";
            SetPwdPage.pendingAccount = info;
        }
        navigate(page);
    }

    @Override
    public void onDestroy() {

        // Logs a tracking node and redraws one row from the already parsed accountInfo fields
        // without parsing again. It uses the same grey text or hidden placeholder rules as
        // onBindInfoUpdated. Any other platform value does nothing.
        if("7".equals(platform)){
            TrackFacade.nodeLog(activity, "account_safe_openlogin_qq_done");
            if (!TextUtils.isEmpty(accountInfo.qqInfo)) {
                qqNameView.setVisibility(View.VISIBLE);
                qqGoView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(accountInfo.qqName)) {
                    qqNameView.setText(accountInfo.qqName);
                    qqNameView.setTextColor(Color.parseColor("#ff969696"));
                } else {
                    qqNameView.setText("没有昵称");
                    qqNameView.setTextColor(Color.TRANSPARENT);
                }
            } else {
                qqNameView.setVisibility(View.GONE);
                qqGoView.setVisibility(View.VISIBLE);
            }
        }
        if("4".equals(platform)) {
            TrackFacade.nodeLog(activity, "account_safe_openlogin_weixin_done");
            if (!TextUtils.isEmpty(accountInfo.wechatInfo)) {
                wechatNameView.setVisibility(View.VISIBLE);
                wechatGoView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(accountInfo.wechatName)) {
                    wechatNameView.setText(accountInfo.wechatName);
                    wechatNameView.setTextColor(Color.parseColor("#ff969696"));
                } else {
                    wechatNameView.setText("没有昵称");
                    wechatNameView.setTextColor(Color.TRANSPARENT);
                }

            } else {
                wechatNameView.setVisibility(View.GONE);
                wechatGoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onShow() {
        // Only forwards to the presenter; unlike RelieveHasPwdPage and SetPwdPage, this page has
        // no static hand-over state to clear when shown again.
        presenter.onShow();

    }

    @Override
    public void onUnbound(String message) {
        // Empty messages are ignored, so the loading overlay stays as it is; non-empty ones go
        // through showError, which also hides it.
        if (!TextUtils.isEmpty(message)) {
            showError(message);
        }
    }

    @Override
    public void onSmsSent(String message) {
    }

    @Override
    public void showHint(String message) {
        // Same rule as onUnbound: only non-empty text reaches showError.
        if (!TextUtils.isEmpty(message)) {
            showError(message);
        }
    }

    @Override
    public void showError2(String message) {
    }

}

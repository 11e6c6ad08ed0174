/*
 * Builds the account-security page of the user center, with rows for the phone binding, real-name
 * verification and linked accounts, and asks its presenter for the current bind info. The
 * presenter answers through the AccountView callbacks. showBindInfo keeps the info in bindInfo and
 * decides whether each row's tip image shows, based on a missing phone or real name and the
 * visited flags in ModuleFlags. Tapping the phone row either starts a change-bind flow with the
 * known phone or asks the presenter to check bind state, whose answer arrives in onThirdBind or
 * onBindResult. Data for the next page goes through static fields on that page's class, set just
 * before navigate opens it.
 */
package com.dalterio.module.account.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.AccountContract;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountPresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.account.ui.page.BindPhoneView;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.msdk.model.MUmengConfig;

public class AccountSafeView extends BasePage implements AccountContract.AccountView {

	private RelativeLayout backLayout;
	private TextView titleView;
	private ImageView phoneTipsImage;
	private ImageView verifyTipsImage;
	private RelativeLayout phoneLayout;
	private RelativeLayout verifyLayout;
	private RelativeLayout associatedLayout;
	
	private AccountContract.AccountPresenter presenter;
	/**
	 * Last non-null info passed to showBindInfo. It stays null until the presenter answers, and
	 * the phone click then takes the checkBindState path.
	 */
	private AccountInfo bindInfo;

	public AccountSafeView(UserCenterManager context) {
		super(context);
		// The presenter is created in the constructor so that it already exists when initView
		// calls start, loadData and the click handlers.
		setPresenter(new AccountPresenterImpl(activity, this));
	}

	/**
	 * 跳转
	 * 
	 * @param state
	 */
	private void navigate(String state) {
		((UserCenterManager) host).openPage(state);
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceUtils.getLayoutResource("rsdk_fw_account_safe", activity), null);
		backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
		titleView = (TextView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
		phoneLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_ml_phone_rl", activity));
		verifyLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_ml_verify_rl", activity));
		associatedLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_ml_associated_rl", activity));
		phoneTipsImage = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_phone_tips_img", activity));
		verifyTipsImage = (ImageView) view.findViewById(ResourceUtils.getIdResource("rsdk_fw_as_verify_tips_img", activity));
		return view;
	}

	@Override
	public void setPresenter(AccountContract.AccountPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void initView() {
		presenter.start();
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountSafeView.this.host.navigateBack(true);
			}
		});
		titleView.setText(ResourceUtils.getStringResource("rsdk_fw_account_safe", activity));
		// The linked-accounts row shows when either of the two third-party flags is on.
		if(MUmengConfig.isShowWX || MUmengConfig.isShowQQ){
			associatedLayout.setVisibility(View.VISIBLE);
		} else {
			associatedLayout.setVisibility(View.GONE);
		}
		// Tips already opened during this process start hidden; showBindInfo and showMessage set
		// them again once the presenter replies.
		if(ModuleFlags.phoneEntryVisited == true){
			phoneTipsImage.setVisibility(View.GONE);
		}
		if(ModuleFlags.verifyEntryVisited == true){
			verifyTipsImage.setVisibility(View.GONE);
		}
		phoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModuleFlags.phoneEntryVisited = true;
				TrackFacade.nodeLog(activity,"account_safe_button_phone");
				// A known phone means the account is bound, so the change-bind page is opened. The
				// four static fields are filled first so they are in place when that page opens.
				if (bindInfo!=null && !TextUtils.isEmpty(bindInfo.phone)) {
					BindAccountPage.accountType = "phone";
					BindAccountPage.verifyMethod = "phone";
					BindAccountPage.accountValue = bindInfo.phone;
					BindAccountPage.bindAction = "change_bind";
					navigate("safe_change_bound");
				}else {
					// No known phone yet: the page marks the flow as a phone binding and lets the
					// presenter decide, with the answer arriving in onThirdBind or onBindResult.
					BindPhoneView.bindType = "phone";
					presenter.checkBindState();
				}
			}
		});
		associatedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigate("account_associated");
			}
		});
		verifyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModuleFlags.verifyEntryVisited = true;
				TrackFacade.nodeLog(activity,"account_safe_button_real");
				navigate("id");
			}
		});
		
		// Cleared before each load so that a phone tap made before the presenter answers never
		// uses info from an earlier visit.
		bindInfo = null;
		presenter.loadData();
		// Paired with the hideLoading at the end of showBindInfo.
		startLoading();
	}

	@Override
	public void onShow() {
		presenter.refresh();
	}

	/*===================================================================================*/

	@Override
	public void showBindInfo(AccountInfo info) {
		if (info != null) {
			bindInfo =info;
			// Example: phone empty and phoneEntryVisited false shows the phone tip; after the
			// phone row is tapped the flag is true, so the next call hides it even though the
			// phone is still empty.
			if(TextUtils.isEmpty(info.phone) && ModuleFlags.phoneEntryVisited == false){
				phoneTipsImage.setVisibility(View.VISIBLE);
			}else {
				phoneTipsImage.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(info.realName) && ModuleFlags.verifyEntryVisited == false){
				verifyTipsImage.setVisibility(View.VISIBLE);
			}else {
				verifyTipsImage.setVisibility(View.GONE);
			}
			// Set only when both phone and real name are present, and never reset to false here.
			if(!TextUtils.isEmpty(info.phone) && !TextUtils.isEmpty(info.realName)){
				ModuleFlags.accountSecured = true;
			}
		}
		// Runs even when info is null, so the spinner is always removed.
		hideLoading();
		
		return;
	}

	@Override
	public void onBindInfoUpdated(AccountInfo info) {
	}

	@Override
	public void showMessage(String msg) {
		// "no bind info yet" is not shown to the user
		if ("该用户暂无绑定信息".equals(msg)) {
			msg=null;
		}
		showError(msg);
		// With no bind info on this path, each tip depends only on whether its row has been opened
		// before.
		if ((ModuleFlags.verifyEntryVisited)) {
			verifyTipsImage.setVisibility(View.GONE);
		}else {
			verifyTipsImage.setVisibility(View.VISIBLE);
		}
		if ((ModuleFlags.phoneEntryVisited)) {
			phoneTipsImage.setVisibility(View.GONE);
		}else {
			phoneTipsImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showError2(String error) {
		// Null or empty errors are dropped without showing anything.
		if (!TextUtils.isEmpty(error)) {
			showError(error);
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onUnbound(String bindType) {
		return;
	}

	@Override
	public void onSmsSent(String accountType) {
	}

	@Override
	public void showHint(String hint) {
		if (!TextUtils.isEmpty(hint)) {
			showError(hint);
		}
	}

	@Override
	public void onThirdBind(String ticket, String bindType) {
		// The third-party ticket and next step are stored on the bind page before it opens.
		BindPhoneView.ticket = ticket;
		BindPhoneView.nextStep = "Third";
		navigate("safe_bind");
	}

	@Override
	public void onBindResult(boolean isSuccess, String msg) {
		// A failed check opens the bind page; a success passes msg on to the presenter to continue
		// binding.
		if(!isSuccess){
			navigate("safe_bind");
		} else {
			presenter.continueBind(msg);
		}
	}

	@Override
	public void onBindError(String error) {
	}
}

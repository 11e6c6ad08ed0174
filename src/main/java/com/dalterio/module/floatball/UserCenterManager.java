/*
 * Runs the user-center panel as a stack of pages, and the top page's view fills the container
 * inherited from BasePage. openPage maps a page-name constant to a new page, pushes it and
 * redraws. navigateBack pops one page or, when a pending flag is set, collapses to the root.
 * createContent builds the first stack only when the stack is empty. Static pending flags, set
 * before the panel opens, choose which page goes above the main page on that build, and each flag
 * is cleared once used.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.module.common.state.GlobalState;
import com.dalterio.module.more.NormalWebView;
import com.dalterio.module.more.PayWebView;
import com.dalterio.module.account.ui.AccountSafeView;
import com.dalterio.module.account.ui.AssociatedAccountPage;
import com.dalterio.module.account.ui.AvatarPickerView;
import com.dalterio.module.account.ui.BindAccountPage;
import com.dalterio.module.account.ui.BindAccountView;
import com.dalterio.module.account.ui.BindPhonePage;
import com.dalterio.module.account.ui.page.BindPhoneView;
import com.dalterio.module.account.ui.BindRegisteredView;
import com.dalterio.module.account.ui.BindRegisteredView2;
import com.dalterio.module.account.ui.BindSuccessPage;
import com.dalterio.module.account.ui.BindUnregisteredView;
import com.dalterio.module.account.ui.BindUnregisteredView2;
import com.dalterio.module.account.ui.IdVerifyPage;
import com.dalterio.module.account.ui.NickNameView;
import com.dalterio.module.account.ui.PasswordChangeView;
import com.dalterio.module.account.ui.RelieveHasPwdPage;
import com.dalterio.module.account.ui.RelieveSuccessPage;
import com.dalterio.module.account.ui.SetPwdPage;
import com.dalterio.module.account.ui.UserDetailPage;
import com.dalterio.module.account.ui.UserMainPage;
import com.dalterio.module.account.ui.VisitorBindPage;
import com.dalterio.module.track.TrackFacade;

import java.util.Stack;

public class UserCenterManager extends BasePage {
	
	public static final String USER_MAIN = "user_main";
	
	public static final String USER_DETAIL = "user_detail";

	public static final String USER_VIP_LEVEL = "user_vip_level";

	public static final String SET_AVATAR = "set_avatar";

	public static final String SET_NICK_NAME = "set_nick_name";
	
	public static final String VISITOR_BIND = "visitor_bind";
	
	public static final String VISITOR_BIND_PHONE = "visitor_bind_phone";
	
	public static final String VISITOR_BIND_PHONE_REGISTERED = "visitor_bind_phone_registered";
	
	public static final String VISITOR_BIND_PHONE_UNREGISTERED = "visitor_bind_phone_unregistered";
	


	public static final String VISITOR_BIND_ACCOUNT = "visitor_bind_account";
	
	public static final String VISITOR_BIND_ACCOUNT_REGISTERED = "visitor_bind_account_registered";
	
	public static final String VISITOR_BIND_ACCOUNT_UNREGISTERED = "visitor_bind_account_unregistered";
	
	public static final String VISITOR_BIND_SUCCESS = "visitor_bind_success";
	
	public static final String CHANGE_PWD = "change_pwd";
	
	public static final String ACCOUNT_SAFE = "account_safe";
	
	public static final String ACCOUNT_ASSOCIATED = "account_associated";
	
	public static final String ACCOUNT_RELIEVE_HAS_SET_PWD = "account_relieve_has_set_pwd";
	
	public static final String ACCOUNT_RELIEVE_NOT_SET_PWD = "account_relieve_not_set_pwd";
	
	public static final String ACCOUNT_RELIEVE_SUCCESS = "account_relieve_success";
	
	public static final String SAFE_BIND = "safe_bind";

	public static final String SAFE_CHANGE_BOUND = "safe_change_bound";
	
	public static final String ID = "id";
	
	public static final String PAY = "pay";
	
	public static final String USER_AGREEMENT = "user_agreement";
	
	public static final String PRIVACY_POLICY = "privacy_policy";
	
	/**
	 * Read and cleared only by createContent on an empty stack; at most one pending page is pushed
	 * per build, tested in the order declared here, so a later flag waits for the next empty-stack
	 * build.
	 */
	public static boolean pendingVisitorBindPhone = false;
	
	public static boolean pendingSafeBind = false;
	
	public static boolean pendingWebPageOne = false;
	
	public static boolean pendingWebPageTwo = false;
	
	public static boolean pendingWebPageThree = false;
	
	public static boolean pendingWebPageFour = false;

	/**
	 * The main page sits at the bottom once any build has run; the container shows the top
	 * element's view.
	 */
	public Stack<com.dalterio.module.account.ui.base.BasePage> pageStack;
	
	/**
	 * One-shot request: the next navigateBack returns to the root instead of popping one page, and
	 * popToRoot clears it. It is checked before refreshRootPending, so with both set the first
	 * Back collapses without a refresh and the refresh waits for the next Back.
	 */
	public boolean popToRootPending = false;
	
	/**
	 * Like popToRootPending, but the root page is also refreshed; popToRootAndRefresh clears it.
	 */
	public boolean refreshRootPending = false;

	public UserCenterManager(Activity activity, SidePanelDialog sidePanelDialog) {
		super(activity, sidePanelDialog);
		pageStack = new Stack<>();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the top page receives the result, and on an empty stack the result is dropped.
		if(pageStack != null && !pageStack.isEmpty()) {
			com.dalterio.module.account.ui.base.BasePage topPage = pageStack.peek();
			topPage.onActivityResult(requestCode, resultCode, data);
		}
	}


	public void openPage(String pageName) {
		// Every call pushes a new instance, even when that page is already on the stack, so
		// opening USER_DETAIL twice leaves two detail pages to back out of. A null name throws
		// from the String switch.
		switch (pageName){
			case USER_MAIN:
				pageStack.push(new UserMainPage(this).build());
				break;
			case USER_DETAIL:
				pageStack.push(new UserDetailPage(this).build());
				TrackFacade.nodeLog(activity,"account_profile_index");
				break;
			case USER_VIP_LEVEL:
				// Only pageType is written here; headerBackVisible and pageTitle keep whatever an
				// earlier web page left in these static fields.
				NormalWebView.pageType = UrlConstants.VIP_LEVEL_PAGE;
				pageStack.push(new NormalWebView(this).build());
				break;
			case SET_AVATAR:
				pageStack.push(new AvatarPickerView(this).build());
				TrackFacade.nodeLog(activity,"account_avatar_index");
				break;
			case SET_NICK_NAME:
				pageStack.push(new NickNameView(this).build());
				TrackFacade.nodeLog(activity,"account_name_index");
				break;
			case VISITOR_BIND:
				pageStack.push(new VisitorBindPage(this).build());
				TrackFacade.nodeLog(activity,"account_bang_phone_index");
				break;
			case VISITOR_BIND_PHONE:
				pageStack.push(new BindPhonePage(this).build());
				break;
			case VISITOR_BIND_PHONE_REGISTERED:
				pageStack.push(new BindRegisteredView2(this).build());
				break;
			case VISITOR_BIND_PHONE_UNREGISTERED:
				pageStack.push(new BindUnregisteredView2(this).build());
				break;
			case VISITOR_BIND_ACCOUNT:
				pageStack.push(new BindAccountView(this).build());
				break;
			case VISITOR_BIND_ACCOUNT_REGISTERED:
				pageStack.push(new BindRegisteredView(this).build());
				break;
			case VISITOR_BIND_ACCOUNT_UNREGISTERED:
				pageStack.push(new BindUnregisteredView(this).build());
				break;
			case VISITOR_BIND_SUCCESS:
				pageStack.push(new BindSuccessPage(this).build());
				break;
			case CHANGE_PWD:
				pageStack.push(new PasswordChangeView(this).build());
				TrackFacade.nodeLog(activity,"account_pw_index");
				break;
			case ACCOUNT_SAFE:
				pageStack.push(new AccountSafeView(this).build());
				TrackFacade.nodeLog(activity,"account_safe_index");
				break;
			case ACCOUNT_ASSOCIATED:
				pageStack.push(new AssociatedAccountPage(this).build());
				TrackFacade.nodeLog(activity,"account_safe_openlogin_index");
				break;
			case ACCOUNT_RELIEVE_HAS_SET_PWD:
				pageStack.push(new RelieveHasPwdPage(this).build());
				break;
			case ACCOUNT_RELIEVE_NOT_SET_PWD:
				pageStack.push(new SetPwdPage(this).build());
				break;
			case ACCOUNT_RELIEVE_SUCCESS:
				pageStack.push(new RelieveSuccessPage(this).build());
				break;
			case SAFE_BIND:
				pageStack.push(new BindPhoneView(this).build());
				TrackFacade.nodeLog(activity,"account_bang_phone_index");
				break;
			case SAFE_CHANGE_BOUND:
				pageStack.push(new BindAccountPage(this).build());
				break;
			case ID:
				pageStack.push(new IdVerifyPage(this).build());
				TrackFacade.nodeLog(activity,"account_real_index");
				break;
			case PAY:
				pageStack.push(new PayWebView(this).build());
				break;
			case USER_AGREEMENT:
				// These static fields persist after this call and also affect later NormalWebView
				// builds that do not overwrite them.
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageTitle = "用户协议";
				NormalWebView.pageType = UrlConstants.USER_AGREEMENT_URL;
				pageStack.push(new NormalWebView(this).build());
				break;
			case PRIVACY_POLICY:
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageTitle = "隐私政策";
				NormalWebView.pageType = UrlConstants.USER_PRIVACY_POLICY_URL;
				pageStack.push(new NormalWebView(this).build());
				break;
			default:
				// An unknown name pushes a fresh main page on top of the current stack; the stack
				// is not reset.
				pageStack.push(new UserMainPage(this).build());
		}
		// The old view is removed before the new top is added, so the container holds one page
		// view at a time, sized to fill it.
		container.removeAllViews();
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(pageStack.peek().getView(), param);

	}


	@Override
	public boolean navigateBack(boolean isTaskRoot) {
		// Pending requests come before the normal pop and always report Back as handled, even when
		// only the root remains.
		if(popToRootPending) {
			popToRoot();
			return true;
		}
		if(refreshRootPending) {
			popToRootAndRefresh();
			return true;
		}
		// The root is never popped here: with [main, detail, avatar], one Back shows detail, a
		// second shows main, and a third returns false so the caller handles Back itself.
		if(pageStack != null && pageStack.size() > 1) {
			pageStack.pop();
			container.removeAllViews();
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// When isTaskRoot is true, the name text is updated and the newly exposed page is
			// refreshed before its view is attached.
			if(isTaskRoot) {
				controller.updateNameText("user", "user", null);
				pageStack.peek().refresh();
			}
			container.addView(pageStack.peek().getView(), param);
			return true;
		}

		return false;
	}

	@Override
	protected View createContent() {
		// Only an empty stack is rebuilt; otherwise the current top view is returned and the
		// navigation state is kept.
		if(pageStack.isEmpty()) {
			pageStack.push(new UserMainPage(this).build());
			if(pendingVisitorBindPhone) {
				pageStack.push(new BindPhonePage(this).build());
				pendingVisitorBindPhone = false;
			} else if(pendingSafeBind) {
				BindPhoneView.bindType = "phone";
				pageStack.push(new BindPhoneView(this).build());
				pendingSafeBind = false;
			} else if(pendingWebPageOne) {
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageType = UrlConstants.FW_HEADERLESS_PAGE_1;
				pageStack.push(new NormalWebView(this).build());
				pendingWebPageOne = false;
			} else if(pendingWebPageTwo) {
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageType = UrlConstants.FW_HEADERLESS_PAGE_2;
				pageStack.push(new NormalWebView(this).build());
				pendingWebPageTwo = false;
			} else if(pendingWebPageThree) {
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageType = UrlConstants.FW_HEADERLESS_PAGE_3;
				pageStack.push(new NormalWebView(this).build());
				pendingWebPageThree = false;
			} else if(pendingWebPageFour) {
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageType = UrlConstants.FW_HEADERLESS_PAGE_4;
				pageStack.push(new NormalWebView(this).build());
				pendingWebPageFour = false;
			} else if(GlobalState.openWebPage) {
				NormalWebView.headerBackVisible = true;
				NormalWebView.pageType = SdkConfig.gameChannel;
				pageStack.push(new NormalWebView(this).build());
			}
		}
		View view = pageStack.peek().getView();
		return view;
	}
	
	@Override
	public Stack<com.dalterio.module.account.ui.base.BasePage> getPageStack(){
		return pageStack;
	}
	
	public void clearPages(){
		// Leaves the container untouched and the stack empty; the next createContent rebuilds from
		// the main page and the pending flags. Until then, popToRoot and popToRootAndRefresh would
		// throw EmptyStackException from peek.
		pageStack.clear();
	}
	
	/**
	 * 没有判断 单纯清空栈重新开始
	 */
	public void resetStack(){
		pageStack.removeAllElements();
		// A fresh main page is built, so any state in the old root is discarded, and no pending
		// flags are consulted.
		pageStack.push(new UserMainPage(this).build());
		container.removeAllViews();
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(pageStack.peek().getView(), param);		
	}
	
	public void popToRoot() {
		// Requires a non-empty stack; the loop keeps the bottom page, which stays the same
		// instance, unlike in resetStack.
		while(pageStack.size() > 1) {
			pageStack.pop();
		}
		container.removeAllViews();
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(pageStack.peek().getView(), param);
		popToRootPending = false;
	}
	
	public void popToRootAndRefresh() {
		while(pageStack.size() > 1) {
			pageStack.pop();
		}
		container.removeAllViews();
		// The root is refreshed before its view is reattached, so the refreshed content is what
		// appears.
		pageStack.peek().refresh();
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(pageStack.peek().getView(), param);
		refreshRootPending = false;
	}

}

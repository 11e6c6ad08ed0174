/*
 * Builds the login dialog's pages on demand, keeps one instance per page id in a map, and swaps
 * the chosen page's content view into a single container. switchTo and reloadPage are the entry
 * points: each clears the container, records currentPage, and asks getPageView for the view.
 * getPageView builds the page through createPage when it is absent and notifies the LoginDialog
 * through onPageChanged. A page stays cached until releasePage or releaseAll calls its release()
 * and drops it, so the next switch builds a fresh instance and logs its tracking event again.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.module.login.view.AccountRegisterView;
import com.dalterio.module.login.view.AccountSwitchView;
import com.dalterio.module.login.view.AuthCodeView;
import com.dalterio.module.login.view.FindAccountView;
import com.dalterio.module.login.view.FindPwdPage;
import com.dalterio.module.login.view.ForgetCodeView;
import com.dalterio.module.login.view.PlatformLoginView;
import com.dalterio.module.login.view.PwdPhoneLoginPage;
import com.dalterio.module.login.view.RastarLoginView;
import com.dalterio.module.login.view.SetPasswordView;
import com.dalterio.module.login.view.UserAgreementPage;
import com.dalterio.module.login.view.UserLoginView;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

import java.util.HashMap;
import java.util.Map;

public class PageManager {
    /**
     * Host for the current page's view; when null, switchTo and reloadPage return without doing
     * anything.
     */
    private ViewGroup container;
    private Activity activity;
    private LoginDialog loginDialog;
    /**
     * Cache of built pages keyed by the id constants below; an id gets an entry only after
     * createPage builds it, and loses it on releasePage or releaseAll.
     */
    private HashMap<String, BaseContentView> pages;

    /**
     * 主登录页面
     */
    public static final String mainLoginPage = "main_login";
    /**
     * 切换登录页面
     */
    public static final String switchPage = "switch";
    /**
     * 账户登录
     */
    public static final String accountLoginPage = "rastar_login";
    /**
     * 注册账号-普通
     */
    public static final String accountPage = "account";
    /**
     * 注册账号-默认
     */
    public static final String defaultAccountPage = "default_account";
    /**
     * 忘记密码-入口
     */
    public static final String pwdMainPage = "pwdMain";
    /**
     * 忘记密码-检验手机验证码
     */
    public static final String pwdCheckPhonePage = "pwdCheck_phone";
    /**
     * 忘记密码-检验账户验证码
     */
    public static final String pwdCheckAccountPage = "pwdCheck_rastar";
    /**
     * 忘记密码-重设密码(手机验证码)
     */
    public static final String pwdSetPhonePage = "pwdSet_phone";
    /**
     * 忘记密码-重设密码(账户验证码)
     */
    public static final String pwdSetAccountPage = "pwdSet_rastar";
    /**
     * 用户协议
     */
    public static final String agreementPage = "agreement";
    /**
     * 隐私政策
     */
    public static final String privacyPolicyPage = "privacy_policy";
    /**
     * 手机验证码登录
     */
    public static final String authCodePage = "authcode";
    /**
     * 手机号码登录
     */
    public static final String pwdPhoneLoginPage = "pwd_phone_login";
    /**
     * 找回密码
     */
    public static final String findPwdPage = "find_pwd";
    /**
     * 平台号码登录
     */
    public static final String platformLoginPage = "platform_login";

    /**
     * Id of the page last passed to switchTo or reloadPage, null until the first switch. It is set
     * before the view is fetched, so the onPageChanged callback already sees the new value.
     */
    public String currentPage;

    public PageManager(Activity activity, LoginDialog platformLogin, ViewGroup container) {
        this.activity = activity;
        this.loginDialog = platformLogin;
        this.container = container;
        pages = new HashMap<>();
    }

    /**
     * Returns the cached page's view, building it first if needed; onPageChanged fires on every
     * call, cached or not. pageId must be one of the ids createPage handles: for any other id no
     * entry is made and getContentView is called on null, throwing NullPointerException.
     */
    private View getPageView(String pageId) {
        if (pages.get(pageId) == null) {
            createPage(pageId);
        }

        if (getListener() != null) {
            getListener().onPageChanged(pageId);
        }

        return pages.get(pageId).getContentView();
    }

    /**
     * Each case constructs the page, calls build() before caching it, and logs a tracking event.
     * Since getPageView calls this only when the id is missing, the event is logged once per
     * build, not once per display. An unmatched id caches nothing.
     */
    private void createPage(String pageId) {
        switch (pageId) {
            case mainLoginPage:
                UserLoginView userLoginView = new UserLoginView(activity, this);
                userLoginView.build();
                pages.put(mainLoginPage, userLoginView);
                TrackFacade.nodeLog(activity, "show_login_home_index");
                break;
            case accountLoginPage:
                RastarLoginView accountLoginView = new RastarLoginView(activity, this);
                accountLoginView.build();
                pages.put(accountLoginPage, accountLoginView);
                TrackFacade.nodeLog(activity, "show_rastar_account_login_index");
                break;
            case accountPage:
                AccountRegisterView accountPageView = new AccountRegisterView(activity, this);
                accountPageView.build();
                pages.put(accountPage, accountPageView);
                TrackFacade.nodeLog(activity, "show_accountreg_index");
                break;
            // Same view class as accountPage, but constructed with the defaultAccountPage id as an
            // extra argument; both log the same event and are cached as separate instances.
            case defaultAccountPage:
                AccountRegisterView defaultAccountPageView = new AccountRegisterView(activity, this, defaultAccountPage);
                defaultAccountPageView.build();
                pages.put(defaultAccountPage, defaultAccountPageView);
                TrackFacade.nodeLog(activity, "show_accountreg_index");
                break;
            case switchPage:
                AccountSwitchView accountSwitchView = new AccountSwitchView(activity, this);
                accountSwitchView.build();
                pages.put(switchPage, accountSwitchView);
                TrackFacade.nodeLog(activity, "show_change_index");
                break;
            case pwdMainPage:
                FindAccountView findAccountView=new FindAccountView(activity,this);
                findAccountView.build();
                pages.put(pwdMainPage,findAccountView);
                TrackFacade.nodeLog(activity, "show_forget_account_index");
                break;
            case pwdCheckPhonePage:
                ForgetCodeView forgetCodeView=new ForgetCodeView(activity,this);
                forgetCodeView.build();
                pages.put(pwdCheckPhonePage,forgetCodeView);
                TrackFacade.nodeLog(activity, "forget_phone_index");
                break;
            // Built with the same arguments as pwdCheckPhonePage yet cached as its own instance,
            // and logs two events: one for showing the page and one for the code being sent.
            case pwdCheckAccountPage:
                ForgetCodeView forgetCodeView2=new ForgetCodeView(activity,this);
                forgetCodeView2.build();
                pages.put(pwdCheckAccountPage,forgetCodeView2);
                TrackFacade.nodeLog(activity, "show_forget_verification_index");
                TrackFacade.nodeLog(activity, "sent_forget_verification_code");
                break;
            case pwdSetPhonePage:
                SetPasswordView setPasswordView=new SetPasswordView(activity,this);
                setPasswordView.build();
                pages.put(pwdSetPhonePage,setPasswordView);
                TrackFacade.nodeLog(activity, "show_forget_setup_index");
                break;
            case pwdSetAccountPage:
                SetPasswordView setPasswordView2=new SetPasswordView(activity,this);
                setPasswordView2.build();
                pages.put(pwdSetAccountPage,setPasswordView2);
                TrackFacade.nodeLog(activity, "show_forget_setup_index");
                break;
            // The agreement and privacy policy pages share one class, told apart by the string
            // passed to its constructor; neither logs a tracking event.
            case agreementPage:
                UserAgreementPage userAgreementPage=new UserAgreementPage(activity, "user_agreement",this);
                userAgreementPage.build();
                pages.put(agreementPage,userAgreementPage);
                break;
            case privacyPolicyPage:
                UserAgreementPage privacyPolicyPage=new UserAgreementPage(activity, "privacy_policy",this);
                privacyPolicyPage.build();
                pages.put(PageManager.privacyPolicyPage,privacyPolicyPage);
                break;
            case authCodePage:
                AuthCodeView authCodeView = new AuthCodeView(activity, this);
                authCodeView.build();
                pages.put(authCodePage,authCodeView);
                TrackFacade.nodeLog(activity, "show_verification_code_login_index");
                break;
            case pwdPhoneLoginPage:
                PwdPhoneLoginPage pwdPhoneLoginPage=new PwdPhoneLoginPage(activity, this);
                pwdPhoneLoginPage.build();
                pages.put(PageManager.pwdPhoneLoginPage,pwdPhoneLoginPage);
                TrackFacade.nodeLog(activity, "show_password_login_index");
                break;

            case findPwdPage:
                FindPwdPage findPwdPage=new FindPwdPage(activity, this);
                findPwdPage.build();
                pages.put(PageManager.findPwdPage,findPwdPage);
                TrackFacade.nodeLog(activity, "show_forget_account_index");
                break;

            case PageManager.platformLoginPage:
                PlatformLoginView platformLoginView = new PlatformLoginView(activity, this);
                platformLoginView.build();
                pages.put(PageManager.platformLoginPage, platformLoginView);
                TrackFacade.nodeLog(activity, "show_polymerization_index");
                break;


        }
    }

    public LoginDialog getListener() {
        return loginDialog;
    }

    /**
     * Calls refresh() on the cached page; does nothing for an id that was never built or has been
     * released, so it never triggers a build.
     */
    public void pausePage(String pageId) {
        if (pages.get(pageId) == null) {
            return;
        }

        pages.get(pageId).refresh();
    }

    /**
     * Calls refresh() on every cached page, skipping null entries.
     */
    public void pauseAll() {
        for (Map.Entry<String, BaseContentView> entry : pages.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }

            entry.getValue().refresh();
        }
    }

    /**
     * Calls release() on the page and removes it from the cache, so the next getPageView for this
     * id builds a new instance.
     */
    public void releasePage(String pageId) {
        if (pages.get(pageId) == null) {
            return;
        }

        pages.get(pageId).release();
        pages.remove(pageId);
    }

    /**
     * Releases every cached page first and clears the map afterward, since removing entries while
     * iterating the entry set would throw ConcurrentModificationException.
     */
    public void releaseAll() {
        for (Map.Entry<String, BaseContentView> entry : pages.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }

            entry.getValue().release();
        }

        pages.clear();
    }

    /**
     * Shows a page, reusing the cached instance: a page already built is refreshed before its view
     * is re-added, while a missing one is built fresh. Removing all views first keeps one page in
     * the container and avoids re-adding a view that still has this parent, which would throw
     * IllegalStateException.
     */
    public void switchTo(String pageId) {
        if (container == null) {
            return;
        }

        pausePage(pageId);
        container.removeAllViews();
        currentPage = pageId;
        container.addView(getPageView(pageId));
    }

    /**
     * In some cases, some pages need to be rebuilt
     */
    public void reloadPage(String pageId) {
        if (container == null) {
            return;
        }

        // Unlike switchTo, the cached instance is released and dropped, so getPageView below
        // constructs, builds and logs the page anew.
        releasePage(pageId);
        container.removeAllViews();
        currentPage = pageId;
        container.addView(getPageView(pageId));
    }
}

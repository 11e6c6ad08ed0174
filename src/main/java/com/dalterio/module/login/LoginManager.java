/*
 * Coordinates the SDK's login, auto-login and account-switch flows through one lazily created
 * singleton. login and switchAccount store the activity, the callbacks and the flow flags, then
 * open a LoginDialog or send the saved credentials to the server. performLogin turns a server
 * response into SdkConfig fields, SdkStore values and stored account records. It then runs
 * handleLoginResult's real-name and age checks and AppActiveManager's check before notice dialogs
 * and a WelcomeDialog, whose dismissal reports success. login or switchAccount must run first,
 * because methods without an activity parameter (updatePassword, bindAccount, onRealNameVerified)
 * use the stored activity.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.LoginConstants;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.CaptchaManager;
import com.dalterio.module.common.AgeTipDialog;
import com.dalterio.module.common.BindPhoneDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.common.active.AppActiveManager;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.account.ui.page.BindPhoneView;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.model.LoginResult;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.login.session.SessionStorage;
import com.dalterio.module.login.view.PlatformLoginView;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.sdk.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理类
 */
public class LoginManager {

    /**
     * Log tag passed to LogUtils.log by performLogin's error path and by onLoginFailed.
     */
    public static final String TAG = "User";
    /**
     * Created only by createInstance, under the class lock.
     */
    private static LoginManager instance;

    /**
     * Activity from the last login or switchAccount call. Several callbacks use this field rather
     * than their own parameter, including performLogin's AccountStore lookups and the
     * OnLineManager result handler.
     */
    private Activity activity;

    /**
     * Set by login. It receives every auto-login result, and performLogin's success and failure
     * when isLoginFlow is true.
     */
    RSActionCallback actionCallback;
    /**
     * Set by switchAccount. performLogin and showLoginDialog report to it when isLoginFlow is
     * false.
     */
    RSActionCallback switchCallback;
    /**
     * Receives an empty Bundle through onSuccess each time logout runs, if one has been set.
     */
    RSResultCallback resultCallback;

    /**
     * WelcomeDialog currently in use. Every path that shows one dismisses and nulls the previous
     * dialog first, so at most one is tracked.
     */
    WelcomeDialog verifyDialog;

    /**
     * Every method that opens a login dialog first dismisses and nulls the one held here, then
     * replaces it.
     */
    private LoginDialog loginDialog;
    private String password;

    /**
     * Can become true only in login; switchAccount and every fallback path set it to false. While
     * true, performLogin holds back listener.onSuccess until the post-login checks finish, and it
     * skips showLoginDialog.
     */
    boolean autoLogin;
    /**
     * Set true only once a welcome dialog or an auto-login success path completes. performLogin,
     * logout and dismissAllDialogs reset it to false.
     */
    boolean loggedIn = false;
    /**
     * Raised by login and switchAccount, and lowered when a flow succeeds or when onLoginFailed
     * runs.
     */
    boolean loginFlowing = false;
    /**
     * Cleared by login and set by switchAccount; it can also be changed through setSwitchFlow.
     */
    private boolean switchFlow = false;

    /**
     * Tip dialog opened by showTipDialog. It is held so that dismissAllDialogs can close it. The
     * IdVerifyDialog shown for status "3" in handleLoginResult is not stored here.
     */
    private IdVerifyDialog tipDialog;

    private LoginManager() {
    }

    /**
     * The unlocked null check is the fast path. When it sees null, createInstance checks again
     * inside the lock.
     */
    public static LoginManager getInstance() {
        return null == instance ? createInstance() : instance;
    }

    public void onActivityReady(Activity activity) {

    }

    /**
     * Chooses the entry route. Example: first login, or no saved JSON, opens the home dialog. With
     * saved JSON and auto-login supported, loginWithSavedAccount sends the saved credentials. With
     * saved JSON and auto-login not supported, the switch dialog opens.
     */
    public void login(final Activity activity, RSActionCallback loginCallback) {
        this.activity = activity;
        loginFlowing = true;
        switchFlow = false;
        actionCallback = loginCallback;
        // The same three conditions that send control to loginWithSavedAccount below, so the flag
        // is true exactly when that branch runs.
        autoLogin = !SdkStore.isRsdkFirstLogin(activity) && !TextUtils.isEmpty(LoginStorage.getSavedJson(activity)) && SdkStore.isRsdkUserSupportAutoLogin(activity);
        if (SdkStore.isRsdkFirstLogin(activity) || TextUtils.isEmpty(LoginStorage.getSavedJson(activity))) {
            showLoginHome(activity);
        } else if (!TextUtils.isEmpty(LoginStorage.getSavedJson(activity))) {
            if (SdkStore.isRsdkUserSupportAutoLogin(activity)) {
                loginWithSavedAccount(activity);
            } else {
                showSwitchLogin(activity);
            }
        }
    }

    /**
     * Central handler for a successful login response. action is used only when reporting a format
     * error. currentPwd is stored when the response carries no new password. isLoginFlow chooses
     * between actionCallback and switchCallback. listener learns of success: at once for a manual
     * login, or after the checks for an auto-login.
     */
    public void performLogin(final Activity activity, final String action, final String response, final String currentPwd, final boolean isLoginFlow, final LoginListener listener) {
        // Clears the stored identity before parsing, so a response that fails to parse leaves no
        // previous user's uid, name, password or token in SdkStore.
        loggedIn = false;
        SdkConfig.clear();
        SdkStore.setUserid(activity, "");
        SdkStore.setUsername(activity, "");
        SdkStore.setUservname(activity, "");
        SdkStore.setPwd(activity, "");
        SdkStore.setSdkBooleanVisitor(activity, false);
        SdkStore.setToken(activity, "");
        final LoginResult loginResult = LoginResult.parse(response, activity);
        try {
            // The raw response is kept for the later lookups of "app_active" and "dialog" inside
            // the callbacks.
            JSONObject json = new JSONObject(response);
            SdkConfig.accessToken = loginResult.getToken();
            SdkConfig.uInfo = loginResult.getRawJson();
            // The u_info string is decoded with the app key. After "pwd" is added, it becomes the
            // saved JSON that loginWithSavedAccount later reads and encodes again.
            String decodedInfo = UrlSafeCodec.decodeUrlSafeWithKey(SdkConfig.uInfo, SdkStore.getAppKey(activity));
            JSONObject userInfo = new JSONObject(decodedInfo);
            SdkConfig.uid = loginResult.getData().getUid();
            SdkConfig.nickname = loginResult.getData().getNickname();
            SdkConfig.username = loginResult.getData().getUsername();
            SdkConfig.vname = loginResult.getData().getVname();
            SdkConfig.loginType = loginResult.getData().getLoginType();
            String newPassword = loginResult.getData().getNewPassword();
            SdkConfig.avatar = loginResult.getData().getAvatar();
            SdkConfig.account = loginResult.getData().getLoginInfo().getAccount();
            SdkConfig.password = loginResult.getData().getLoginInfo().getPassword();
            // Registration tracking runs only when the decoded info has an is_reg key. The current
            // platform value "7" or "4" picks the event; any other platform logs nothing.
            if (userInfo.has("is_reg")) {
                if (loginResult.getData().isRegistered()) {
                    if ("7".equals(PlatformLoginView.currentPlatform)) {
                        TrackFacade.nodeLog(activity, "login_login_home_qq_reg_done");
                    } else if ("4".equals(PlatformLoginView.currentPlatform)) {
                        TrackFacade.nodeLog(activity, "login_login_home_reg_done");
                    }
                } else {
                    if ("7".equals(PlatformLoginView.currentPlatform)) {
                        TrackFacade.nodeLog(activity, "login_login_home_qq_done");
                    } else if ("4".equals(PlatformLoginView.currentPlatform)) {
                        TrackFacade.nodeLog(activity, "login_login_home_done");
                    }
                }
            }

            // Example: newPassword "" with currentPwd "abc" gives "abc"; newPassword "xyz" gives
            // "xyz". For the local-number path currentPwd is null, so an empty newPassword gives
            // null.
            final String finalPwd = TextUtils.isEmpty(newPassword) ? currentPwd : newPassword;
            AccountRecord accountRecord = new AccountRecord();
            accountRecord.setUsername(SdkConfig.username);
            accountRecord.setVname(SdkConfig.vname);
            accountRecord.setUid(SdkConfig.uid);
            accountRecord.setPassword(finalPwd);
            // A loginType of "3" marks a third-party account, which SessionStorage saves through a
            // separate call. The same flag is stored below as the visitor boolean.
            if (SdkConfig.loginType.equals("3")) {
                SdkConfig.isThirdLogin = true;
                accountRecord.setThirdParty(true);
                SessionStorage.saveThirdAccount(activity, accountRecord);
            } else {
                SdkConfig.isThirdLogin = false;
                accountRecord.setThirdParty(false);
                SessionStorage.saveAccount(activity, accountRecord);
            }

            // Counts logins per vname. Example: no earlier record gives a count of 1; a stored
            // count of 4 becomes 5. The lookup and the save use the activity field, not the
            // parameter.
            AccountRecord lastOneRecord = AccountStore.find(LoginManager.this.activity, SdkConfig.vname);
            if (lastOneRecord == null) {
                accountRecord.setLoginCount(1);
            } else {
                accountRecord.setLoginCount(lastOneRecord.getLoginCount() + 1);
            }
            accountRecord.setLoginTime(TimeUtils.now());
            AccountStore.saveAccount(LoginManager.this.activity, accountRecord);

            // The identity cleared at the top is written back with the parsed values and the
            // chosen password.
            SdkStore.setUserid(activity, SdkConfig.uid);
            SdkStore.setUsername(activity, SdkConfig.username);
            SdkStore.setUservname(activity, SdkConfig.vname);
            SdkStore.setPwd(activity, finalPwd);
            SdkStore.setSdkBooleanVisitor(activity, SdkConfig.isThirdLogin);
            SdkStore.setToken(activity, SdkConfig.accessToken);
            // Clearing the first-login flag means the next call to login can take the
            // saved-account route.
            SdkStore.setRsdkIsFirstLogin(activity, false);

            // The login count is stored as a string. Example: "0" becomes "1". A value that is not
            // numeric throws NumberFormatException, and the catch below turns that into a "data
            // parse error." failure.
            SdkStore.setRsdkSdkLoginTimes(activity, String.valueOf(Integer.parseInt(SdkStore.getRsdkSdkLoginTimes(activity)) + 1));

            // The saved JSON is the decoded user info plus the password, which is the pair
            // loginWithSavedAccount reads back as vname and pwd.
            userInfo.put("pwd", finalPwd);
            LoginStorage.saveJson(activity, userInfo.toString());

            ItemRegistry.register(loginResult.getRegistry());

            // Read once: only an auto-login waits for the checks below before its success runs.
            final boolean autoLoginFlow = autoLogin;
            // A manual login reports success before the verification and activation checks. An
            // auto-login reports it later, inside onFinished.
            if (!autoLoginFlow) {
                listener.onSuccess();
            }

            final Bundle bundle = new Bundle();
            // Example: nickname "" and uid "1001" give "1001"; a non-empty nickname takes the
            // uid's place in the bundle.
            bundle.putString("uid", TextUtils.isEmpty(SdkConfig.nickname) ? SdkConfig.uid : SdkConfig.nickname);
            bundle.putString("uname", SdkConfig.username);
            bundle.putString("vname", SdkConfig.vname);
            bundle.putString("token", SdkConfig.accessToken);
            TrackFacade.runLog(activity, "login_success");

            // handleLoginResult either calls onFinished directly or hands this listener to the
            // verification dialog it opens.
            handleLoginResult(activity, loginResult, new IdVerifyDialog.VerifyListener() {
                @Override
                public void onFinished() {
                    if (autoLoginFlow) {
                        listener.onSuccess();
                    }
                    // Stays empty when the response has no app_active field, and that empty value
                    // is what AppActiveManager.check receives.
                    String activeResult = "";
                    try {
                        if (json.has("app_active")) {
                            activeResult = json.getString("app_active");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppActiveManager.check(activity, activeResult, new AppActiveManager.AppActiveListener() {
                        @Override
                        public void onActive() {
                            showNoticeDialogs(activity, json);

                            // Reads the autoLogin field as it stands when activation completes,
                            // not the value captured above. Only a manual login reaches the
                            // welcome dialog from here.
                            if (!autoLogin) {
                                showLoginDialog(activity, SdkConfig.vname, isLoginFlow, bundle);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "login exception --> " + e.toString());
            TrackFacade.responseFormatError(activity, action);
            if (loginDialog != null && loginDialog.isShowing()) {
                listener.onFailed("data parse error.");
            }
            (isLoginFlow ? actionCallback : switchCallback).onFailed("data parse error.");
        }
    }

    /**
     * Clears only loginFlowing and logs. It calls no callback, so callers such as
     * loginWithLocalNumber notify actionCallback themselves.
     */
    public void onLoginFailed(Activity activity, String errorMsg, boolean isLoginFlow) {
        this.loginFlowing = false;
        LogUtils.log(TAG, "LoginFail --> \nerrorMsg --> " + errorMsg + "\nisLoginFlow --> " + isLoginFlow);
    }

    public void setResultCallback(RSResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Writes the new password to SdkStore, then to the saved JSON, the session record and the
     * account store. Every record is marked as not third-party.
     */
    public void updatePassword(String newPassword) {
        SdkStore.setPwd(activity, newPassword);
        String rawInfo = LoginStorage.getSavedJson(activity);
        // Without saved JSON the method returns here, after SdkStore has been updated but before
        // either account record is written.
        if (rawInfo == null) {
            return;
        }
        try {
            JSONObject userInfo = new JSONObject(rawInfo);
            userInfo.put("pwd", newPassword);
            LoginStorage.saveJson(activity, userInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setUsername(SdkConfig.username);
        accountRecord.setVname(SdkConfig.vname);
        accountRecord.setUid(SdkConfig.uid);
        accountRecord.setPassword(newPassword);
        accountRecord.setThirdParty(false);
        SessionStorage.saveAccount(activity, accountRecord);
        AccountStore.update(activity, accountRecord);
    }

    /**
     * Turns the current session into a regular account named account. It updates SdkConfig, clears
     * the session record, rewrites vname and pwd in the saved JSON, stores the new record and
     * shows a tip whose confirm button logs out.
     */
    public void bindAccount(String account, String newPassword) {
        SdkConfig.username = account;
        SdkConfig.vname = account;
        SdkConfig.isThirdLogin = false;

        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setUsername(account);
        accountRecord.setVname(account);
        accountRecord.setPassword(newPassword);
        accountRecord.setThirdParty(false);

        // The session account is cleared before the new record is saved at the end of this method.
        SessionStorage.clearAccount(activity);

        String rawInfo = LoginStorage.getSavedJson(activity);
        // Without saved JSON the method stops here. SdkConfig has already been changed and the
        // session cleared, but no record is saved and no tip is shown.
        if (rawInfo == null) {
            return;
        }
        try {
            JSONObject userInfo = new JSONObject(rawInfo);
            userInfo.put("vname", account);
            userInfo.put("pwd", newPassword);
            LoginStorage.saveJson(activity, userInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SessionStorage.saveAccount(activity, accountRecord);
        AccountStore.update(activity, accountRecord);
        BrowserUtils.showSingleTips(activity, "账号绑定成功，请重新登录游戏！", new TipsDialog.OnSingleConfirmListener() {
            @Override
            public void onConfirm() {
                LoginManager.getInstance().logout();
            }
        });
        // toggleSoftInput flips the keyboard's visibility; it runs only when the input method
        // service reports active.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setSwitchFlow(boolean switchFlow) {
        this.switchFlow = switchFlow;
    }

    //    login
    public RSActionCallback getLoginCallback() {
        return actionCallback;
    }

    //    switch
    public void switchAccount(final Activity activity, RSActionCallback switchCallback) {
        this.activity = activity;
        loginFlowing = true;
        autoLogin = false;
        switchFlow = true;
        this.switchCallback = switchCallback;

        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        if (AccountStore.getAccounts(activity) != null && !AccountStore.getAccounts(activity).isEmpty() && !TextUtils.isEmpty(LoginStorage.getSavedJson(activity))) {
            loginDialog = new LoginDialog(activity, "switch", false);
            loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
        } else {
            loginDialog = new LoginDialog(activity, "main_login", false);
            loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
        }
    }

    public void setLoginFlowing(boolean loginFlowing) {
        this.loginFlowing = loginFlowing;
    }

    public RSActionCallback getSwitchCallback() {
        return switchCallback;
    }

    public boolean isSwitchFlow() {
        return switchFlow;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginFlowing() {
        return loginFlowing;
    }

    public LoginDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * The confirm button of the success tip calls logout, the same ending bindAccount uses.
     */
    public void onRealNameVerified() {
        BrowserUtils.showSingleTips(activity, "实名认证成功，请重新登录游戏！", new TipsDialog.OnSingleConfirmListener() {
            @Override
            public void onConfirm() {
                LoginManager.getInstance().logout();
            }
        });
    }

    /**
     * Resets loggedIn, then calls SdkFacade.onDestroyActivity, then reports to resultCallback with
     * an empty Bundle when one is set.
     */
    public void logout() {
        loggedIn = false;
        SdkFacade.getInstance().onDestroyActivity();
        if (null != resultCallback) {
            resultCallback.onSuccess(new Bundle());
        }
    }

    /**
     * Closes the three dialogs held in fields and drops their references, and also marks the user
     * as logged out. Dialogs created without being stored, such as BindPhoneDialog, AgeTipDialog
     * and the status "3" IdVerifyDialog, are not touched.
     */
    public void dismissAllDialogs() {
        loggedIn = false;
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    /**
     * Second null check inside the lock, so two threads racing past getInstance's check still
     * share one instance.
     */
    private static LoginManager createInstance() {
        synchronized (LoginManager.class) {
            if (null == instance) {
                instance = new LoginManager();
            }
            return instance;
        }
    }

    private void showLoginHome(Activity activity) {
        showMainLoginDialog(activity);
    }

    // 本机号码一键登录
    private void loginWithLocalNumber(String token) {
        Activity activity = this.activity;
        ApiClient.loginByLocalNumber(activity, SdkStore.getRsdkSdkLoginTimes(activity).equals("0") ? "1" : "2", token, new BaseHttpCallback() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                ToastUtils.showShort(LoginManager.this.activity, errorMessage);
                if (actionCallback != null) {
                    actionCallback.onFailed(errorMessage);
                }
                LoginManager.getInstance().onLoginFailed(LoginManager.this.activity, errorMessage, true);
            }

            @Override
            public void onDataReceived(final HttpResponse resp) {
                LoginManager.getInstance().performLogin(LoginManager.this.activity, LoginConstants.ACTION_LOCAL_NUMBER_LOGIN, resp.body, null, true, new LoginListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            JSONObject json = new JSONObject(resp.body);
                            JSONObject userInfo = null;
                            // Decodes u_info again here only to choose a tracking event; a success
                            // does not depend on it.
                            if (json.has("u_info")) {
                                String decoded = UrlSafeCodec.decodeUrlSafeWithKey(json.getString("u_info"), SdkStore.getAppKey(LoginManager.this.activity));
                                userInfo = new JSONObject(decoded);
                            }
                            if (userInfo.has("is_reg")) {
                                // is_reg is compared as the string "true", so a value of "false",
                                // or any other value, logs the non-registration event.
                                if (TextUtils.equals("true", userInfo.getString("is_reg"))) {
                                    TrackFacade.nodeLog(LoginManager.this.activity, "login_button_localnumber_reg_done_new");
                                } else {
                                    TrackFacade.nodeLog(LoginManager.this.activity, "login_button_localnumber_done_new");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                    }
                });
            }
        });
    }

    private void showMainLoginDialog(Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        // The "main_login" dialog opens with true as its third argument, where switchAccount opens
        // the same name with false.
        loginDialog = new LoginDialog(activity, "main_login", true);
        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
    }

    /**
     * Replaces any current login dialog with the "rastar_login" dialog. Auto-login paths fall back
     * to it when a request fails or when a captcha is not enabled.
     */
    final void showRastarLogin(Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "rastar_login", true);
        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
    }

    private void showSwitchLogin(Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        // Same as the other dialog helpers, with an extra "switch_tag" argument. fallbackToSwitch
        // and login use it.
        loginDialog = new LoginDialog(activity, "switch", true, "switch_tag");
        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
    }

    /**
     * Sends the saved JSON to the server as an encoded auto-login request. A normal reply first
     * shows a WelcomeDialog, and performLogin runs only after it is dismissed. A 22028 reply can
     * lead through a captcha to a retried request. Failures fall back to the rastar_login or
     * switch dialogs.
     */
    private void loginWithSavedAccount(final Activity activity) {
        final String type;
        // Example: a stored login count of "0" sends type "1"; any other count sends type "2".
        if (SdkStore.getRsdkSdkLoginTimes(activity).equals("0")) {
            type = "1";
        } else {
            type = "2";
        }
        final String savedJsonString = LoginStorage.getSavedJson(activity);
        if (savedJsonString == null) {
            return;
        }
        String vname;
        final String password;
        try {
            JSONObject json = new JSONObject(savedJsonString);
            // vname names the welcome dialog, and pwd is handed to performLogin as the current
            // password. A parse failure fails actionCallback and sends no request.
            vname = JsonUtils.getString(json, "vname");
            password = JsonUtils.getString(json, "pwd");
        } catch (JSONException e) {
            e.printStackTrace();
            actionCallback.onFailed("make request error.");
            return;
        }
        // The whole saved JSON, password included, is encoded with the app key and sent. The empty
        // fourth argument means the first try carries no captcha token.
        final String encryptedRawData = UrlSafeCodec.encodeUrlSafeWithKey(savedJsonString, SdkStore.getAppKey(activity));

        ApiClient.login(activity, encryptedRawData, type, "", new BaseHttpCallback() {
            @Override
            public void onParsed(HttpResponse resp) {
                if (resp.code == 22028) {
                    try {
                        JSONObject json = new JSONObject(resp.body);
                        String action = JsonUtils.getString(json, "action");
                        boolean captchaEnabled = JsonUtils.getInt(json, "is_captcha_enabled") == 1;
                        if (captchaEnabled) {
                            CaptchaManager.startCaptcha(activity, action, UrlSafeCodec.encodeUrlSafeWithKey(savedJsonString, SdkStore.getAppKey(activity)), new CaptchaCallback() {
                                @Override
                                public void onSuccess(final Bundle signResult) {
                                    // The capt_token from the captcha result is sent with the
                                    // retried login request below.
                                    final String captToken = signResult.getString("capt_token");
                                    if (verifyDialog != null) {
                                        if (verifyDialog.isShowing()) {
                                            verifyDialog.dismiss();
                                        }
                                        verifyDialog = null;
                                    }
                                    // The dialog's dismissal decides what follows. If the account
                                    // was not switched, the request is retried with the captcha
                                    // token; if it was, the flow falls back to the switch dialog.
                                    verifyDialog = new WelcomeDialog(activity, autoLogin, vname, new WelcomeDialog.DismissListener() {
                                        @Override
                                        public void onDismissed(boolean isAccountSwitched) {
                                            if (!isAccountSwitched) {
                                                ApiClient.login(activity, UrlSafeCodec.encodeUrlSafeWithKey(savedJsonString, SdkStore.getAppKey(activity)), type, captToken, new BaseHttpCallback() {
                                                    @Override
                                                    public void onDataReceived(HttpResponse resp) {
                                                        performLogin(activity, LoginConstants.ACTION_AUTO_LOGIN, resp.body, password, true, new LoginListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                // Auto-login success. It marks the user logged in,
                                                                // enables the float ball, ends the flow and reports
                                                                // uid, uname, vname and token. Here uid is the raw
                                                                // uid, while performLogin's own bundle prefers the
                                                                // nickname.
                                                                loggedIn = true;
                                                                SdkStore.setFwBallSwitch(activity, true);
                                                                loginFlowing = false;
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("uid", SdkConfig.uid);
                                                                bundle.putString("uname", SdkConfig.username);
                                                                bundle.putString("vname", SdkConfig.vname);
                                                                bundle.putString("token", SdkConfig.accessToken);
                                                                actionCallback.onSuccess(bundle);
                                                                FloatWindowManager.dismissDialog();
                                                            }

                                                            @Override
                                                            public void onFailed(String errorMsg) {
                                                                actionCallback.onFailed("data parse error.");
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void handleError(int errorCode, String errorMessage) {
                                                        // If the retry with the captcha token also fails,
                                                        // auto-login is dropped and the rastar_login dialog
                                                        // opens.
                                                        autoLogin = false;
                                                        showRastarLogin(activity);
                                                    }
                                                });
                                            } else {
                                                fallbackToSwitch(activity);
                                            }
                                        }
                                    });
                                    verifyDialog.show();
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling the captcha, or a captcha error, leads to the
                                    // switch dialog rather than to the rastar_login dialog.
                                    fallbackToSwitch(activity);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    fallbackToSwitch(activity);
                                }
                            });
                        } else {
                            autoLogin = false;
                            showRastarLogin(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void handleError(int errorCode, String errorMessage) {
                // Code 22028 is left to onParsed above; any other error drops auto-login and opens
                // the rastar_login dialog.
                if (errorCode != 22028) {
                    autoLogin = false;
                    showRastarLogin(activity);
                }
            }

            @Override
            public void onDataReceived(final HttpResponse resp) {
                // A successful reply is held until the welcome dialog closes, and only then parsed
                // by performLogin.
                showVerifyDialog(activity, vname, resp.body, password);
            }
        });
    }

    /**
     * Asks the server about the account password. is_empty defaults to true when the field is
     * absent. false resumes the SDK at once; true sends the returned pwd, or "" if none, to
     * verifyPassword.
     */
    private void checkPasswordState(final Activity activity) {
        ApiClient.checkPassword(activity, new BaseHttpCallback() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                ToastUtils.showShort(LoginManager.this.activity, errorMessage);
            }

            @Override
            public void onDataReceived(HttpResponse resp) {
                try {
                    JSONObject jo = new JSONObject(resp.body);
                    boolean isEmpty = true;
                    if (jo.has("is_empty")) {
                        isEmpty = jo.getBoolean("is_empty");
                    }
                    String p = "";
                    if (jo.has("pwd")) {
                        p = jo.getString("pwd");
                    }
                    if (!isEmpty) {
                        SdkFacade.getInstance().onResume();
                    } else {
                        verifyPassword(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrackFacade.responseFormatError(activity, LoginConstants.ACTION_PASSWORD_STATE);
                }
            }
        });
    }

    /**
     * On success, stores the returned f_token and "Third" in BindPhoneView's static fields before
     * resuming the SDK. A missing f_token is reported as a format error with a toast.
     */
    private void verifyPassword(String pwd) {
        try {
        ModuleRequests.verifyPassword(activity, pwd, new BaseHttpCallback() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                ToastUtils.showShort(LoginManager.this.activity, errorMessage);
            }

            @Override
            public void onDataReceived(HttpResponse resp) {
                try {
                    JSONObject jo = new JSONObject(resp.body);
                    BindPhoneView.ticket = jo.getString("f_token");
                    BindPhoneView.nextStep = "Third";
                    SdkFacade.getInstance().onResume();
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrackFacade.responseFormatError(activity, LoginConstants.ACTION_CHECK_PASSWORD);
                    ToastUtils.showShort(activity, "校验密码服务端数据解析异常！");
                }
            }
        });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops auto-login, so a later performLogin shows the welcome dialog again, and opens the
     * switch login dialog.
     */
    final void fallbackToSwitch(Activity activity) {
        autoLogin = false;
        showSwitchLogin(activity);
    }

    /**
     * Final step of a manual login. Dismissing the welcome dialog marks the user logged in,
     * whatever isAccountSwitched says. It enables the float ball, ends the flow and passes
     * performLogin's bundle to the flow's callback.
     */
    private void showLoginDialog(Activity activity, String vname, boolean isLoginFlow, final Bundle bundle) {
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
        verifyDialog = new WelcomeDialog(activity, autoLogin || SdkStore.isRsdkFirstLogin(activity), vname, new WelcomeDialog.DismissListener() {
            @Override
            public void onDismissed(boolean isAccountSwitched) {
                loggedIn = true;
                SdkStore.setFwBallSwitch(activity, true);

                loginFlowing = false;
                // isLoginFlow picks actionCallback for login and switchCallback for switching,
                // matching the choice in performLogin's catch.
                final RSActionCallback callback = isLoginFlow ? actionCallback : switchCallback;
                callback.onSuccess(bundle);
                FloatWindowManager.dismissDialog();
            }
        });
        verifyDialog.show();
    }

    /**
     * Shows the welcome dialog before the auto-login response is processed. Dismissal without
     * switching runs performLogin with the saved password and reports to actionCallback; switching
     * falls back to the switch dialog.
     */
    private void showVerifyDialog(final Activity activity, final String vname, final String response, final String pwd) {
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
        verifyDialog = new WelcomeDialog(activity, autoLogin, vname, new WelcomeDialog.DismissListener() {
            @Override
            public void onDismissed(boolean isAccountSwitched) {
                if (!isAccountSwitched) {
                    performLogin(activity, LoginConstants.ACTION_AUTO_LOGIN, response, pwd, true, new LoginListener() {
                        @Override
                        public void onSuccess() {
                            loggedIn = true;
                            SdkStore.setFwBallSwitch(activity, true);

                            loginFlowing = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", SdkConfig.uid);
                            bundle.putString("uname", SdkConfig.username);
                            bundle.putString("vname", SdkConfig.vname);
                            bundle.putString("token", SdkConfig.accessToken);
                            actionCallback.onSuccess(bundle);
                            FloatWindowManager.dismissDialog();
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            actionCallback.onFailed("data parse error.");
                        }
                    });
                } else {
                    fallbackToSwitch(activity);
                }
            }
        });
        verifyDialog.show();
    }

    /**
     * Reads the optional "dialog" object of the login response. "logined" opens its url, with
     * state "1" as a flag. "mobile_bind" with state 1 shows a BindPhoneDialog, whose cancel path
     * continues to checkPasswordState.
     */
    private void showNoticeDialogs(final Activity activity, JSONObject rawJson) {
        try {
            if (rawJson.has("dialog")) {
                JSONObject dialog = rawJson.getJSONObject("dialog");
                if (null != dialog) {
                    // loginTag
                    if (dialog.has("logined")) {
                        JSONObject logined = dialog.getJSONObject("logined");
                        if (null != logined) {
                            String url = JsonUtils.getString(logined, "url");
                            BrowserUtils.openLoginUrl(activity, "1".equals(JsonUtils.getString(logined, "state")), url);
                        }
                    }
                    // phoneNewTag
                    if (dialog.has("mobile_bind")) {
                        JSONObject phoneNew = dialog.getJSONObject("mobile_bind");
                        if (null != phoneNew && JsonUtils.getInt(phoneNew, "state") == 1) {
                            new BindPhoneDialog(activity).setListener(new BindPhoneDialog.OnBindPhoneListener() {
                                @Override
                                public void onConfirm() {
                                    TrackFacade.nodeLog(activity, "ball_phone_button_no_new");
                                }

                                @Override
                                public void onCancel() {
                                    TrackFacade.nodeLog(activity, "ball_phone_button_yes_new");
                                    checkPasswordState(activity);
                                }
                            }).show();
                            TrackFacade.nodeLog(activity, "ball_phone_new_index");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any tracked tip dialog with a new IdVerifyDialog. isMinor is the boolean handed to
     * that dialog, and listener goes to it unchanged.
     */
    private void showTipDialog(Activity activity, boolean isMinor, IdVerifyDialog.VerifyListener listener) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = null;
        tipDialog = new IdVerifyDialog(activity, isMinor, listener).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        tipDialog.show();
    }

    /**
     * Routes on the login status. Each branch that shows a dialog with the listener returns,
     * leaving onFinished to that dialog; every other branch, and any exception, falls through to
     * listener.onFinished at the end. Example: status "1" with age 15 and needAgeCheck set shows
     * an AgeTipDialog and then calls onFinished at once.
     */
    private void handleLoginResult(final Activity activity, LoginResult loginResult, IdVerifyDialog.VerifyListener listener) {
        String status;
        String phone = "";
        int age;
        String realnametype;
        try {
            // The values are turned into strings, so the checks below compare strings. Example: a
            // type of 0 becomes "0".
            status = String.valueOf(loginResult.getData().getStatus().getType());
            phone = String.valueOf(loginResult.getData().getStatus().getPhone());
            age = loginResult.getData().getStatus().getAge();
            realnametype = String.valueOf(loginResult.getData().getStatus().getRealNameType());
            SdkConfig.verifyMode = realnametype;
            SdkConfig.phone = phone;
            // needAgeCheck and isMinor are only ever set to true here. Example: age 15 sets
            // isMinor; age 0 or 18 leaves it unchanged.
            if (realnametype.equals("4")) {
                SdkConfig.needAgeCheck = true;
            }
            if (age > 0 && age < 18) {
                SdkConfig.isMinor = true;
            }
            // Status "3" always shows the verification dialog and returns, skipping the onFinished
            // call at the end.
            if (status.equals("3")) {
                new IdVerifyDialog(activity, true, listener).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                return;
            }
            if (status.equals("0")) {
                String loginMode = String.valueOf(loginResult.getData().getStatus().getLoginMode());
                // Mode "0" breaks out and reaches onFinished. Modes "1" and "4" show the tip with
                // true, and "2" with false. "3" depends on confirmState. Any other mode also
                // reaches onFinished.
                switch (loginMode) {
                    case "0":
                        break;
                    case "1":
                        showTipDialog(activity, true, listener);
                        return;
                    case "2":
                        showTipDialog(activity, false, listener);
                        return;
                    case "3":
                        SdkConfig.needRealName = true;
                        String confirmState = String.valueOf(loginResult.getData().getStatus().getConfirmState());
                        if (confirmState.equals("1")) {
                            showTipDialog(activity, true, listener);
                            return;
                        } else {
                            // The tip opens with the login listener, and then the online check
                            // below may replace it with a dialog carrying an empty listener.
                            // showTipDialog dismisses the tracked dialog before replacing it.
                            showTipDialog(activity, false, listener);
                            SdkConfig.needIdVerify = true;
                            OnLineManager.getInstance().obtainInstance(new OnLineManager.JsonCallback() {
                                @Override
                                public void onResult(JSONObject jsonObject) throws JSONException {
                                    // state 1 reopens the tip with true and state 2 with false.
                                    // State 3 chooses by confirm_state 1 or 2. Any other state
                                    // leaves the first tip in place.
                                    int checkState = JsonUtils.getInt(jsonObject, "state");
                                    switch (checkState) {
                                        case 1:
                                            showTipDialog(LoginManager.this.activity, true, new IdVerifyDialog.VerifyListener() {
                                                @Override
                                                public void onFinished() {

                                                }
                                            });
                                            break;
                                        case 2:
                                            showTipDialog(LoginManager.this.activity, false, new IdVerifyDialog.VerifyListener() {
                                                @Override
                                                public void onFinished() {

                                                }
                                            });
                                            break;
                                        case 3:
                                            if (JsonUtils.getInt(jsonObject, "confirm_state") == 1) {
                                                showTipDialog(LoginManager.this.activity, true, new IdVerifyDialog.VerifyListener() {
                                                    @Override
                                                    public void onFinished() {

                                                    }
                                                });
                                            } else if (JsonUtils.getInt(jsonObject, "confirm_state") == 2) {
                                                showTipDialog(LoginManager.this.activity, false, new IdVerifyDialog.VerifyListener() {
                                                    @Override
                                                    public void onFinished() {

                                                    }
                                                });
                                            }
                                            break;
                                    }
                                }
                            });
                            // Returns without onFinished; the listener belongs to the first tip
                            // dialog opened above.
                            return;
                        }
                    case "4":
                        showTipDialog(activity, true, listener);
                        return;
                }
            } else if (status.equals("1")) {
                // Status "1" only warns about age. The warning needs a minor age and the
                // needAgeCheck flag set by realnametype "4".
                if (age < 18 && age > 0 && SdkConfig.needAgeCheck) {
                    new AgeTipDialog(this.activity).show();
                }
            }
        } catch (Exception e) {
            // An exception is only printed, so the login still reaches onFinished below.
            e.printStackTrace();
        }
        listener.onFinished();
    }

    /**
     * Callback performLogin uses to report its outcome. onFailed is called only from
     * performLogin's catch, and only while loginDialog is showing.
     */
    public interface LoginListener {
        void onSuccess();

        void onFailed(String errorMsg);
    }

}

/*
 * Coordinates the SDK's login, account switch, payment, exit and logout flows around a
 * floating-window manager and an exit dialog manager, both created in init from the constructor's
 * context. Each public flow wraps the caller's callback in a stored wrapper that adds tracking,
 * clears the request cache, or hides and shows the floating ball around forwarding the result.
 * releaseModules nulls both managers, so every later call that checks them for null does nothing
 * until init runs again. The password check chains two server requests, and the second one writes
 * a ticket into BindPhoneView before the phone-binding step starts.
 */
package com.dalterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.ErrorCodes;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.exit.ExitManager;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.account.ui.page.BindPhoneView;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.floatwindow.request.RequestCache;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.pay.PayManager;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.module.user.UserManager;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.sdk.pay.PayInfo;
import com.dalterio.sdk.pay.PayInfoDefaults;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkController implements SdkApi {

    /**
     * Float window manager, created in init and destroyed and set to null by releaseModules; most
     * lifecycle hooks act only while it exists.
     */
    private FloatWindowManager coreModule;

    /**
     * Exit dialog manager, created in init and made again on demand in exitGame after a release.
     */
    private ExitManager accountModule;

    /**
     * Each wrapper is kept in a field, and a new call to the same flow replaces the previous
     * wrapper.
     */
    private RSActionCallback loginCallback;
    private RSActionCallback payCallback;
    private RSActionCallback switchCallback;
    private RSActionCallback bindCallback;

    /**
     * Context from the constructor. init casts it to Activity, so it must be an Activity.
     */
    private Context context;

    private RSResultCallback logoutCallback;

    private RSResultCallback initCallback;

    /**
     * init, setGameInfo, logout and the password checks use this context. login, pay and
     * switchAccount use the context passed to each call.
     */
    public SdkController(Context context) {
        this.context = context;
    }

    /**
     * 按倒序逐条保存账号记录
     */
    private void saveAccounts(Context context, ArrayList<AccountRecord> records) {
        // The index runs from the end, so for three records the saves happen at positions 2, 1,
        // then 0, and the first record is saved last.
        for (int i = 0; i < records.size(); i++) {
            AccountStore.saveAccount(context, records.get(records.size() - 1 - i));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (coreModule != null) {
            coreModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the ball while the login UI is up. On success it refreshes user info after the caller
     * has been told, and on failure or cancel it restores the ball. The context must be an
     * Activity because of the cast in the final call.
     */
    @Override
    public void login(Context context, final RSActionCallback callback) {
        if (coreModule != null) {
            coreModule.hideBall();
        }
        loginCallback = new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                TrackFacade.runLog(context, "login_success");
                // Cached requests from any earlier session are dropped before the caller sees
                // success.
                RequestCache.clear();
                callback.onSuccess(data);
                if (coreModule != null) {
                    coreModule.requestUserInfo(true);
                }
            }

            @Override
            public void onFailed(String msg) {
                TrackFacade.logError(context, "error_loin", msg);
                callback.onFailed(msg);
                if (coreModule != null) {
                    coreModule.showBall();
                }
            }

            @Override
            public void onCancel(String msg) {
                TrackFacade.logError(context, "error_loin", msg);
                callback.onCancel(msg);
                if (coreModule != null) {
                    coreModule.showBall();
                }
            }
        };
        LoginManager.getInstance().login((Activity) context, loginCallback);
    }

    /**
     * Builds the forwarding wrapper first so the not-logged-in branch reports through the same
     * path. PayManager is reached only when LoginManager reports a logged-in user, and it needs an
     * Activity context.
     */
    @Override
    public void pay(Context context, PayInfo payInfo, final RSActionCallback callback) {
        payCallback = new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onCancel(String msg) {
                callback.onCancel(msg);
            }
        };
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.isLoggedIn()) {
            PayManager.getInstance().pay((Activity) context, payInfo, payCallback);
        } else {
            payCallback.onFailed("充值失败，用户未登录！");
        }
    }

    /**
     * The debug argument is not passed on. UserManager gets the wrapper, and both managers and the
     * login manager's activity come from the constructor's context, not this method's argument.
     */
    @Override
    public void init(Context context, String debug, final RSResultCallback callback) {

        initCallback = new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        };
        UserManager.getInstance().init(context, initCallback);
        coreModule = new FloatWindowManager((Activity) this.context);
        accountModule = new ExitManager(this.context);
        LoginManager.getInstance().onActivityReady((Activity) this.context);

    }


    /**
     * Forwards only to the float window, so it does nothing before init or after a release.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (coreModule != null) {
            coreModule.onConfigurationChanged();
        }
    }

    @Override
    public void onNewIntent() {
        if (coreModule != null) {
            coreModule.onResume();
        }
    }

    /**
     * This pauses the float window rather than destroying it. Full teardown happens only in
     * releaseModules.
     */
    @Override
    public void onDestroy() {
        if (coreModule != null) {
            coreModule.onPause();
        }
    }


    /**
     * Wraps the callback and registers it with LoginManager, replacing any earlier logout
     * callback. The argument must be non-null for the wrapper to forward.
     */
    @Override
    public void setLogoutCallback(final RSResultCallback logoutCallback) {
        this.logoutCallback = new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                logoutCallback.onSuccess(data);
            }

            @Override
            public void onFail(String msg) {
                logoutCallback.onFail(msg);
            }
        };
        LoginManager.getInstance().setResultCallback(this.logoutCallback);
    }

    /**
     * Copies role and server fields into SdkStore under the constructor's context. The balance,
     * VIP, party and extra slots are filled from the role name, role level, server id and server
     * name getters respectively.
     */
    @Override
    public void setGameInfo(PayInfoDefaults info) {
        SdkStore.setRoleId(context, info.getRoleId());
        SdkStore.setRoleName(context, info.getRoleName());
        SdkStore.setRoleLevel(context, info.getRoleLevel());
        SdkStore.setServerId(context, info.getServerId());
        SdkStore.setServerName(context, info.getServerName());
        SdkStore.setBalance(context, info.getRoleName());
        SdkStore.setVip(context, info.getRoleLevel());
        SdkStore.setPartyName(context, info.getServerId());
        SdkStore.setExtra(context, info.getServerName());
    }

    /**
     * Same shape as login, but success also closes the online tracker and, when
     * PlatformHelper.isRaStarPlatform is true, the VIP socket. Both steps are skipped if the float
     * window manager is gone.
     */
    @Override
    public void switchAccount(Context context, final RSActionCallback callback) {
        if (coreModule != null) {
            coreModule.hideBall();
        }
        switchCallback = new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                TrackFacade.runLog(context, "login_success");
                RequestCache.clear();
                callback.onSuccess(data);
                if (coreModule != null) {
                    coreModule.requestUserInfo(true);
                    // The online manager is obtained with the float window manager here, while
                    // exitGame and logout use getInstance.
                    OnLineManager.obtainInstance(SdkController.this.coreModule).close(context);
                    if (PlatformHelper.isRaStarPlatform(SdkController.this.context)) {
                        VipSocketManager.getInstance().disconnect(SdkController.this.context);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                TrackFacade.logError(context, "error_switch", msg);
                callback.onFailed(msg);
                if (coreModule != null) {
                    coreModule.showBall();
                }
            }

            @Override
            public void onCancel(String msg) {
                TrackFacade.logError(context, "error_switch", msg);
                callback.onCancel(msg);
                if (coreModule != null) {
                    coreModule.showBall();
                }
            }
        };
        LoginManager.getInstance().switchAccount((Activity) context, switchCallback);
    }


    /**
     * 释放所有功能模块资源
     */
    private void releaseModules() {
        UserManager.getInstance().clear();
        LoginManager.getInstance().logout();
        PayManager.getInstance().clearCallback();
        if (accountModule != null) {
            accountModule.onDismiss();
            accountModule = null;
        }
        if (coreModule != null) {
            coreModule.onDestroy();
            coreModule = null;
        }
    }


    /**
     * On success it tears everything down before telling the caller, so the callback runs with no
     * managers left. Failure and cancel leave all modules in place.
     */
    @Override
    public void exitGame(Context context, final RSActionCallback callback) {
        bindCallback = new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                releaseModules();
                OnLineManager.getInstance().close(context);
                if (PlatformHelper.isRaStarPlatform(SdkController.this.context)) {
                    VipSocketManager.getInstance().disconnect(SdkController.this.context);
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onCancel(String msg) {
                callback.onCancel(msg);
            }
        };

        // After a release accountModule is null, so a fresh exit manager is built from this call's
        // context.
        if (accountModule == null) {
            accountModule = new ExitManager(context);
        }

        accountModule.show(bindCallback);
    }


    /**
     * Closes the online tracker and, on the matching platform, the VIP socket before releasing
     * modules. Afterwards init must run again for the float window to return.
     */
    @Override
    public void logout() {
        OnLineManager.getInstance().close(context);
        if (PlatformHelper.isRaStarPlatform(context)) {
            VipSocketManager.getInstance().disconnect(context);
        }
        releaseModules();
    }

    /**
     * Each hook below forwards to one float window method and does nothing when the manager is
     * absent. The called method, not the hook's name, decides what runs; here it is the bind-phone
     * flow.
     */
    public void pauseSdk() {
        if (coreModule != null) {
            coreModule.showBindPhoneFlow();
        }
    }


    public void onStart() {
        if (coreModule != null) {
            coreModule.bindId();
        }
    }

    public void onStop() {
        if (coreModule != null) {
            coreModule.bindVisitorPhone();
        }
    }

    public void onResumeApp() {
        if (coreModule != null) {
            coreModule.showVisitorFlow();
        }

    }

    public void onRestartApp() {
        if (coreModule != null) {
            coreModule.showBindFlow();
        }
    }

    public void resumeSdk() {
        if (coreModule != null) {
            coreModule.showSafeFlow();
        }
    }

    public void onCreateActivity() {
        if (coreModule != null) {
            coreModule.showIdFlow();
        }
    }

    public void onLoginSuccess() {
        if (coreModule != null) {
            coreModule.showBall();
        }

    }

    public void onSwitch() {
        if (coreModule != null) {
            coreModule.hideBall();
        }
    }

    /**
     * Returns null before init and after a release.
     */
    public FloatWindowManager getCoreModule() {
        return coreModule;
    }

    /**
     * 校验密码
     */
    private void verifyPassword(String pwd) {
        try {
            ModuleRequests.verifyPassword(context, pwd, new BaseHttpCallback() {
                @Override
                public void onDataReceived(HttpResponse callback) {
                    try {
                        JSONObject jsonObject = new JSONObject(callback.body);
                        BindPhoneView.ticket = jsonObject.getString("f_token");
                        BindPhoneView.nextStep = "Third";
                        if (coreModule != null) {
                            coreModule.bindPhone();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackFacade.responseFormatError(context, ErrorCodes.PWD_VERIFY_PARSE_ERROR);
                        ToastUtils.showShort(context, "校验密码服务端数据解析异常！");
                    }
                }

                @Override
                public void handleError(int errNo, String errMsg) {
                    // A server error shows a toast only when a message came back, so an empty
                    // message is silent.
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showShort(context, "校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(context, "校验密码数据组装异常！");
        }
    }

    /**
     * 校验密码
     */
    public void checkPassword() {
        if (coreModule != null) {
            ApiClient.checkPassword(context, new BaseHttpCallback() {
                @Override
                public void onDataReceived(HttpResponse callback) {
                    try {
                        JSONObject jsonObject = new JSONObject(callback.body);
                        boolean isEmpty = true;
                        if (jsonObject.has("is_empty")) {
                            isEmpty = jsonObject.getBoolean("is_empty");
                        }
                        String pwd = "";
                        if (jsonObject.has("pwd")) {
                            pwd = jsonObject.getString("pwd");
                        }
                        if (!isEmpty) {
                            coreModule.bindPhone();
                        } else {
                            verifyPassword(pwd);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackFacade.responseFormatError(context, ErrorCodes.CHECK_PWD_PARSE_ERROR);
                    }
                }

                // Request errors are dropped without any feedback.
                @Override
                public void handleError(int errNo, String errMsg) {
                }
            });
        }
    }
}

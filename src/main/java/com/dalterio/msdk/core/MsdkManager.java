/*
 * Coordinates a game SDK's life cycle behind MsdkInterface. applyPolicy and doInit check the app
 * signature, the network and whether the server answers, fetch the server time and a notice, may
 * show a user-protocol dialog, and then build an InitHelper that leads to the platform from
 * SJoyMSDK. Game calls such as login, switch, pay, role reports and exit first pass static
 * initialized and loggedIn flags and a 300 ms per-call throttle, then are posted to the main
 * thread and forwarded to PlatformCore. The game's SJoyMsdkCallback is wrapped, so each result
 * updates those flags and tracking before the game sees it. Activity life-cycle events go to an
 * optional GameLifeCycleLike listener and to the platform once it exists.
 */
package com.dalterio.msdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rastargame.sdk.libs.logger.AndroidLogAdapter;
import com.rastargame.sdk.libs.logger.Logger;
import com.rastargame.sdk.libs.logger.PrettyFormatStrategy;
import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSHttpHeadCallback;
import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.SjoysApplication;
import com.dalterio.module.common.CommonDialog;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.NetworkErrorDialog;
import com.dalterio.module.common.UserProtocolDialog;
import com.dalterio.module.common.api.IdentityApi;
import com.dalterio.module.online.chat.ChatReporter;
import com.dalterio.module.online.role.LevelUpReporter;
import com.dalterio.module.online.role.RoleUpdateReporter;
import com.dalterio.module.exit.ExitManager;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.googletranslate.GoogleTranslateManager;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.testcore.RastarTestAbs;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.module.trackcore.RastarTrackResult;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.init.InitHelper;
import com.dalterio.msdk.notice.NoticeApi;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.MacConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.NetworkUtils;
import com.dalterio.open.main.OpenHttpUtils;
import com.dalterio.plugin.permission.PermissionsManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统管所有SDK逻辑的入口
 */
public class MsdkManager implements MsdkInterface {

    private static final String TAG = "MsdkManager";
    private static final String SDK_TAG = "SDK";

    /**
     * Continuation that checkServerThenRun runs once the server probe has a usable answer. Both
     * initSdk and checkPolicy pass one that fetches the server time next.
     */
    public interface InitCallback {
        void onReady();
    }

    /**
     * Assigned only by initPlatformCore and null until then. Forwarding methods test it directly
     * or through isPlatformReady before using it.
     */
    private PlatformCore platform;
    /**
     * Holds the wrapper built by wrapCallback, not the game's own callback, so every result passes
     * through the flag and tracking updates first. It stays null until doInit runs.
     */
    private SJoyMsdkCallback callback;
    /**
     * The context passed to doInit. Several paths cast it to Activity for dialogs, permissions,
     * the test core and finishing, so it must be an Activity.
     */
    private Context context;
    /**
     * Loaded by doInit from MAppConfig. pay reads its isDebug flag to decide whether to show an
     * order preview dialog before paying.
     */
    private AppBean appBean;
    /**
     * Loaded by applyPolicy, or by doInit only while still null. A logger switch value of 1 turns
     * on debug logging, HTTP debug and debug tracking activation.
     */
    private MacBean macBean;
    /**
     * Rebuilt on each initPlatform call. Its retry callback is the only path in this class that
     * reaches initPlatformCore.
     */
    private InitHelper initHelper;
    private GameLifeCycleLike lifeCycleListener;
    /**
     * Static copy of the last context given to doInit, readable from other classes.
     */
    public static Context appContext;
    /**
     * Static, so the value is shared by every MsdkManager instance. It is set true only by the
     * wrapped onInitSuccess and cleared by onInitFail and doInit.
     */
    private static boolean initialized = false;
    private static boolean loggedIn = false;
    /**
     * True after a logout succeeds and cleared by login or switch success. While it is set,
     * userLogin is routed to userSwitch.
     */
    private static boolean loggedOut = false;
    /**
     * Records a login requested before init finished. onInitSuccess replays it, ahead of a pending
     * switch, and then clears both flags.
     */
    private static boolean pendingLogin = false;
    private static boolean pendingSwitch = false;
    /**
     * Set true by onResume. Nothing in this class sets it back to false.
     */
    public static boolean resumed = false;
    /**
     * One reusable confirm dialog for the debug pay preview. showConfirmDialog updates its text
     * and listener instead of creating a new dialog.
     */
    private ConfirmDialog progressDialog;
    private PermissionsManager permissionsManager;
    /**
     * Set by applyPolicy. Once it is true, doInit skips its own signature check and logging setup
     * because applyPolicy already did them.
     */
    private boolean policyChecked = false;
    /**
     * Set when the server probe succeeds inside initSdk or checkPolicy, and cleared at the start
     * of applyPolicy. While it is true, initSdk goes straight to initPlatform and skips the
     * network checks.
     */
    boolean initInProgress = false;
    /**
     * Posts work to the main looper, so platform calls, dialogs and notice handling run on the UI
     * thread in the order they were posted.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Minimum gap between accepted init, login, switch, pay and exit calls. Example: a login
     * accepted at t=1000 ms sets lastLoginTime to 1000. A second login at 1200 gives 200 < 300 and
     * fails. One at 1300 gives exactly 300, which is not less, so it passes.
     */
    private int callIntervalMs = 300;
    /**
     * Each timestamp is written only when its call passes the throttle, so rejected calls do not
     * extend the wait.
     */
    private long lastInitTime = 0L;
    private long lastLoginTime = 0L;
    private long lastSwitchTime = 0L;
    private long lastPayTime = 0L;
    private long lastExitTime = 0L;

    /**
     * checkServerThenRun allows three probes before it falls back to the network error dialog.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Counts probes across all calls to checkServerThenRun. Only the error dialog's retry resets
     * it to zero.
     */
    private int retryCount = 0;
    /**
     * Last status code from the probe. The network error dialog shows it as the error code.
     */
    private int lastHttpCode = 0;

    /**
     * A null listener leaves lifeCycleListener null, and life-cycle events then go only to the
     * platform.
     */
    public MsdkManager(GameLifeCycleLike listener) {
        if (listener != null) {
            this.lifeCycleListener = listener;
        }
    }

    public MsdkManager() {
    }

    /**
     * Posts the login to the main thread. The platform must already be set; userLogin ensures this
     * through isPlatformReady, and the replay in onInitSuccess runs only after init has succeeded.
     */
    private void doUserLogin(Context ctx) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.userLogin(ctx);
            }
        });
    }

    /**
     * 用HEAD请求检查服务器，有结果后执行callback；连接失败时重试，超过次数则显示网络错误，可重新调起本方法
     */
    private void checkServerThenRun(final Context ctx, final InitCallback callback) {
        // The counter is raised before the check. With a limit of 3, probes run at counts 1, 2 and
        // 3, and the fourth call shows the error dialog instead.
        retryCount++;
        if (retryCount <= MAX_RETRY_COUNT) {
            //使用head请求，快速判断网络是否连通
            log("rastar network request time --> " + retryCount);
            // Any answer from the server counts as reachable and lets init proceed, whether it is
            // a success or a failure with a non-zero code.
            HttpClient.head("https://gamesdk.example", new HashMap<String, String>(), new RSHttpHeadCallback() {
                @Override
                public void onSuccess(int code, String msg) {
                    log(">>>>>>>>>>[HEAD]{Request}: >code: " + code);
                    lastHttpCode = code;
                    if (callback != null) {
                        callback.onReady();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    lastHttpCode = code;
                    log(">>>>>>>>>>[HEAD]{Request-fail}: >code: " + code);
                    // Code 0 is treated as no connection and triggers another probe, which counts
                    // toward the limit. Any other failure code means the server answered, so the
                    // continuation runs anyway.
                    if (code == 0) {
                        checkServerThenRun(ctx, callback);
                    } else {
                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                }
            });
        } else {
            // After the limit, the user sees an error dialog carrying the last status code. Its
            // retry resets the counter, so three fresh probes run with the same continuation.
            new NetworkErrorDialog(ctx, new NetworkErrorDialog.OnExitConfirmListener() {
                @Override
                public void onRetry() {
                    retryCount = 0;
                    checkServerThenRun(ctx, callback);
                }
            }).setErrorCode(lastHttpCode).dimEnabled(true).showRastarNetworkError();

        }
    }

    /**
     * Runs the preflight before platform init. It requires a connection, probes the server and
     * fetches the server time. It then starts the platform directly if the user protocol was
     * accepted before, or goes through the notice and protocol dialog first.
     */
    private void initSdk(final Context ctx, final String appKey, final SJoyMsdkCallback cb) {
        // initInProgress means a probe already succeeded, for example in checkPolicy after
        // applyPolicy, so the network checks are not repeated.
        if (initInProgress) {
            initPlatform();
            return;
        }
        // With no connection, a dialog offers a retry that reruns this method with the same
        // arguments. Nothing else proceeds until then.
        if (!NetworkUtils.isConnected(ctx)) {
            new NetworkErrorDialog(ctx, new NetworkErrorDialog.OnExitConfirmListener() {
                @Override
                public void onRetry() {
                    initSdk(ctx, appKey, cb);
                }
            }).dimEnabled(true).showNetworkError();
            return;
        }
        checkServerThenRun(ctx, new InitCallback() {
            @Override
            public void onReady() {
                initInProgress = true;
                // The outcome of the server-time request only decides whether TimeUtils gets a
                // server time. Both branches continue the same way afterwards.
                IdentityApi.requestServerTime(new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String msg) {
                        if (SdkStore.isSdkUserProtocal(ctx)) {
                            initPlatform();
                        } else {
                            checkNoticeThenInit();
                        }
                    }

                    @Override
                    public void onDataReceived(HttpResponse response) throws JSONException {
                        JSONObject data = new JSONObject(response.body);
                        TimeUtils.setServerTime(JsonUtils.getLong(data, "service_time_ms"));
                        // Protocol acceptance is persisted in SdkStore when the dialog is
                        // confirmed, so later launches skip the notice fetch and the dialog.
                        if (SdkStore.isSdkUserProtocal(ctx)) {
                            initPlatform();
                        } else {
                            checkNoticeThenInit();
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces callback with a wrapper around target that updates static state and sends tracking
     * events before delegating. target must be non-null because every wrapper method calls it
     * unconditionally.
     */
    private void wrapCallback(final SJoyMsdkCallback target) {
        this.callback = new SJoyMsdkCallback() {

            @Override
            public void onExitGameFail() {
                target.onExitGameFail();
            }

            @Override
            public void onExitGameSuccess() {
                // An exit while not logged in still sends a logout tracking event before the game
                // is told.
                if (!loggedIn) {
                    TrackFacade.runLog(context, "logout");
                }
                target.onExitGameSuccess();
            }

            @Override
            public void onInitFail(String message) {
                RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
                if (rastarTestAbs != null) {
                    rastarTestAbs.notifyChange("onInitFail(初始化失败)");
                }
                // Resetting both flags lets a later doInit start the whole flow again.
                MsdkManager.initialized = false;
                InitHelper.setInitializing(false);
                TrackFacade.logError(context, "error_init", message);
                target.onInitFail(message);
            }

            @Override
            public void onInitSuccess() {
                // initialized must be set before the replay below, because the replayed calls and
                // later game calls test isPlatformReady.
                MsdkManager.initialized = true;
                InitHelper.setInitializing(false);
                TrackFacade.runLog(context, "init_success");
                target.onInitSuccess();
                // A queued login takes precedence over a queued switch. Both flags are cleared
                // here after the replay has been posted.
                if (pendingLogin) {
                    doUserLogin(context);
                } else if (pendingSwitch) {
                    doUserSwitch(context);
                }
                pendingLogin = false;
                pendingSwitch = false;
                RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
                if (rastarTestAbs != null) {
                    // The test core receives the stored context cast to Activity.
                    rastarTestAbs.startTest((Activity) context);
                    SjoysApplication.testCore.notifyChange("onInitSuccess(初始化成功)");
                }
            }

            @Override
            public void onLoginFail(String message) {
                TrackFacade.logError(context, "error_loin", message);
                target.onLoginFail(message);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // Login success clears loggedOut, so the next userLogin takes the normal login
                // path again.
                loggedIn = true;
                loggedOut = false;
                TrackFacade.runLog(context, "login_success");
                target.onLoginSuccess(bundle);
            }

            @Override
            public void onLogoutFail(String message) {
                target.onLogoutFail(message);
            }

            @Override
            public void onLogoutSuccess() {
                // After a logout, loggedOut makes userLogin route to userSwitch.
                MsdkManager.loggedIn = false;
                MsdkManager.loggedOut = true;
                TrackFacade.runLog(context, "logout");
                target.onLogoutSuccess();
            }

            @Override
            public void onPayFail(String message) {
                TrackFacade.logError(context, "error_pay", message);
                target.onPayFail(message);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                target.onPaySuccess(bundle);
            }

            @Override
            public void onUserSwitchFail(String message) {
                TrackFacade.logError(context, "error_switch", message);
                target.onUserSwitchFail(message);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // A successful switch counts as a login for both the state flags and the tracking
                // event.
                loggedIn = true;
                loggedOut = false;
                TrackFacade.runLog(context, "login_success");
                target.onUserSwitchSuccess(bundle);
            }

        };
    }

    private void log(String str) {
        LogUtils.log(TAG, str);
    }

    private void showConfirmDialog(String text, ConfirmDialog.ConfirmListener listener) {
        // A dialog that is already showing is dismissed first, so its text and listener can be
        // replaced before it is shown again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialog == null) {
            progressDialog = new ConfirmDialog(context, text, listener).showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit()).dimEnabled(true);
        } else {
            progressDialog.update(text, listener);
        }
        progressDialog.show();
    }

    /**
     * Posted to the main thread. submitExtendsInfo calls this only after confirming that init is
     * done and the user is logged in.
     */
    private void submitExtends(final String type, final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.submitExtendsInfo(type, infos);
            }
        });
    }

    /**
     * Same network checks as initSdk, but this ends in result.onResult(0) instead of starting the
     * platform. A failed or unreadable notice fetch still shows the protocol dialog, without notice
     * text. When state is 1, the dialog shows the notice. Any other state proceeds without a dialog.
     */
    private void checkPolicy(final Context ctx, final RSPolicyResult result) {
        // Same offline handling as initSdk, except that the retry reruns checkPolicy.
        if (!NetworkUtils.isConnected(ctx)) {
            new NetworkErrorDialog(ctx, new NetworkErrorDialog.OnExitConfirmListener() {
                @Override
                public void onRetry() {
                    checkPolicy(ctx, result);
                }
            }).dimEnabled(true).showNetworkError();
            return;
        }
        checkServerThenRun(ctx, new InitCallback() {
            @Override
            public void onReady() {
                // Marks the probe as done, so the doInit that follows goes straight from initSdk
                // to initPlatform.
                initInProgress = true;
                IdentityApi.requestServerTime(new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String msg) {
                        // Even when the server-time request fails, the notice is still fetched.
                        // This branch repeats the one in onDataReceived.
                        NoticeApi.fetchNotice(ctx, new RSHttpCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                                // Without notice data the protocol dialog is still shown.
                                // onResult(0) fires only after the user confirms, and the
                                // acceptance is then persisted.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new UserProtocolDialog(ctx)
                                                .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirmed() {
                                                        SdkStore.setSdkUserProtocal(ctx, true);
                                                        result.onResult(0);
                                                    }
                                                }).showAnim(new BounceBottomEnter())
                                                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final String str) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(str);
                                            JSONObject data = JsonUtils.getJsonObject(object, "data");
                                            int state = JsonUtils.getInt(data, "state");
                                            // A state of 1 opens the dialog with the raw notice
                                            // JSON. Any other value, including a missing field if
                                            // getInt returns a default, resolves immediately with
                                            // 0.
                                            if (state == 1) {
                                                // 弹出用户协议
                                                new UserProtocolDialog(ctx, str)
                                                        .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                                            @Override
                                                            public void onConfirmed() {
                                                                SdkStore.setSdkUserProtocal(ctx, true);
                                                                result.onResult(0);
                                                            }
                                                        }).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                                            } else {
                                                // 继续
                                                result.onResult(0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A parse error falls back to onFail, so the user
                                            // still gets the protocol dialog without notice text.
                                            onFail(-1, e.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onDataReceived(HttpResponse response) throws JSONException {
                        JSONObject object = new JSONObject(response.body);
                        // The server time is stored before the notice fetch starts.
                        TimeUtils.setServerTime(JsonUtils.getLong(object, "service_time_ms"));
                        NoticeApi.fetchNotice(ctx, new RSHttpCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new UserProtocolDialog(ctx)
                                                .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirmed() {
                                                        SdkStore.setSdkUserProtocal(ctx, true);
                                                        result.onResult(0);
                                                    }
                                                }).showAnim(new BounceBottomEnter())
                                                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final String str) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(str);
                                            JSONObject data = JsonUtils.getJsonObject(object, "data");
                                            int state = JsonUtils.getInt(data, "state");
                                            if (state == 1) {
                                                // 弹出用户协议
                                                new UserProtocolDialog(ctx, str)
                                                        .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                                            @Override
                                                            public void onConfirmed() {
                                                                SdkStore.setSdkUserProtocal(ctx, true);
                                                                result.onResult(0);
                                                            }
                                                        }).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                                            } else {
                                                // 继续
                                                result.onResult(0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            onFail(-1, e.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Used when the platform is not ready at exit time. Confirm reports exit success and cancel
     * reports exit failure, both through the wrapped callback. A null context shows nothing and
     * reports nothing.
     */
    private void exitGameFallback(final Context ctx) {
        if (null != ctx) {
            new CommonDialog(ctx, new ExitManager.ExitCallback() {
                @Override
                public void onConfirm() {
                    if (callback != null) {
                        callback.onExitGameSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onExitGameFail();
                    }
                }
            }).dimEnabled(true).show();
        }
    }

	/**
	 * Posted to the main thread. roleCreate has already required init and a login.
	 */
	private void doRoleCreate(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.roleCreate(infos);
            }
        });
	}

	private void doRoleEnterGame(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.roleEnterGame(infos);
            }
        });
	}

	/**
	 * Forwards to the platform first, then reports the level-up only when roleLevel and
	 * timeLevelUp are both non-empty. These camelCase keys differ from the snake_case keys that
	 * pay and chat read.
	 */
	private void doRoleUpgrade(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.roleUpgrade(infos);
                // Reporter errors are caught and printed so they cannot escape the posted task.
                // The platform call above has already run by then.
                try {
                    String roleLevel = infos.get("roleLevel");
                    String timeLevelUp = infos.get("timeLevelUp");
                    if (TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(timeLevelUp)) {
                        return;
                    }
                    LevelUpReporter.getInstance(context).report(infos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * Same pattern as doRoleUpgrade, but the report needs only a non-empty roleName.
	 */
	private void doRoleUpdate(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.roleUpdate(infos);
                try {
                    String roleName = infos.get("roleName");
                    if (TextUtils.isEmpty(roleName)) {
                        return;
                    }
                    RoleUpdateReporter.getInstance(context).report(infos);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
	}

	/**
	 * Posted to the main thread after submitRoleTask has checked init and login.
	 */
	private void doSubmitRoleTask(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.submitRoleTask(infos);
            }
        });
	}

	/**
	 * Runs the platform switch on the main thread. userSwitch checks readiness before posting, and
	 * the replay from onInitSuccess comes after initialized is set.
	 */
	private void doUserSwitch(final Context ctx) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.pendingSwitch = true;
                MsdkManager.this.platform.userSwitch(ctx);
            }
        });
	}

	/**
	 * All eight keys read below must be non-empty; order_ext and prepare_id are optional.
	 */
	private void doPay(final Context ctx, final HashMap<String, String> infos) {
        String money = infos.get("money");
        String outOrderNo = infos.get("order_no");
        String orderName = infos.get("order_name");
        String roleId = infos.get("role_id");
        String roleName = infos.get("role_name");
        String roleLevel = infos.get("role_level");
        String serverId = infos.get("server_id");
        String serverName = infos.get("server_name");

        if (TextUtils.isEmpty(money) || TextUtils.isEmpty(outOrderNo)
                        || TextUtils.isEmpty(orderName) || TextUtils.isEmpty(roleId)
                        || TextUtils.isEmpty(roleName) || TextUtils.isEmpty(roleLevel)
                        || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
            // The wrapped callback also sends an error_pay tracking event with this message.
            this.callback.onPayFail("支付参数为空");
        } else if (this.platform != null) {
            this.platform.userPay(this.context, infos);
        }
	}

	/**
	 * Passing true adds a pretty-format Logger adapter tagged SDK, showing thread info and five
	 * method frames. Passing false adds nothing and removes no adapter added earlier.
	 */
	private void setDebugLogging(boolean state) {
        if (state) {
            PrettyFormatStrategy strategy = PrettyFormatStrategy.newBuilder().showThreadInfo(true).methodCount(5).tag(SDK_TAG).build();
            Logger.addLogAdapter(new AndroidLogAdapter(strategy));
        }
	}

	/**
	 * Builds a new InitHelper whose retry callback calls initPlatformCore, enables it, and starts
	 * the tracking and helper through reportInitAndStart.
	 */
	private void initPlatform() {
        initHelper = new InitHelper(context, appBean, macBean, callback, new InitHelper.Callback() {
            @Override
            public void onRetry() {
                initPlatformCore();
            }
        });
        // When the SdkStore flag checked here is set, permissions are requested and
        // reportInitAndStart runs at once. It runs once more if the permission listener later
        // reports a grant.
        if (SdkStore.isSdkRastar(this.context)) {
            placeholder();
            initHelper.setEnabled(true);
            reportInitAndStart();
            // PermissionsManager needs the context as an Activity, so it must be one on this path.
            permissionsManager = new PermissionsManager((Activity) context);
            permissionsManager.setPermissionListener(new PermissionsManager.PermissionListerner() {
                @Override
                public void grantSuccess() {
                    initHelper.setEnabled(true);
                    reportInitAndStart();
                }
            });
        } else {
            initHelper.setEnabled(true);
            reportInitAndStart();
        }
	}


	/**
	 * The first failed or unreadable notice fetch is retried once after 2000 ms. If the retry also
	 * fails, the protocol dialog is shown without notice text. initPlatform runs only after the user
	 * confirms it.
	 */
	private void checkNoticeThenInit() {
        // Like the notice handling in checkPolicy, but every outcome ends in initPlatform instead
        // of a result callback.
        NoticeApi.fetchNotice(context, new RSHttpCallback() {
            @Override
            public void onFail(int code, String msg) {
                // One retry after 2000ms
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoticeApi.fetchNotice(context, new RSHttpCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new UserProtocolDialog(context)
                                                .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirmed() {
                                                        SdkStore.setSdkUserProtocal(context, true);
                                                        initPlatform();
                                                    }
                                                }).showAnim(new BounceBottomEnter())
                                                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final String str) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(str);
                                            int state = JsonUtils.getInt(JsonUtils.getJsonObject(object, "data"), "state");
                                            if (state == 1) {
                                                new UserProtocolDialog(context, str)
                                                        .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                                            @Override
                                                            public void onConfirmed() {
                                                                SdkStore.setSdkUserProtocal(context, true);
                                                                initPlatform();
                                                            }
                                                        }).showAnim(new BounceBottomEnter())
                                                        .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                                            } else {
                                                initPlatform();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A parse error on the retried response calls the
                                            // inner onFail, which shows the dialog without notice
                                            // text.
                                            onFail(-1, e.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, 2000L);
            }

            @Override
            public void onSuccess(final String str) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(str);
                            JSONObject data = JsonUtils.getJsonObject(object, "data");
                            int state = JsonUtils.getInt(data, "state");
                            if (state == 1) {
                                new UserProtocolDialog(context, str)
                                    .setConfirmListener(new UserProtocolDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirmed() {
                                            SdkStore.setSdkUserProtocal(context, true);
                                            initPlatform();
                                        }
                                    }).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                            } else {
                                initPlatform();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error on the first response calls the outer onFail, which
                            // schedules the single retry after 2000 ms.
                            onFail(-1, e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by each doInit that passes the readiness and signature checks. It wipes the stored
     * username, password, user id, token and visitor flag and clears SdkConfig, so init begins
     * from a logged-out store.
     */
    private void clearLocalCache() {
        SdkStore.setUsername(this.context, "");
        SdkStore.setUservname(this.context, "");
        SdkStore.setPwd(this.context, "");
        SdkStore.setUserid(this.context, "");
        SdkStore.setSdkBooleanVisitor(this.context, false);
        SdkStore.setToken(this.context, "");
        SdkConfig.clear();
    }

    /**
     * Chooses the same logging mode as applyPolicy and doInit, without their test-mode check or
     * HTTP utility init. macBean must be non-null when this runs.
     */
    private void setupLogger() {
        if (macBean.getLoggerSwitch() == 1) {
            setDebugLogging(true);
            HttpClient.setDebugEnabled(true);
        } else {
            setDebugLogging(false);
            HttpClient.setDebugEnabled(false);
        }
    }

    /**
     * synchronized so concurrent retries cannot interleave these three steps. The platform gets
     * macBean before doInit, and doInit uses the stored app key and the wrapped callback, so
     * MsdkManager.doInit must have run first.
     */
    private synchronized void initPlatformCore() {
        this.platform = SJoyMSDK.getPlatform();
        this.platform.setPlatformConfig(this.macBean);
        this.platform.doInit(this.context, SdkStore.getAppKey(this.context), this.callback);
    }

    /**
     * initialized is static and set by the init callback, while platform belongs to this instance,
     * so both must hold.
     */
    private boolean isPlatformReady() {
        return initialized && this.platform != null;
    }

    /**
     * Logs the message and disables initHelper. userLogin and userSwitch call it after queuing a
     * request that arrived before init finished.
     */
    private void warnNotInitialized() {
        log("SDK未初始化，正在重新初始化！");
        if (initHelper != null) {
            initHelper.setEnabled(false);
        }
    }

    /**
     * Certification features need init, a logged-in user and platform support.
     */
    private boolean isCertificationSupported() {
        return isPlatformReady() && loggedIn && platform.isSupportCertification();
    }

    /**
     * Starts the permission request. initPlatform calls it just before creating
     * permissionsManager.
     */
    private void placeholder() {
        PermissionsManager.requestPermission(context);
    }

    /**
     * Waits for the OAID step in TrackFacade, then on the main thread activates tracking, sends
     * the init event, clears the first-init flag and starts initHelper. initHelper must already
     * exist; initPlatform builds it before calling here.
     */
    public void reportInitAndStart() {
        TrackFacade.initOaid(this.context, new RastarTrackResult() {
            @Override
            public void onResult() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tracking is activated in debug mode when the logger switch is 1 or
                        // SdkStore reports test mode. The call is otherwise identical.
                        if ((macBean != null && macBean.getLoggerSwitch() == 1) || SdkStore.isSdkTest(context)) {
                            TrackFacade.initActive(context, SdkStore.getAppId(context), SdkStore.getCchId(context),
                                    SdkStore.getMdId(context), SdkStore.getAppKey(context), true);
                        } else {
                            TrackFacade.initActive(context, SdkStore.getAppId(context), SdkStore.getCchId(context),
                                    SdkStore.getMdId(context), SdkStore.getAppKey(context), false);
                        }
                        TrackFacade.runLog(context, "init");
                        SdkStore.setSdkIsFirstInit(context, false);
                        initHelper.start();
                    }
                });
            }
        });
    }

    // ========== Interface methods ==========

    public void notifyOnlineRole(final Activity activity) {
        // The test core is notified even when the call then does nothing.
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onlineGameRole");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Platform and activity are checked inside the posted task, so their state when it
                // runs decides whether anything happens.
                if (MsdkManager.this.platform == null || activity == null) {
                    return;
                }
                MsdkManager.this.platform.onlineGameRole(activity);
            }
        });
    }

    /**
     * Runs before doInit to settle the signature, config, logging and user protocol. result gets
     * onResult(0) once the protocol is accepted or not needed.
     */
    public void applyPolicy(Context context, String appKey, RSPolicyResult result) {
        // Null or empty arguments return at once, and result is never called.
        if (context == null || TextUtils.isEmpty(appKey) || result == null) {
            return;
        }
        // Clearing initInProgress forces checkPolicy to probe the server. Setting policyChecked
        // tells doInit to skip the checks done here.
        initInProgress = false;
        policyChecked = true;
        // A failed signature check blocks only when the SdkStore flag is set. A dialog that cannot
        // be cancelled then exits the process, and result is never called.
        if (!SystemUtils.verifySignature(context, SJoyMSDK.getInstance().getAppConfig(context))) {
            if (SdkStore.isSdkRastar(context)) {
                new AlertDialog.Builder(context).setMessage("非正版应用").setCancelable(false)
                        .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.exitApp();
                                System.exit(0);
                            }
                        }).show();
                return;
            }
        }
        SdkStore.setAppKey(context, appKey);
        // doInit keeps the macBean loaded here and reloads it only when it is null.
        macBean = MacConfig.initConfig(context);
        // The tag is derived from the app key. doInit leaves it unchanged when it is already set.
        HttpClient.sdkTag = SystemUtils.encryptParams(context, appKey);
        if ((macBean != null && macBean.getLoggerSwitch() == 1) || SdkStore.isSdkTest(context)) {
            setDebugLogging(true);
            HttpClient.setDebugEnabled(true);
            // context is cast to Activity to reach its Application, so it must be an Activity
            // here.
            OpenHttpUtils.getInstance().initDebug(((Activity) context).getApplication());
        } else {
            setDebugLogging(false);
            HttpClient.setDebugEnabled(false);
            OpenHttpUtils.getInstance().init(((Activity) context).getApplication());
        }
        // A protocol accepted earlier skips all network checks and resolves at once.
        // initInProgress stays false, so the later doInit runs the full preflight in initSdk.
        if (SdkStore.isSdkUserProtocal(context)) {
            result.onResult(0);
        } else {
            checkPolicy(context, result);
        }
    }

    /**
     * Reached on the main thread through userPay. In debug builds the order fields are shown in a
     * confirm dialog first. Confirm continues to doPay, and cancel reports pay_cancel through the
     * wrapped callback.
     */
    public void pay(final Context ctx, final HashMap<String, String> infoMap) {
        String sMoney = infoMap.get("money");
        String sOutOrderNo = infoMap.get("order_no");
        String sOrderName = infoMap.get("order_name");
        String extraData = infoMap.get("order_ext");
        String sRoleId = infoMap.get("role_id");
        String sRoleName = infoMap.get("role_name");
        String sRoleLevel = infoMap.get("role_level");
        String sServerId = infoMap.get("server_id");
        String sServerName = infoMap.get("server_name");
        // A missing prepare_id shows as empty. Other missing values appear as the text null,
        // because Java string concatenation turns a null into null.
        String sPrepareId = TextUtils.isEmpty(infoMap.get("prepare_id")) ? "" : infoMap.get("prepare_id");
        if (appBean.isDebug()) {
            String strMsg = "充值金额：" + sMoney + "元\n" + "订单单号：" + sOutOrderNo + "\n" + "商品名称："
                    + sOrderName + "\n" + "拓展数据：" + extraData + "\n" + "角色ID："
                    + sRoleId + "\n" + "角色名称：" + sRoleName + "\n"
                    + "角色等级：" + sRoleLevel + "\n"+ "服务器ID："
                    + sServerId + "\n"+ "服务器名：" + sServerName + "\n" + "预支付Id："
                    + sPrepareId + "\n";
            showConfirmDialog(strMsg, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    doPay(ctx, infoMap);
                }

                @Override
                public void onCancel() {
                    callback.onPayFail("pay_cancel");
                }
            });
        } else {
            doPay(ctx, infoMap);
        }
    }

    /**
     * Unless init is done and the user is logged in, this returns without calling
     * certificationCallback. Otherwise the platform call runs on the main thread.
     */
    public void requestVerifyUserInfo(final RSCertificationCallback certificationCallback) {
        log("getVerifyUserInfo do ");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("getVerifyUserInfo");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MsdkManager.this.platform.getVerifyUserInfo(certificationCallback);
                }
            });
        }
    }

    /**
     * Same gate as requestVerifyUserInfo: without init and a login, resultCallback is never
     * called.
     */
    public void showCertificationPage(final RSResultCallback resultCallback) {
        log("showCertificationPage do ");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("showCertificationPage");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MsdkManager.this.platform.showCertificationPage(resultCallback);
                }
            });
        }
    }

    /**
     * Before init sets the platform, the issue callback is dropped rather than stored for later.
     */
    public void setServiceIssueCallback(RSServiceIssueCallback issueCallback) {
        if (this.platform != null) {
            this.platform.setServiceIssueListener(issueCallback);
        }
    }

    /**
     * Like setServiceIssueCallback, the drawable is dropped when there is no platform yet.
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable screenCaptureDrawable) {
        if (this.platform != null) {
            this.platform.setScreenCaptureDrawable(screenCaptureDrawable);
        }
    }

    /**
     * Needs init but not a login. Otherwise it returns without calling the listener.
     */
    public void detectLanguage(final String text, final GoogleTranslateListener listener) {
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("googleDetectLanguage");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleDetectLanguage(text, listener);
                }
            });
        }
    }

    /**
     * Same gate as detectLanguage: init is required and a login is not.
     */
    public void checkSupportLanguage(final String text1, final String text2, final GoogleTranslateListener listener) {
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("googleCheckSupportLanguage");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleCheckSupportLanguage(text1, text2, listener);
                }
            });
        }
    }

    /**
     * Same gate as detectLanguage. The three strings are passed through in order.
     */
    public void translate(final String text1, final String text2, final String text3, final GoogleTranslateListener listener) {
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("googleTranslate");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleTranslate(text1, text2, text3, listener);
                }
            });
        }
    }

    /**
     * Sends chat only to ChatReporter, never to the platform. It needs init, a login and all seven
     * keys below.
     */
    public void submitChatData(HashMap<String, String> infos) {
        log("sumitChatData do. infos --> " + SystemUtils.mapToJson(infos));
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("sumitChatData");
            SjoysApplication.testCore.notifyRoleChange("sumitChatData", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        String where = infos.get("where");  //必填
        String guildId = infos.get("guild_id");	 //必填
        String message = infos.get("message");   //必填
        String roleLevel = infos.get("role_level");
        String vip = infos.get("vip");
        String pay = infos.get("pay");
        String chatTimestamp = infos.get("chat_timestamp");
        // All seven keys are required, including the four not marked as required above. Any
        // missing key drops the message with no callback.
        if (TextUtils.isEmpty(where) || TextUtils.isEmpty(message) || TextUtils.isEmpty(guildId)
                || TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(vip)
                || TextUtils.isEmpty(pay) || TextUtils.isEmpty(chatTimestamp)) {
            return;
        }
        try {
            // Reporter errors are caught and printed, so a failed chat report does not reach the
            // caller.
            ChatReporter.getInstance(context).report(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns SdkConfig.openId, or uid when openId is empty. It returns an empty string when init
     * is not done, no user is logged in, or reading throws.
     */
    public String getOpenId() {
        if (isPlatformReady() && loggedIn) {
            try {
                if (!TextUtils.isEmpty(SdkConfig.openId)) {
                    return SdkConfig.openId;
                }
                return SdkConfig.uid;
            } catch (Exception e) {
                log("无法获取用户opene");
            }
        }
        log("SDK 未登录");
        return "";
    }

    /**
     * Same gate as requestVerifyUserInfo: without init and a login, resultCallback is never
     * called.
     */
    public void getCertificationInfo(final RSResultCallback resultCallback) {
        log("getCertificationInfo do ");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("getCertificationInfo");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MsdkManager.this.platform.getCertificationInfo(resultCallback);
                }
            });
        }
    }

    /**
     * Logs and tells the test core first. The task reaches the platform only when init is done and
     * the user is logged in.
     */
    public void submitRoleTask(HashMap<String, String> infos) {
        log("submitRoleTask do. infos --> " + infos);
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("submitRoleTask");
            SjoysApplication.testCore.notifyRoleChange("submitRoleTask", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        doSubmitRoleTask(infos);
    }

    /**
     * isCertificationSupported is evaluated twice, once for the log line and once for the
     * decision.
     */
    public boolean isSupportCertificationPage() {
        log("isSupportCertificationPage-->isSupportCertification()-->" + isCertificationSupported());
        if (isCertificationSupported()) {
            return this.platform.isSupportCertificationPage();
        }
        return false;
    }

    /**
     * Needs init but not a login. The bundle is logged through toString before any check.
     */
    @Override
    public void callExtendsAPI(final Bundle bundle) {
        log("callExtendsAPI do. bundle --> " + bundle.toString());
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("callExtendsAPI");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MsdkManager.this.platform.callExtendsAPI(bundle);
                }
            });
        }
    }

    /**
     * Same rule as isSupportCertificationPage, asking the platform about the info feature instead.
     */
    public boolean isSupportCertificationInfo() {
        log("isSupportCertificationInfo-->isSupportCertification()-->" + isCertificationSupported());
        if (isCertificationSupported()) {
            return platform.isSupportCertificationInfo();
        }
        return false;
    }

    /**
     * Ignored when there is no wrapped callback yet, which is the case before doInit.
     */
    @Override
    public void doExitGame(final Context ctx) {
        log("doExitGame do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("doExitGame");
        }
        if (this.callback == null) {
            return;
        }
        // A call within 300 ms of the last accepted exit reports exit failure at once.
        if (System.currentTimeMillis() - lastExitTime < callIntervalMs) {
            this.callback.onExitGameFail();
        } else {
            lastExitTime = System.currentTimeMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked inside the posted task, choosing between the platform's
                    // exit and the fallback dialog when the task runs.
                    if (isPlatformReady()) {
                        MsdkManager.this.platform.doExitGame(ctx);
                    } else {
                        exitGameFallback(ctx);
                    }
                }
            });
        }
    }

    /**
     * Main init entry; ctx must be an Activity. Once init is done, a repeated call returns at once
     * and sends no callback.
     */
    @Override
    public void doInit(final Context ctx, String appKey, final SJoyMsdkCallback initCallback) {
        this.context = ctx;
        appContext = this.context;
        if (isPlatformReady()) {
            return;
        }
        // appBean is reloaded on every call that gets past the readiness check.
        this.appBean = MAppConfig.initConfig(this.context);
        // The signature is checked here only when applyPolicy has not run. On failure, tapping
        // exit sends onExitGameSuccess to the game's unwrapped callback, and no init result is
        // sent.
        if (!policyChecked && SdkStore.isSdkRastar(ctx) && !SystemUtils.verifySignature(this.context, this.appBean)) {
            new AlertDialog.Builder(this.context).setMessage("非正版应用").setCancelable(false)
                    .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (initCallback != null) {
                                initCallback.onExitGameSuccess();
                            }
                        }
                    }).show();
            return;
        }
        if (this.macBean == null) {
            this.macBean = MacConfig.initConfig(this.context);
        }
        MUmengConfig.initPlatformUmengConfig(this.context);
        // Keeps a tag that applyPolicy already set.
        if (TextUtils.isEmpty(HttpClient.sdkTag)) {
            HttpClient.sdkTag = SystemUtils.encryptParams(this.context, appKey);
        }
        // After applyPolicy, the logging mode and HTTP utility are already set up, so this block
        // is skipped.
        if (!policyChecked) {
            if ((this.macBean != null && this.macBean.getLoggerSwitch() == 1) || SdkStore.isSdkTest(this.context)) {
                setDebugLogging(true);
                HttpClient.setDebugEnabled(true);
                OpenHttpUtils.getInstance().initDebug(((Activity) ctx).getApplication());
            } else {
                setDebugLogging(false);
                HttpClient.setDebugEnabled(false);
                OpenHttpUtils.getInstance().init(((Activity) ctx).getApplication());
            }
        }
        // State is reset before the throttle check, so even a throttled call leaves the user
        // logged out and init unfinished.
        clearLocalCache();
        MsdkManager.initialized = false;
        MsdkManager.loggedIn = false;
        MsdkManager.loggedOut = false;
        SdkStore.setAppKey(this.context, appKey);
        // Must come before the throttle, so the failure below goes through the wrapper, which also
        // clears initialized and sends an error_init event.
        wrapCallback(initCallback);
        if (lifeCycleListener != null) {
            lifeCycleListener.onCreate(ctx);
        }
        // Example: an accepted doInit at t=5000 ms followed by another at 5200 ms gives 200 < 300.
        // The second call fails with the api-call-fast message, and lastInitTime stays at 5000.
        if (System.currentTimeMillis() - lastInitTime < callIntervalMs) {
            if (this.callback != null) {
                this.callback.onInitFail("init fail. api call fast.");
            } else {
                initCallback.onInitFail("init fail. api call fast.");
            }
        } else {
            lastInitTime = System.currentTimeMillis();
            RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
            if (rastarTestAbs != null) {
                // The test core is initialised with the context cast to Activity before the
                // preflight starts.
                rastarTestAbs.init((Activity) this.context);
                SjoysApplication.testCore.notifyChange("doInit");
            }
            // initSdk is handed the raw initCallback. The platform later receives the wrapped one
            // from the callback field.
            initSdk(ctx, appKey, initCallback);
        }
    }

    /**
     * Closes the online connection through OnLineManager regardless of init or login state.
     */
    public void logoutRoleOnline() {
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("logoutRoleOnline");
        }
        OnLineManager.getInstance().close(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onActivityResult");
        }
        // For this request code the process exits with status 1, after finishing the Activity when
        // a context is set. Nothing is forwarded in that case.
        if (requestCode == 8881234) {
            if (this.context == null) {
                System.exit(1);
                return;
            } else {
                ((Activity) this.context).finish();
                System.exit(1);
            }
        }
        // Before doInit has stored a context, activity results are not forwarded.
        if (this.context == null) {
            return;
        }
        log("onActivityResult do. requestCode --> " + requestCode + " resultCode --> " + resultCode);
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onActivityResult(this.context, requestCode, resultCode, data);
        }
        if (this.platform != null) {
            this.platform.onActivityResult(requestCode, resultCode, data);
        }
        // permissionsManager receives activity results only on ROMs that SystemUtils.hasSpecialRom
        // flags. Permission results reach it whenever it exists.
        if (SystemUtils.hasSpecialRom(this.context) && permissionsManager != null) {
            permissionsManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Like the other life-cycle methods, this goes to the listener first and then to the platform,
     * each only when present.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onConfigurationChanged");
        }
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.mOnConfigurationChanged(this.context, newConfig);
        }
        if (this.platform != null) {
            this.platform.onConfigurationChanged(newConfig);
        }
    }

    /**
     * After forwarding, this stops the test core and sets the static InitHelper.destroyed flag.
     */
    @Override
    public void onDestroy() {
        log("onDestroy do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onDestroy");
            SjoysApplication.testCore.stopTest();
        }
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onDestroy(this.context);
        }
        if (this.platform != null) {
            this.platform.onDestroy();
        }
        InitHelper.destroyed = true;
    }

    /**
     * Forwarded to the listener, then to the platform, each only when present.
     */
    @Override
    public void onNewIntent(Intent intent) {
        log("onNewIntent do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onNewIntent");
        }
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onNewIntent(this.context, intent);
        }
        if (this.platform != null) {
            this.platform.onNewIntent(intent);
        }
    }

    /**
     * Forwarded to the listener, then to the platform, each only when present.
     */
    @Override
    public void onPause() {
        log("onPause do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onPause");
        }
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onPause(this.context);
        }
        if (this.platform != null) {
            this.platform.onPause();
        }
    }

    /**
     * Forwarded to the listener, the platform and the permission manager in that order, each only
     * when present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onRequestPermissionsResult");
        }
        log("onRequestPermissionsResult do.");
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (this.platform != null) {
            this.platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (permissionsManager != null) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The listener's method for this event is named onReStart.
     */
    @Override
    public void onRestart() {
        log("onRestart do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onRestart");
        }
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onReStart(this.context);
        }
        if (this.platform != null) {
            this.platform.onRestart();
        }
    }

    /**
     * Records the resume time in the static InitHelper.lastResumeTime and sets the ping payload
     * before forwarding the event.
     */
    @Override
    public void onResume() {
        MsdkManager.resumed = true;
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onResume");
        }
        InitHelper.lastResumeTime = System.currentTimeMillis();
        log("onResume do.");
        // onStop writes the same payload with type 2, so this static holds the value from
        // whichever of the two events ran last.
        OnLineManager.PING_MESSAGE = "{\"action\":\"ping\",\"type\":\"1\"}";
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onResume(this.context);
        }
        if (this.platform != null) {
            this.platform.onResume();
        }
    }

    @Override
    public void onStart() {
        log("onStart do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onStart");
        }
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onStart(this.context);
        }
        if (this.platform != null) {
            this.platform.onStart();
        }
    }

    @Override
    public void onStop() {
        log("onStop do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("onStop");
        }
        // Type 2 replaces the type 1 value that onResume wrote.
        OnLineManager.PING_MESSAGE = "{\"action\":\"ping\",\"type\":\"2\"}";
        if (this.lifeCycleListener != null) {
            this.lifeCycleListener.onStop(this.context);
        }
        if (this.platform != null) {
            this.platform.onStop();
        }
    }

    /**
     * Goes only to the platform; the life-cycle listener is not told.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.platform != null) {
            this.platform.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Needs init and a login. Otherwise the request is ignored without any callback.
     */
    @Override
    public void openSdkCustomerService(final Context ctx) {
        log("openSdkCustomerServer do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("openSdkCustomerService");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MsdkManager.this.platform.openSdkCustomerService(ctx);
                }
            });
        }
    }

    /**
     * Needs init but not a login.
     */
    @Override
    public void openSdkWebPage(final Context ctx, final String targetUrl, final String type) {
        log("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("openSdkWebPage");
        }
        if (!isPlatformReady()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.platform.openSdkWebPage(ctx, targetUrl, type);
            }
        });
    }

    /**
     * Each role method has the same shape: log the map as JSON, tell the test core, then forward
     * only when init is done and the user is logged in. Otherwise the data is dropped with no
     * callback.
     */
    @Override
    public void roleCreate(final HashMap<String, String> infos) {
        log("roleCreate do. infos --> " + SystemUtils.mapToJson(infos));
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("roleCreate");
            SjoysApplication.testCore.notifyRoleChange("roleCreate", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        doRoleCreate(infos);
    }

    /**
     * Same gate as roleCreate, forwarding through doRoleEnterGame.
     */
    @Override
    public void roleEnterGame(final HashMap<String, String> infos) {
        log("roleEnterGame do. infos --> " + SystemUtils.mapToJson(infos));
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("roleEnterGame");
            SjoysApplication.testCore.notifyRoleChange("roleEnterGame", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        doRoleEnterGame(infos);
    }

    /**
     * Same gate as roleCreate. doRoleUpdate also feeds RoleUpdateReporter when roleName is
     * present.
     */
    @Override
    public void roleUpdate(final HashMap<String, String> infos) {
        log("roleUpdate do. infos --> " + SystemUtils.mapToJson(infos));
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("roleUpdate");
            SjoysApplication.testCore.notifyRoleChange("roleUpdate", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        doRoleUpdate(infos);
    }

    /**
     * Same gate as roleCreate. doRoleUpgrade also feeds LevelUpReporter when roleLevel and
     * timeLevelUp are present.
     */
    @Override
    public void roleUpgrade(final HashMap<String, String> infos) {
        log("roleUpgrade do. infos --> " + SystemUtils.mapToJson(infos));
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("roleUpgrade");
            SjoysApplication.testCore.notifyRoleChange("roleUpgrade", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        doRoleUpgrade(infos);
    }

    /**
     * Same gate as the role methods. The type string goes to the platform unchanged.
     */
    @Override
    public void submitExtendsInfo(final String type, final HashMap<String, String> infos) {
        log("submitExtendsInfo do. type --> " + type + " infos --> " + infos);
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("submitExtendsInfo");
            SjoysApplication.testCore.notifyRoleChange("submitExtendsInfo", infos);
        }
        if (!isPlatformReady() || !loggedIn) {
            return;
        }
        submitExtends(type, infos);
    }

    /**
     * After a logout, login is handled as a user switch, using the switch throttle and the switch
     * callbacks.
     */
    @Override
    public void userLogin(final Context ctx) {
        log("userLogin do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("userLogin");
        }
        if (loggedOut) {
            userSwitch(ctx);
        } else {
            TrackFacade.runLog(ctx, "login");
            // The login event is tracked before the throttle, so a rejected call still shows up as
            // a login attempt.
            if (System.currentTimeMillis() - lastLoginTime < callIntervalMs) {
                if (this.callback != null) {
                    this.callback.onLoginFail("login fail. api call fast.");
                }
            } else {
                lastLoginTime = System.currentTimeMillis();
                // Before init finishes, the login is queued in pendingLogin and replayed by
                // onInitSuccess. lastLoginTime is already updated, so an immediate second call is
                // still throttled.
                if (!isPlatformReady()) {
                    MsdkManager.pendingLogin = true;
                    warnNotInitialized();
                    return;
                }
                doUserLogin(ctx);
            }
        }
    }

    /**
     * A pay event is tracked even when the call then fails.
     */
    @Override
    public void userPay(final Context ctx, final HashMap<String, String> infos) {
        log("userPay do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("userPay");
            SjoysApplication.testCore.notifyRoleChange("userPay", infos);
        }
        TrackFacade.runLog(ctx, "pay");
        // Init and a login are both required, and a failure is reported through the wrapped
        // callback, which also sends an error_pay event.
        if (!isPlatformReady() || !loggedIn) {
            if (this.callback != null) {
                this.callback.onPayFail("支付失败，用户未登录！");
            }
            return;
        }
        // Passing the throttle stamps lastPayTime, and pay then runs on the main thread.
        if (System.currentTimeMillis() - lastPayTime < callIntervalMs) {
            this.callback.onPayFail("pay fail. api call fast.");
            return;
        }
        lastPayTime = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsdkManager.this.pay(ctx, infos);
            }
        });
    }

    /**
     * Sends a login tracking event on every call, including calls that are then throttled or
     * queued.
     */
    @Override
    public void userSwitch(final Context ctx) {
        log("userSwitch do.");
        RastarTestAbs rastarTestAbs = SjoysApplication.testCore;
        if (rastarTestAbs != null) {
            rastarTestAbs.notifyChange("userSwitch");
        }
        TrackFacade.runLog(ctx, "login");
        if (System.currentTimeMillis() - lastSwitchTime < callIntervalMs) {
            if (this.callback != null) {
                this.callback.onUserSwitchFail("user switch fail. api call fast.");
            }
        } else {
            lastSwitchTime = System.currentTimeMillis();
            // A queued switch is replayed by onInitSuccess, unless a login was queued as well.
            if (!isPlatformReady()) {
                MsdkManager.pendingSwitch = true;
                warnNotInitialized();
                return;
            }
            doUserSwitch(ctx);
        }
    }
}

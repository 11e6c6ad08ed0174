/*
 * Routes each game-facing SDK call either to the in-house SDK (SdkFacade) or to the platform
 * adapter held in the static mPlatform. The choice depends on isToSelfFlow, which checks
 * PlatformHelper.isRaStarPlatform against mContext. doInit must run first: it stores mContext and
 * wraps the game's SJoyMsdkCallback into mCallBack, and every login, pay, switch, logout, exit and
 * init result is reported through that wrapper. For the platform flow, a payment first requests an
 * order from the server and parses the reply, then hands off to PayManager.switchPay or
 * mPlatform.mUserPay. Role calls save role fields to SdkStore, track the action, fetch a missing
 * creation time from the server and start online tracking, keeping the last role map in
 * mCurrentRoleInfo.
 */
package com.dalterio.msdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.framework.config.EventCodes;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonDialog;
import com.dalterio.module.common.ServiceDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.VerifyIdPlatformDialog;
import com.dalterio.module.exit.ExitManager;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.vip.VipLoginApi;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.pay.PayManager;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.net.MsdkRequests;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.sdk.SdkFacade;
import com.dalterio.sdk.pay.PayInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于接收SDK所有接口管理
 * 调用平台具体逻辑操作
 */
public class PlatformMsdkBridge implements MsdkInterface {
    /**
     * Tag passed to LogUtils by printMsg for every log line of this bridge.
     */
    private static final String MY_LOG = "Platform";
    /**
     * Static, so one adapter is shared by every bridge instance; setPlatform writes it. Every
     * platform-flow call dereferences it, so it must be set before doInit, or those calls throw
     * NullPointerException.
     */
    public static PlatformCore mPlatform;
    private boolean isRastarCertificationDialog;
    /**
     * Set only in doInit. The pay switch path and showCertificationPage cast it to Activity, so
     * those paths need an Activity context.
     */
    protected Context mContext;

    private static boolean isGameActive = false;
    private static boolean verifyLock = false;
    /**
     * Wrapper built by initPlatformCallBack; it stays null until doInit has run, and every result
     * path calls through it.
     */
    protected SJoyMsdkCallback mCallBack;
    /**
     * Last role map passed to roleCreate, roleEnterGame or roleUpgrade. The field holds the same
     * map object the caller passed, and the role methods also write timeCreate and timeLevelUp
     * into that map. onlineGameRole reads it and gets null if no role call has happened yet.
     */
    protected HashMap<String, String> mCurrentRoleInfo;
    /**
     * Read only by doExitGame to choose between the platform exit and the local confirm dialog.
     */
    protected MacBean mConfig;
    /**
     * Passed unchanged to MsdkRequests.requestPayOrder with every platform-flow pay order.
     */
    protected String payDataExtra;
    /**
     * Set lazily by doInitS. Each self-flow action checks it for null and initialises first, so
     * any of them may also trigger the init callbacks.
     */
    private SdkFacade mSJoySdkCore;
    /**
     * Kept so that a new customer service dialog replaces any open one and so onActivityResult can
     * forward results to it while it shows.
     */
    private ServiceDialog mCustomerServiceDialog;
    /**
     * Kept so that a second zero-money payment dismisses the earlier amount picker before showing
     * a new one.
     */
    private SelectMoneyDialog mSelectMoneyDialog;
    private IdVerifyDialog verifyIdDialog;
    private VerifyIdPlatformDialog mVerifyIdPlatformDialog;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Write-once: setScreenCaptureDrawable ignores new values after the first non-null one.
     */
    private ScreenCaptureDrawable mScreenCaptureDrawable;

    /**
     * 自有平台-初始化SDK.
     *
     * @param context the context
     */
    private synchronized void doInitS(Context context) {
        mSJoySdkCore = SdkFacade.getInstance();
        String appKey = SdkStore.getAppKey(context);
        mSJoySdkCore.init(context, appKey, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle extras) {
                printMsg("doInitS onSuccess.");
                mCallBack.onInitSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doInitS onFail. errorMsg --> " + errorMsg);
                mCallBack.onInitFail(errorMsg);
            }
        });
        // 登出回调
        mSJoySdkCore.setLogoutCallback(
                new RSResultCallback() {
                    @Override
                    public void onSuccess(Bundle extras) {
                        printMsg("doLogoutS onSuccess.");
                        mCallBack.onLogoutSuccess();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        printMsg("doLogoutS onFail. errorMsg --> " + errorMsg);
                        mCallBack.onLogoutFail(errorMsg);
                    }
                });
    }

    /**
     * 退出游戏
     *
     * @param context the context
     */
    private void exitGameS(Context context) {
        // A missing SDK core is initialised first, because the exitGame call below dereferences
        // it.
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.exitGame(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle extras) {
                printMsg("exitGameS onSuccess.");
                mCallBack.onExitGameSuccess();
            }

            @Override
            public void onCancel(String message) {
                printMsg("exitGameS onCancel. message --> " + message);
                mCallBack.onExitGameFail();
            }

            @Override
            public void onFailed(String message) {
                printMsg("exitGameS onFailed. message --> " + message);
                mCallBack.onExitGameFail();
            }
        });
    }

    /**
     * 获取游戏服角色名称创建时间
     *
     * @param serverId       the 游戏服务器ID
     * @param roleName       the 角色名称
     * @param resultCallback the result callback
     */
    final void getRoleCreateTime(String serverId, String roleName, final RSResultCallback resultCallback) {
        MsdkRequests.requestRoleCreateTime(mContext, serverId, roleName, new RSHttpCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // The HTTP error code is dropped; only the message reaches the caller.
                resultCallback.onFail(errorMsg);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    // 解析数据
                    JSONObject jsonRoot = new JSONObject(content);
                    // getString("msg") throws if msg is missing, even when code is 200, so that
                    // reply ends in the outer catch as "数据解析错误".
                    int code = jsonRoot.getInt("code");
                    String msg = jsonRoot.getString("msg");
                    if (code == 200) {
                        try {
                            // The reply is parsed again here. This inner catch handles a missing
                            // data object or a create_time that is not numeric, records a tracking
                            // event and reports its own message.
                            JSONObject jsonObject = new JSONObject(content);
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if (jsonData.has("create_time")) {
                                long createTime = jsonData.getLong("create_time");
                                if (createTime > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("create_time", createTime + "");
                                    resultCallback.onSuccess(bundle);
                                } else {
                                    resultCallback.onFail("create_time的值不正确");
                                }
                            } else {
                                resultCallback.onFail("json数据没有字段：create_time");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TrackFacade.responseFormatError(mContext, EventCodes.ROLE_CREATE_TIME_PARSE_ERROR);
                            resultCallback.onFail("解析角色创建时间发生错误.");
                        }
                    } else {
                        resultCallback.onFail(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TrackFacade.responseFormatError(mContext, EventCodes.ROLE_CREATE_TIME_PARSE_ERROR);
                    resultCallback.onFail("数据解析错误");
                }
            }
        });
    }

    /**
     * 支付请求错误处理
     *
     * @param context  the context
     * @param errorMsg the 错误信息
     */
    private void handlePayReqFail(Context context, String errorMsg) {
        printMsg("handlePayReqFail do. errorMsg --> " + errorMsg);
        mCallBack.onPayFail(errorMsg);
    }

    /**
     * 支付请求成功处理
     *
     * @param context  the context
     * @param content  响应的业务执行数据
     * @param payInfos the 支付参数
     */
    private void handlePayReqSuccess(Context context, String content, HashMap<String, String> payInfos) {
        // An empty or null body fails at once, before any JSON parsing or tracking.
        if (TextUtils.isEmpty(content)) {
            printMsg("pay fail. http content is null.");
            mCallBack.onPayFail("pay fail. http content is null.");
            return;
        }
        try {
            JSONObject jsonRoot = new JSONObject(content);
            int code = jsonRoot.getInt("code");
            String data = jsonRoot.getString("data");
            String msg = jsonRoot.getString("msg");
            // These listed codes only show msg as a short toast. They are all non-200, so the
            // check below still reports onPayFail with the same msg.
            switch (code) {
                case -5029:
                case -5028:
                case -5027:
                case -5026:
                case -5025:
                case -5024:
                case -5023:
                case -5022:
                case -5021:
                case -5014:
                    ToastUtils.showShort(context, msg);
                    break;
            }
            if (code != 200) {
                printMsg("pay fail. server error, msg --> " + msg);
                mCallBack.onPayFail(msg);
                return;
            }
            // data is parsed again as its own object; if it is not an object, the outer
            // JSONException catch fires.
            JSONObject payJson = new JSONObject(data);

            String id = "";
            String url = "";
            // The device field is decoded by UrlSafeCodec with the app key and must yield JSON
            // holding both id and pay_url; otherwise id and url stay empty. Any failure here is
            // only printed, so the order falls through to the normal platform path.
            try {
                if (payJson.has("device")) {
                    String deviceStr = payJson.getString("device");
                    String jsonStr = UrlSafeCodec.decodeUrlSafeWithAppKey(mContext, deviceStr);
                    JSONObject deviceJson = new JSONObject(jsonStr);
                    if (deviceJson.has("id") && deviceJson.has("pay_url")) {
                        id = deviceJson.getString("id");
                        url = deviceJson.getString("pay_url");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The switch path runs only when the decoded id equals this fixed value and
                // trade_data is non-empty. If the Activity cast below throws ClassCastException,
                // the catch under it swallows the exception and the order continues to mUserPay.
                if (!TextUtils.isEmpty(id) && "ff9aCXiM".equals(id)) {
                    String tradeData = "";
                    if (payJson.has("trade_data")) {
                        tradeData = payJson.getString("trade_data");
                    }
                    if (!TextUtils.isEmpty(tradeData)) {
                        PayManager.switchPay((Activity) mContext, url, tradeData, new RSActionCallback() {
                            @Override
                            public void onSuccess(Bundle extras) {
                                // The game receives an empty Bundle on success, not the extras
                                // from PayManager.
                                mCallBack.onPaySuccess(new Bundle());
                            }

                            @Override
                            public void onCancel(String message) {
                                mCallBack.onPayFail("pay_cancel");
                            }

                            @Override
                            public void onFailed(String message) {
                                mCallBack.onPayFail("pay_fail");
                            }
                        });
                        // This return keeps a switched order from also going to
                        // mPlatform.mUserPay.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing r_order_no or cch_data becomes an empty string. Both values are written
            // into the caller's payInfos map as order_no_m and order_cch_data before the platform
            // sees it.
            String r_order_no = "";
            if (payJson.has("r_order_no")) {
                r_order_no = payJson.getString("r_order_no");
            }
            String cch_data = "";
            if (payJson.has("cch_data")) {
                cch_data = payJson.getString("cch_data");
            }
            payInfos.put("order_no_m", r_order_no);
            payInfos.put("order_cch_data", cch_data);

            // Control now passes to the platform adapter; any later pay result comes from there,
            // not from this method.
            mPlatform.mUserPay(context, payInfos);

        } catch (JSONException e) {
            e.printStackTrace();
            printMsg("pay fail. data parse exception --> " + e.toString());
            TrackFacade.responseFormatError(mContext, EventCodes.PAY_DATA_PARSE_ERROR);
            mCallBack.onPayFail("data parse exception.");
        }
    }

    /**
     * 处理角色创建时间
     *
     * @param roleInfos      the role infos
     * @param resultCallback the result callback
     */
    private void handleRoleCreateTime(final HashMap<String, String> roleInfos, final RSResultCallback resultCallback) {
        String serverId = roleInfos.get("serverId");
        String roleName = roleInfos.get("roleName");
        String roleId = roleInfos.get("roleId");
        getRoleCreateTime(serverId, roleName, new RoleCreateTimeCallback(this, resultCallback, serverId,
                roleName));
    }

    /**
     * 初始化平台回调对象
     *
     * @param listener 回调对象
     */
    private void initPlatformCallBack(final SJoyMsdkCallback listener) {
        mCallBack = new SJoyMsdkCallback() {
            @Override
            public void onLoginSuccess(Bundle extras) {
                // Writes the static flag on every login success, whichever flow produced it.
                isGameActive = true;
                OnLineManager.getInstance().close(mContext);
                // In the self flow only token and uid are copied into a fresh Bundle, so any other
                // key in extras is dropped. The platform flow passes extras through unchanged.
                if (isToSelfFlow()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", extras.getString("token"));
                    bundle.putString("uid", extras.getString("uid"));
                    listener.onLoginSuccess(bundle);
                } else
                    listener.onLoginSuccess(extras);
            }

            @Override
            public void onLoginFail(String errorMsg) {
                listener.onLoginFail(errorMsg);
            }

            @Override
            public void onPaySuccess(Bundle extras) {
                listener.onPaySuccess(extras);
            }

            @Override
            public void onPayFail(String errorMsg) {
                listener.onPayFail(errorMsg);
            }

            @Override
            public void onUserSwitchSuccess(Bundle extras) {
                OnLineManager.getInstance().close(mContext);
                // Same trimming as login: the self flow forwards only token and uid.
                if (isToSelfFlow()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", extras.getString("token"));
                    bundle.putString("uid", extras.getString("uid"));
                    listener.onUserSwitchSuccess(bundle);
                } else
                    listener.onUserSwitchSuccess(extras);
            }

            @Override
            public void onUserSwitchFail(String errorMsg) {
                listener.onUserSwitchFail(errorMsg);
            }

            // Online tracking is closed before the game hears of the logout; the VIP socket is
            // disconnected only on the self platform.
            @Override
            public void onLogoutSuccess() {
                OnLineManager.getInstance().close(mContext);
                if (PlatformHelper.isRaStarPlatform(mContext)) {
                    VipSocketManager.getInstance().disconnect(mContext);
                }
                listener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String errorMsg) {
                listener.onLogoutFail(errorMsg);
            }

            // Exit success does the same cleanup as logout before notifying the game.
            @Override
            public void onExitGameSuccess() {
                OnLineManager.getInstance().close(mContext);
                if (PlatformHelper.isRaStarPlatform(mContext)) {
                    VipSocketManager.getInstance().disconnect(mContext);
                }
                listener.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                listener.onExitGameFail();
            }

            @Override
            public void onInitSuccess() {
                listener.onInitSuccess();
            }

            @Override
            public void onInitFail(String errorMsg) {
                listener.onInitFail(errorMsg);
            }
        };
    }

    /**
     * 是否是自有平台标记
     *
     * @return the boolean
     */
    private boolean isToSelfFlow() {
        if (PlatformHelper.isRaStarPlatform(mContext))
            return true;
        return false;
    }

    /**
     * 支付平台
     *
     * @param context  the context
     * @param payInfos the 支付参数
     */
    private void payPlatform(final Context context, final HashMap<String, String> payInfos) {
        printMsg("payPlatform do.");
        MsdkRequests.requestPayOrder(context, payInfos, payDataExtra, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                handlePayReqSuccess(context, content, payInfos);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                handlePayReqFail(context, errorMsg);
            }
        });
    }

    /**
     * Every log line goes through here so all entries share the Platform tag.
     */
    private void printMsg(String msg) {
        LogUtils.log(MY_LOG, msg);
    }

    /**
     * 显示Android 退出对话框
     */
    private void showAndroidExit() {
        if (mContext != null) {
            new CommonDialog(mContext, new ExitManager.ExitCallback() {
                @Override
                public void onConfirm() {
                    // A dialog answered without a callback reports nothing.
                    if (mCallBack != null) {
                        mCallBack.onExitGameSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallBack != null) {
                        mCallBack.onExitGameFail();
                    }
                }
            }).dimEnabled(true).show();
        }
    }

    /**
     * Dismisses any IdVerifyDialog still showing and drops the reference before creating a new
     * one, so at most one is held. The new dialog uses a bounce-in and zoom-out animation and dims
     * the background.
     */
    private void showRastarVerifyDialog(final Activity activity, boolean isCancel, IdVerifyDialog.VerifyListener listener) {
        if (verifyIdDialog != null && verifyIdDialog.isShowing()) {
            verifyIdDialog.dismiss();
        }
        verifyIdDialog = null;
        verifyIdDialog = new IdVerifyDialog(activity, isCancel, listener);

        verifyIdDialog
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * 展示平台认证弹窗.
     *
     * @param activity the activity
     * @param isCancel 是否可以取消
     * @param listener the 回调监听器
     */
    private void showVerifyDialog(final Activity activity, boolean isCancel, VerifyIdPlatformDialog.VerifyIdPlatformListener listener) {
        if (mVerifyIdPlatformDialog != null && mVerifyIdPlatformDialog.isShowing()) {
            mVerifyIdPlatformDialog.dismiss();
        }
        mVerifyIdPlatformDialog = null;
        mVerifyIdPlatformDialog = new VerifyIdPlatformDialog(activity, isCancel, listener);

        mVerifyIdPlatformDialog
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * 账号登录
     *
     * @param context the context
     */
    private void userLoginS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.login(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle extras) {
                printMsg("userLoginS onSuccess.");
                mCallBack.onLoginSuccess(extras);
            }

            @Override
            public void onCancel(String message) {
                printMsg("userLoginS onCancel. msg --> " + message);
                mCallBack.onLoginFail("login_cancel");
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userLoginS onFailed. errorMsg --> " + errorMsg);
                mCallBack.onLoginFail(errorMsg);
            }
        });
    }

    /**
     * 账号支付
     *
     * @param context  the context
     * @param payInfos the 支付参数
     */
    private void userPayS(Context context, HashMap<String, String> payInfos) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        PayInfo payInfo = new PayInfo();
        payInfo.setMoney(payInfos.get("money"));
        payInfo.setOrderNo(payInfos.get("order_no"));
        payInfo.setOrderName(payInfos.get("order_name"));
        payInfo.setOrderExt(payInfos.get("order_ext"));
        payInfo.setRoleId(payInfos.get("role_id"));
        payInfo.setRoleName(payInfos.get("role_name"));
        payInfo.setRoleLevel(payInfos.get("role_level"));
        payInfo.setServerId(payInfos.get("server_id"));
        payInfo.setServerName(payInfos.get("server_name"));
        payInfo.setPrepareId(TextUtils.isEmpty(payInfos.get("prepare_id")) ? "" : payInfos.get("prepare_id"));
        mSJoySdkCore.pay(context, payInfo, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle extras) {
                printMsg("userPayS onSuccess.");
                mCallBack.onPaySuccess(extras);
            }

            @Override
            public void onCancel(String message) {
                printMsg("userPayS onCancel. message --> " + message);
                mCallBack.onPayFail("pay_cancel");
            }

            @Override
            public void onFailed(String message) {
                printMsg("userPayS onFailed. message --> " + message);
                mCallBack.onPayFail(message);
            }
        });
    }

    /**
     * 用户切号.
     *
     * @param context the context
     */
    private void userSwitchS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.switchAccount(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle extras) {
                printMsg("userSwitchS onSuccess.");
                mCallBack.onUserSwitchSuccess(extras);
            }

            @Override
            public void onCancel(String message) {
                printMsg("userSwitchS onCancel. message --> " + message);
                mCallBack.onUserSwitchFail("switch_cancel");
            }

            @Override
            public void onFailed(String message) {
                printMsg("userSwitchS onFailed. message --> " + message);
                mCallBack.onUserSwitchFail(message);
            }
        });
    }

    @Override
    public void callExtendsAPI(Bundle data) {
        printMsg("callExtendsAPI do. bundle --> " + data.toString());
        mPlatform.mCallExtendsAPI(data);
    }

    @Override
    public void doExitGame(Context context) {
        printMsg("doExitGame do.");
        // The platform's own exit runs only when the flow is not self and the config is missing or
        // its showExit equals 1. The self flow shows the SDK's exit screens.
        if (isToSelfFlow()) {
            exitGameS(context);
        } else if (mConfig == null || mConfig.getShowExit() == 1) {
            mPlatform.mExitGame(context);
        } else {
            // Platform flow with a config whose showExit is not 1 uses the local confirm dialog
            // instead of the platform's exit.
            showAndroidExit();
        }
    }

    @Override
    public void doInit(Context context, String microgame_id, SJoyMsdkCallback callback) {
        mContext = context;
        initPlatformCallBack(callback);
        if (isToSelfFlow()) {
            printMsg("doInit S do.");
            doInitS(context);
        } else {
            printMsg("doInit M do.");
            mPlatform.mInit(context);
        }
    }

    /**
     * 获取用户实名认证信息
     *
     * @param callback the callback
     */
    public void getCertificationInfo(final RSResultCallback callback) {
        printMsg("getCertificationInfo do.");
        if (!isToSelfFlow()) {
            try {
                mPlatform.mGetCertificationInfo(callback);
                return;
            } catch (NoSuchMethodError noSuchMethodError) {
                noSuchMethodError.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            printMsg("mGetCertificationInfo is NotFound.");
        } else {
            if (mContext == null) {
                // With no context the callback is never called.
                return;
            }
            try {
                ModuleRequests.requestCertificationInfo(mContext, new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String msg) {
                        // An HTTP error is reported as an unverified user through onSuccess (code
                        // 0, not verifying), not through onFail.
                        Bundle bundle = new Bundle();
                        bundle.putInt("rs_verify_code", 0);
                        bundle.putBoolean("rs_verifying", false);
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onDataReceived(HttpResponse obj) {
                        try {
                            JSONObject json = new JSONObject(obj.data);
                            // A missing id_confirm becomes an empty string and falls to the last
                            // branch.
                            String idConfirm = json.has("id_confirm") ? json.getString("id_confirm") : "";
                            if (idConfirm.equals("1")) {
                                // 已认证
                                if (!json.has("age")) {
                                    // Verified but with no age: the method returns without calling
                                    // the callback.
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt("rs_verify_code", json.getInt("age"));
                                bundle.putBoolean("rs_verifying", false);
                                callback.onSuccess(bundle);
                            } else if (idConfirm.equals("2")) {
                                // 验证中
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("rs_verifying", true);
                                bundle.putInt("rs_verify_code", 0);
                                callback.onSuccess(bundle);
                            } else if (idConfirm.equals("0") || idConfirm.equals("3")) {
                                // 未实名认证
                                Bundle bundle = new Bundle();
                                bundle.putInt("rs_verify_code", 0);
                                bundle.putBoolean("rs_verifying", false);
                                callback.onSuccess(bundle);
                            } else {
                                // Any other id_confirm value produces a result only when age is
                                // present; otherwise the callback is never called.
                                if (json.has("age")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("rs_verifying", false);
                                    bundle.putInt("rs_verify_code", json.getInt("age"));
                                    callback.onSuccess(bundle);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is logged and reported through onFail.
                            e.printStackTrace();
                            callback.onFail("数据解析错误");
                        }
                    }
                });
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 平台---获取实名认证信息
    public void getPlatformCertificationInfo(final RSResultCallback callback) {
        try {
            mPlatform.mGetPlatformCertificationInfo(callback);
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        }
    }

    /**
     * 获取用户是否有认证的信息
     *
     * @param callback the 回调
     */
    public void getVerifyUserInfo(final RSCertificationCallback callback) {
        printMsg("getVerifyUserInfo do.");
        if (mContext == null) {
            return;
        }
        if (isToSelfFlow()) {
            try {
                ModuleRequests.requestVerifyUserInfo(mContext, new BaseHttpCallback() {
                    @Override
                    public void handleError(int code, String msg) {
                        callback.onFailed(code, msg);
                    }

                    @Override
                    public void onDataReceived(HttpResponse obj) {
                        callback.onSuccess(new Bundle());
                    }
                });
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ScreenCaptureDrawable getmScreenCaptureDrawable() {
        return mScreenCaptureDrawable;
    }

    /**
     * Self flow always answers false. The platform flow asks the adapter, and a missing method or
     * any exception also yields false.
     */
    public boolean isSupportCertification() {
        if (isToSelfFlow()) {
            return false;
        }
        try {
            return mPlatform.mIsSupportCertification();
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern as isSupportCertification: false for the self flow, for a missing adapter
     * method or for an exception.
     */
    public boolean isSupportCertificationInfo() {
        printMsg("isSupportCertificationInfo do.");
        if (isToSelfFlow()) {
            return false;
        }
        try {
            return mPlatform.mIsSupportCertificationInfo();
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        printMsg("isSupportCertificationInfo is NotFound.");
        return false;
    }

    /**
     * Same pattern again; false unless the platform adapter answers true.
     */
    public boolean isSupportCertificationPage() {
        printMsg("isSupportCertificationPage do");
        if (isToSelfFlow()) {
            return false;
        }
        try {
            return mPlatform.mIsSupportCertificationPage();
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        printMsg("isSupportCertificationPage is NotFound.");
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        printMsg("onActivityResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnActivityResult(requestCode, resultCode, data);
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onActivityResult(requestCode, resultCode, data);
        }
        if (mCustomerServiceDialog != null && mCustomerServiceDialog.isShowing()) {
            mCustomerServiceDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        printMsg("onConfigurationChanged do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnConfigurationChanged(config);
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onConfigurationChanged(config);
        }
    }

    @Override
    public void onDestroy() {
        printMsg("onDestroy do.");
        OnLineManager.getInstance().close(mContext);
        if (PlatformHelper.isRaStarPlatform(mContext)) {
            VipSocketManager.getInstance().disconnect(mContext);
        }
        if (!isToSelfFlow()) {
            mPlatform.mOnDestroy();
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.logout();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        printMsg("onNewIntent do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        printMsg("onPause do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnPause();
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        printMsg("onRequestPermissionsResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        printMsg("onRestart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRestart();
        }
    }

    @Override
    public void onResume() {
        printMsg("onResume do.");
        if (!isToSelfFlow()) {
            isGameActive = true;
            mPlatform.mOnResume();
        } else if (mSJoySdkCore != null) {
            mSJoySdkCore.onNewIntent();
        }
        if (mContext != null && !TextUtils.isEmpty(OnLineManager.getInstance().buildStartRecordMessage
                (mContext))) {
            OnLineManager.getInstance().sendMessage(mContext, OnLineManager.getInstance().buildStartRecordMessage
                    (mContext));
        }
    }

    @Override
    public void onStart() {
        printMsg("onStart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnStart();
        }
    }

    @Override
    public void onStop() {
        printMsg("onStop do.");
        if (!isToSelfFlow()) {
            isGameActive = false;
            mPlatform.mOnStop();
        }
        if (mContext != null && !TextUtils.isEmpty(OnLineManager.getInstance()
                .buildStopRecordMessage(mContext))) {
            OnLineManager.getInstance().sendMessage(mContext, OnLineManager.getInstance()
                    .buildStopRecordMessage(mContext));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        printMsg("onWindowFocusChanged do.");
        if (mContext != null && !isToSelfFlow()) {
            try {
                mPlatform.mOnWindowFocusChanged(hasFocus);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Restarts online tracking with the last role map; before any role call that map is null.
     */
    public void onlineGameRole(Activity activity) {
        printMsg("onlineGameRole do. infos --> " + SystemUtils.mapToJson(mCurrentRoleInfo));
        OnLineManager.obtainInstance(SdkFacade.getInstance().getCoreModule()).start(activity, mCurrentRoleInfo);
    }

    @Override
    public void openSdkCustomerService(Context context) {
        printMsg("openSdkCustomerService do.");
        if (mCustomerServiceDialog != null) {
            if (mCustomerServiceDialog.isShowing()) {
                mCustomerServiceDialog.dismiss();
            }
            mCustomerServiceDialog = null;
        }
        String targetUrl = RequestUrlBuilder.buildLoginUrl(context, UrlConstants.KF_URL);
        mCustomerServiceDialog = new ServiceDialog(context, true, targetUrl);
        mCustomerServiceDialog
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();

    }

    @Override
    public void openSdkWebPage(Context context, String targetUrl, String type) {
        printMsg("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("rs_web_dialog_type")) {
            BrowserUtils.openWebPage(context, targetUrl);
        } else {
            BrowserUtils.openWebPage(context, targetUrl, "web_type_common");
        }
    }

    @Override
    public void roleCreate(HashMap<String, String> roleInfos) {
        printMsg("roleCreate do. infos --> " + SystemUtils.mapToJson(roleInfos));
        updateRoleInfos(roleInfos);
        TrackFacade.roleAction(mContext, "create", roleInfos);
        mCurrentRoleInfo = roleInfos;
        mPlatform.mRoleCreate(roleInfos);
    }

    @Override
    public void roleEnterGame(final HashMap<String, String> roleInfos) {
        printMsg("roleEnterGame do. infos --> " + SystemUtils.mapToJson(roleInfos));
        String timeCreate = roleInfos.get("timeCreate");
        if (TextUtils.isEmpty(timeCreate) || "-1".equals(timeCreate)) {
            handleRoleCreateTime(roleInfos, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle extras) {
                    String timeCreate = extras.getString("create_time");
                    roleInfos.put("timeCreate", timeCreate);
                    roleInfos.put("timeLevelUp", "");
                    printMsg("roleEnterGame createTime --> " + timeCreate);
                    updateRoleInfos(roleInfos);
                    TrackFacade.roleAction(mContext, "enter", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    if (!TextUtils.isEmpty(mCurrentRoleInfo.get("timeCreate"))) {
                        mPlatform.mRoleEnterGame(roleInfos);
                    }
                    // Online tracking starts after entering in every branch; VIP authorisation
                    // runs only on the self platform.
                    OnLineManager.obtainInstance(SdkFacade.getInstance().getCoreModule()).start(mContext, roleInfos);
                    if (PlatformHelper.isRaStarPlatform(mContext)) {
                        VipLoginApi.getInstance().authorize(mContext);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    roleInfos.put("timeCreate", "-1");
                    roleInfos.put("timeLevelUp", "-1");
                    // The assignment inside the argument sets mCurrentRoleInfo before the fields
                    // are stored; the next line assigns it again to the same map.
                    updateRoleInfos(mCurrentRoleInfo = roleInfos);
                    TrackFacade.roleAction(mContext, "enter", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    mPlatform.mRoleEnterGame(mCurrentRoleInfo);
                    OnLineManager.obtainInstance(SdkFacade.getInstance().getCoreModule()).start(mContext, roleInfos);
                    if (PlatformHelper.isRaStarPlatform(mContext)) {
                        VipLoginApi.getInstance().authorize(mContext);
                    }
                }
            });
        } else {
            // A known creation time skips the lookup and does the same store, track, forward and
            // online-start steps at once.
            updateRoleInfos(roleInfos);
            TrackFacade.roleAction(mContext, "enter", roleInfos);
            mCurrentRoleInfo = roleInfos;
            mPlatform.mRoleEnterGame(mCurrentRoleInfo);
            OnLineManager.obtainInstance(SdkFacade.getInstance().getCoreModule()).start(mContext, roleInfos);
            if (PlatformHelper.isRaStarPlatform(mContext)) {
                VipLoginApi.getInstance().authorize(mContext);
            }
        }
    }

    @Override
    public void roleUpdate(HashMap<String, String> roleInfos) {
        printMsg("roleUpdate do. infos --> " + SystemUtils.mapToJson(roleInfos));
        // 存储角色信息
        SdkStore.setRoleId(mContext, roleInfos.get("roleId"));
        SdkStore.setRoleName(mContext, roleInfos.get("roleName"));
        SdkStore.setRoleLevel(mContext, roleInfos.get("roleLevel"));
        SdkStore.setServerId(mContext, roleInfos.get("serverId"));
        SdkStore.setServerName(mContext, roleInfos.get("serverName"));
        SdkStore.setVip(mContext, roleInfos.get("vip"));
        SdkStore.setPartyName(mContext, roleInfos.get("partyName"));
        SdkStore.setExtra(mContext, roleInfos.get("extra"));
        SdkStore.setRealServerId(mContext, roleInfos.get("realServerId"));
        SdkStore.setRealServerName(mContext, roleInfos.get("realServerName"));

        TrackFacade.roleAction(mContext, "update", roleInfos);
        mPlatform.mRoleUpdate(roleInfos);
    }

    @Override
    public void roleUpgrade(final HashMap<String, String> roleInfos) {
        printMsg("roleUpgrade do. infos --> " + SystemUtils.mapToJson(roleInfos));
        String timeCreate = roleInfos.get("timeCreate");
        if (TextUtils.isEmpty(timeCreate) || "-1".equals(timeCreate)) {
            handleRoleCreateTime(roleInfos, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle extras) {
                    String timeCreate = extras.getString("create_time");
                    roleInfos.put("timeCreate", timeCreate);
                    roleInfos.put("timeLevelUp", "" + (System.currentTimeMillis() / 1000));
                    printMsg("roleUpgrade createTime --> " + timeCreate);
                    updateRoleInfos(roleInfos);
                    TrackFacade.roleAction(mContext, "up_level", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    if (!TextUtils.isEmpty(mCurrentRoleInfo.get("timeCreate"))) {
                        mPlatform.mRoleUpgrade(roleInfos);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    roleInfos.put("timeCreate", "-1");
                    roleInfos.put("timeLevelUp", "" + (System.currentTimeMillis() / 1000));
                    updateRoleInfos(mCurrentRoleInfo = roleInfos);
                    TrackFacade.roleAction(mContext, "up_level", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    mPlatform.mRoleUpgrade(roleInfos);
                }
            });
        } else {
            updateRoleInfos(roleInfos);
            TrackFacade.roleAction(mContext, "up_level", roleInfos);
            mCurrentRoleInfo = roleInfos;
            mPlatform.mRoleUpgrade(roleInfos);
        }
    }

    /**
     * Writes the static field, so the adapter changes for every bridge instance.
     */
    public void setPlatform(PlatformCore platform) {
        mPlatform = platform;
    }

    public void setPlatformConfig(MacBean config) {
        mConfig = config;
    }

    /**
     * The first non-null value wins; passing null leaves the field empty, so a later call can
     * still set it.
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable mScreenCaptureDrawable) {
        if (this.mScreenCaptureDrawable == null) {
            this.mScreenCaptureDrawable = mScreenCaptureDrawable;
        }
    }

    /**
     * Registers the callback on the SdkFacade singleton directly; nothing is stored in this
     * bridge.
     */
    public void setServiceIssueListener(RSServiceIssueCallback callback) {
        SdkFacade.getInstance().setServiceIssueCallback(callback);
    }

    /**
     * Platform flow asks the adapter to show its page with false as the second argument; a missing
     * method only logs, and callback is not called. Self flow returns silently when
     * SdkConfig.realNameVerified is already set. Otherwise it shows the ID dialog and, when that
     * finishes, re-queries getCertificationInfo.
     */
    public void showCertificationPage(final RSResultCallback callback) {
        printMsg("showCertificationPage do.");
        if (!isToSelfFlow()) {
            try {
                mPlatform.mShowCertificationPage(callback, false);
                return;
            } catch (NoSuchMethodError noSuchMethodError) {
                noSuchMethodError.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            printMsg("mShowCertificationPage is NotFound.");
        } else {
            try {
                if (SdkConfig.realNameVerified) {
                    printMsg("该用户已实名");
                    return;
                }
                showRastarVerifyDialog((Activity)mContext, false, new IdVerifyDialog.VerifyListener() {

                    @Override
                    public void onFinished() {
                        getCertificationInfo(new RSResultCallback() {
                            @Override
                            public void onSuccess(Bundle extras) {
                                // A result that is neither verifying nor carries a non-zero code
                                // is reported as "未实名"; any other result goes to onSuccess with
                                // the same extras. A failed re-query reaches the caller as
                                // nothing.
                                int verifyCode = extras.getInt("rs_verify_code");
                                boolean verifying = extras.getBoolean("rs_verifying");
                                if (!verifying && verifyCode == 0) {
                                    callback.onFail("未实名");
                                } else {
                                    callback.onSuccess(extras);
                                }
                            }

                            @Override
                            public void onFail(String errorMsg) {

                            }
                        });
                    }
                });
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only NoSuchMethodError is caught; other exceptions from the adapter propagate to the caller.
     */
    public void showPlatformCertificationPage(RSResultCallback callback) {
        try {
            mPlatform.mShowPlatformCertificationPage(callback);
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        }
    }

    @Override
    public void submitExtendsInfo(String entry, HashMap<String, String> infos) {
        printMsg("submitExtendsInfo do. infos --> " + SystemUtils.mapToJson(infos));
        mPlatform.mSubmitExtendsInfo(entry, infos);
    }

    /**
     * Only tracked; the platform adapter never receives role tasks.
     */
    public void submitRoleTask(HashMap<String, String> roleInfos) {
        printMsg("submitRoleTask do. infos --> " + SystemUtils.mapToJson(roleInfos));
        TrackFacade.roleTaskAction(roleInfos);
    }

    /**
     * A null map is ignored. Missing keys are passed to SdkStore as null, so each call overwrites
     * all twelve stored fields with whatever the map holds.
     */
    public void updateRoleInfos(HashMap<String, String> roleInfos) {
        if (roleInfos == null) {
            return;
        }
        // 存储角色信息
        SdkStore.setRoleId(mContext, roleInfos.get("roleId"));
        SdkStore.setRoleName(mContext, roleInfos.get("roleName"));
        SdkStore.setRoleLevel(mContext, roleInfos.get("roleLevel"));
        SdkStore.setServerId(mContext, roleInfos.get("serverId"));
        SdkStore.setServerName(mContext, roleInfos.get("serverName"));
        SdkStore.setBalance(mContext, roleInfos.get("balance"));
        SdkStore.setVip(mContext, roleInfos.get("vip"));
        SdkStore.setCreatetime(mContext, roleInfos.get("timeCreate"));
        SdkStore.setPartyName(mContext, roleInfos.get("partyName"));
        SdkStore.setExtra(mContext, roleInfos.get("extra"));
        SdkStore.setRealServerId(mContext, roleInfos.get("realServerId"));
        SdkStore.setRealServerName(mContext, roleInfos.get("realServerName"));
    }

    @Override
    public void userLogin(Context context) {
        printMsg("userLogin do.");
        if (isToSelfFlow()) {
            printMsg("userLogin S do.");
            userLoginS(context);
        } else {
            printMsg("userLogin M do");
            mPlatform.mUserLogin(context);
        }
    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> payInfos) {
        printMsg("userPay do. payInfos --> " + SystemUtils.mapToJson(payInfos));
        if (payInfos == null) {
            mCallBack.onPayFail("支付参数为空！");
            return;
        }
        // 1.如果需要选择金额，则弹出窗口
        // 2.否则启动支付接口
        if ("0".equals(payInfos.get("money"))) {
            if (mSelectMoneyDialog != null && mSelectMoneyDialog.isShowing()) {
                mSelectMoneyDialog.dismiss();
            }
            // The old picker is dismissed and dropped first, so only the newest one can call back.
            mSelectMoneyDialog = null;
            mSelectMoneyDialog = new SelectMoneyDialog(mContext, new SelectMoneyDialog.SelectMoneyListener() {

                @Override
                public void onSelect(String money) {
                    payInfos.remove("money");
                    payInfos.put("money", money);
                    userPay(context, payInfos);
                }

                @Override
                public void onCancel() {
                    mCallBack.onPayFail("pay_cancel");
                }
            });
            mSelectMoneyDialog
                    .showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true)
                    .show();
        } else {
            if (isToSelfFlow()) {
                printMsg("userPay S do.");
                userPayS(context, payInfos);
            } else {
                printMsg("userPay M do.");
                payPlatform(context, payInfos);
            }
        }
    }

    @Override
    public void userSwitch(Context context) {
        printMsg("userSwitch do.");
        if (isToSelfFlow()) {
            userSwitchS(context);
            printMsg("userSwitch S do.");
        } else {
            mPlatform.mUserSwitch(context);
            printMsg("userSwitch M do");
        }
    }
}

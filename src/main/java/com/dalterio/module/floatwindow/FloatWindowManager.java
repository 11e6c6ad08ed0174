/*
 * Manages one activity's floating ball and a single side-panel dialog that every manager shares
 * through static fields. Lifecycle calls drive the ball: onResume shows it, onPause removes it,
 * onConfigurationChanged re-adds it after rotation, and onDestroy tears both down. A tap goes
 * through ballListener, which opens either the general panel or a flow for the highest-priority
 * unread message, then clears the ball's message flags. requestUserInfo sends a bind-info request
 * that sets ModuleFlags, then a device check whose callback ends in showBallDelayed. Every path
 * that shows or resumes the ball applies the same gate: logged in, auto-show on, sdkType "1" and
 * no login in progress.
 */
package com.dalterio.module.floatwindow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.config.ErrorCodes;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.view.dialog.SlideEnter.SlideLeftEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideLeftExit;
import com.dalterio.module.account.ui.page.BindPhoneView;
import com.dalterio.module.floatwindow.data.ChatConfig;
import com.dalterio.module.floatwindow.data.ChatStatus;
import com.dalterio.module.floatwindow.data.GifState;
import com.dalterio.module.floatwindow.data.MessageState;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.floatball.FloatBall;
import com.dalterio.module.floatball.SidePanelDialog;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.DeviceConfig;
import com.dalterio.module.track.TrackFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗管理
 * */
public class FloatWindowManager {
    private static final String TAG = "FWManager";
    private FloatBall ballWindow;
    public static int originalOrientation;
    /**
     * Static orientation the shared dialog was last built for; the constructor overwrites it, and
     * showDialog compares it with the current configuration to decide whether to rebuild.
     */
    private static int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Static, so all managers share one dialog; showDialog may reuse this reference, while each
     * show*Flow method replaces it.
     */
    private static SidePanelDialog dialog;
    /**
     * Global switch read by every show gate; turning it off stops the ball from appearing but does
     * not remove a ball already on screen.
     */
    private static boolean autoShowEnabled = true;

    Activity activity;

    /**
     * Unlike dismissDialogIfShowing, this also calls SidePanelDialog.release(), even when no
     * dialog exists, so it is the full teardown used before rebuilding and in onDestroy.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        SidePanelDialog.release();
    }

    public static void setAutoShowEnabled(boolean enable) {
        autoShowEnabled = enable;
    }

    /**
     * True only when s is non-empty and not "0" and each of s1 to s4 is non-empty and not "未设置";
     * for example ("12", "a", "b", "c", "未设置") gives false because of the last value.
     */
    final boolean isInfoComplete(String s, String s1, String s2, String s3, String s4) {
        return !TextUtils.isEmpty(s) && !s.equals("0") &&
               !TextUtils.isEmpty(s1) && !s1.equals("未设置") &&
               !TextUtils.isEmpty(s2) && !s2.equals("未设置") &&
               !TextUtils.isEmpty(s3) && !s3.equals("未设置") &&
               !TextUtils.isEmpty(s4) && !s4.equals("未设置");
    }

    private FloatBall.BallCallback ballListener = new FloatBall.BallCallback() {
        @Override
        public void onCollapseStart() {
            //记录埋点
            TrackFacade.nodeLog(activity, "ball_button");
            // When docked, at most one flow opens, by priority: service message, then gift, then
            // normal; each branch clears only its own unread flags. If no message flag is set
            // while docked, no panel opens.
            if (FloatBall.docked) {
                if (FloatBall.hasServiceMessage) {
                    ChatStatus.serviceUnread = false;
                    ChatConfig.unread = false;
                    showVisitorFlow();
                } else if (FloatBall.hasGiftMessage) {
                    ChatStatus.giftUnread = false;
                    GifState.unread = false;
                    showBindFlow();
                } else if (FloatBall.hasNormalMessage) {
                    ChatStatus.messageUnread = false;
                    MessageState.unread = false;
                    showIdFlow();
                }
            } else {
                FloatWindowManager.this.showDialog();
            }
            // These resets run after the flows above, so showVisitorFlow still reads the pre-tap
            // value of FloatBall.unused.
            FloatBall.hasNormalMessage = false;
            FloatBall.hasGiftMessage = false;
            FloatBall.hasServiceMessage = false;
            FloatBall.unused = false;
            FloatBall.docked = false;
            // The tap removed the ball; it comes back when the panel closes.
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        showBall();
                    }
                });
            }
        }
    };

    public FloatWindowManager(Activity activity) {
        this.activity = activity;
        // Both orientations go into statics and overwrite whatever an earlier manager stored.
        originalOrientation = activity.getRequestedOrientation();
        orientation = activity.getResources().getConfiguration().orientation;
        ballWindow = new FloatBall(activity, ballListener);
    }

    public static void dismissDialogIfShowing() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * The work is posted to the main looper and runs 500 ms later, so callers on any thread reach
     * the ball on the main thread. A true flag tears the dialog down first, and the ballWindow
     * null check turns a run after onDestroy into a no-op.
     */
    final void showBallDelayed(final boolean flag) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (flag)
                    dismissDialog();

                if (LoginManager.getInstance().isLoggedIn() && autoShowEnabled &&
                    SdkConfig.sdkType.equals("1") && !LoginManager.getInstance().isLoginFlowing()) {
                    if (ballWindow != null) {
                        ballWindow.show();
                    }
                }
            }
        };
        handler.postDelayed(runnable, 500);
    }

    private void showDialog() {
        // On a real device an existing dialog is fully released, so a fresh one is built below;
        // otherwise the old dialog is reused and only re-shown.
        if (dialog != null && DeviceConfig.realDevice) {
            dismissDialog();
        }

        if (activity != null) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // An orientation change since the last build forces a new dialog and updates the
            // stored value; for example, a dialog built in portrait and opened in landscape is
            // rebuilt once, then reused.
            if (orientation != activity.getResources().getConfiguration().orientation) {
                orientation = activity.getResources().getConfiguration().orientation;
                dismissDialog();
                dialog = (SidePanelDialog) new SidePanelDialog(activity)
                        .showAnim(new SlideLeftEnter())
                        .dismissAnim(new SlideLeftExit());
            } else {
                if (dialog == null) {
                    dialog = (SidePanelDialog) new SidePanelDialog(activity)
                            .showAnim(new SlideLeftEnter())
                            .dismissAnim(new SlideLeftExit());
                }
            }

            // Both branches above create the dialog when it is missing, so it is non-null here.
            dialog.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while the panel is visible; results that arrive while it is
        // closed are dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * If requestBindInfo throws JSONException, the catch skips the device check, so this call
     * schedules no ball.
     */
    public void requestUserInfo(final boolean dismissFirst) {
        try {
            ModuleRequests.requestBindInfo(activity, new BaseHttpCallback() {
                @Override
                public void onDataReceived(HttpResponse response) {
                    try {
                        JSONObject obj = new JSONObject(response.data);
                        String uid;
                        String tel;
                        tel = "";
                        uid = "";

                        if (obj.has("mobile")) {
                            tel = obj.getString("mobile");
                            ModuleFlags.hasMobile = true;
                        }
                        if (obj.has("id")) {
                            uid = obj.getString("id");
                            ModuleFlags.hasId = true;
                        }

                        // bindComplete needs both mobile and id to be non-empty. These flags are
                        // only ever set true here, so a later reply never clears an earlier true.
                        if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(uid)) {
                            ModuleFlags.bindComplete = true;
                        }

                        // A visitor counts as bound whatever the reply contains.
                        boolean isVisitor = SdkStore.isSdkBooleanVisitor(activity);
                        if (isVisitor) {
                            ModuleFlags.bindComplete = true;
                        }
                    } catch (JSONException e) {
                        // response error
                        e.printStackTrace();
                        TrackFacade.responseFormatError(activity, ErrorCodes.PARSE_ERROR);
                    }
                }

                @Override
                public void handleError(int code, String message) {
                    // On failure only the visitor rule applies; the other flags stay as they were.
                    boolean isVisitor = SdkStore.isSdkBooleanVisitor(activity);
                    if (isVisitor) {
                        ModuleFlags.bindComplete = true;
                    }
                }
            });

            // dismissFirst travels with the task and reaches showBallDelayed through
            // EmulatorCheckCallback.
            ModuleRequests.requestDeviceCheck(activity, new EmulatorCheckTask(this, dismissFirst));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showBall() {
        if (LoginManager.getInstance().isLoggedIn() && autoShowEnabled &&
            SdkConfig.sdkType.equals("1") && !LoginManager.getInstance().isLoginFlowing()) {
            if (ballWindow != null) {
                ballWindow.show();
            }
        }
    }

    /**
     * remove() keeps the FloatBall instance, so showBall can bring it back; only onDestroy
     * destroys it.
     */
    public void hideBall() {
        if (ballWindow != null) {
            ballWindow.remove();
        }
    }

    public void onResume() {
        showBall();
    }

    public void onPause() {
        hideBall();
    }

    /**
     * A mismatch between the ball's recorded orientation and the current one removes and re-adds
     * the ball; after onDestroy, ballWindow is null and nothing happens.
     */
    public void onConfigurationChanged() {
        if (ballWindow != null && ballWindow.orientation != activity.getResources().getConfiguration().orientation) {
            hideBall();
            showBall();
        }
    }

    /**
     * The dialog is released before the ball is destroyed, and ballWindow is nulled so later show
     * calls and pending delayed runs skip it.
     */
    public void onDestroy() {
        dismissDialog();
        ballWindow.destroy();
        ballWindow = null;
        dialog = null;
    }

    public void showBindPhoneFlow() {
        // The pending flag is raised before the teardown, and dismissDialog nulls the dialog, so
        // showDialog always builds a new panel with the flag already set.
        UserCenterManager.pendingVisitorBindPhone = true;
        dismissDialog();
        showDialog();
    }

    public void showSafeFlow() {
        UserCenterManager.pendingSafeBind = true;
        dismissDialog();
        showDialog();
    }

    /**
     * Unlike showDialog, this always builds a new dialog after releasing the old one, whatever the
     * orientation or device type.
     */
    public void showIdFlow() {
        UserCenterManager.pendingWebPageOne = true;
        if (dialog != null) dismissDialog();
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = (SidePanelDialog) new SidePanelDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());

            dialog.show();
        }
    }

    public void showVisitorFlow() {
        // FloatBall.unused chooses page four over page three; onCollapseStart clears that flag
        // only after this method returns.
        if (FloatBall.unused) {
            UserCenterManager.pendingWebPageFour = true;
        } else {
            UserCenterManager.pendingWebPageThree = true;
        }
        if (dialog != null) dismissDialog();

        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = (SidePanelDialog) new SidePanelDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());

            dialog.show();
        }
    }

    public void showBindFlow() {
        UserCenterManager.pendingWebPageTwo = true;
        if (dialog != null) dismissDialog();
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = (SidePanelDialog) new SidePanelDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());

            dialog.show();
        }
    }

    /**
     * Uses the same gate as showBall but resumes the existing ball instead of showing it.
     */
    public void resumeBall() {
        if (LoginManager.getInstance().isLoggedIn() && autoShowEnabled &&
            SdkConfig.sdkType.equals("1") && !LoginManager.getInstance().isLoginFlowing()) {
            if (ballWindow != null) {
                ballWindow.resume();
            }
        }
    }

    public void bindPhone() {
        if (activity != null) {
            // Acts only on a visible dialog. It switches to the "user" panel and casts
            // SidePanelDialog.currentPanel to UserCenterManager, which throws ClassCastException
            // if that panel is another type; bindType is set to "phone" before the switch.
            if (dialog != null && dialog.isShowing()) {
                BindPhoneView.bindType = "phone";
                dialog.showPanel("user", "user", null);
                ((UserCenterManager) SidePanelDialog.currentPanel).openPage("safe_bind");
            }
        }
    }

    public void bindId() {
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                // Same steps as bindPhone, but opens the "id" page and leaves bindType unchanged.
                dialog.showPanel("user", "user", null);
                ((UserCenterManager) SidePanelDialog.currentPanel).openPage("id");
            }
        }
    }

    public void bindVisitorPhone() {
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                // Same steps again, opening "visitor_bind_phone".
                dialog.showPanel("user", "user", null);
                ((UserCenterManager) SidePanelDialog.currentPanel).openPage("visitor_bind_phone");
            }
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}

/*
 * Shows a draggable floating ball over the activity in its own WindowManager window. When a drag
 * is released, the ball snaps to the nearer left or right edge, and after two idle seconds it
 * shrinks to a side tab. Dragging past a small threshold adds a second, bottom-anchored window as
 * a drop zone; releasing inside it detaches the ball and opens a dialog whose choice is saved in
 * SdkStore. Two CountDownTimers post to a main-thread Handler and share the static docked flag,
 * cutout insets and message flags. Every position change is persisted so show() and resume() can
 * restore it. Callers construct the object, then call show() to attach it and remove() or
 * destroy() to detach it.
 */
package com.dalterio.module.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.DimenUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.VibratorUtils;
import com.dalterio.framework.view.dialog.Attention.ShakeVertical;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.floatwindow.data.FloatWindowSwitch;
import com.dalterio.module.login.session.SessionData;
import com.dalterio.module.track.TrackFacade;

import java.util.List;

/**
 * The constructor only inflates views and builds layout params; nothing appears on screen until
 * show() adds ballView to the window.
 */
public class FloatBall {

    private Activity activity;
    private BallCallback callback;
    /**
     * Fetched from the activity once in initViews; ballView and hideView are both added to and
     * removed from this manager.
     */
    private WindowManager windowManager;

    private View ballView;
    /**
     * Visible only while the ball is expanded; setCollapsed hides both when it shrinks to a tab.
     */
    private ImageView logoImage, outImage;
    /**
     * Collapsed tab images: leftImage is shown when ballParams.x is past half the screen width,
     * rightImage otherwise, and never both.
     */
    private ImageView leftImage, rightImage;
    /**
     * msgPoint is an 8dp dot placed by updateMessagePoint; msgLeftImage and msgRightImage are
     * badges shown while docked, on the side facing the screen centre.
     */
    private ImageView msgPoint, msgLeftImage, msgRightImage;
    private RelativeLayout ballContentLayout;

    private View hideView;
    private ImageView hideIcon;
    private TextView hideText;
    private RelativeLayout hideContentLayout;
    /**
     * These dp values both size hideContentLayout and define the hit rectangle in isInHideArea, so
     * changing one keeps the drawn zone and the drop test in step.
     */
    private final int hideWidth = 130;
    private final int hideHeight = 90;
    private final int hideMargin = 30;

    /**
     * ballParams.x and y are the live ball position under LEFT|TOP gravity and are what gets
     * persisted; hideParams keeps the drop zone full width at the bottom.
     */
    private WindowManager.LayoutParams ballParams, hideParams;

    /**
     * Static cutout state written by the decor-view insets listener and read by collapseTimer;
     * being static, it is shared by every FloatBall instance.
     */
    public static boolean hasCutout = false;
    public static int safeInsetLeft = 0;
    public static int safeInsetRight = 0;
    public static int safeInsetTop = 0;
    public static int safeInsetBottom = 0;

    /**
     * While true, drags are ignored and show() runs dockTimer instead of collapseTimer; within
     * this class it is only ever cleared, by dockTimer and remove().
     */
    public static boolean docked = false;


    /**
     * Read by resume() to pick the docked badge image in the priority service, gift, normal;
     * clearMessageFlags resets all three.
     */
    public static boolean hasNormalMessage = false;
    public static boolean hasGiftMessage = false;
    public static boolean hasServiceMessage = false;
    public static boolean unused;

    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Cached in initViews and show(); initLayoutParams and resume() snap against this cached
     * width, while the other methods query ScreenUtils on each call.
     */
    private int screenWidth, screenHeight;

    /**
     * attached is true from show()'s addView until removal and gates the insets listener; added
     * guards the addView/removeView pairing for ballView.
     */
    private boolean attached = false;
    /**
     * Tracks whether the side tab is showing, so a click can first restore the full images before
     * the shrink animation.
     */
    private boolean collapsed = false;
    /**
     * True between ACTION_DOWN and ACTION_UP; setCollapsed uses it to show the pressed variant of
     * outImage.
     */
    private boolean touching = false;
    private boolean added = false;
    /**
     * Set only after the drop zone's addView succeeds, so removeHideView never removes a view that
     * was not added.
     */
    private boolean hideViewAdded = false;

    /**
     * Allows one 50ms vibration each time the finger enters the drop zone; it is re-armed when the
     * finger leaves.
     */
    private boolean vibrateReady = true;

    /**
     * Timer callbacks post their view work to this main-looper handler so that all window and view
     * changes happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs for 3s with an empty tick; on finish, if still docked, it ends the docked state, hides
     * the badge, saves the position and hands over to collapseTimer.
     */
    private CountDownTimer dockTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (docked) {
                        docked = false;
                        // Cancelling before start restarts the 2s collapse countdown from zero
                        // even if it was already running.
                        collapseTimer.cancel();
                        collapseTimer.start();
                        // The badge sits on the side facing the centre: on a 1080px-wide screen,
                        // x=1080 is past 540, so msgLeftImage is hidden.
                        ImageView msgImg = ballParams.x > (ScreenUtils.getScreenWidth(activity) / 2) ? msgLeftImage : msgRightImage;
                        msgImg.setVisibility(View.GONE);
                        SdkStore.setFwLastX(activity, ballParams.x);
                        SdkStore.setFwLastY(activity, ballParams.y);
                        try {
                            windowManager.updateViewLayout(ballView, ballParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Fires 2s after being started by show() or a release that is not docked; a touch-down or a
     * click cancels it first.
     */
    private CountDownTimer collapseTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The ball stays expanded when a cutout has a nonzero safe inset on its side;
                    // for example, with safeInsetLeft=80 and x=0 on a 1080px screen, 0<540 holds,
                    // so it does not collapse. At x exactly 540 neither side matches, so it
                    // collapses.
                    boolean shouldExpand =
                            (hasCutout && safeInsetLeft != 0 && ballParams.x < (ScreenUtils.getScreenWidth(activity) / 2)) ||
                                    (hasCutout && safeInsetRight != 0 && ballParams.x > (ScreenUtils.getScreenWidth(activity) / 2));
                    setCollapsed(!shouldExpand);
                }
            });
        }
    };

    /**
     * Returns true for every event, so the click listener runs only through the explicit
     * performClick on a short tap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // downTouchX and downTouchY hold the finger's offset inside the view at press time;
        // subtracting them from raw coordinates keeps the grab point under the finger, so a press
        // 20px into the view at rawX=500 puts x at 480.
        float downTouchX, downTouchY;
        float downRawX, downRawY;
        float rawX, rawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    downTouchX = motionEvent.getX();
                    downTouchY = motionEvent.getY();
                    rawX = motionEvent.getRawX();
                    rawY = motionEvent.getRawY();
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY();
                    // Pressing always shows the full ball and stops any pending collapse until
                    // release.
                    setCollapsed(false);
                    collapseTimer.cancel();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!docked) {
                        rawX = motionEvent.getRawX();
                        rawY = motionEvent.getRawY();
                        float moveX = rawX - downTouchX;
                        float moveY = rawY - downTouchY;
                        moveBall(moveX, moveY);
                        // The drop zone must be added before updateHideView, which does nothing
                        // while hideViewAdded is false.
                        showHideViewIfNeeded(downRawX, rawX, downRawY, rawY);
                        updateHideView(rawX, rawY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    float upRawX = motionEvent.getRawX();
                    float upRawY = motionEvent.getRawY();
                    // A release within 12px of the press on both axes counts as a tap; the drop
                    // zone is still removed because the finger may have strayed further and come
                    // back.
                    if (Math.abs(upRawX - downRawX) <= 12 && Math.abs(upRawY - downRawY) <= 12) {
                        removeHideView();
                        ballView.performClick();
                    } else {
                        // A drag release snaps the ball to an edge or, inside the drop zone,
                        // detaches it; setCollapsed(false) then shows the full ball.
                        onRelease(motionEvent.getRawX(), motionEvent.getRawY());
                        setCollapsed(false);
                    }
                    // Every release restores the normal outImage, replacing the pressed image that
                    // setCollapsed set on touch-down.
                    int imageId = ResourceUtils.getDrawableResource("rsdk_fw_ball_game_out", activity);
                    outImage.setImageResource(imageId);
                    break;
            }
            return true;
        }
    };

    /**
     * Truncates to whole pixels and saves the position on every call, so each ACTION_MOVE writes x
     * and y to SdkStore.
     */
    private void moveBall(float moveX, float moveY) {
        int targetX = (int) moveX;
        int targetY = (int) moveY;
        ballParams.x = targetX;
        ballParams.y = targetY;
        SdkStore.setFwLastX(activity, ballParams.x);
        SdkStore.setFwLastY(activity, ballParams.y);
        windowManager.updateViewLayout(ballView, ballParams);
    }

    /**
     * Adds the drop zone at most once per drag: it returns early once hideViewAdded is true and
     * stays quiet for moves of 12px or less.
     */
    private void showHideViewIfNeeded(float downRawX, float rawX, float downRawY, float rawY) {
        if (hideViewAdded || hideParams == null)
            return;

        if (activity == null)
            return;

        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);

        float moveDistX = Math.abs(downRawX - rawX);
        float moveDistY = Math.abs(downRawY - rawY);

        // moves of at most 12 pixels in both directions do not show the hide area
        if (moveDistX <= 12 && moveDistY <= 12)
            return;

        boolean showGarbage;
        // Example in portrait, assuming 35dp is 105px and 10dp is 30px on a 1920px-tall screen: a
        // finger at rawY=50 that moved 20px sideways gives 20≤30 and 50<105, so the zone stays
        // hidden.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // in landscape, a vertical move of at most 10dp near the left or right edge keeps the hide area hidden
            showGarbage = moveDistY > DimenUtils.dpToPx(activity, 10)
                    || (rawX >= DimenUtils.dpToPx(activity, 35)
                    && rawX <= screenWidth - DimenUtils.dpToPx(activity, 35));
        } else {
            // in portrait, a horizontal move of at most 10dp near the top or bottom edge keeps the hide area hidden
            showGarbage = moveDistX > DimenUtils.dpToPx(activity, 10)
                    || (rawY >= DimenUtils.dpToPx(activity, 35)
                    && rawY <= screenHeight - DimenUtils.dpToPx(activity, 35));
        }

        if (showGarbage) {
            // The content box is resized to the dp constants on every add, using the same values
            // that isInHideArea tests against.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hideContentLayout.getLayoutParams();
            lp.width = DimenUtils.dpToPx(activity, hideWidth);
            lp.height = DimenUtils.dpToPx(activity, hideHeight);
            lp.setMargins(0, 0, 0, DimenUtils.dpToPx(activity, hideMargin));
            windowManager.addView(hideView, hideParams);
            hideViewAdded = true;
        }
    }

    /**
     * Update the position of the message point.
     * Place it at the left of the ball if the ball is on the right half of the screen;
     * otherwise place it at the right of the ball.
     *
     * @param collapsed whether the ball is in collapsed state
     */
    private void updateMessagePoint(boolean collapsed) {
        int marginDp = collapsed ? 30 : 2;
        int ballX = ballParams.x;
        // Building fresh params on each call drops the previous ALIGN rule, so moving the ball to
        // the other side never leaves both alignments set.
        RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(
                DimenUtils.dpToPx(activity, 8),
                DimenUtils.dpToPx(activity, 8)
        );
        if (ballX > ScreenUtils.getScreenWidth(activity) / 2) {
            pointParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pointParams.leftMargin = DimenUtils.dpToPx(activity, marginDp);
        } else {
            pointParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pointParams.rightMargin = DimenUtils.dpToPx(activity, marginDp);
        }
        msgPoint.setLayoutParams(pointParams);
    }

    /**
     * Switches the drop zone to its closing icon and red text while the finger is inside it, and
     * back to the close icon and white text outside it.
     */
    private void updateHideView(float rawX, float rawY) {
        if (!hideViewAdded || hideParams == null)
            return;

        if (activity == null)
            return;

        if (isInHideArea(rawX, rawY)) {
            int drawableId = ResourceUtils.getDrawableResource("rsdk_fw_hide_closing", activity);
            hideIcon.setImageResource(drawableId);
            hideText.setTextColor(Color.parseColor("#EC6B62"));
            if (vibrateReady) {
                VibratorUtils.vibrate(activity, 50);
                vibrateReady = false;
            }
        } else {
            int drawableId = ResourceUtils.getDrawableResource("rsdk_fw_hide_close", activity);
            hideIcon.setImageResource(drawableId);
            hideText.setTextColor(Color.WHITE);
            vibrateReady = true;
        }
        // hideParams itself is unchanged; the relayout pushes the icon and text changes to the
        // drop-zone window.
        windowManager.updateViewLayout(hideView, hideParams);
    }

    /**
     * Switches between the full ball and the side tab, refreshes the message dot for the new
     * margin, and finally relayouts, with any WindowManager failure only printed.
     */
    private void setCollapsed(boolean shouldCollapse) {
        if (shouldCollapse) {
            logoImage.setVisibility(View.GONE);
            outImage.setVisibility(View.GONE);
            if (FloatWindowSwitch.isMessagePointEnabled()) {
                updateMessagePoint(true);
                msgPoint.setVisibility(View.VISIBLE);
            } else {
                msgPoint.setVisibility(View.GONE);
            }

            if (ballParams.x > ScreenUtils.getScreenWidth(activity) / 2) {
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
            } else {
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
            }
            collapsed = true;
            // Once collapsed, the pending collapse countdown is dropped so it cannot run again.
            collapseTimer.cancel();
        } else {
            logoImage.setVisibility(View.VISIBLE);
            outImage.setVisibility(View.VISIBLE);
            // The pressed image is applied only during a touch; the ACTION_UP handler sets the
            // normal image back afterwards.
            if (touching) {
                int drawableId = ResourceUtils.getDrawableResource("rsdk_fw_ball_game_out_press", activity);
                outImage.setImageResource(drawableId);
            }
            if (FloatWindowSwitch.isMessagePointEnabled()) {
                updateMessagePoint(false);
                msgPoint.setVisibility(View.VISIBLE);
            } else {
                msgPoint.setVisibility(View.GONE);
            }
            leftImage.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
            collapsed = false;
            // While docked, expanding re-shows the badge on the side facing the centre, using the
            // same half-width rule as dockTimer.
            if (docked) {
                ImageView msgImg = ballParams.x > (ScreenUtils.getScreenWidth(activity) / 2) ? msgLeftImage : msgRightImage;
                msgImg.setVisibility(View.VISIBLE);
            }
        }
        try {
            windowManager.updateViewLayout(ballView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hit test runs before the drop zone is removed, and the zone is removed on every drag
     * release whatever the outcome.
     */
    private void onRelease(float rawX, float rawY) {
        boolean inHideArea = isInHideArea(rawX, rawY);
        removeHideView();

        if (inHideArea) {
            // The ball is detached first; onCancel re-attaches it through show(), while onHide
            // saves the switch as off, so later show() calls return early, and marks recovery so
            // the next attach starts at mid-height.
            remove();
            // The dialog is built once on the first drop and then reused; an already-showing
            // dialog is dismissed before being shown again.
            if (dialog == null) {
                dialog = new HideTipsDialog(activity, new HideTipsDialog.HideTipsListener() {
                    @Override
                    public void onCancel() {
                        show();
                    }

                    @Override
                    public void onHide() {
                        SdkStore.setFwBallSwitch(activity, false);
                        SdkStore.setFwBallRecoverFromClose(activity, true);
                    }
                }).showAnim(new ShakeVertical())
                        .dismissAnim(new ZoomOutExit())
                        .dimEnabled(true);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        } else {
            // Snaps to the nearer edge: on a 1080px screen, x=600 gives 1080 and x=540 gives 0,
            // because the test is strictly greater than half; y is kept.
            int targetX = ballParams.x > ScreenUtils.getScreenWidth(activity) / 2 ?
                    ScreenUtils.getScreenWidth(activity) : 0;
            int targetY = ballParams.y;
            moveBall(targetX, targetY);
            // Collapse is scheduled only for an undocked ball, matching the timer choice in
            // show().
            if (!docked) {
                collapseTimer.start();
            }
        }
    }

    /**
     * Tests a rectangle centred horizontally and hideWidth wide, spanning from screenHeight minus
     * hideHeight minus hideMargin up to screenHeight minus hideMargin, all bounds exclusive. With
     * a 1080x1920 screen at 3px per dp, x must lie in (345,735) and y in (1560,1830).
     */
    private boolean isInHideArea(float rawX, float rawY) {
        int hideWidthPx = DimenUtils.dpToPx(activity, hideWidth);
        int hideHeightPx = DimenUtils.dpToPx(activity, hideHeight);
        int hideMarginPx = DimenUtils.dpToPx(activity, hideMargin);
        int screenCenter = ScreenUtils.getScreenWidth(activity) / 2;
        int halfWidth = hideWidthPx / 2;
        return rawX > screenCenter - halfWidth
                && rawX < (ScreenUtils.getScreenWidth(activity) / 2 + halfWidth)
                && rawY > ScreenUtils.getScreenHeight(activity) - hideHeightPx - hideMarginPx
                && rawY < ScreenUtils.getScreenHeight(activity) - hideHeightPx - hideMarginPx + hideHeightPx;
    }

    /**
     * With all three flags false, resume() still shows the docked badge but leaves its image
     * unchanged.
     */
    public static void clearMessageFlags() {
        hasNormalMessage = false;
        hasGiftMessage = false;
        hasServiceMessage = false;
    }

    /**
     * The order matters: initLayoutParams reads screenWidth, which is only set at the end of
     * initViews.
     */
    public FloatBall(Activity ctx, BallCallback callback) {
        this.activity = ctx;
        this.callback = callback;
        initViews();
        initLayoutParams();
    }

    private void initViews() {
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        int ballLayoutId = ResourceUtils.getLayoutResource("rsdk_fw_ball_layout", activity);
        // Both layouts are inflated with no parent, so hideView gets explicit MATCH_PARENT by
        // WRAP_CONTENT params below.
        ballView = LayoutInflater.from(activity).inflate(ballLayoutId, null);
        int contentIdId = ResourceUtils.getIdResource("rsdk_fw_bl_content_rl", activity);
        ballContentLayout = ballView.findViewById(contentIdId);

        int logoIdId = ResourceUtils.getIdResource("rsdk_fw_bl_logo_img", activity);
        logoImage = ballView.findViewById(logoIdId);
        int outIdId = ResourceUtils.getIdResource("rsdk_fw_bl_out_img", activity);
        outImage = ballView.findViewById(outIdId);
        int blLeftId = ResourceUtils.getIdResource("rsdk_fw_bl_left_img", activity);
        leftImage = ballView.findViewById(blLeftId);
        int blRIghtId = ResourceUtils.getIdResource("rsdk_fw_bl_right_img", activity);
        rightImage = ballView.findViewById(blRIghtId);
        int blPointImgId = ResourceUtils.getIdResource("rsdk_fw_msg_point", activity);
        msgPoint = ballView.findViewById(blPointImgId);
        int blMsgLeftId = ResourceUtils.getIdResource("rsdk_fw_msg_left_img", activity);
        msgLeftImage = ballView.findViewById(blMsgLeftId);
        int blMsgRightId = ResourceUtils.getIdResource("rsdk_fw_msg_right_img", activity);
        msgRightImage = ballView.findViewById(blMsgRightId);

        int hideLayoutId = ResourceUtils.getLayoutResource("rsdk_fw_ball_hide_layout", activity);
        hideView = LayoutInflater.from(activity).inflate(hideLayoutId, null);
        int hideContentId = ResourceUtils.getIdResource("rsdk_fw_bh_content_rl", activity);
        hideContentLayout = hideView.findViewById(hideContentId);
        int hideImgId = ResourceUtils.getIdResource("rsdk_fw_bh_img", activity);
        hideIcon = hideView.findViewById(hideImgId);
        int hideTvId = ResourceUtils.getIdResource("rsdk_fw_bh_tv", activity);
        hideText = hideView.findViewById(hideTvId);
        FrameLayout.LayoutParams hideViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        hideView.setLayoutParams(hideViewParams);

        // On API 28 and above, it records cutout insets into the shared statics from the decor
        // view's insets; this replaces any insets listener already set on that decor view.
        if (Build.VERSION.SDK_INT >= 28) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    try {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            List<Rect> rects = cutout.getBoundingRects();
                            // An empty list of bounding rects clears hasCutout but leaves the old
                            // inset values in place; collapseTimer checks hasCutout before it uses
                            // them.
                            if (rects == null || rects.size() == 0) {
                                hasCutout = false;
                            } else {
                                hasCutout = true;
                                safeInsetLeft = cutout.getSafeInsetLeft();
                                safeInsetRight = cutout.getSafeInsetRight();
                                safeInsetTop = cutout.getSafeInsetTop();
                                safeInsetBottom = cutout.getSafeInsetBottom();
                                // When insets change while the ball is on screen, it is expanded
                                // so its layout reflects the new cutout state.
                                if (attached) {
                                    try {
                                        setCollapsed(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasCutout = false;
                    }
                    // Returns the insets with the system window insets consumed.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        ballView.setOnTouchListener(touchListener);
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths end in playCollapseAnimation, which removes the ball, so any tap
                // hides it and fires onCollapseStart; a collapsed ball first gets its full images
                // back.
                collapseTimer.cancel();
                dockTimer.cancel();
                if (collapsed) {
                    expandBall();
                } else {
                    playCollapseAnimation();
                }
            }
        });
        // Default icons are loaded here; show() reloads either these or the red-packet set on each
        // call.
        loadIcons();
        orientation = activity.getResources().getConfiguration().orientation;
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
    }

    private void initLayoutParams() {
        // The ball is a sub-panel window of the activity; not focusable and not touch-modal, so
        // key input stays with the activity and touches outside the ball reach the windows behind
        // it.
        ballParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );
        // On API 28 and above, short-edge cutout mode lets the ball be laid out into a cutout area
        // along the screen edge.
        if (Build.VERSION.SDK_INT >= 28) {
            ballParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            ballParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        ballParams.gravity = Gravity.LEFT | Gravity.TOP;
        int defalult = 0;
        // Any other location value snaps the saved X to an edge against the cached width: with
        // screenWidth 1080, a saved X of 700 becomes 1080 and 300 becomes 0.
        if (SdkStore.getSdkFloatwindowLacation(activity).equals("1")) {
            // with location "1" the ball starts at the left edge
            SdkStore.getFwLastX(activity);
        } else {
            defalult = SdkStore.getFwLastX(activity);
            if (defalult > screenWidth / 2) {
                defalult = screenWidth;
            } else {
                defalult = 0;
            }
        }

        // The saved Y is used as-is, with no clamping to the screen height.
        int lastY = SdkStore.getFwLastY(activity);
        ballParams.x = defalult;
        ballParams.y = lastY;

        // The drop-zone window is full width with bottom gravity and the same flags as the ball
        // window; it is added only during a drag.
        hideParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );
        if (Build.VERSION.SDK_INT >= 28) {
            hideParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            hideParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        hideParams.gravity = Gravity.BOTTOM;
    }

    /**
     * Play shrink-collapse animation: fade out and scale down to 0.8x, then remove from window.
     */
    private void playCollapseAnimation() {
        // With true, the set's children share its interpolator; setDuration on the set gives both
        // children 100ms, and fill-after keeps the faded, shrunk state until removal.
        final AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.setDuration(100);
        animationSet.setFillAfter(true);
        // Both axes scale from 1.0 to 0.8 around a pivot at 80% of the view's width and height.
        Animation scaleAnimation = new ScaleAnimation(
                1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.8f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The callback fires when the animation begins, before the ball is detached.
                if (callback != null) {
                    callback.onCollapseStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ball leaves the window only after the 100ms animation completes.
                remove();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // outImage is hidden at once; only logoImage animates.
        outImage.setVisibility(View.GONE);
        logoImage.startAnimation(animationSet);
    }

    /**
     * Restore the full ball image when in collapsed state, then play the collapse animation.
     */
    private void expandBall() {
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
        outImage.setVisibility(View.VISIBLE);
        playCollapseAnimation();
    }

    /**
     * Does nothing unless the drop zone is currently added; called on every release, including
     * taps.
     */
    private void removeHideView() {
        if (hideParams == null || !hideViewAdded)
            return;

        windowManager.removeView(hideView);
        hideViewAdded = false;
    }

    /**
     * Interface for callbacks of ball collapse events.
     */
    public interface BallCallback {

        /**
         * Invoked when a tap starts the shrink animation that removes the ball.
         */
        void onCollapseStart();
    }

    /**
     * Sets the bundled drawables first, then loads configured remote images into the same views; a
     * failed load keeps the bundled image.
     */
    private void loadIcons() {
        logoImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_ball_game", activity));
        leftImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_ball_game_left", activity));
        rightImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_ball_game_right", activity));
        if (!TextUtils.isEmpty(SdkConfig.ballLogoUrl)) {
            ImageLoader.getInstance(activity).load(SdkConfig.ballLogoUrl, logoImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String errorMsg) {

                }
            });
        }
        if (!TextUtils.isEmpty(SdkConfig.ballLeftUrl)) {
            ImageLoader.getInstance(activity).load(SdkConfig.ballLeftUrl, leftImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String errorMsg) {

                }
            });
        }
        if (!TextUtils.isEmpty(SdkConfig.ballRightUrl)) {
            ImageLoader.getInstance(activity).load(SdkConfig.ballRightUrl, rightImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String errorMsg) {

                }
            });
        }
    }

    /**
     * Icons are refreshed on every call, but the window is attached only once per added cycle and
     * only while the ball switch in SdkStore is on.
     */
    public void show() {
        if (SessionData.redPacketEnabled)
            loadRedPacketIcons();
        else
            loadIcons();
        if (!added) {
            if (!SdkStore.isFwBallSwitch(activity)) {
                return;
            }

            added = true;
            orientation = activity.getResources().getConfiguration().orientation;
            int defalult = 0;
            int lastX = SdkStore.getFwLastX(activity);
            int lastY = SdkStore.getFwLastY(activity);

            screenWidth = ScreenUtils.getScreenWidth(activity);
            // X always snaps to an edge against the freshly measured width; Y is the saved value
            // unless the recovery flag moves it to half the screen height.
            defalult = lastX > screenWidth / 2 ? screenWidth : 0;

            if (SdkStore.isFwBallRecoverFromClose(activity)) {
                lastY = ScreenUtils.getScreenHeight(activity) / 2;
            }
            // The recovery flag is cleared on every attach, so the mid-height start applies only
            // once after a hide.
            SdkStore.setFwBallRecoverFromClose(activity, false);
            ballParams.x = defalult;
            ballParams.y = lastY;
            if (FloatWindowSwitch.isMessagePointEnabled()) {
                updateMessagePoint(false);
                msgPoint.setVisibility(View.VISIBLE);
            } else {
                msgPoint.setVisibility(View.GONE);
            }

            msgLeftImage.setVisibility(View.GONE);
            msgRightImage.setVisibility(View.GONE);

            // The ball is added before any timer work; docked balls wait on dockTimer, which
            // restarts collapse itself, while others start the collapse countdown.
            windowManager.addView(ballView, ballParams);
            if (docked) {
                dockTimer.start();
                setCollapsed(false);
                collapseTimer.cancel();
            } else {
                collapseTimer.start();
                setCollapsed(false);
            }
            // Set after the add, so the insets listener never touches a ball that is not attached.
            attached = true;

            TrackFacade.nodeLog(activity, "ball_index");
        }
    }

    /**
     * It always cancels both timers and saves the position; the remaining steps run only for an
     * attached, switched-on, docked ball.
     */
    public void resume() {
        collapseTimer.cancel();
        dockTimer.cancel();
        SdkStore.setFwLastX(activity, ballParams.x);
        SdkStore.setFwLastY(activity, ballParams.y);
        if (!added || !SdkStore.isFwBallSwitch(activity)) {
            return;
        }
        if (!docked) {
            return;
        }

        int defalult = 0;
        int lastX = SdkStore.getFwLastX(activity);
        int lastY = SdkStore.getFwLastY(activity);

        // This snaps against the cached screenWidth, while the badge-side test below measures the
        // screen again.
        defalult = lastX > screenWidth / 2 ? screenWidth : 0;
        if (SdkStore.isFwBallRecoverFromClose(activity)) {
            lastY = ScreenUtils.getScreenHeight(activity) / 2;
        }
        SdkStore.setFwBallRecoverFromClose(activity, false);

        ballParams.x = defalult;
        ballParams.y = lastY;

        logoImage.setVisibility(View.VISIBLE);
        outImage.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);

        if (FloatWindowSwitch.isMessagePointEnabled()) {
            updateMessagePoint(false);
            msgPoint.setVisibility(View.VISIBLE);
        } else {
            msgPoint.setVisibility(View.GONE);
        }
        // The badge goes on the side facing the centre; the image is chosen in the priority
        // service, gift, normal, and a right-edge ball uses the "_right" images on msgLeftImage.
        if (ballParams.x > (ScreenUtils.getScreenWidth(activity) / 2)) {
            msgLeftImage.setVisibility(View.VISIBLE);
            if (hasServiceMessage) {
                msgLeftImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_msg_kefu_right", activity));
            } else if (hasGiftMessage) {
                msgLeftImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_msg_gift_right", activity));
            } else if (hasNormalMessage) {
                msgLeftImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_msg_normal_right", activity));
            }

        } else {
            msgRightImage.setVisibility(View.VISIBLE);

            if (hasServiceMessage) {
                msgRightImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_msg_kefu_left", activity));
            } else if (hasGiftMessage) {
                msgRightImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_msg_gift_left", activity));
            } else if (hasNormalMessage) {
                msgRightImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_msg_normal_left", activity));
            }
        }
        collapsed = false;
        // Shows the expanded ball and starts dockTimer, which after 3s undocks, hides the badge
        // and schedules collapse.
        dockTimer.start();
        try {
            windowManager.updateViewLayout(ballView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TrackFacade.nodeLog(activity, "ball_index");
    }

    /**
     * It saves the position and clears docked even when the ball is not attached; removeView runs
     * only when added is true.
     */
    public void remove() {
        collapseTimer.cancel();
        dockTimer.cancel();
        FloatBall.docked = false;
        SdkStore.setFwLastX(activity, ballParams.x);
        SdkStore.setFwLastY(activity, ballParams.y);
        if (added) {
            added = false;
            windowManager.removeView(ballView);
            attached = false;
        }
    }

    /**
     * Unlike remove(), it neither saves the position nor clears docked.
     */
    public void destroy() {
        collapseTimer.cancel();
        dockTimer.cancel();
        if (added) {
            windowManager.removeView(ballView);
            attached = false;
        }
    }

    /**
     * Created lazily by onRelease on the first drop into the hide area and reused afterwards.
     */
    private HideTipsDialog dialog;

    /**
     * Follows the same pattern as loadIcons with the red-packet drawables and URLs; show() calls
     * it when SessionData.redPacketEnabled is true.
     */
    public void loadRedPacketIcons() {
        logoImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_ball_game_redpacket", activity));
        leftImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_ball_game_left_redpacket", activity));
        rightImage.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_ball_game_right_redpacket", activity));
        if (!TextUtils.isEmpty(SdkConfig.redPacketLogoUrl)) {
            ImageLoader.getInstance(activity).load(SdkConfig.redPacketLogoUrl, logoImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String errorMsg) {

                }
            });
        }
        if (!TextUtils.isEmpty(SdkConfig.redPacketLeftUrl)) {
            ImageLoader.getInstance(activity).load(SdkConfig.redPacketLeftUrl, leftImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String errorMsg) {

                }
            });
        }
        if (!TextUtils.isEmpty(SdkConfig.redPacketRightUrl)) {
            ImageLoader.getInstance(activity).load(SdkConfig.redPacketRightUrl, rightImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String url, String errorMsg) {

                }
            });
        }
    }
}

/*
 * Shows a top-aligned welcome banner with the signed-in user's name, slides it in, and slides it
 * out on its own after a pause. onCreateView inflates the layout and registers the dismiss
 * callback, and setUiBeforeShow fills in the name, icon and switch button. onAttachedToWindow
 * starts the enter animation, whose end schedules startExitAnimation, which dismisses when the
 * exit animation finishes. The DismissListener learns on dismissal whether the user tapped the
 * switch button.
 */
package com.dalterio.module.login;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.view.dialog.SlideEnter.SlideTopEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideTopExit;
import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;
import com.dalterio.module.track.TrackFacade;

public class WelcomeDialog extends BaseDialog<WelcomeDialog> {
    private View rootView;
    private ImageView logoView;
    private TextView messageView;
    private ImageView switchView;

    private String userName;
    /**
     * When true, selects the longer 1500 ms pause and makes the switch button visible.
     */
    private boolean autoLogin = false;
    /**
     * Set only by the switch button; passed to the listener when the dialog is dismissed.
     */
    private boolean switched = false;
    /**
     * Bound to the main looper so the delayed exit runs on the UI thread, where view animations
     * must run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BaseAnimatorSet enterAnimation = new SlideTopEnter().duration(500);
    private BaseAnimatorSet exitAnimation = new SlideTopExit().duration(500);
    private DismissListener listener;

    public WelcomeDialog(Context context, boolean autoLogin, String userName, DismissListener listener) {
        super(context, true);
        this.autoLogin = autoLogin;
        this.userName = userName;
        this.listener = listener;
    }

    /**
     * Plays the slide-out on rootView and calls dismiss() when it ends, which in turn reports to
     * the DismissListener.
     */
    public void startExitAnimation() {
        exitAnimation.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(rootView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The enter animation starts once the window is attached and needs rootView from
        // onCreateView. When it ends, the exit is posted after 1500 ms for auto login or 1000 ms
        // otherwise, giving the user that long to tap the switch button.
        enterAnimation.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoLogin) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 1500);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(rootView);
    }

    /**
     * Init your dialog here. Such as,find views in this dialog layout
     */
    @Override
    public View onCreateView() {
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResource("rsdk_user_welcome_layout", mContext), null);
        logoView = rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_wl_logo", mContext));
        messageView = rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_wl_user_msg", mContext));
        switchView = rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_wl_user_switch", mContext));
        getWindow().setGravity(Gravity.TOP);

        // Back press and outside taps cannot close the banner, so it ends through the exit
        // animation or the switch button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Registered here so each dismissal, animated or by the switch button, reports the
        // switched flag.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(switched);
                }
            }
        });

        return rootView;
    }

    /**
     * Change the properties of the controls here. Such as,setText.
     */
    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isTablet(mContext) ? 0.45f : 0.85f);

        switchView.setVisibility(autoLogin ? View.VISIBLE : View.GONE);
        // A name of exactly 11 digits is treated as a phone number and shown through
        // maskPhoneNumber with the phone icon; any other name is shown as is with the person icon.
        if (SystemUtils.isNumeric(userName) && userName.length() == 11) {
            messageView.setText(SystemUtils.maskPhoneNumber(userName));
            logoView.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_red_phone", mContext));
        } else {
            messageView.setText(userName);
            logoView.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_red_people", mContext));
        }

        // Tapping switch records the choice and dismisses at once, without the exit animation.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFacade.nodeLog(mContext, "autologin_button_new");
                switched = true;
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Logged after super.show(), once per call to show().
        TrackFacade.nodeLog(mContext, "autologin_new_index");
    }

    /**
     * userSwitch is true when the switch button was tapped before dismissal.
     */
    public interface DismissListener {
        void onDismissed(boolean userSwitch);
    }
}

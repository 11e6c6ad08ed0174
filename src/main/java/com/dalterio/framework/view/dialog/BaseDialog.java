/*
 * Fluent setters typed to the subclass only store values, and onAttachedToWindow applies them, so
 * they must be set before the dialog is shown. dismiss calls the platform dismiss from the end or
 * cancel callback of the exit animation, and a flag ignores repeat calls in the meantime.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 对话框基类。onCreate时取onCreateView()为内容；挂到窗口时先setUiBeforeShow()，再按widthScale
 * 设窗口宽度、按dimEnabled设置背景变暗并播放显示动画；dismiss时先播放消失动画。
 * popup样式(浮在游戏上方的提示)默认不使背景变暗。
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    protected String mTag;
    private final boolean isPopupStyle;
    private View mContentView;
    /**
     * Fraction of screen width; 0 or less keeps the window's own width. For example, 0.8 on a
     * 1080-pixel-wide screen gives 864 pixels.
     */
    private float mWidthScale = 0;
    /**
     * Boxed so that null leaves the dim flag as the window and popup style set it, while true or
     * false overrides both.
     */
    private Boolean mDimEnabled;
    /**
     * True while the exit animation runs, so further dismiss calls return at once until it ends or
     * is cancelled.
     */
    private boolean mIsDismissing;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;

    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean isPopupStyle) {
        this(context, isPopupStyle, BaseDialog.class.getSimpleName());
    }

    public BaseDialog(Context context, boolean isPopupStyle, String tag) {
        super(context);
        this.mContext = context;
        this.isPopupStyle = isPopupStyle;
        this.mTag = tag;
    }

    /**
     * 创建内容视图
     */
    public abstract View onCreateView();

    /**
     * 显示前设置界面
     */
    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isPopupStyle) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mContentView = onCreateView();
        setContentView(mContentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforeShow();
        Window window = getWindow();
        // A non-positive scale keeps the current width; the height always wraps content.
        if (mWidthScale > 0) {
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mDimEnabled != null) {
            if (mDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Clears alpha, scale and translation that an earlier exit animation left on the reused
        // content view, so the next show starts from a normal state.
        resetContentView();
        if (mShowAnim != null) {
            // Clears any listener stored on this animator set, so an earlier callback such as the
            // dismiss one cannot run when the show animation ends.
            mShowAnim.listener(null).playOn(mContentView);
        }
    }

    @Override
    public void dismiss() {
        // With no exit animation, no content or no visible window, the dialog dismisses at once.
        if (mDismissAnim == null || mContentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (mIsDismissing) {
            return;
        }
        mIsDismissing = true;
        mDismissAnim.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsDismissing = false;
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mIsDismissing = false;
                superDismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(mContentView);
    }

    /**
     * Lets the anonymous listener reach Dialog.dismiss; calling dismiss there would enter the
     * animation path again.
     */
    private void superDismiss() {
        super.dismiss();
    }

    private void resetContentView() {
        mContentView.setAlpha(1);
        mContentView.setScaleX(1);
        mContentView.setScaleY(1);
        mContentView.setTranslationX(0);
        mContentView.setTranslationY(0);
    }

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.mWidthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        this.mShowAnim = showAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.mDismissAnim = dismissAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        this.mDimEnabled = dimEnabled;
        return (T) this;
    }
}

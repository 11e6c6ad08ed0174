/*
 * Holds a duration and an optional listener for a property animation that subclasses build on
 * demand. Each playOn creates a fresh AnimatorSet, lets the subclass fill it for the given view,
 * applies the duration and forwards platform callbacks to this class's listener before starting.
 * Duration and listener persist between plays, so a reused instance keeps its last listener until
 * a caller replaces or clears it.
 */
package com.dalterio.framework.view.dialog.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 属性动画组合：子类在setAnimation里把ObjectAnimator放进animatorSet
 */
public abstract class BaseAnimatorSet {
    /**
     * In milliseconds; 500 unless changed through duration.
     */
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();
    private AnimatorListener listener;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimatorSet listener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View view) {
        // A new set on each play, so animators and listeners from an earlier play are not added to
        // again.
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    listener.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    listener.onAnimationRepeat(animator);
                }
            });
        }
        animatorSet.start();
    }

    protected static float dp(View view, float dp) {
        // For example, 10dp at a density of 3 gives 30 pixels.
        return dp * view.getResources().getDisplayMetrics().density;
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator animator);

        void onAnimationEnd(Animator animator);

        void onAnimationCancel(Animator animator);

        void onAnimationRepeat(Animator animator);
    }
}

/*
 * Slides a view in from one full screen width, in pixels, left of its resting position, without
 * fading.
 */
package com.dalterio.framework.view.dialog.SlideEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 从左侧滑入
 */
public class SlideLeftEnter extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float from = -view.getResources().getDisplayMetrics().widthPixels;
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", from, 0));
    }
}

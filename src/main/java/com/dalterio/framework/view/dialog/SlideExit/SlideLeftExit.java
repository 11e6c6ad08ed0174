/*
 * Slides a view from rest to one full screen width to the left, leaving it off screen with its
 * opacity unchanged.
 */
package com.dalterio.framework.view.dialog.SlideExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 向左侧滑出
 */
public class SlideLeftExit extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float to = -view.getResources().getDisplayMetrics().widthPixels;
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0, to));
    }
}

/*
 * Slides a view down from 250dp above its resting position while fading it from 20 percent to full
 * opacity.
 */
package com.dalterio.framework.view.dialog.SlideEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 从上方滑入
 */
public class SlideTopEnter extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float from = -dp(view, 250);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", from, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1));
    }
}

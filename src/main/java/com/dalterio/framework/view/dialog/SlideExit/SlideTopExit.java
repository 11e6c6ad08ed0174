/*
 * Moves a view 250dp up from rest while fading it fully out, leaving it invisible until its
 * properties are reset.
 */
package com.dalterio.framework.view.dialog.SlideExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 向上方滑出
 */
public class SlideTopExit extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float to = -dp(view, 250);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, to),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0));
    }
}

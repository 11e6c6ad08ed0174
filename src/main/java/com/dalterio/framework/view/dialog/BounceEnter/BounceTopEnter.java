/*
 * Fades a view in while it drops from 250dp above, overshoots to 30 pixels below rest, goes back
 * to 10 pixels above, then settles.
 */
package com.dalterio.framework.view.dialog.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 从上方弹入
 */
public class BounceTopEnter extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float from = -dp(view, 250);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "translationY", from, 30, -10, 0));
    }
}

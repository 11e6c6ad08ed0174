/*
 * Shakes a view vertically three times by 10dp each way and returns it to rest, over the set's
 * duration.
 */
package com.dalterio.framework.view.dialog.Attention;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 上下抖动
 */
public class ShakeVertical extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float d = dp(view, 10);
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", -d, d, -d, d, -d, d, 0));
    }
}

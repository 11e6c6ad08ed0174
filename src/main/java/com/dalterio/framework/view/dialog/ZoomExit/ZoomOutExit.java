/*
 * Fades a view out while shrinking it on both axes to 30 percent of its size, around its pivot,
 * which defaults to the view's center.
 */
package com.dalterio.framework.view.dialog.ZoomExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * 缩小淡出
 */
public class ZoomOutExit extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f));
    }
}

/*
 * Lets the game hand over a screenshot as a Drawable on request.
 */
package com.dalterio.msdk.platform.ysdk;

import android.graphics.drawable.Drawable;

/**
 * 游戏提供的截屏图片
 */
public interface ScreenCaptureDrawable {
    Drawable getScreenCapture();
}

/*
 * Receives the outcome of an ImageLoader request on the main thread; a failure carries a text
 * reason.
 */
package com.dalterio.framework.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载结果，在主线程回调
 */
public interface ImageLoadCallback {
    void onLoadSuccess(ImageView view, Bitmap bitmap, String url);

    void onLoadFailed(ImageView view, String url, String msg);
}

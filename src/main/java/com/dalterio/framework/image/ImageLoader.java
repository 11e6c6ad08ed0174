/*
 * Singleton that downloads images on a three-thread pool and reports back through a main-thread
 * Handler. load short-circuits on an empty URL; otherwise a worker fetches the bytes, decodes a
 * Bitmap and passes either the bitmap or an error text to deliver. deliver posts the callback to
 * the main thread. The ImageView is only passed through to the callback; nothing here puts the
 * bitmap into it.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalterio.open.OpenClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片加载：后台线程经OpenClient(遵循sdk.server)下载解码，在主线程回调
 */
public class ImageLoader {

    /**
     * Created lazily by getInstance and kept for the life of the process, together with its thread
     * pool.
     */
    private static ImageLoader instance;

    /**
     * At most three downloads run at once; further requests queue in the executor.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * The context argument is not used. synchronized makes concurrent first calls create only one
     * instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final String url, final ImageView view, final ImageLoadCallback callback) {
        // A null or empty URL still fails asynchronously, through a main-thread post, and never
        // calls back inline.
        if (TextUtils.isEmpty(url)) {
            deliver(view, null, url, "image url is empty", callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                // try-with-resources closes the response on every path; download and decode both
                // run on the worker thread, not the main thread.
                try (Response response = OpenClient.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // decodeByteArray returns null for bytes it cannot decode, for example an
                        // HTML error page served with status 200.
                        if (bitmap == null) {
                            error = "image decode failed";
                        }
                    } else {
                        // A non-success status becomes its code in text form; a 404 gives "http
                        // 404".
                        error = "http " + response.code();
                    }
                } catch (Exception e) {
                    // Any exception, including an invalid URL rejected by Request.Builder, is
                    // reported as its toString.
                    error = e.toString();
                }
                deliver(view, bitmap, url, error, callback);
            }
        });
    }

    private void deliver(final ImageView view, final Bitmap bitmap, final String url, final String error,
                         final ImageLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the post still happens and the result is dropped.
                if (callback == null) {
                    return;
                }
                if (bitmap != null) {
                    callback.onLoadSuccess(view, bitmap, url);
                } else {
                    callback.onLoadFailed(view, url, error);
                }
            }
        });
    }
}

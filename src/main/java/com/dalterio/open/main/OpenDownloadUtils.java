/*
 * Downloads a URL into a file in the app's external files directory, or its internal one if there
 * is none, and resumes a partial file with a Range request. The calls map keys each active OkHttp
 * call by URL. download and pause change it from any thread, while finish and progress reports
 * check it on the main thread. A report is delivered only while its call is still the one
 * registered for that URL, so pausing or starting the same URL again silences the older call.
 */
package com.dalterio.open.main;

import android.content.Context;
import android.os.SystemClock;

import com.dalterio.open.OpenClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resumable file download: a partial file is continued with a Range request. Callbacks arrive on
 * the main thread; a paused download reports nothing more.
 */
public class OpenDownloadUtils {

    private static final OpenDownloadUtils INSTANCE = new OpenDownloadUtils();
    /**
     * Progress is posted at most once per 300 ms, plus once when the byte count reaches the known
     * total.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    public static OpenDownloadUtils getInstance() {
        return INSTANCE;
    }

    public void download(Context context, String fileName, final String url, final OpenDownLoadCallBack callBack) {
        // Cancelling any earlier call for this URL first means two downloads never write the same
        // file at once.
        pause(url);
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        final File file = new File(dir, fileName);
        // File.length() is 0 for a missing file, so a fresh download sends no Range header.
        final long existing = file.length();
        Request.Builder request = new Request.Builder().url(url);
        if (existing > 0) {
            request.header("Range", "bytes=" + existing + "-");
        }
        Call call = OpenClient.newCall(request.build());
        calls.put(url, call);
        // onStart runs on the thread that called download, before the request goes out, not on the
        // main thread.
        callBack.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf keeps a null exception message from causing trouble; onFail then
                // receives "null".
                finish(url, call, () -> callBack.onFail(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    // A 416 answer while resuming means the server has nothing past the saved
                    // length, so the existing file is reported as complete.
                    if (r.code() == 416 && existing > 0) {
                        finish(url, call, () -> callBack.onSuccess(file));
                        return;
                    }
                    if (!r.isSuccessful()) {
                        final String msg = r.code() + " " + r.message();
                        finish(url, call, () -> callBack.onFail(msg));
                        return;
                    }
                    // Only a 206 answer appends. A 200 answer means the server ignored the Range
                    // header, so the file is rewritten from byte 0.
                    boolean append = r.code() == 206;
                    long done = append ? existing : 0;
                    long length = r.body().contentLength();
                    // For example, with 1000 bytes already saved, a 206 answer of length 3000
                    // gives a total of 4000. An unknown length (-1) keeps the total at -1 and the
                    // percent at 0.
                    long total = length < 0 ? -1 : done + length;
                    long start = SystemClock.elapsedRealtime();
                    long startBytes = done;
                    // lastReport starts at 0, so the first chunk is reported at once.
                    long lastReport = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            long now = SystemClock.elapsedRealtime();
                            if (now - lastReport >= PROGRESS_INTERVAL_MS || done == total) {
                                lastReport = now;
                                // The speed counts only the bytes from this session and is given
                                // in bytes per second; for example, 600000 bytes in 1500 ms give
                                // 400000. Math.max stops a division by zero in the first
                                // millisecond.
                                long speed = (done - startBytes) * 1000 / Math.max(1, now - start);
                                float percent = total > 0 ? done * 100f / total : 0f;
                                final long d = done;
                                OpenClient.runOnMain(() -> {
                                    // This check runs on the main thread, so a pause or a new
                                    // download for this URL that happens between posting and
                                    // running drops the update.
                                    if (calls.get(url) == call) {
                                        callBack.onLoading(d, total, speed, percent);
                                    }
                                });
                            }
                        }
                    }
                    // If the call was cancelled mid-read, the read throws and this line is not
                    // reached; the failure path then stays silent because finish sees the
                    // cancellation.
                    finish(url, call, () -> callBack.onSuccess(file));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public void pause(String url) {
        // Removing the entry before cancelling makes any report already posted fail its identity
        // check.
        Call call = calls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private void finish(String url, Call call, Runnable report) {
        // A cancelled call reports nothing, whether it succeeded or failed.
        if (call.isCanceled()) {
            return;
        }
        OpenClient.runOnMain(() -> {
            // The two-argument remove succeeds only if this exact call is still registered, so a
            // newer download of the same URL keeps its entry and its callbacks.
            if (calls.remove(url, call)) {
                report.run();
            }
        });
    }

    public interface OpenDownLoadCallBack {
        void onStart();

        void onLoading(long current, long total, long speed, float percent);

        void onSuccess(File file);

        void onFail(String msg);
    }
}

/*
 * Every account presenter sends its requests through request() with a Reply subclass. Reply moves
 * both data and errors onto the UI thread via post and parses the body into a JSONObject. A parse
 * failure becomes onError with PARSE_ERROR_CODE. The active flag is set by start and cleared by
 * stop, and it is read when the posted task runs, so replies that arrive after stop are dropped.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of the account presenters: replies reach the page on the UI thread, and only while
 * the presenter is active (between start and stop/release).
 */
public abstract class BasePresenter {

    protected final Activity activity;
    /**
     * Starts true, so a presenter delivers replies even before start is called.
     */
    protected boolean active = true;

    protected BasePresenter(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        active = true;
    }

    public void stop() {
        active = false;
    }

    protected interface Request {
        void send(BaseHttpCallback callback) throws Exception;
    }

    protected abstract class Reply extends BaseHttpCallback {

        protected abstract void onData(JSONObject data, String msg) throws JSONException;

        protected abstract void onError(int code, String msg);

        @Override
        public void onDataReceived(final HttpResponse response) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onData(toJson(response.data), response.msg);
                    } catch (JSONException e) {
                        // A JSONException from the parse or from onData is reported as
                        // PARSE_ERROR_CODE with the exception text, so both outcomes end on the
                        // onError path.
                        onError(PARSE_ERROR_CODE, e.toString());
                    }
                }
            });
        }

        @Override
        public void handleError(final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    onError(code, msg);
                }
            });
        }
    }

    protected void request(Request request, Reply reply) {
        try {
            request.send(reply);
        } catch (Exception e) {
            // A send that throws is reported the same way as a server error: through handleError,
            // and thus on the UI thread.
            reply.handleError(BaseHttpCallback.PARSE_ERROR_CODE, e.toString());
        }
    }

    private void post(final Runnable runnable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    runnable.run();
                }
            }
        });
    }

    private static JSONObject toJson(String data) throws JSONException {
        // Empty text, or text not starting with {, yields an empty object, e.g. "ok" or "[1]"
        // becomes {}, so onData reads only defaults.
        return TextUtils.isEmpty(data) || !data.trim().startsWith("{") ? new JSONObject() : new JSONObject(data);
    }
}

/*
 * Runs one WebSocket session per entered role through a process-wide singleton. start closes any
 * earlier socket, builds a signed query from the token, device id and role fields, and opens a new
 * socket. The listener posts every event to a main-thread handler: an open marks the session
 * connected and starts the ping loop, a message carrying a state key goes to the registered
 * JsonCallback, and a close or failure ends the session. Events from a socket that is no longer
 * current are ignored. The message builders return empty text until connected.
 */
package com.dalterio.module.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.open.OpenClient;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online-time session of the entered role: a socket to the server, a ping while it is open,
 * start/stop records on resume/stop, the player's age after real-name, and the check state the
 * server pushes, handed to the registered JsonCallback.
 */
public class OnLineManager {

    /**
     * Sent on every ping; its type follows the game's resume ("1") and stop ("2").
     */
    public static String PING_MESSAGE = "{\"action\":\"ping\",\"type\":\"1\"}";

    /**
     * Milliseconds, as Handler delays are: 30 * 1000 = 30000, so one ping every 30 seconds.
     */
    private static final long PING_INTERVAL = 30 * 1000;

    private static final OkHttpClient SOCKET_CLIENT = new OkHttpClient();

    private static OnLineManager instance;

    /**
     * OkHttp delivers listener events on its own threads; they are posted here so socket,
     * connected and the ping loop change on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocket socket;
    /**
     * True only from the current socket's open until close or onEnded; gates pings, sendMessage
     * and the builders.
     */
    private boolean connected;
    private HashMap<String, String> roleInfo;
    private JsonCallback jsonCallback;

    /**
     * Reposts itself only while connected. Opened at time t, pings go out at t+30s, t+60s and so
     * on; removeCallbacks drops a pending run.
     */
    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (connected) {
                socket.send(PING_MESSAGE);
                handler.postDelayed(this, PING_INTERVAL);
            }
        }
    };

    public interface JsonCallback {
        void onResult(JSONObject jsonObject) throws JSONException;
    }

    private OnLineManager() {
    }

    public static synchronized OnLineManager getInstance() {
        if (instance == null) {
            instance = new OnLineManager();
        }
        return instance;
    }

    public static OnLineManager obtainInstance(FloatWindowManager coreModule) {
        return getInstance();
    }

    /**
     * Registers the receiver of the check state the server pushes.
     */
    public static OnLineManager obtainInstance(JsonCallback callback) {
        OnLineManager manager = getInstance();
        // Replaces any earlier callback, so the latest registration receives every later state
        // message.
        manager.jsonCallback = callback;
        return manager;
    }

    /**
     * Opens the session of this role, closing the one of an earlier role first. The socket goes to
     * the server that the system property sdk.server names, like every HTTP request.
     */
    public void start(Context context, HashMap<String, String> roleInfo) {
        // A null map leaves any open session untouched.
        if (roleInfo == null) {
            return;
        }
        // Closing first stops the old ping loop and nulls the old socket, so its late events fail
        // the identity checks.
        close(context);
        this.roleInfo = roleInfo;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", SdkConfig.accessToken);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("role_id", roleInfo.get("roleId"));
        params.put("role_name", roleInfo.get("roleName"));
        params.put("role_level", roleInfo.get("roleLevel"));
        params.put("sid", roleInfo.get("serverId"));
        params.put("sname", roleInfo.get("serverName"));
        RequestUrlBuilder.addSignedParams(context, params);
        String url = RequestUrlBuilder.appendQuery(ApiUrls.ONLINE_SOCKET_URL, params);
        // The socket is opened with the request the OpenClient call reports, not the built request
        // itself.
        Request request = OpenClient.newCall(new Request.Builder().url(url).build()).request();
        socket = SOCKET_CLIENT.newWebSocket(request, new SessionListener());
    }

    public void close(Context context) {
        handler.removeCallbacks(pingTask);
        connected = false;
        roleInfo = null;
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code; with socket nulled next, the following
            // onClosed changes nothing.
            socket.close(1000, "close");
            socket = null;
        }
    }

    public void sendMessage(Context context, String message) {
        // Not connected: the message is dropped without notice.
        if (connected) {
            socket.send(message);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Empty while no session is open: there is nothing to record then.
     */
    public String buildStartRecordMessage(Context context) {
        return buildRecordMessage("start_record");
    }

    public String buildStopRecordMessage(Context context) {
        return buildRecordMessage("stop_record");
    }

    public String buildRealNameMessage(String age, Context context) {
        // Needs a connected socket but no role info, unlike the record messages.
        if (!connected) {
            return "";
        }
        JSONObject message = new JSONObject();
        try {
            message.put("action", "real_name");
            message.put("age", age);
        } catch (JSONException e) {
            return "";
        }
        return message.toString();
    }

    private String buildRecordMessage(String action) {
        // Read once so the null check and the reads below see the same map even if close clears
        // the field meanwhile.
        HashMap<String, String> role = roleInfo;
        if (!connected || role == null) {
            return "";
        }
        JSONObject message = new JSONObject();
        try {
            message.put("action", action);
            message.put("role_id", role.get("roleId"));
            message.put("sid", role.get("serverId"));
            message.put("tm", TimeUtils.getTimestamp());
        } catch (JSONException e) {
            return "";
        }
        return message.toString();
    }

    private class SessionListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An open from a replaced or closed socket must not set connected or start a
                    // second ping loop.
                    if (socket == webSocket) {
                        connected = true;
                        handler.postDelayed(pingTask, PING_INTERVAL);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket != webSocket || jsonCallback == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(text);
                        // Messages without state are dropped; a JSONException from parsing or from
                        // the callback is logged as a bad message.
                        if (json.has("state")) {
                            jsonCallback.onResult(json);
                        }
                    } catch (JSONException e) {
                        LogUtils.log("OnLineManager", "bad message: " + text);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onEnded(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtils.log("OnLineManager", "socket failed: " + t);
            onEnded(webSocket);
        }

        private void onEnded(final WebSocket webSocket) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the current socket's end clears state, so an old socket's failure
                    // cannot disconnect a newer session.
                    if (socket == webSocket) {
                        handler.removeCallbacks(pingTask);
                        connected = false;
                        socket = null;
                    }
                }
            });
        }
    }
}

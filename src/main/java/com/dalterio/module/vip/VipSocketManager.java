package com.dalterio.module.vip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.floatwindow.data.ChatConfig;
import com.dalterio.module.floatwindow.data.ChatStatus;
import com.dalterio.open.OpenClient;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The VIP customer-service push socket. A pushed message marks the service item unread unless
 * the VIP or service page is open (active) or the player already saw it (ready).
 */
public class VipSocketManager {

    /**
     * A VIP or customer-service page is open in the float window.
     */
    public static boolean active;
    /**
     * Service messages count as seen: no unread mark until a page clears this again.
     */
    public static boolean ready;

    private static final OkHttpClient SOCKET_CLIENT = new OkHttpClient();

    private static VipSocketManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocket socket;

    private VipSocketManager() {
    }

    public static synchronized VipSocketManager getInstance() {
        if (instance == null) {
            instance = new VipSocketManager();
        }
        return instance;
    }

    /**
     * Opens the socket with the token VIP login gave, closing an earlier one. It goes to the server
     * that the system property sdk.server names, like every HTTP request.
     */
    void connect(Context context, String vipToken) {
        disconnect(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("vip_token", vipToken);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        RequestUrlBuilder.addSignedParams(context, params);
        String url = RequestUrlBuilder.appendQuery(ApiUrls.VIP_SOCKET_URL, params);
        Request request = OpenClient.newCall(new Request.Builder().url(url).build()).request();
        socket = SOCKET_CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!active && !ready) {
                            ChatStatus.serviceUnread = true;
                            ChatConfig.unread = true;
                        }
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtils.log("VipSocketManager", "socket failed: " + t);
            }
        });
    }

    public void disconnect(Context context) {
        if (socket != null) {
            socket.close(1000, "disconnect");
            socket = null;
        }
    }
}

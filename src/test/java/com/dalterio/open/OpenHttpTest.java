/*
 * Exercises the SDK's HTTP layer, through OpenHttpUtils, OkGo and OpenDownloadUtils, against a JDK
 * HttpServer on loopback. Requests are addressed to an outside host, and the tests expect them to
 * arrive at the address in sdk.server instead. For most paths the server echoes method, URI, body
 * and the X-Tag header; paths starting with /broken or /missing get 500 or 404, and /update.apk
 * serves a byte pattern with Range support. Callbacks write into a shared two-slot result array,
 * which await polls while idling the main looper.
 */
package com.dalterio.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import com.dalterio.open.http.okgo.OkGo;
import com.dalterio.open.http.okgo.callback.StringCallback;
import com.dalterio.open.http.okgo.model.HttpHeaders;
import com.dalterio.open.http.okgo.model.HttpParams;
import com.dalterio.open.http.okhttp3.Call;
import com.dalterio.open.http.okhttp3.Response;
import com.dalterio.open.main.OpenDownloadUtils;
import com.dalterio.open.main.OpenHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The open layer against a loopback server that sdk.server points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenHttpTest {

    /**
     * Download body of 50 000 bytes holding each index's low byte, so bytes written at the wrong
     * offset fail the comparison.
     */
    private static final byte[] PAYLOAD = new byte[50_000];
    private HttpServer server;
    /**
     * Slot 0 holds the outcome (status text, HTTP code or file) and slot 1 the data or response;
     * await stops once slot 0 is set, so tests clear it between requests.
     */
    private final Object[] result = new Object[2];

    @Before
    public void start() throws Exception {
        for (int i = 0; i < PAYLOAD.length; i++) PAYLOAD[i] = (byte) i;
        // Port 0 lets the system pick a free port, read back when sdk.server is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int code = 200;
            if (path.equals("/update.apk")) {
                String range = ex.getRequestHeaders().getFirst("Range");
                // Takes the start offset from the Range header by dropping every non-digit, e.g.
                // bytes=1000- gives 1000; the body then starts at that offset with status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                out = java.util.Arrays.copyOfRange(PAYLOAD, from, PAYLOAD.length);
                code = range == null ? 200 : 206;
            } else {
                // Echo body is method, URI, request body and X-Tag joined by spaces, e.g. "GET
                // /api/ping?v=2&a=1  t1", where an empty request body leaves two spaces.
                out = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                        + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " "
                        + ex.getRequestHeaders().getFirst("X-Tag")).getBytes(StandardCharsets.UTF_8);
                if (path.startsWith("/broken")) code = 500;
                if (path.startsWith("/missing")) code = 404;
            }
            boolean head = ex.getRequestMethod().equals("HEAD");
            // A HEAD reply sends -1 as its length, meaning no body, and skips the write.
            ex.sendResponseHeaders(code, head ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (!head) os.write(out);
            }
        });
        server.start();
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        System.clearProperty("sdk.server");
        server.stop(0);
    }

    private void await() throws InterruptedException {
        // Up to 1000 rounds with a 5 ms sleep each, about five seconds plus idling; it does not
        // fail on timeout and leaves that to the assertions.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private OpenHttpUtils.OpenCallBack callBack() {
        return new OpenHttpUtils.OpenCallBack() {
            // Success records whether the callback ran on the main thread, so "ok" in slot 0
            // proves delivery on the UI looper.
            public void onSuccess(String data) { result[0] = Looper.myLooper() == Looper.getMainLooper() ? "ok" : "off main"; result[1] = data; }
            // The failure code goes in slot 0, so a refused connection shows up there as 0.
            public void onFail(int code, String msg) { result[0] = code; result[1] = msg; }
        };
    }

    private StringCallback headCallBack() {
        return new StringCallback() {
            public void onSuccess(String s, Call call, Response response) { result[0] = response.code(); }
            // On error slot 1 keeps the response, which is null when no response came back at all.
            public void onError(Call call, Response response, Exception e) { result[0] = "error"; result[1] = response; }
        };
    }

    @Test
    public void getAndPostGoToSdkServer() throws Exception {
        Map<String, String> headers = Collections.singletonMap("X-Tag", "t1");
        // The map parameter a=1 is expected to be appended after the URL's own query v=2.
        OpenHttpUtils.getInstance().get("https://gamesdk.example/api/ping?v=2", Collections.singletonMap("a", "1"), headers, callBack());
        await();
        assertEquals("GET /api/ping?v=2&a=1  t1", result[1]);
        result[0] = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("money", "6");
        OpenHttpUtils.getInstance().post("https://gamesdk.example/api/order", params, headers, callBack());
        await();
        // The POST body is expected form-encoded as money=6, with the X-Tag header still sent.
        assertEquals("POST /api/order money=6 t1", result[1]);
        assertEquals("ok", result[0]);
    }

    @Test
    public void serverErrorAndRefusedConnectionFail() throws Exception {
        OpenHttpUtils.getInstance().post("https://gamesdk.example/broken", new HashMap<>(), null, callBack());
        await();
        assertEquals(500, result[0]);
        result[0] = null;
        // Binding and closing at once leaves a port with nothing listening, so the next request is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        OpenHttpUtils.getInstance().get("https://gamesdk.example/api/ping", new HashMap<>(), null, callBack());
        await();
        // A refused connection is reported through onFail with code 0 rather than an HTTP status.
        assertEquals(0, result[0]);
    }

    @Test
    public void headProbe() throws Exception {
        HttpParams params = new HttpParams();
        params.put("t", "1");
        // A HEAD with headers and a query parameter reaches onSuccess with 200 even though no body
        // comes back.
        OkGo.head("https://gamesdk.example/api/ping").headers(new HttpHeaders()).params(params).execute(headCallBack());
        await();
        assertEquals(200, result[0]);
        result[0] = null;
        OkGo.head("https://gamesdk.example/missing").execute(headCallBack());
        await();
        // A 404 arrives through onError, with the response still attached.
        assertEquals(404, ((Response) result[1]).code());
        result[0] = null;
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        OkGo.head("https://gamesdk.example/api/ping").execute(headCallBack());
        await();
        // With nothing listening, onError runs without a response, so slot 1 is null.
        assertEquals("error", result[0]);
        assertNull(result[1]);
    }

    @Test
    public void downloadResumesPartialFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The partial file goes in external files when available, else internal files.
        File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        // The first 1000 bytes are already on disk; the test expects the downloader to find this
        // file, ask for the rest with a Range header and append it.
        Files.write(new File(dir, "u.apk").toPath(), java.util.Arrays.copyOf(PAYLOAD, 1000));
        OpenDownloadUtils.getInstance().download(app, "u.apk", "https://gamesdk.example/update.apk",
                new OpenDownloadUtils.OpenDownLoadCallBack() {
                    public void onStart() { }
                    public void onLoading(long current, long total, long speed, float percent) { result[1] = total; }
                    public void onSuccess(File file) { result[0] = file; }
                    public void onFail(String msg) { result[0] = msg; }
                });
        await();
        assertArrayEquals(PAYLOAD, Files.readAllBytes(((File) result[0]).toPath()));
        // The reported total is the whole file's 50 000 bytes, not just the 49 000 still to fetch.
        assertEquals((long) PAYLOAD.length, result[1]);
    }
}

/*
 * Stand-in for the platform server (sign-in, orders, config, notice, SMS, captcha, real name,
 * tracking, the online and VIP sockets), which can't be had. OkHttp's MockWebServer carries it on a
 * free loopback port (HTTP and the WebSocket upgrade), state in memory only; the SDK reaches it
 * through the system property sdk.server. Not part of the SDK.
 */
package com.dalterio.stubserver;

import com.dalterio.framework.utils.KeyCodec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Usage: {@code PlatformStubServer s = new PlatformStubServer(appKey).start();
 * System.setProperty("sdk.server", s.baseUrl()); ... s.stop();}. Replies are {code, msg, data};
 * code 200 is success. Signed requests (those carrying app_id and sign) are checked against the
 * app key, and sign_info / u_info travel in the SDK's KeyCodec encoding under that key.
 */
public final class PlatformStubServer {

    private static final String HOST = "https://gamesdk.example";
    private static final String AVATAR_PATH = "/sdk/v1/avatar/";
    /** Colours of the avatars offered; avatar n is {@code HOST + AVATAR_PATH + n + ".png"}. */
    private static final int[] AVATAR_COLORS = {0xE74C3C, 0x3498DB, 0x2ECC71, 0xF1C40F, 0x9B59B6, 0x1ABC9C, 0xE67E22, 0x34495E};
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Codes sent by SMS, by the number (or account) they were sent for. */
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** Captchas issued, by capt_token. */
    private static final Map<String, Captcha> CAPTCHAS = new ConcurrentHashMap<>();
    private static volatile String lastCaptToken;

    private interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Req {
        String method;
        String path;
        String range;
        final Map<String, String> params = new HashMap<>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** Set: the request is upgraded to a WebSocket served by this listener. */
        WebSocketListener socket;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Account {
        String uid;
        String name = "";
        String password = "";
        String mobile = "";
        String realName = "";
        String idCard = "";
        int age;
        boolean verified;
        String email = "";
        String nickname = "";
        String avatar = "";
        /** Linked third-party logins by type ("qq", "wechat"): {unionid, name}. */
        final Map<String, JSONObject> linked = new HashMap<>();
        LocalDate signedOn;
        int points;
    }

    private static final class Order {
        String orderNo;
        String appOrderNo;
        String money;
        String subject;
        String uid;
    }

    private static final class Captcha {
        int type;
        boolean passed;
        double gap;
        String code;
    }

    private final String appKey;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> ticketOwners = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Long> roleCreateTimes = new HashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> vipTokens = new HashMap<>();
    /** Open VIP sockets by uid. */
    private final Map<String, WebSocket> vipSessions = new HashMap<>();
    private final List<String> onlineMessages = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> formatErrors = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> eventRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final java.util.Set<String> activeDevices = new java.util.HashSet<>();
    private final java.util.Set<String> eventsSeen = new java.util.HashSet<>();
    private volatile boolean deviceCheck;
    private volatile long clockOffsetMs;
    private int nextUid = 10001;
    private int nextOrder = 1;
    private volatile int captchaType;
    private volatile int noticeState = 1;
    private volatile String gatewayPagePath;
    private volatile String exitPayload = "{\"type\":\"\"}";
    /** The app's settings that the platform holds; by default nothing is demanded. */
    private volatile boolean realNameAtLogin;
    private volatile String loginMode = "0";
    private volatile String realNameMode = "1";
    private volatile boolean realNameBeforePay;
    private volatile boolean phoneBind;
    private volatile boolean activation;
    private MockWebServer server;

    public PlatformStubServer(String appKey) {
        this.appKey = appKey;
        SMS_CODES.clear();
        CAPTCHAS.clear();
        lastCaptToken = null;
        handlers.put("/", r -> html(200, "平台", "<p>ok</p>"));
        handlers.put("/sdk/v1/server/time", this::serverTime);
        handlers.put("/sdk/v1/hybrid/servertime", this::serverTime);
        handlers.put("/sdk/v1/init/config", this::initConfig);
        handlers.put("/sdk/v1/notice", this::notice);
        handlers.put("/sdk/v1/help/entry", this::helpEntry);
        handlers.put("/sdk/v1/report/format_error", this::formatError);
        handlers.put("/v1/event-data/do", this::eventData);

        handlers.put("/sdk/v1/user/login", this::login);
        handlers.put("/sdk/v1/user/register", this::register);
        handlers.put("/sdk/v1/user/register_account", this::suggestAccount);
        handlers.put("/sdk/v1/sms/send", this::sendSms);
        handlers.put("/sdk/v1/sms/check_phone", this::checkPhone);
        handlers.put("/sdk/v1/user/sms_login", this::smsLogin);
        handlers.put("/sdk/v1/user/platform_sms_login", this::platformSmsLogin);
        handlers.put("/sdk/v1/user/find_pwd/mobile", this::findPwdMobile);
        handlers.put("/sdk/v1/user/find_pwd/verify", this::findPwdVerify);
        handlers.put("/sdk/v1/user/find_pwd/reset", this::findPwdReset);
        handlers.put("/sdk/v1/user/password_state", this::passwordState);

        handlers.put("/sdk/v1/user/bind_info", this::bindInfo);
        handlers.put("/sdk/v1/device/check", r -> ok("ok", new JSONObject()));
        handlers.put("/sdk/v1/user/check_password", this::checkPassword);
        handlers.put("/sdk/v1/user/certification_info", this::certificationInfo);
        handlers.put("/sdk/v1/user/verify_info", this::verifyInfo);
        handlers.put("/sdk/v1/user/check", this::checkUser);
        handlers.put("/sdk/v1/visitor/bind_account", this::bindAccount);
        handlers.put("/sdk/v1/visitor/bind_phone", this::bindPhone);
        handlers.put("/sdk/v1/identity/check", this::identityCheck);
        handlers.put("/sdk/v1/identity/verify", this::identityVerify);
        handlers.put("/sdk/v1/app/active", this::appActive);

        handlers.put("/sdk/v1/user/info", this::userInfo);
        handlers.put("/sdk/v1/user/balance", this::balance);
        handlers.put("/sdk/v1/user/sign_in_state", this::signInState);
        handlers.put("/sdk/v1/user/sign_in", this::signIn);
        handlers.put("/sdk/v1/user/relieve_third", this::relieveThird);
        handlers.put("/sdk/v1/user/bind_code/send", this::sendBindCode);
        handlers.put("/sdk/v1/user/bind_code/check", this::checkBindCode);
        handlers.put("/sdk/v1/user/contact/bind", r -> setContact(r, false));
        handlers.put("/sdk/v1/user/contact/change", r -> setContact(r, true));
        handlers.put("/sdk/v1/user/nickname", this::setNickname);
        handlers.put("/sdk/v1/user/avatar_list", this::avatarList);
        handlers.put("/sdk/v1/user/avatar", this::setAvatar);
        handlers.put("/sdk/v1/user/change_password", this::changePassword);

        handlers.put("/sdk/v1/captcha/type", this::captchaType);
        handlers.put("/sdk/v1/captcha/slider", this::slider);
        handlers.put("/sdk/v1/captcha/slider/verify", this::sliderVerify);
        handlers.put("/sdk/v1/captcha/graph", this::graph);
        handlers.put("/sdk/v1/captcha/graph/verify", this::graphVerify);
        handlers.put("/sdk/v1/captcha/image", this::captchaImage);

        handlers.put("/sdk/v1/pay/order", r -> order(r, false));
        handlers.put("/sdk/v1/pay/cch_order", r -> order(r, true));
        handlers.put("/sdk/v1/pay/page", this::payPage);
        handlers.put("/sdk/v1/role/create_time", this::roleCreateTime);
        handlers.put("/sdk/v1/role/update", this::roleReport);
        handlers.put("/sdk/v1/role/level_up", this::roleReport);
        handlers.put("/sdk/v1/chat/report", this::chatReport);
        handlers.put("/sdk/v1/vip/login", this::vipLogin);
        handlers.put("/sdk/v1/online/socket", this::onlineSocket);
        handlers.put("/sdk/v1/vip/socket", this::vipSocket);
        handlers.put("/sdk/v1/translate", r -> translate(r, ""));
        handlers.put("/sdk/v1/translate/detect", r -> translate(r, "detect"));
        handlers.put("/sdk/v1/translate/languages", r -> translate(r, "languages"));
    }

    public PlatformStubServer start() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return PlatformStubServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() {
        if (server != null) {
            try {
                server.shutdown();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Registers an account as if signed up on the platform; answers its uid. */
    public synchronized String addAccount(String name, String password) {
        Account a = newAccount();
        a.name = name;
        a.password = password;
        return a.uid;
    }

    /** Registers an account with a bound phone; answers its uid. */
    public synchronized String addAccount(String name, String password, String mobile) {
        String uid = addAccount(name, password);
        accounts.get(uid).mobile = mobile;
        return uid;
    }

    /** Records the account's real name as verified; its age comes from the ID number. */
    public synchronized void setRealName(String account, String realName, String idCard) {
        verify(find(account), realName, idCard);
    }

    /** Links a QQ ("qq") or WeChat ("wechat") login with this unionid and name to an account. */
    public synchronized void linkThirdLogin(String account, String type, String unionid, String name) throws Exception {
        find(account).linked.put(type, obj("unionid", unionid, "name", name));
    }

    /** The last SMS code sent for this phone number (or account name), null when none was sent. */
    public static String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /** The digits shown by the graphic captcha of this capt_token. */
    public static String graphCode(String captToken) {
        Captcha c = CAPTCHAS.get(captToken);
        return c == null ? null : c.code;
    }

    /** The capt_token issued last (what the captcha on screen is about), null when none. */
    public static String lastCaptToken() {
        return lastCaptToken;
    }

    /** 0: no captcha (default), 1: slider, 2: graphic; when set, a login without capt_token (the
     * saved account's login at start) is asked for one first (code 22028). */
    public void setCaptchaType(int type) {
        captchaType = type;
    }

    /** 1 (default): the notice asks the user to accept the agreement; 0: nothing to show. */
    public void setNoticeState(int state) {
        noticeState = state;
    }

    /** Requests to this path get a gateway's HTML page (HTTP 200) in place of the platform's JSON. */
    public void setGatewayPage(String path) {
        gatewayPagePath = path;
    }

    /** The exit-dialog payload that the init config hands out (type "" simple, "1" banner, "2" games). */
    public void setExitPayload(JSONObject payload) {
        exitPayload = payload.toString();
    }

    /** On: an account without a verified real name must give it at login (status type 3). */
    public void setRealNameAtLogin(boolean on) {
        realNameAtLogin = on;
    }

    /** The anti-addiction login mode that an unverified account's login carries: "0" (default) asks
     * nothing, "1" and "4" demand the real name, "2" offers it, "3" as confirm_state says. */
    public void setLoginMode(String mode) {
        loginMode = mode;
    }

    /** Real-name mode: "1" (default) name and ID, "2" also phone and SMS code, "4" name and ID, and
     * a minor is shown the age tip. */
    public void setRealNameMode(String mode) {
        realNameMode = mode;
    }

    /** On: orders of an account without a verified real name are refused (-5014). */
    public void setRealNameBeforePay(boolean on) {
        realNameBeforePay = on;
    }

    /** On: the login asks an account without a bound phone to bind one. */
    public void setPhoneBind(boolean on) {
        phoneBind = on;
    }

    /** On: the login demands an activation code (none is valid here). */
    public void setActivation(boolean on) {
        activation = on;
    }

    /** Names of the tracking events received, in order. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    /** Form fields of each tracking event received, in order. */
    public List<Map<String, String>> eventRequests() {
        return new ArrayList<>(eventRequests);
    }

    /** Shifts the clock that the server-time answer gives by this many ms. */
    public void setClockOffset(long ms) {
        clockOffsetMs = ms;
    }

    /**
     * On: tracking events of a device not activated here ("active"/"cacheDeviceInfo") are answered
     * 11000, and an event received before with the same data 202.
     */
    public void setDeviceCheck(boolean on) {
        deviceCheck = on;
    }

    /** Role, level-up, chat and VIP-login reports received, in order: "path {params}" (sign left out). */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** What the SDK sent on online sockets, in order: "uid message" (ping, start_record, stop_record, real_name). */
    public List<String> onlineMessages() {
        return new ArrayList<>(onlineMessages);
    }

    /** As the service agent: sends a message to this account's open VIP socket; false when none is open. */
    public synchronized boolean sendVipMessage(String uid, String text) {
        WebSocket socket = vipSessions.get(uid);
        return socket != null && socket.send(text);
    }

    public List<String> formatErrors() {
        return new ArrayList<>(formatErrors);
    }

    // ---- transport ----

    private MockResponse dispatch(RecordedRequest ex) {
        Reply reply;
        try {
            Req req = parse(ex);
            Handler h = handlers.get(req.path);
            if (h == null && req.path.startsWith("/sdk/v1/page/")) {
                h = this::page;
            }
            if (h == null && req.path.startsWith("/sdk/v1/download/")) {
                h = this::download;
            }
            if (h == null && req.path.startsWith(AVATAR_PATH)) {
                h = this::avatarImage;
            }
            if (req.path.equals(gatewayPagePath)) {
                reply = html(200, "Gateway", "");
            } else if (h == null) {
                reply = new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (!signOk(req)) {
                reply = fail(1003, "签名错误");
            } else {
                synchronized (this) {
                    reply = h.handle(req);
                }
            }
        } catch (Exception e) {
            String body = "{\"code\":400,\"msg\":\"参数错误\",\"data\":\"\"}";
            reply = new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
        if (reply.socket != null) {
            return new MockResponse().withWebSocketUpgrade(reply.socket);
        }
        MockResponse response = new MockResponse().setResponseCode(reply.status).setHeader("Content-Type", reply.type);
        return "HEAD".equals(ex.getMethod()) ? response : response.setBody(new Buffer().write(reply.body));
    }

    private static Req parse(RecordedRequest ex) {
        Req req = new Req();
        req.method = ex.getMethod();
        req.path = ex.getRequestUrl().uri().getPath();
        req.range = ex.getHeader("Range");
        decodeForm(ex.getRequestUrl().encodedQuery(), req.params);
        if ("POST".equals(req.method)) {
            decodeForm(ex.getBody().readUtf8(), req.params);
        }
        return req;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The SDK's signature: MD5 over the sorted non-empty "k=v&" pairs followed by the app key. */
    private boolean signOk(Req req) throws Exception {
        String sign = req.params.get("sign");
        if (sign == null || !req.params.containsKey("app_id")) {
            return true;
        }
        return sign(req).equals(sign);
    }

    private String sign(Req req) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(req.params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Reply json(int code, String msg, Object data) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("msg", msg).put("data", data);
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String msg, Object data) throws Exception {
        return json(200, msg, data);
    }

    private static Reply fail(int code, String msg) throws Exception {
        return json(code, msg, "");
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** Decodes a payload the SDK wrote with KeyCodec in its URL-safe form. */
    private JSONObject decodeInfo(String encoded) throws Exception {
        return new JSONObject(KeyCodec.decode(encoded.replace('_', '/').replace('-', '+'), appKey));
    }

    private String encodeInfo(String text) {
        return KeyCodec.encode(text, appKey).replace("=", "").replace('/', '_').replace('+', '-');
    }

    private static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    private static String mask(String s) {
        return s.length() < 7 ? s : s.substring(0, 3) + "****" + s.substring(s.length() - 4);
    }

    // ---- accounts ----

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        accounts.put(a.uid, a);
        return a;
    }

    /** By account name or bound phone. */
    private Account find(String nameOrMobile) {
        if (nameOrMobile.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.name.equals(nameOrMobile) || a.mobile.equals(nameOrMobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(Req r) {
        String uid = tokens.get(r.get("access_token"));
        return uid == null ? null : accounts.get(uid);
    }

    private static Reply loggedOut() throws Exception {
        return fail(4001, "登录已失效，请重新登录");
    }

    private boolean captchaPassed(Req r) {
        String t = r.get("capt_token");
        if (t.isEmpty()) {
            return true;
        }
        Captcha c = CAPTCHAS.get(t);
        return c != null && c.passed;
    }

    /** Checks and uses up the SMS code sent for this number. */
    private static boolean takeCode(String mobile, String code) {
        return !code.isEmpty() && SMS_CODES.remove(mobile, code);
    }

    private String issueTicket(Account a) {
        String t = randomHex(12);
        ticketOwners.put(t, a.uid);
        return t;
    }

    /** The login reply: token, u_info (KeyCodec-encoded user JSON) and float-ball items. */
    private Reply loginReply(Account a, boolean isReg, String newPassword) throws Exception {
        String token = randomHex(16);
        tokens.put(token, a.uid);
        JSONObject status = obj("type", a.verified ? "1" : realNameAtLogin ? "3" : "0", "phone", a.mobile,
                "age", a.verified && a.age < 18 ? a.age : 0, "real_name_type", realNameMode,
                "login_mode", loginMode, "confirm_state", realNameAtLogin ? "1" : "2");
        JSONObject info = obj("uid", a.uid, "username", a.name, "vname", a.name, "nickname", a.nickname,
                "login_type", "1", "avatar", a.avatar, "is_reg", isReg,
                "login_info", obj("account", a.name, "password", ""), "status", status);
        if (newPassword != null) {
            info.put("new_password", newPassword);
        }
        return ok(isReg ? "注册成功" : "登录成功",
                obj("token", token, "u_info", encodeInfo(info.toString()),
                        "dialog", obj("mobile_bind", obj("state", phoneBind && a.mobile.isEmpty() ? 1 : 0)),
                        "app_active", obj("state", activation ? 1 : 0), "items", new JSONArray()
                        .put(obj("item_name", "id_display", "show_name", "", "target_url", "", "icon_url", "", "selected_icon_url", ""))
                        .put(obj("item_name", "setting_display", "show_name", "", "target_url", "", "icon_url", "", "selected_icon_url", ""))));
    }

    // ---- init, time, notice, help, tracking ----

    private Reply serverTime(Req r) throws Exception {
        return ok("ok", obj("service_time_ms", System.currentTimeMillis() + clockOffsetMs));
    }

    private Reply initConfig(Req r) throws Exception {
        String appId = r.get("app_id");
        return ok("ok", obj("sdk_app_id", appId, "environment", "stand-in",
                "app", obj("title", "游戏" + appId, "package_name", ""),
                "partner", obj("info", obj("id", r.get("cch_id"), "key", "", "name", "官方", "type", 1)),
                "game", obj("info", obj("id", appId, "channel", r.get("cch_id"), "app_key", "", "secret", "", "key", "")),
                "exit", obj("payload", new JSONObject(exitPayload))));
    }

    private Reply notice(Req r) throws Exception {
        return ok("ok", obj("state", noticeState, "title", "用户协议与隐私政策",
                "content", "欢迎使用本游戏平台。请阅读并同意《用户协议》与《隐私政策》后继续。"));
    }

    /** POST: the help entry's id for this app; GET: the help page itself. */
    private Reply helpEntry(Req r) throws Exception {
        if ("POST".equals(r.method)) {
            return ok("ok", obj("id", r.get("app_id")));
        }
        return html(200, "帮助中心", "<p>应用 " + esc(r.get("id")) + " 的常见问题。</p>");
    }

    private Reply formatError(Req r) throws Exception {
        formatErrors.add(r.get("content"));
        return ok("ok", "");
    }

    private Reply eventData(Req r) throws Exception {
        if (r.get("event").isEmpty() || r.get("tm").isEmpty() || r.get("sign").isEmpty()) {
            return fail(400, "参数不完整");
        }
        if (!sign(r).equals(r.get("sign"))) {
            return fail(1003, "签名错误");
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(r.get("data"));
            if (data.length == 0) {
                return fail(400, "data为空");
            }
        } catch (IllegalArgumentException e) {
            return fail(400, "data格式错误");
        }
        if (deviceCheck) {
            // every record starts with its BasicInfo (field 1), whose field 4 is the device id
            String device = com.google.protobuf.UnknownFieldSet.parseFrom(com.google.protobuf.UnknownFieldSet
                    .parseFrom(data).getField(1).getLengthDelimitedList().get(0)).getField(4)
                    .getLengthDelimitedList().get(0).toStringUtf8();
            if (r.get("event").equals("active") || r.get("event").equals("cacheDeviceInfo")) {
                activeDevices.add(device);
            } else if (!activeDevices.contains(device)) {
                return fail(11000, "设备未激活");
            }
            if (!eventsSeen.add(r.get("event") + " " + r.get("data"))) {
                return fail(202, "重复数据");
            }
        }
        events.add(r.get("event"));
        eventRequests.add(new HashMap<>(r.params));
        return ok("ok", "");
    }

    private Reply page(Req r) {
        String name = r.path.substring("/sdk/v1/page/".length());
        return html(200, name, "<p>" + esc(name) + "</p>");
    }

    // ---- sign-in ----

    private Reply login(Req r) throws Exception {
        if (captchaType != 0 && r.get("capt_token").isEmpty()) {
            return json(22028, "请完成安全验证", obj("action", "auto_login", "is_captcha_enabled", 1));
        }
        if (!captchaPassed(r)) {
            return fail(1405, "验证已失效，请重新验证");
        }
        JSONObject info = decodeInfo(r.get("sign_info"));
        Account a = find(info.optString("vname"));
        if (a == null) {
            return fail(1501, "账号不存在");
        }
        if (a.password.isEmpty() || !a.password.equals(info.optString("pwd"))) {
            return fail(1502, "账号或密码错误");
        }
        return loginReply(a, false, null);
    }

    private Reply register(Req r) throws Exception {
        if (!captchaPassed(r)) {
            return fail(1405, "验证已失效，请重新验证");
        }
        JSONObject info = decodeInfo(r.get("sign_info"));
        String name = info.optString("vname").trim();
        String pwd = info.optString("pwd");
        if (name.isEmpty() || pwd.isEmpty()) {
            return fail(1504, "账号和密码不能为空");
        }
        if (find(name) != null) {
            return fail(1503, "账号已存在");
        }
        Account a = newAccount();
        a.name = name;
        a.password = pwd;
        return loginReply(a, true, null);
    }

    private Reply suggestAccount(Req r) throws Exception {
        String name;
        do {
            name = "sj" + digits(6);
        } while (find(name) != null);
        return ok("ok", obj("account", name));
    }

    private Reply sendSms(Req r) throws Exception {
        String target = r.get("mobile");
        String phone = target;
        if ("findpwd".equals(r.get("type"))) {
            Account a = find(target);
            if (a == null) {
                return fail(1501, "账号不存在");
            }
            if (a.mobile.isEmpty()) {
                return fail(1509, "该账号未绑定手机");
            }
            phone = a.mobile;
        } else if (!isMobile(target)) {
            return fail(1510, "手机号格式不正确");
        }
        if (!captchaPassed(r)) {
            return fail(1405, "验证已失效，请重新验证");
        }
        SMS_CODES.put(target, digits(6));
        return ok("验证码已发送至" + mask(phone), new JSONObject());
    }

    private Reply checkPhone(Req r) throws Exception {
        String mobile = r.get("mobile");
        if (!isMobile(mobile)) {
            return fail(1510, "手机号格式不正确");
        }
        return ok("ok", obj("is_reg", find(mobile) != null ? "1" : "0"));
    }

    /** Signs in by phone and SMS code; an unknown phone gets an account, with a password made up. */
    private Reply phoneLogin(String mobile, String code, String pwd) throws Exception {
        if (!isMobile(mobile)) {
            return fail(1510, "手机号格式不正确");
        }
        if (!takeCode(mobile, code)) {
            return fail(1511, "验证码错误");
        }
        Account a = find(mobile);
        if (a != null) {
            return loginReply(a, false, null);
        }
        a = newAccount();
        a.name = mobile;
        a.mobile = mobile;
        a.password = pwd.isEmpty() ? randomHex(4) : pwd;
        return loginReply(a, true, pwd.isEmpty() ? a.password : null);
    }

    private Reply smsLogin(Req r) throws Exception {
        JSONObject info = decodeInfo(r.get("sign_info"));
        return phoneLogin(info.optString("vname"), r.get("auth_code"), info.optString("pwd"));
    }

    private Reply platformSmsLogin(Req r) throws Exception {
        if (!captchaPassed(r)) {
            return fail(1405, "验证已失效，请重新验证");
        }
        return phoneLogin(r.get("mobile"), r.get("auth_code"), "");
    }

    private Reply findPwdMobile(Req r) throws Exception {
        Account a = find(decodeInfo(r.get("sign_info")).optString("vname"));
        if (a == null) {
            return fail(1501, "账号不存在");
        }
        if (a.mobile.isEmpty()) {
            return fail(1509, "该账号未绑定手机");
        }
        // The caller shows it masked and sends it back for the code: the whole number.
        return ok("ok", obj("mobile", a.mobile, "id", a.uid));
    }

    private Reply findPwdVerify(Req r) throws Exception {
        String contact = decodeInfo(r.get("sign_info")).optString("contact_val", r.get("mobile"));
        Account a = find(contact);
        if (a == null) {
            return fail(1501, "账号不存在");
        }
        if (!takeCode(r.get("mobile"), r.get("auth_code"))) {
            return fail(1511, "验证码错误");
        }
        return ok("验证成功", obj("f_token", issueTicket(a)));
    }

    private Reply findPwdReset(Req r) throws Exception {
        JSONObject info = decodeInfo(r.get("sign_info"));
        Account a = find(info.optString("vname"));
        String pwd = info.optString("pwd");
        if (a == null || !a.uid.equals(ticketOwners.remove(r.get("f_token")))) {
            return fail(1512, "操作已失效，请重新验证");
        }
        if (pwd.isEmpty()) {
            return fail(1504, "密码不能为空");
        }
        a.password = pwd;
        return ok("密码修改成功", "");
    }

    private Reply passwordState(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        return ok("ok", obj("is_empty", a.password.isEmpty(), "pwd", ""));
    }

    // ---- account pages, visitor binding, real name ----

    private Reply bindInfo(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        JSONObject data = new JSONObject();
        if (!a.mobile.isEmpty()) {
            data.put("mobile", mask(a.mobile));
        }
        if (a.verified) {
            data.put("id", mask(a.idCard));
        }
        if (!a.email.isEmpty()) {
            data.put("email", mask(a.email));
        }
        for (Map.Entry<String, JSONObject> e : a.linked.entrySet()) {
            data.put(e.getKey(), e.getValue().toString());
        }
        return ok("ok", data);
    }

    private Reply checkPassword(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        JSONObject req = new JSONObject(r.get("request"));
        if (!a.password.equals(req.optString("password"))) {
            return fail(1502, "密码错误");
        }
        return ok("验证成功", obj("f_token", issueTicket(a), "url", ""));
    }

    private Reply certificationInfo(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        return ok("ok", obj("id_confirm", a.verified ? "1" : "0", "age", a.verified ? a.age : 0,
                "real_name", a.verified ? a.realName.charAt(0) + "**" : "", "id_card", a.verified ? mask(a.idCard) : ""));
    }

    private Reply verifyInfo(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        return a.verified ? ok("已实名认证", "") : fail(1601, "未实名认证");
    }

    private Reply checkUser(Req r) throws Exception {
        String value = r.get("value");
        Account a = "mobile".equals(r.get("type")) ? (isMobile(value) ? find(value) : null) : find(value);
        return ok("ok", obj("is_reg", a != null ? "1" : "0"));
    }

    private Reply bindAccount(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String name = r.get("account");
        Account other = find(name);
        if (other != null && other != a) {
            // A registered account is bound with its own password (as a registered phone is).
            return other.password.equals(r.get("password")) ? ok("绑定成功", "") : fail(1502, "密码错误");
        }
        if (name.isEmpty() || r.get("password").isEmpty()) {
            return fail(1504, "账号和密码不能为空");
        }
        a.name = name;
        a.password = r.get("password");
        return ok("绑定成功", "");
    }

    private Reply bindPhone(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String mobile = r.get("mobile");
        Account owner = find(mobile);
        if (owner != null && owner != a) {
            return owner.password.equals(r.get("password")) ? ok("绑定成功", "") : fail(1502, "密码错误");
        }
        if (!isMobile(mobile)) {
            return fail(1510, "手机号格式不正确");
        }
        if (!takeCode(mobile, r.get("code"))) {
            return fail(1511, "验证码错误");
        }
        a.mobile = mobile;
        if (!r.get("password").isEmpty()) {
            a.password = r.get("password");
        }
        return ok("绑定成功", "");
    }

    // ---- user centre: profile, sign-in, contacts, password ----

    private Reply userInfo(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        return ok("ok", obj("user_id", a.uid, "nickname", a.nickname, "avatar", a.avatar, "gender", "0",
                "birthday", "", "region", "", "address", "", "signature", ""));
    }

    /** VIP points come from daily sign-ins (10 each), one VIP level per 100 points; no money is held. */
    private Reply balance(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        return ok("ok", obj("vip_level", String.valueOf(Math.min(5, a.points / 100)),
                "vip_points", String.valueOf(a.points), "balance", "0.00"));
    }

    private Reply signInState(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        return ok("ok", obj("signed", LocalDate.now().equals(a.signedOn)));
    }

    private Reply signIn(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        if (LocalDate.now().equals(a.signedOn)) {
            return fail(1702, "今天已经签到过了");
        }
        a.signedOn = LocalDate.now();
        a.points += 10;
        return ok("签到成功，积分+10", obj("vip_points", String.valueOf(a.points)));
    }

    /** type 7 is QQ, 4 is WeChat (the SDK's platform numbers). */
    private Reply relieveThird(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String type = "7".equals(r.get("type")) ? "qq" : "4".equals(r.get("type")) ? "wechat" : "";
        JSONObject link = a.linked.get(type);
        if (link == null || !link.optString("unionid").equals(r.get("id"))) {
            return fail(1705, "该账号未关联");
        }
        if (a.password.isEmpty()) {
            return fail(1706, "请先设置登录密码");
        }
        a.linked.remove(type);
        return ok("解除关联成功", "");
    }

    private static String contactOf(Account a, String type) {
        return "email".equals(type) ? a.email : a.mobile;
    }

    private static boolean validContact(String contact, String type) {
        return "email".equals(type) ? contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : isMobile(contact);
    }

    /**
     * purpose "check": a code to the account's own phone/email (given in full or as the masked form
     * bind_info shows); "bind"/"change": a code to a new contact that no account uses.
     */
    private Reply sendBindCode(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String type = r.get("type");
        String contact = r.get("contact");
        if ("check".equals(r.get("purpose"))) {
            String own = contactOf(a, type);
            if (own.isEmpty() || !(own.equals(contact) || mask(own).equals(contact))) {
                return fail(1707, "与绑定信息不一致");
            }
            contact = own;
        } else if (!validContact(contact, type)) {
            return fail(1510, "email".equals(type) ? "邮箱格式不正确" : "手机号格式不正确");
        } else if (find(contact) != null || !accountWithEmail(contact).isEmpty()) {
            return fail(1708, "该号码已被其他账号绑定");
        }
        SMS_CODES.put(contact, digits(6));
        return ok("验证码已发送至" + mask(contact), "");
    }

    private String accountWithEmail(String email) {
        for (Account a : accounts.values()) {
            if (!a.email.isEmpty() && a.email.equals(email)) {
                return a.uid;
            }
        }
        return "";
    }

    private Reply checkBindCode(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String own = contactOf(a, r.get("type"));
        String contact = r.get("contact");
        if (own.isEmpty() || !(own.equals(contact) || mask(own).equals(contact))) {
            return fail(1707, "与绑定信息不一致");
        }
        if (!takeCode(own, r.get("code"))) {
            return fail(1511, "验证码错误");
        }
        return ok("验证成功", obj("f_token", issueTicket(a)));
    }

    /** Binds (none bound yet) or changes (one bound) the phone/email; needs a ticket of this account. */
    private Reply setContact(Req r, boolean change) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String type = r.get("type");
        String contact = r.get("contact");
        if (!a.uid.equals(ticketOwners.get(r.get("f_token")))) {
            return fail(1512, "操作已失效，请重新验证");
        }
        if (contactOf(a, type).isEmpty() == change) {
            return fail(1709, change ? "尚未绑定，无法更换" : "已绑定，请使用更换绑定");
        }
        if (!validContact(contact, type)) {
            return fail(1510, "email".equals(type) ? "邮箱格式不正确" : "手机号格式不正确");
        }
        if (!takeCode(contact, r.get("code"))) {
            return fail(1511, "验证码错误");
        }
        ticketOwners.remove(r.get("f_token"));
        if ("email".equals(type)) {
            a.email = contact;
        } else {
            a.mobile = contact;
        }
        return ok(change ? "更换绑定成功" : "绑定成功", "");
    }

    private Reply setNickname(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String nick = r.get("nickname");
        if (nick.isEmpty() || nick.length() > 16) {
            return fail(1710, "昵称长度为1-16个字符");
        }
        a.nickname = nick;
        return ok("昵称修改成功", obj("nickname", nick));
    }

    private Reply avatarList(Req r) throws Exception {
        if (byToken(r) == null) {
            return loggedOut();
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < AVATAR_COLORS.length; i++) {
            list.put(HOST + AVATAR_PATH + i + ".png");
        }
        return ok("ok", obj("list", list));
    }

    private Reply setAvatar(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        String url = r.get("avatar");
        String n = url.startsWith(HOST + AVATAR_PATH) ? url.substring((HOST + AVATAR_PATH).length()) : "";
        if (!n.matches("\\d+\\.png") || Integer.parseInt(n.replace(".png", "")) >= AVATAR_COLORS.length) {
            return fail(1711, "头像不存在");
        }
        a.avatar = url;
        return ok("头像修改成功", obj("avatar", url));
    }

    private Reply avatarImage(Req r) throws Exception {
        String n = r.path.substring(AVATAR_PATH.length()).replace(".png", "");
        if (!n.matches("\\d+") || Integer.parseInt(n) >= AVATAR_COLORS.length) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(AVATAR_COLORS[Integer.parseInt(n)]));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return new Reply(200, "image/png", png(img));
    }

    /** request: {uid, password (the new one), f_token (from check_password or a contact check)}. */
    private Reply changePassword(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        JSONObject req = new JSONObject(r.get("request"));
        if (!a.uid.equals(req.optString("uid")) || !a.uid.equals(ticketOwners.get(req.optString("f_token")))) {
            return fail(1512, "操作已失效，请重新验证");
        }
        String pwd = req.optString("password");
        if (pwd.length() < 6) {
            return fail(1504, "密码至少6位");
        }
        ticketOwners.remove(req.optString("f_token"));
        a.password = pwd;
        return ok("密码修改成功", "");
    }

    /** Age of a valid 18-digit resident ID number (checksum and birth date), or -1. */
    private static int idAge(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Reply checkIdentityFields(Req r, boolean needPhone) throws Exception {
        if (!r.get("real_name").matches("[\\p{IsHan}·]{2,20}")) {
            return fail(4022, "请输入正确的姓名");
        }
        if (idAge(r.get("id_card")) < 0) {
            return fail(4015, "请输入正确的身份证号码");
        }
        if (needPhone && !isMobile(r.get("phone"))) {
            return fail(1510, "手机号格式不正确");
        }
        return null;
    }

    private Reply identityCheck(Req r) throws Exception {
        if (byToken(r) == null) {
            return loggedOut();
        }
        Reply bad = checkIdentityFields(r, true);
        return bad != null ? bad : ok("ok", "");
    }

    private Reply identityVerify(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        boolean withPhone = "2".equals(r.get("mode"));
        Reply bad = checkIdentityFields(r, withPhone);
        if (bad != null) {
            return bad;
        }
        if (withPhone && !takeCode(r.get("phone"), r.get("code"))) {
            return fail(1511, "验证码错误");
        }
        verify(a, r.get("real_name"), r.get("id_card"));
        return ok("认证成功", obj("login_denied", "0"));
    }

    private static void verify(Account a, String realName, String idCard) {
        a.verified = true;
        a.realName = realName;
        a.idCard = idCard.toUpperCase();
        a.age = idAge(a.idCard);
    }

    /** Activation codes: no code is issued here, so every code a signed-in player enters is refused. */
    private Reply appActive(Req r) throws Exception {
        if (byToken(r) == null) {
            return loggedOut();
        }
        return r.get("active_code").isEmpty() ? fail(1802, "请输入激活码") : fail(1801, "激活码无效");
    }

    // ---- captcha ----

    private Reply captchaType(Req r) throws Exception {
        Captcha c = new Captcha();
        c.type = captchaType;
        c.passed = c.type == 0;
        c.gap = 0.4 + RANDOM.nextInt(40) / 100.0;
        c.code = digits(4);
        String token = randomHex(12);
        CAPTCHAS.put(token, c);
        lastCaptToken = token;
        return ok("ok", obj("vcaptcha", c.type == 0 ? 0 : 1, "capt_type", c.type, "capt_token", token));
    }

    private static Captcha captcha(Req r) {
        return CAPTCHAS.get(r.get("capt_token"));
    }

    private Reply slider(Req r) throws Exception {
        if (captcha(r) == null) {
            return fail(1405, "验证已失效，请重新验证");
        }
        String q = "?capt_token=" + r.get("capt_token") + "&part=";
        return ok("ok", obj("bg_img", HOST + "/sdk/v1/captcha/image" + q + "bg",
                "cover_img", HOST + "/sdk/v1/captcha/image" + q + "cover"));
    }

    /** The slider is passed when it ends within 6% of the track from the gap. */
    private Reply sliderVerify(Req r) throws Exception {
        Captcha c = captcha(r);
        if (c == null) {
            return fail(1405, "验证已失效，请重新验证");
        }
        double width = Double.parseDouble(r.get("width"));
        if (width <= 0 || Math.abs(Double.parseDouble(r.get("x")) / width - c.gap) > 0.06) {
            return fail(1406, "验证失败，请重试");
        }
        c.passed = true;
        return ok("验证成功", "");
    }

    private Reply graph(Req r) throws Exception {
        Captcha c = captcha(r);
        if (c == null) {
            return fail(1405, "验证已失效，请重新验证");
        }
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x1F3A5F));
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{3, 0, 14, 3}, {17, 3, 3, 14}, {17, 19, 3, 14}, {3, 33, 14, 3}, {0, 19, 3, 14}, {0, 3, 3, 14}, {3, 16, 14, 3}};
        for (int d = 0; d < 4; d++) {
            int bits = segs[c.code.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(12 + d * 26 + rects[s][0], 6 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        return ok("ok", obj("graph_image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(img)),
                "captcha_input_tips", "请输入图中的数字"));
    }

    private Reply graphVerify(Req r) throws Exception {
        Captcha c = captcha(r);
        if (c == null) {
            return fail(1405, "验证已失效，请重新验证");
        }
        if (!c.code.equals(URLDecoder.decode(r.get("code"), StandardCharsets.UTF_8).trim())) {
            return fail(1406, "验证码错误");
        }
        c.passed = true;
        return ok("验证成功", "");
    }

    /** Slider pictures: a background with a dark gap at the captcha's place, and the piece. */
    private Reply captchaImage(Req r) throws Exception {
        Captcha c = captcha(r);
        if (c == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        boolean bg = "bg".equals(r.get("part"));
        BufferedImage img = new BufferedImage(bg ? 300 : 50, bg ? 150 : 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(bg ? 0x7FB3D5 : 0xF5B041));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (bg) {
            g.setColor(new Color(0x34495E));
            g.fillRect((int) (c.gap * 300), 50, 50, 50);
        }
        g.dispose();
        return new Reply(200, "image/png", png(img));
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- game package download ----

    /** The bytes of a game package offered for download: /sdk/v1/download/NAME.apk, 100 KB made from NAME. */
    public static byte[] packageBytes(String name) {
        byte[] b = new byte[100 * 1024];
        int seed = name.hashCode();
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (seed + i * 31 + (i >> 8));
        }
        return b;
    }

    /** Serves a package (from the byte a Range header asks for); names not ending in .apk are not found. */
    private Reply download(Req r) {
        String name = r.path.substring("/sdk/v1/download/".length());
        if (!name.endsWith(".apk") || name.length() <= 4) {
            return new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        byte[] all = packageBytes(name);
        int from = r.range == null ? 0 : Integer.parseInt(r.range.replaceAll("\\D", ""));
        if (from >= all.length) {
            return new Reply(416, "text/plain; charset=utf-8", new byte[0]);
        }
        byte[] part = java.util.Arrays.copyOfRange(all, from, all.length);
        return new Reply(r.range == null ? 200 : 206, "application/vnd.android.package-archive", part);
    }

    // ---- orders, pay page, roles ----

    /** Creates the order the game asked for; it echoes the money and the game's order number. */
    private Reply order(Req r, boolean channel) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        if (realNameBeforePay && !a.verified) {
            return fail(-5014, "未实名认证的用户无法充值");
        }
        String money = r.get("order_money");
        try {
            if (Double.parseDouble(money) <= 0) {
                return fail(5001, "订单金额不正确");
            }
        } catch (NumberFormatException e) {
            return fail(5001, "订单金额不正确");
        }
        if (r.get("app_order_no").isEmpty()) {
            return fail(5002, "游戏订单号不能为空");
        }
        Order o = new Order();
        o.orderNo = "SO" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
        o.appOrderNo = r.get("app_order_no");
        o.money = money;
        o.subject = r.get("app_subject");
        o.uid = a.uid;
        orders.put(o.orderNo, o);
        JSONObject trade = obj("order_no", o.orderNo, "app_order_no", o.appOrderNo, "money", o.money, "subject", o.subject);
        return ok("下单成功", channel ? obj("r_order_no", o.orderNo, "cch_data", "", "trade_data", trade) : obj("trade_data", trade));
    }

    /** The cashier page of an order. It takes no money: the order stays unpaid. */
    private Reply payPage(Req r) {
        Order o = orders.get(r.get("order_no"));
        if (o == null) {
            return html(404, "订单不存在", "<p>" + esc(r.get("order_no")) + "</p>");
        }
        return html(200, "收银台", "<p id=\"order_no\">订单号：" + esc(o.orderNo) + "</p>"
                + "<p id=\"app_order_no\">游戏订单号：" + esc(o.appOrderNo) + "</p>"
                + "<p id=\"subject\">商品：" + esc(o.subject) + "</p>"
                + "<p id=\"money\">金额：" + esc(o.money) + " 元</p>"
                + "<p id=\"state\">状态：未支付（替身服务不收款）</p>"
                + "<button onclick=\"window.ThirdSdkPay &amp;&amp; ThirdSdkPay.payClose()\">关闭</button>");
    }

    private void record(Req r) {
        TreeMap<String, String> p = new TreeMap<>(r.params);
        p.remove("sign");
        reports.add(r.path + " " + new JSONObject(p));
    }

    private Reply roleReport(Req r) throws Exception {
        if (byToken(r) == null) {
            return loggedOut();
        }
        if (r.get("roleId").isEmpty() || r.get("serverId").isEmpty()) {
            return fail(1701, "角色信息不完整");
        }
        record(r);
        if (!r.get("roleName").isEmpty()) {
            roleCreateTimes.putIfAbsent(r.get("serverId") + "/" + r.get("roleName"), System.currentTimeMillis() / 1000);
        }
        return ok("ok", "");
    }

    private Reply chatReport(Req r) throws Exception {
        if (byToken(r) == null) {
            return loggedOut();
        }
        for (String k : new String[]{"where", "guild_id", "message", "role_level", "vip", "pay", "chat_timestamp"}) {
            if (r.get(k).isEmpty()) {
                return fail(1702, "聊天信息不完整: " + k);
            }
        }
        record(r);
        return ok("ok", "");
    }

    /** VIP customer-service login of the entered role: a token for its push socket. */
    private Reply vipLogin(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        if (r.get("role_id").isEmpty()) {
            return fail(1701, "角色信息不完整");
        }
        record(r);
        String vipToken = randomHex(12);
        vipTokens.put(vipToken, a.uid);
        return ok("ok", obj("vip_token", vipToken));
    }

    /**
     * The online-time session of a signed-in player. It records what the SDK sends; a real_name
     * message is answered with the check state for that age: 1 (a minor: the forced dialog, whose
     * only way on is switching account), 0 (an adult: nothing to do), 3 (no age: as confirm_state
     * says, which is the login status's: "1" when the real name is required at login).
     */
    private Reply onlineSocket(Req r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return loggedOut();
        }
        final String uid = a.uid;
        return upgrade(new SessionListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                onlineMessages.add(uid + " " + text);
                try {
                    JSONObject message = new JSONObject(text);
                    if ("real_name".equals(message.optString("action"))) {
                        int age = message.optInt("age");
                        int state = age >= 18 ? 0 : age > 0 ? 1 : 3;
                        socket.send(obj("action", "check", "state", state, "confirm_state", realNameAtLogin ? 1 : 2).toString());
                    }
                } catch (Exception e) {
                    socket.close(1003, "bad message");
                }
            }
        });
    }

    /** The VIP push socket, opened with the token that VIP login gave out. */
    private Reply vipSocket(Req r) throws Exception {
        final String uid = vipTokens.get(r.get("vip_token"));
        if (uid == null) {
            return loggedOut();
        }
        return upgrade(new SessionListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (PlatformStubServer.this) {
                    vipSessions.put(uid, socket);
                }
            }
        });
    }

    /** Answers the SDK's close, so that the connection ends. */
    private abstract static class SessionListener extends WebSocketListener {
        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }
    }

    private static Reply upgrade(WebSocketListener listener) {
        Reply reply = new Reply(101, "", new byte[0]);
        reply.socket = listener;
        return reply;
    }

    /** Languages the translation stand-in knows, with their names in zh-CN and en. */
    private static final String[][] LANGUAGES = {
            {"zh-CN", "中文（简体）", "Chinese (Simplified)"}, {"en", "英语", "English"},
            {"ja", "日语", "Japanese"}, {"ko", "韩语", "Korean"}};

    private static String detectLanguage(String text) {
        if (text.matches(".*[\\u3040-\\u30ff].*")) {
            return "ja";
        }
        if (text.matches(".*[\\uac00-\\ud7af].*")) {
            return "ko";
        }
        return text.matches(".*\\p{IsHan}.*") ? "zh-CN" : "en";
    }

    /**
     * The translation service (v2 form: data.detections / data.languages / data.translations).
     * A missing key is refused with HTTP 400 as the real service does. A translation into another
     * language is marked with the target code, since the stand-in has no dictionary.
     */
    private Reply translate(Req r, String op) throws Exception {
        // Any non-empty key is accepted here, while the real service also refuses a key it does
        // not know.
        if (r.get("key").isEmpty()) {
            return new Reply(400, "application/json; charset=utf-8",
                    "{\"error\":{\"code\":400,\"message\":\"API key not valid\"}}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject data = new JSONObject();
        if (op.equals("detect")) {
            // Detection looks only at the script. Kana gives ja, Hangul gives ko, other Han
            // characters give zh-CN, and anything else gives en. Confidence is fixed at 1, while
            // the real service tells many more languages apart and reports its own score.
            data.put("detections", new JSONArray().put(new JSONArray().put(obj("language", detectLanguage(r.get("q")), "confidence", 1))));
        } else if (op.equals("languages")) {
            JSONArray list = new JSONArray();
            // Only four languages are listed, with names in Chinese when target starts with zh and
            // in English otherwise. The real service lists far more languages and names them in
            // whatever target language is asked for.
            int col = r.get("target").startsWith("zh") ? 1 : 2;
            for (String[] l : LANGUAGES) {
                list.put(obj("language", l[0], "name", l[col]));
            }
            data.put("languages", list);
        } else {
            String source = r.get("source").isEmpty() ? detectLanguage(r.get("q")) : r.get("source");
            String text = source.equalsIgnoreCase(r.get("target")) ? r.get("q") : "[" + r.get("target") + "] " + r.get("q");
            JSONObject t = obj("translatedText", text);
            if (r.get("source").isEmpty()) {
                t.put("detectedSourceLanguage", source);
            }
            data.put("translations", new JSONArray().put(t));
        }
        return new Reply(200, "application/json; charset=utf-8", obj("data", data).toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply roleCreateTime(Req r) throws Exception {
        if (byToken(r) == null) {
            return loggedOut();
        }
        if (r.get("role_name").isEmpty()) {
            return fail(1701, "角色信息不完整");
        }
        // A role first heard of here is created now.
        long time = roleCreateTimes.computeIfAbsent(r.get("sid") + "/" + r.get("role_name"), k -> System.currentTimeMillis() / 1000);
        return ok("ok", obj("create_time", time));
    }
}

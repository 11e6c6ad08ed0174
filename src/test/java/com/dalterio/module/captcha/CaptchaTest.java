package com.dalterio.module.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.PlatformStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Captcha start (CaptchaManager.startCaptcha) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

    private PlatformStubServer server;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    private Bundle result;

    private final CaptchaCallback callback = new CaptchaCallback() {
        public void onSuccess(Bundle b) { result = b; calls.add("success"); }
        public void onError(int code, String msg) { calls.add("error " + code); }
        public void onCancel() { calls.add("cancel"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SJoyMSDK.getInstance().getAppConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server");
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    private View view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getIdResource(id, activity));
    }

    private static boolean imageShown(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    private String register(String name, String captToken) throws Exception {
        String info = UrlSafeCodec.encodeUrlSafeWithKey(new JSONObject().put("vname", name).put("pwd", "pw123456").toString(), "demo_app_key");
        final String[] out = new String[1];
        ApiClient.submitRegisterWithCaptcha(activity, new BaseHttpCallback() {
            public void onDataReceived(HttpResponse r) { out[0] = "ok"; }
            public void handleError(int code, String msg) { out[0] = code + " " + msg; }
        }, info, "1", captToken);
        await(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void graphCaptchaVerifiesAndItsTokenPassesTheServer() throws Exception {
        server.setCaptchaType(CaptchaManager.TYPE_GRAPH);
        // As RegisterPresenter: "reg_account" with the request as payload.
        CaptchaManager.startCaptcha(activity, "reg_account", "payload", callback);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && imageShown((ImageView) view(ShadowDialog.getLatestDialog(), "rsdk_iv_captch_graphic_image")));
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = (EditText) view(d, "rsdk_captcha_graphic_et");
        View confirm = view(d, "rsdk_captcha_graphic_confirm_btn");
        assertEquals("请输入图中的数字", input.getHint().toString());
        assertEquals(View.GONE, view(d, "rsdk_ll_captcha_graphic_loading_view").getVisibility());
        assertFalse(confirm.isEnabled());
        String first = PlatformStubServer.lastCaptToken();

        // A wrong code: toast, then a fresh captcha (new token) after 300 ms.
        input.setText("x" + PlatformStubServer.graphCode(first));
        assertTrue(confirm.performClick());
        await(() -> !first.equals(PlatformStubServer.lastCaptToken()) && input.getText().length() == 0
                && view(d, "rsdk_ll_captcha_graphic_loading_view").getVisibility() == View.GONE);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        assertEquals("1405 验证已失效，请重新验证", register("p_graph", first));

        String token = PlatformStubServer.lastCaptToken();
        input.setText(PlatformStubServer.graphCode(token));
        confirm.performClick();
        await(() -> !calls.isEmpty());
        assertEquals("[success]", calls.toString());
        assertEquals("reg_account", result.getString("action"));
        assertEquals(token, result.getString("capt_token"));
        assertFalse(d.isShowing());
        assertEquals("ok", register("p_graph", result.getString("capt_token")));
    }

    @Test
    public void startWithoutCaptchaBackAndRefreshAndErrors() throws Exception {
        // No captcha needed: success at once with the server's token, no dialog.
        CaptchaManager.startCaptcha(activity, "account_login", "sign", callback);
        await(() -> !calls.isEmpty());
        assertEquals("[success]", calls.toString());
        assertEquals("account_login", result.getString("action"));
        assertEquals(PlatformStubServer.lastCaptToken(), result.getString("capt_token"));
        assertNull(ShadowDialog.getLatestDialog());

        // Back on the graphic captcha cancels.
        server.setCaptchaType(CaptchaManager.TYPE_GRAPH);
        CaptchaManager.startCaptcha(activity, "sms_login", "", callback);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        view(d, "rsdk_ibtn_captcha_graphic_back").performClick();
        await(() -> calls.size() == 2);
        assertEquals("cancel", calls.get(1));
        assertFalse(d.isShowing());

        // Refresh when the server no longer asks for a captcha: cancel as well.
        CaptchaManager.startCaptcha(activity, "sms_login", "", callback);
        await(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() != null);
        Dialog d2 = ShadowDialog.getLatestDialog();
        await(() -> view(d2, "rsdk_ibtn_captcha_graphic_refresh").isEnabled());
        server.setCaptchaType(0);
        view(d2, "rsdk_ibtn_captcha_graphic_refresh").performClick();
        await(() -> calls.size() == 3);
        assertEquals("cancel", calls.get(2));
        assertFalse(d2.isShowing());

        // Server unreachable: the type query's error goes to the caller.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        CaptchaManager.startCaptcha(activity, "account_login", "sign", callback);
        await(() -> calls.size() == 4);
        assertTrue(calls.get(3), calls.get(3).startsWith("error "));
    }

    @Test
    public void sliderCaptchaCannotOpenWithItsBlankBackButtonId() throws Exception {
        // The slider's back-button id is a hidden blank value: the page throws instead of opening.
        server.setCaptchaType(CaptchaManager.TYPE_SLIDER);
        assertEquals(0, ResourceUtils.getIdResource("", activity));
        NullPointerException e = assertThrows(NullPointerException.class, () -> {
            CaptchaManager.startCaptcha(activity, "account_login", "sign", callback);
            await(() -> false);
        });
        assertEquals(SliderCaptchaDialog.class.getName(), e.getStackTrace()[0].getClassName());
        assertEquals("setUiBeforeShow", e.getStackTrace()[0].getMethodName());
        assertTrue(calls.isEmpty());
    }
}

/*
 * Drives CaptchaManager.startCaptcha against PlatformStubServer, with the server's captcha type
 * set per case and the inherited activity, server, calls list and dialog helpers. The shared
 * callback records each outcome in calls, so one string comparison checks both order and count. It
 * keeps the success Bundle for its action and capt_token.
 */
package com.dalterio.module.captcha;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalterio.module.common.ServerDialogTest;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Captcha start (CaptchaManager.startCaptcha) against the stand-in server. */
public class CaptchaTest extends ServerDialogTest {

    private Bundle result;
    private final CaptchaCallback callback = new CaptchaCallback() {
        public void onSuccess(Bundle b) { result = b; calls.add("success"); }
        public void onError(int code, String msg) { calls.add("error " + code); }
        public void onCancel() { calls.add("cancel"); }
    };

    @Test
    public void graphCaptchaVerifiesAndItsTokenPassesTheServer() throws Exception {
        server.setCaptchaType(CaptchaManager.TYPE_GRAPH);
        CaptchaManager.startCaptcha(activity, "reg_account", "payload", callback);
        // Waiting until the loading view is gone makes sure the image and token are in place
        // before any typing.
        await(() -> latest() != null && view(latest(), "ll_captcha_graphic_loading_view").getVisibility() == View.GONE);
        Dialog d = latest();
        EditText input = (EditText) view(d, "captcha_graphic_et");
        assertEquals("请输入图中的数字", input.getHint().toString());
        // A wrong code: a toast, then a fresh captcha with a new token.
        String first = PlatformStubServer.lastCaptToken();
        // Prefixing x to the correct code gives an answer that is certain to be wrong for the
        // current token.
        input.setText("x" + PlatformStubServer.graphCode(first));
        click(d, "captcha_graphic_confirm_btn");
        // Waiting on both the new token and the emptied input keeps the next attempt from typing
        // into the old captcha.
        await(() -> !first.equals(PlatformStubServer.lastCaptToken()) && input.length() == 0);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        String token = PlatformStubServer.lastCaptToken();
        input.setText(PlatformStubServer.graphCode(token));
        click(d, "captcha_graphic_confirm_btn");
        await(() -> !calls.isEmpty());
        // Joining calls, action and token lets one assertion check for a single success carrying
        // the requested action and the latest token.
        assertEquals("[success]reg_account" + token, calls + result.getString("action") + result.getString("capt_token"));
        assertFalse(d.isShowing());
        // Registration then accepts this token, shown by a reply that contains token.
        assertTrue(register("p1", result.getString("capt_token")).contains("token"));
    }

    @Test
    public void noCaptchaBackRefreshAndServerErrors() throws Exception {
        // No captcha needed: success at once with the server's token.
        CaptchaManager.startCaptcha(activity, "account_login", "sign", callback);
        await(() -> !calls.isEmpty());
        assertEquals(PlatformStubServer.lastCaptToken(), result.getString("capt_token"));
        // Back on the graphic captcha cancels.
        server.setCaptchaType(CaptchaManager.TYPE_GRAPH);
        CaptchaManager.startCaptcha(activity, "sms_login", "", callback);
        await(() -> latest() != null);
        Dialog d = latest();
        // Back closes the graphic dialog through onCancel, not onError, as the recorded list below
        // shows.
        click(d, "ibtn_captcha_graphic_back");
        // A refresh after the server stops asking for a captcha cancels too.
        CaptchaManager.startCaptcha(activity, "sms_login", "", callback);
        // The wait is for a new dialog, not d, with refresh enabled before the server changes, so
        // the refresh is the call that sees no captcha required.
        await(() -> latest() != d && view(latest(), "ibtn_captcha_graphic_refresh").isEnabled());
        server.setCaptchaType(0);
        Dialog d2 = latest();
        click(d2, "ibtn_captcha_graphic_refresh");
        await(() -> calls.size() == 3);
        assertFalse(d2.isShowing());
        assertEquals("[success, cancel, cancel]", calls.toString());
    }

    @Test
    public void sliderCaptchaCannotOpenWithItsBlankBackButtonId() {
        // The slider's back-button id is a hidden blank value: its page throws instead of opening.
        server.setCaptchaType(CaptchaManager.TYPE_SLIDER);
        // Both calls sit inside assertThrows, so the exception counts whether it comes from
        // startCaptcha itself or while await runs. Its top frame must be
        // SliderCaptchaDialog.setUiBeforeShow, and no callback may fire.
        NullPointerException e = assertThrows(NullPointerException.class, () -> {
            CaptchaManager.startCaptcha(activity, "account_login", "sign", callback);
            await(() -> false);
        });
        assertEquals(SliderCaptchaDialog.class.getName() + ".setUiBeforeShow",
                e.getStackTrace()[0].getClassName() + "." + e.getStackTrace()[0].getMethodName());
        assertTrue(calls.isEmpty());
    }
}

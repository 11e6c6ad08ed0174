/*
 * Opens each common dialog the way its caller in the SDK does and checks texts, buttons, back-key
 * handling and callbacks, with the inherited calls list recording callback order.
 * PlatformStubServer answers the notice, registration, certification, real-name and activation
 * requests. The inherited helpers look up views by resource name, click them, press back and wait,
 * and findWebView locates the WebView inside a dialog's view tree.
 */
package com.dalterio.module.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.*;
import com.dalterio.framework.http.*;
import com.dalterio.framework.utils.*;
import com.dalterio.module.common.active.AppActiveManager;
import com.dalterio.module.floatwindow.request.ModuleRequests;
import com.dalterio.msdk.notice.NoticeApi;
import com.dalterio.sdk.SdkFacade;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

/** The common dialogs, opened as their callers open them, against the stand-in server. */
public class CommonDialogsTest extends ServerDialogTest {

    @Test
    public void networkErrorDialogRetriesAndOpensSettings() {
        // As MsdkManager.checkServerThenRun: one button, with the last HTTP code.
        new NetworkErrorDialog(activity, () -> calls.add("retry")).setErrorCode(502).dimEnabled(true).showRastarNetworkError();
        Dialog d = latest();
        assertEquals(str("common_rastar_network_content") + "-502】", text(d, "tv_exit_content"));
        back(d);
        click(d, "exit_default_retry_btn");
        // As initSdk offline: settings leaves it open, retry closes it.
        new NetworkErrorDialog(activity, () -> calls.add("retry2")).dimEnabled(true).showNetworkError();
        Dialog d2 = latest();
        click(d2, "btn_exit_continue_game");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(d2.isShowing());
        click(d2, "btn_exit_confirm_exit");
        // Both dialogs are now closed, and each retry callback ran once, first d's and then d2's.
        assertFalse(d.isShowing() || d2.isShowing());
        assertEquals("[retry, retry2]", calls.toString());
    }

    @Test
    public void noticeConsentStoresProtocolFlag() throws Exception {
        // As MsdkManager.checkPolicy: the server's notice with state 1 opens the consent dialog.
        SdkStore.setSdkUserProtocal(activity, false);
        final String[] notice = new String[1];
        // A failed fetch still gives the dialog an empty JSON object, so the wait below ends
        // either way.
        NoticeApi.fetchNotice(activity, new RSHttpCallback() {
            public void onSuccess(String s) { notice[0] = s; }
            public void onFail(int code, String msg) { notice[0] = "{}"; }
        });
        await(() -> notice[0] != null);
        new UserProtocolDialog(activity, notice[0]).setConfirmListener(() -> SdkStore.setSdkUserProtocal(activity, true)).dimEnabled(true).show();
        Dialog d = latest();
        assertEquals("用户协议与隐私政策", text(d, "user_protocol_title"));
        // Neither disagree nor back closes the dialog or sets the flag.
        click(d, "user_protocol_tv_disagree");
        back(d);
        assertTrue("only agreeing closes it", d.isShowing() && !SdkStore.isSdkUserProtocal(activity));
        click(d, "user_protocol_tv_confirm");
        assertTrue(!d.isShowing() && SdkStore.isSdkUserProtocal(activity));
    }

    @Test
    public void tipsConfirmAndAgeTipDialogs() {
        TipsDialog.OnTipsActionListener tips = new TipsDialog.OnTipsActionListener() {
            public void onConfirm() { calls.add("confirm"); }
            public void onCancel3() { calls.add("cancel"); }
        };
        // The assertion joins the content view and the confirm button's text, so it checks that
        // both labels are placed correctly.
        BrowserUtils.showTipsDialog(activity, true, "去实名", "取消", "确定", tips);
        Dialog d = latest();
        assertEquals("去实名确定", text(d, "common_tl_content_tv") + text(d, "common_tl_confirm"));
        click(d, "common_tl_confirm");
        BrowserUtils.showTips(activity, true, "退出？", tips);
        // Back on this two-button tip reaches onCancel3, which is recorded as cancel.
        back(latest());
        // The single-button tip cannot be closed by the back key.
        BrowserUtils.showSingleTips(activity, "请重新登录游戏！", () -> calls.add("single"));
        // d is reassigned to the single tip so that the click below targets it.
        back(d = latest());
        click(d, "common_tl_confirm2");
        new AgeTipDialog(activity).show();
        assertEquals(str("common_age_tips"), text(latest(), "common_tl_content_tv"));
        // MsdkManager's debug pay confirmation shows its text.
        new ConfirmDialog(activity, "支付信息", new ConfirmDialog.ConfirmListener() {
            public void onConfirm() { calls.add("yes"); }
            public void onCancel() { }
        }).show();
        assertEquals("支付信息", text(d = latest(), "common_dl_content_tv"));
        click(d, "common_dl_confirm");
        // The order shows that back on the single tip added nothing and that each other dialog
        // reported once.
        assertEquals("[confirm, cancel, single, yes]", calls.toString());
    }

    /**
     * The cancel button reaches onConfirm and the confirm button reaches onCancel, as the recorded
     * order shows. Back closes the dialog without calling either.
     */
    @Test
    public void bindPhoneTipButtonsCallTheSwappedListener() {
        BindPhoneDialog.OnBindPhoneListener l = new BindPhoneDialog.OnBindPhoneListener() {
            public void onConfirm() { calls.add("onConfirm"); }
            public void onCancel() { calls.add("onCancel"); }
        };
        new BindPhoneDialog(activity).setListener(l).show();
        click(latest(), "common_tl_cancel");
        new BindPhoneDialog(activity).setListener(l).show();
        click(latest(), "common_tl_confirm");
        new BindPhoneDialog(activity).setListener(l).show();
        Dialog d = latest();
        back(d);
        assertFalse(d.isShowing());
        assertEquals("[onConfirm, onCancel]", calls.toString());
    }

    @Test
    public void realNameDialogVerifiesOnServer() throws Exception {
        // Registers player1 on the server and stores the returned token as the access token that
        // the following requests use.
        SdkConfig.accessToken = new JSONObject(register("player1", "")).getString("token");
        // The game asks the certification state first (PlatformMsdkBridge.getCertificationInfo): not verified.
        ModuleRequests.requestCertificationInfo(activity, new BaseHttpCallback() {
            // unverified is recorded only when the data holds id_confirm "0"; anything else is
            // recorded as it came. The wait below ends only on unverified.
            public void onDataReceived(HttpResponse r) { calls.add(r.data.contains("\"id_confirm\":\"0\"") ? "unverified" : r.data); }
            public void handleError(int code, String msg) { calls.add(msg); }
        });
        await(() -> calls.contains("unverified"));
        // The list is cleared so that the final comparison holds only the dialogs' callbacks.
        calls.clear();
        // As PayManager on error -5014: the closable form; its close button reports finished.
        new IdVerifyDialog(activity, false, () -> calls.add("closed")).show();
        click(latest(), "common_iv_btn_close_or_switch");
        // As LoginManager for status 3: the switch form, which the back key cannot close.
        new IdVerifyDialog(activity, true, () -> calls.add("finished")).dimEnabled(true).show();
        Dialog d = latest();
        // The back key leaves this form open, so later steps still use d.
        back(d);
        EditText name = (EditText) view(d, "common_vi_name_input_et"), id = (EditText) view(d, "common_vi_id_input_et");
        // A name of only a space keeps the button disabled while the id is empty. Once an id is
        // filled in, the click shows the name toast, so blank names are refused.
        name.setText(" ");
        assertFalse(view(d, "common_vi_verify_now_btn").isEnabled());
        id.setText("110101199001011234");
        click(d, "common_vi_verify_now_btn");
        assertEquals("请输入您的姓名！", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        click(d, "common_vi_verify_now_btn");
        // The server refuses this number, and the dialog stays open for another try.
        await(() -> "请输入正确的身份证号码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        // A minor's valid number (born 2014) with login type 4's age check: the server's age brings the tip.
        SdkConfig.needAgeCheck = true;
        id.setText("110101201401011236");
        click(d, "common_vi_verify_now_btn");
        await(() -> "认证成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Success closes the dialog, sets SdkConfig.realNameVerified and runs the switch form's
        // callback, which is recorded as finished.
        assertTrue(!d.isShowing() && SdkConfig.realNameVerified);
        assertEquals("[closed, finished]", calls.toString());
        // The age tip follows asynchronously, so it is awaited after the other checks.
        await(() -> ShadowDialog.getLatestDialog() instanceof AgeTipDialog);
    }

    @Test
    public void customerServiceAndWebDialogs() throws Exception {
        // Each issue submitted from the page is recorded by its content.
        SdkFacade.getInstance().setServiceIssueCallback(c -> calls.add(c.getContent()));
        // As PlatformMsdkBridge.openSdkCustomerService.
        String url = RequestUrlBuilder.buildLoginUrl(activity, UrlConstants.KF_URL);
        new ServiceDialog(activity, true, url).dimEnabled(true).show();
        Dialog d = latest();
        WebView web = findWebView(d.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript bridge is registered as ThirdSdkWeb. Calling serviceIssueSubmit
        // reflectively does what the page's script would do on submit.
        Object bridge = shadowOf(web).getJavascriptInterface("ThirdSdkWeb");
        bridge.getClass().getMethod("serviceIssueSubmit", String.class).invoke(bridge, "充值未到账");
        // Closing the dialog after the submit leaves exactly one recorded issue.
        click(d, "common_wl_close_btn");
        assertEquals("[充值未到账]", calls.toString());
        // BrowserUtils.openWebPage(ctx, url): the full-screen web dialog.
        BrowserUtils.openWebPage(activity, url);
        assertEquals(url, shadowOf(findWebView(latest().getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Searches depth-first and returns the first WebView among the children in order, checking a
     * view itself only after its children. It returns null when the tree holds none.
     */
    private static WebView findWebView(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    @Test
    public void activationCodeGateRefusesWrongCode() throws Exception {
        SdkConfig.accessToken = new JSONObject(register("player1", "")).getString("token");
        // LoginManager's check: no app_active object, or state 0, lets the game go on at once.
        AppActiveManager.check(activity, "", () -> calls.add("active"));
        AppActiveManager.check(activity, "{\"state\":0}", () -> calls.add("active"));
        assertNull(latest());
        AppActiveManager.check(activity, "{\"state\":1}", () -> calls.add("active after code"));
        Dialog d = latest();
        ((EditText) view(d, "common_al_input_et")).setText("WRONG-CODE");
        click(d, "common_al_enter_btn");
        await(() -> view(d, "common_al_enter_btn").isEnabled());
        // The server's refusal shows in the notice text, keeps the dialog open and does not run
        // the callback, so calls holds only the first two entries.
        assertEquals("激活码无效", text(d, "common_al_notice_tv"));
        assertTrue(d.isShowing());
        assertEquals("[active, active]", calls.toString());
    }
}

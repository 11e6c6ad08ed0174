package com.dalterio.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.active.AppActiveManager;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.notice.NoticeApi;
import com.dalterio.sdk.SdkFacade;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The common dialogs, opened as their callers open them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private PlatformStubServer server;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SJoyMSDK.getInstance().getAppConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        SdkStore.setSdkUserProtocal(activity, false);
        SdkConfig.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server");
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getIdResource(id, activity));
    }

    private String str(String name) {
        return activity.getString(ResourceUtils.getStringResource(name, activity));
    }

    private void back(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private void click(Dialog d, String id) {
        assertTrue(id, view(d, id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Signs an account in on the server through the SDK's register request; the session is its token. */
    private void signIn() throws Exception {
        String info = UrlSafeCodec.encodeUrlSafeWithKey(new JSONObject().put("vname", "player1").put("pwd", "pw123456").toString(), "demo_app_key");
        final String[] data = new String[1];
        ApiClient.submitRegisterWithCaptcha(activity, new BaseHttpCallback() {
            public void onDataReceived(HttpResponse r) { data[0] = r.data; }
            public void handleError(int code, String msg) { data[0] = "error " + code + msg; }
        }, info, "1", "");
        await(() -> data[0] != null);
        JSONObject d = new JSONObject(data[0]);
        SdkConfig.accessToken = d.getString("token");
        SdkConfig.uid = "10001";
    }

    /** Valid resident ID number (checksum digit computed) for this birth date. */
    static String idNumber(String birth) {
        String s = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        return s + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void networkErrorDialogRetriesAndOpensSettings() {
        // As MsdkManager.checkServerThenRun: one-button form with the last HTTP code.
        new NetworkErrorDialog(activity, () -> calls.add("retry")).setErrorCode(502).dimEnabled(true).showRastarNetworkError();
        Dialog d = latest();
        assertEquals(str("rsdk_common_rastar_network_content") + "-502】", ((TextView) view(d, "rsdk_tv_exit_content")).getText().toString());
        assertEquals(View.GONE, view(d, "rsdk_exit_default_two_ll").getVisibility());
        back(d);
        assertTrue("back key must not close it", d.isShowing());
        click(d, "rsdk_exit_default_retry_btn");
        assertEquals("[retry]", calls.toString());
        assertFalse(d.isShowing());

        // As initSdk offline: two buttons; settings leaves it open, retry closes it.
        new NetworkErrorDialog(activity, () -> calls.add("retry2")).dimEnabled(true).showNetworkError();
        d = latest();
        assertEquals(View.VISIBLE, view(d, "rsdk_exit_default_two_ll").getVisibility());
        click(d, "rsdk_btn_exit_continue_game");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertTrue(d.isShowing());
        click(d, "rsdk_btn_exit_confirm_exit");
        assertEquals("[retry, retry2]", calls.toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void noticeConsentStoresProtocolFlag() throws Exception {
        // As MsdkManager.checkPolicy: the server's notice (state 1) opens the consent dialog.
        final String[] notice = new String[1];
        NoticeApi.fetchNotice(activity, new RSHttpCallback() {
            public void onSuccess(String s) { notice[0] = s; }
            public void onFail(int code, String msg) { notice[0] = "fail " + code; }
        });
        await(() -> notice[0] != null);
        assertEquals(1, new JSONObject(notice[0]).getJSONObject("data").getInt("state"));
        new UserProtocolDialog(activity, notice[0]).setConfirmListener(() -> {
            SdkStore.setSdkUserProtocal(activity, true);
            calls.add("accepted");
        }).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
        Dialog d = latest();
        assertEquals("用户协议与隐私政策", ((TextView) view(d, "rsdk_user_protocol_title")).getText().toString());
        click(d, "rsdk_user_protocol_tv_disagree");
        back(d);
        assertTrue("only agreeing closes it", d.isShowing());
        assertEquals(str("rsdk_common_user_protocol_dialog_tips"), ShadowToast.getTextOfLatestToast());
        assertFalse(SdkStore.isSdkUserProtocal(activity));
        click(d, "rsdk_user_protocol_tv_confirm");
        await(() -> !d.isShowing());
        assertEquals("[accepted]", calls.toString());
        assertTrue(SdkStore.isSdkUserProtocal(activity));
    }

    @Test
    public void tipsConfirmAndAgeTipDialogs() {
        TipsDialog.OnTipsActionListener tips = new TipsDialog.OnTipsActionListener() {
            public void onConfirm() { calls.add("confirm"); }
            public void onCancel3() { calls.add("cancel"); }
        };
        // PayManager's form: labelled cancel/confirm row.
        BrowserUtils.showTipsDialog(activity, true, "去实名", "取消", "确定", tips);
        Dialog d = latest();
        assertEquals("去实名", ((TextView) view(d, "rsdk_common_tl_content_tv")).getText().toString());
        assertEquals("确定", ((TextView) view(d, "rsdk_common_tl_confirm")).getText().toString());
        assertEquals(View.GONE, view(d, "rsdk_common_tl_type2_ll").getVisibility());
        click(d, "rsdk_common_tl_confirm");
        // A cancelable one: the back key reports cancel.
        BrowserUtils.showTips(activity, true, "退出？", tips);
        back(latest());
        // LoginManager's single-button tip; the back key does not close it.
        BrowserUtils.showSingleTips(activity, "请重新登录游戏！", () -> calls.add("single"));
        d = latest();
        assertEquals(View.VISIBLE, view(d, "rsdk_common_tl_type2_ll").getVisibility());
        back(d);
        assertTrue(d.isShowing());
        click(d, "rsdk_common_tl_confirm2");
        assertEquals("[confirm, cancel, single]", calls.toString());

        new AgeTipDialog(activity).show();
        d = latest();
        assertEquals(str("rsdk_common_age_tips"), ((TextView) view(d, "rsdk_common_tl_content_tv")).getText().toString());
        click(d, "rsdk_common_tl_confirm2");
        assertFalse(d.isShowing());

        // MsdkManager's debug confirmation shows its text; the account-delete one asks without one.
        ConfirmDialog.ConfirmListener confirm = new ConfirmDialog.ConfirmListener() {
            public void onConfirm() { calls.add("yes"); }
            public void onCancel() { calls.add("no"); }
        };
        new ConfirmDialog(activity, "支付信息", confirm).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
        d = latest();
        assertEquals("支付信息", ((TextView) view(d, "rsdk_common_dl_content_tv")).getText().toString());
        click(d, "rsdk_common_dl_confirm");
        new ConfirmDialog(activity, confirm).show();
        click(latest(), "rsdk_common_delete_cancel");
        assertEquals("[confirm, cancel, single, yes, no]", calls.toString());
    }

    @Test
    public void bindPhoneTipButtonsCallTheSwappedListener() {
        BindPhoneDialog.OnBindPhoneListener l = new BindPhoneDialog.OnBindPhoneListener() {
            public void onConfirm() { calls.add("onConfirm"); }
            public void onCancel() { calls.add("onCancel"); }
        };
        new BindPhoneDialog(activity).setListener(l).show();
        Dialog d = latest();
        assertEquals(str("rsdk_common_phone_bind_tips"), ((TextView) view(d, "rsdk_common_tl_content_tv2")).getText().toString());
        click(d, "rsdk_common_tl_cancel");
        assertFalse(d.isShowing());
        new BindPhoneDialog(activity).setListener(l).show();
        click(latest(), "rsdk_common_tl_confirm");
        new BindPhoneDialog(activity).setListener(l).show();
        d = latest();
        back(d);
        assertFalse(d.isShowing());
        assertEquals("[onConfirm, onCancel]", calls.toString());
    }

    @Test
    public void realNameDialogVerifiesOnServer() throws Exception {
        signIn();
        // As PayManager on error -5014: closable real-name dialog.
        new IdVerifyDialog(activity, false, () -> calls.add("finished")).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
        Dialog d = latest();
        assertEquals(View.GONE, view(d, "rsdk_common_vi_phone_rl").getVisibility());
        EditText name = (EditText) view(d, "rsdk_common_vi_name_input_et");
        EditText id = (EditText) view(d, "rsdk_common_vi_id_input_et");
        View verify = view(d, "rsdk_common_vi_verify_now_btn");
        name.setText("张三");
        assertFalse(verify.isEnabled());
        id.setText("110101199001011234");
        assertTrue(verify.isEnabled());
        click(d, "rsdk_common_vi_verify_now_btn");
        await(() -> "请输入正确的身份证号码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("refused number keeps the dialog", d.isShowing());
        assertFalse(SdkConfig.realNameVerified);

        id.setText(idNumber("19900101"));
        click(d, "rsdk_common_vi_verify_now_btn");
        await(() -> "认证成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        assertTrue(SdkConfig.realNameVerified);
        assertEquals("[finished]", calls.toString());
        final String[] info = new String[1];
        com.dalterio.module.floatwindow.request.ModuleRequests.requestCertificationInfo(activity, new BaseHttpCallback() {
            public void onDataReceived(HttpResponse r) { info[0] = r.data; }
            public void handleError(int code, String msg) { info[0] = msg; }
        });
        await(() -> info[0] != null);
        assertEquals("1", new JSONObject(info[0]).getString("id_confirm"));
    }

    @Test
    public void realNameDialogRulesBeforeSending() {
        // As LoginManager for status 3: switch mode cannot be cancelled; empty fields are refused locally.
        new IdVerifyDialog(activity, true, () -> calls.add("finished")).dimEnabled(true).show();
        Dialog d = latest();
        back(d);
        assertTrue(d.isShowing());
        ((EditText) view(d, "rsdk_common_vi_name_input_et")).setText(" ");
        ((EditText) view(d, "rsdk_common_vi_id_input_et")).setText("1");
        click(d, "rsdk_common_vi_verify_now_btn");
        assertEquals("请输入您的姓名！", ShadowToast.getTextOfLatestToast());
        d.dismiss();
        // Closable form: the close button and the back key both report finished.
        new IdVerifyDialog(activity, false, () -> calls.add("finished")).show();
        d = latest();
        click(d, "rsdk_common_iv_btn_close_or_switch");
        assertFalse(d.isShowing());
        new IdVerifyDialog(activity, false, () -> calls.add("finished")).show();
        back(latest());
        assertEquals("[finished, finished]", calls.toString());
    }

    @Test
    public void customerServiceAndWebDialogs() throws Exception {
        final String[] issue = new String[1];
        SdkFacade.getInstance().setServiceIssueCallback(c -> issue[0] = c.getContent());
        // As PlatformMsdkBridge.openSdkCustomerService.
        String url = RequestUrlBuilder.buildLoginUrl(activity, UrlConstants.KF_URL);
        new ServiceDialog(activity, true, url).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
        Dialog d = latest();
        WebView web = findWebView(d.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("ThirdSdkWeb");
        bridge.getClass().getMethod("serviceIssueSubmit", String.class).invoke(bridge, "充值未到账");
        ShadowLooper.idleMainLooper();
        assertEquals("充值未到账", issue[0]);
        click(d, "rsdk_common_wl_close_btn");
        assertFalse(d.isShowing());

        // BrowserUtils.openWebPage(ctx, url): the full-screen web dialog; goBack with no history closes it.
        BrowserUtils.openWebPage(activity, server.baseUrl() + "/sdk/v1/page/notice");
        d = latest();
        web = findWebView(d.getWindow().getDecorView());
        assertEquals(server.baseUrl() + "/sdk/v1/page/notice", shadowOf(web).getLastLoadedUrl());
        bridge = shadowOf(web).getJavascriptInterface("ThirdSdkWeb");
        bridge.getClass().getMethod("goBack").invoke(bridge);
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void activationCodeGateRefusesWrongCode() throws Exception {
        signIn();
        // No app_active object (or state 0): the game goes on at once.
        AppActiveManager.check(activity, "", () -> calls.add("active"));
        AppActiveManager.check(activity, "{\"state\":0}", () -> calls.add("active"));
        assertEquals("[active, active]", calls.toString());
        calls.clear();
        AppActiveManager.check(activity, "{\"state\":1,\"qq\":\"\",\"website\":\"\"}", () -> calls.add("active"));
        Dialog d = latest();
        assertNotNull(d);
        assertEquals(View.GONE, view(d, "rsdk_common_al_qq_btn").getVisibility());
        back(d);
        assertTrue(d.isShowing());
        click(d, "rsdk_common_al_enter_btn");
        TextView notice = (TextView) view(d, "rsdk_common_al_notice_tv");
        assertEquals(str("rsdk_user_active_hint"), notice.getText().toString());
        ((EditText) view(d, "rsdk_common_al_input_et")).setText("WRONG-CODE");
        click(d, "rsdk_common_al_enter_btn");
        await(() -> view(d, "rsdk_common_al_enter_btn").isEnabled());
        assertEquals("激活码无效", notice.getText().toString());
        assertTrue(d.isShowing());
        assertTrue(calls.isEmpty());
    }
}

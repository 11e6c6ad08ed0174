package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.ServiceDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.pay.PayDialog;
import com.dalterio.module.pay.RSDKPayActivity;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.init.InitHelper;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game API of SJoyMSDK past login: roles, chat, real name, translation, service, amount picker, bank-card pay. */
public class MsdkGameApiTest extends GameSessionTest {

    @Test
    public void initFetchesAppConfigIntoSdkConfig() throws Exception {
        ExitConfig.exitType = ExitConfig.TYPE_GAME;
        SdkConfig.appTitle = null;
        sdk().doInit(activity, "demo_app_key", gameCallback());
        awaitGame("init");
        assertEquals("1001", SdkConfig.sdkAppId);
        assertEquals("游戏1001", SdkConfig.appTitle);
        assertEquals("官方", SdkConfig.partnerName);
        assertEquals("100", SdkConfig.gameChannel);
        assertEquals("stand-in", SdkConfig.environment);
        // The server's exit payload has no type: the exit screens fall back to the plain dialog.
        assertEquals(null, ExitConfig.exitType);
    }

    @Test
    public void initWithWrongAppKeyIsRefusedByTheConfigRequest() throws Exception {
        sdk().doInit(activity, "wrong_key", gameCallback());
        await(() -> !game.isEmpty());
        assertEquals("initFail 签名错误", game.get(0));
    }

    @Test
    public void roleCallsReachTrackingAndRoleReporters() throws Exception {
        initAndLogin();
        sdk().roleCreate(role());
        sdk().roleEnterGame(role());
        // The entry without timeCreate asks the server for the role's create time and stores it.
        await(() -> reported("/sdk/v1/vip/login", "\"role_id\":\"r1\""));
        String created = SdkStore.getCreatetime(activity);
        assertTrue(created, created.matches("\\d{10}"));
        sdk().roleUpdate(role("roleLevel", "11"));
        sdk().roleUpgrade(role("roleLevel", "12", "timeCreate", created, "timeLevelUp", "1700000000"));
        await(() -> reported("/sdk/v1/role/update", "\"roleLevel\":\"11\"") && reported("/sdk/v1/role/level_up", "\"roleLevel\":\"12\""));
        assertEquals("12", SdkStore.getRoleLevel(activity));
        assertEquals("s1", SdkStore.getServerId(activity));
        // Tracking: one role event each for create, enter, update and level-up.
        await(() -> server.events().stream().filter("role"::equals).count() == 4);
    }

    @Test
    public void roleReportRules() throws Exception {
        initAndLogin();
        // A failed create-time lookup (no role name) is retried, then stored as "-1".
        sdk().roleEnterGame(role("roleName", ""));
        await(() -> "-1".equals(SdkStore.getCreatetime(activity)));
        // No report without roleName (update) or timeLevelUp (upgrade); the later ones arrive alone.
        sdk().roleUpdate(role("roleName", "", "roleLevel", "20"));
        sdk().roleUpgrade(role("roleLevel", "21", "timeCreate", "1700000000"));
        sdk().roleUpdate(role("roleLevel", "22"));
        await(() -> reported("/sdk/v1/role/update", "\"roleLevel\":\"22\""));
        assertFalse(reported("/sdk/v1/role/update", "\"roleLevel\":\"20\""));
        assertFalse(reported("/sdk/v1/role/level_up", ""));
    }

    @Test
    public void chatReportNeedsAllSevenFields() throws Exception {
        HashMap<String, String> chat = new HashMap<>();
        String[] kv = {"where", "world", "guild_id", "g1", "message", "大家好", "role_level", "10", "vip", "2", "pay", "60", "chat_timestamp", "1700000000"};
        for (int i = 0; i < kv.length; i += 2) {
            chat.put(kv[i], kv[i + 1]);
        }
        sdk().submitChatData(chat);
        initAndLogin();
        HashMap<String, String> partial = new HashMap<>(chat);
        partial.remove("vip");
        partial.put("message", "缺字段");
        sdk().submitChatData(partial);
        sdk().submitChatData(chat);
        await(() -> reported("/sdk/v1/chat/report", "大家好"));
        assertEquals(1, server.reports().stream().filter(r -> r.startsWith("/sdk/v1/chat/report")).count());
    }

    @Test
    public void certificationPageVerifiesAndInfoReportsAge() throws Exception {
        initAndLogin();
        List<Bundle> info = new ArrayList<>();
        RSResultCallback collect = new RSResultCallback() {
            public void onSuccess(Bundle b) { info.add(b); }
            public void onFail(String m) { game.add("certFail " + m); }
        };
        sdk().getCertificationInfo(collect);
        await(() -> info.size() == 1);
        assertEquals(0, info.get(0).getInt("rs_verify_code"));
        assertFalse(info.get(0).getBoolean("rs_verifying"));
        List<String> verify = new ArrayList<>();
        RSCertificationCallback verifyInfo = new RSCertificationCallback() {
            public void onSuccess(Bundle b) { verify.add("verified"); }
            public void onFailed(int code, String m) { verify.add(code + " " + m); }
        };
        sdk().requestVerifyUserInfo(verifyInfo);
        await(() -> verify.size() == 1);
        sdk().showCertificationPage(collect);
        View dialog = shown(IdVerifyDialog.class);
        ((EditText) view(dialog, "rsdk_common_vi_name_input_et")).setText("张三");
        ((EditText) view(dialog, "rsdk_common_vi_id_input_et")).setText("110105199003071239");
        click(dialog, "rsdk_common_vi_verify_now_btn");
        await(() -> info.size() == 2);
        int age = info.get(1).getInt("rs_verify_code");
        assertTrue(String.valueOf(age), age >= 36);
        sdk().getCertificationInfo(collect);
        await(() -> info.size() == 3);
        assertEquals(age, info.get(2).getInt("rs_verify_code"));
        assertTrue(SdkConfig.realNameVerified);
        sdk().requestVerifyUserInfo(verifyInfo);
        await(() -> verify.size() == 2);
        assertEquals("[1601 未实名认证, verified]", verify.toString());
    }

    @Test
    public void translationCallsAnswerFromTheService() throws Exception {
        initAndLogin();
        List<String> out = new ArrayList<>();
        GoogleTranslateListener l = new GoogleTranslateListener() {
            public void onSuccess(String r) { out.add(r); }
            public void onFailed(String m) { out.add("failed " + m); }
        };
        sdk().detectLanguage("你好，世界", l);
        await(() -> out.size() == 1);
        sdk().checkSupportLanguage("ja", "en", l);
        await(() -> out.size() == 2);
        sdk().checkSupportLanguage("xx", "en", l);
        await(() -> out.size() == 3);
        sdk().translate("hello", "en", "zh-CN", l);
        await(() -> out.size() == 4);
        SdkConfig.googleApiKey = "";
        sdk().translate("hello", "", "ja", l);
        await(() -> out.size() == 5);
        assertEquals("zh-CN", out.get(0));
        assertEquals("Japanese", out.get(1));
        assertEquals("failed unsupported language", out.get(2));
        assertEquals("[zh-CN] hello", out.get(3));
        assertTrue(out.get(4), out.get(4).startsWith("failed "));
    }

    @Test
    public void customerServiceIssueReachesGameAndWebPageOpens() throws Exception {
        initAndLogin();
        List<String> issues = new ArrayList<>();
        sdk().setServiceIssueCallback(c -> issues.add(c.getContent()));
        sdk().openSdkCustomerService(activity);
        WebView web = webView(shown(ServiceDialog.class));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/sdk/v1/page/customer_service"));
        invoke(shadowOf(web).getJavascriptInterface("ThirdSdkWeb"), "serviceIssueSubmit", "卡在第三关");
        await(() -> !issues.isEmpty());
        assertEquals("卡在第三关", issues.get(0));
        assertEquals("10001", sdk().getOpenId());
        assertFalse(sdk().isSupportCertificationPage() || sdk().isSupportCertificationInfo());
        // A web page: the dialog type in a web dialog, any other type in the web activity, none: nothing.
        sdk().openSdkWebPage(activity, "https://gamesdk.example/sdk/v1/page/news", "");
        sdk().openSdkWebPage(activity, "https://gamesdk.example/sdk/v1/page/news", "rs_web_dialog_type");
        web = webView(shown(com.dalterio.module.common.WebDialog.class));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/sdk/v1/page/news"));
        sdk().openSdkWebPage(activity, "https://gamesdk.example/sdk/v1/page/news", "game_news");
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dalterio.module.common.CommonWebActivity", started.getComponent().getClassName());
        assertTrue(String.valueOf(started.getExtras()), String.valueOf(started.getExtras()).contains("/sdk/v1/page/news"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private HashMap<String, String> order(String money) {
        HashMap<String, String> o = new HashMap<>();
        String[] kv = {"money", money, "order_no", "G" + System.nanoTime(), "order_name", "钻石", "order_ext", "ext", "role_id", "r1",
                "role_name", "勇者", "role_level", "10", "server_id", "s1", "server_name", "一区"};
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    @Test
    public void moneyZeroPicksAmountThenBankCardPayAnswersUnpaid() throws Exception {
        initAndLogin();
        sdk().userPay(activity, order("0"));
        View picker = shown(SelectMoneyDialog.class);
        ((EditText) view(picker, "rsdk_pay_sml_input_et")).setText("30");
        click(picker, "rsdk_pay_sml_confirm_btn");
        WebView web = webView(shown(PayDialog.class));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("money=30&"));
        // The cashier page hands a bank-card trade number to the SDK.
        invoke(shadowOf(web).getJavascriptInterface("ThirdSdkPay"), "payUpomp", "TN2026");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSDKPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TN2026", intent.getStringExtra(RSDKPayActivity.PAY_DATA_KEY));
        Activity payActivity = Robolectric.buildActivity(RSDKPayActivity.class, intent).setup().get();
        awaitGame("payFail 银联支付失败！");
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void amountPickerAndOrderErrors() throws Exception {
        initAndLogin();
        sdk().userPay(activity, order("0"));
        View picker = shown(SelectMoneyDialog.class);
        ((EditText) view(picker, "rsdk_pay_sml_input_et")).setText("0");
        click(picker, "rsdk_pay_sml_confirm_btn");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(picker, "rsdk_pay_sml_cancel_btn");
        awaitGame("payFail pay_cancel");
        Thread.sleep(320);
        // The server refuses the order: its message is the game's failure.
        sdk().userPay(activity, order("-6"));
        awaitGame("payFail 订单金额不正确");
    }

    @Test
    public void payPageResultsReachTheGame() throws Exception {
        initAndLogin();
        String[] results = {"paySuccess", "back", "payFail"};
        String[] expected = {"pay", "payFail pay_cancel", "payFail 支付失败！"};
        for (int i = 0; i < 3; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            Thread.sleep(320);
            sdk().userPay(activity, order("6"));
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PayDialog);
            Dialog pay = ShadowDialog.getLatestDialog();
            if (results[i].equals("back")) {
                // Back asks whether to leave the cashier; yes cancels the pay.
                pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                click(shown(com.dalterio.module.common.TipsDialog.class), "rsdk_common_tl_confirm");
            } else {
                invoke(shadowOf(webView(pay.getWindow().getDecorView())).getJavascriptInterface("ThirdSdkPay"), results[i]);
            }
            awaitGame(expected[i]);
        }
    }
}

/*
 * Exercises SJoyMSDK's game-facing calls on top of GameSessionTest's session: init config,
 * permissions, role and task reports, the online and VIP sockets, chat, real-name verification,
 * translation, customer service pages and payment. Most tests begin with initAndLogin and then
 * check effects through the game log, server.reports, server.events or server.onlineMessages, or
 * through static SdkConfig and SdkStore values. The payment tests pause briefly between attempts
 * so a closing dialog has finished before the next pay call opens another.
 */
package com.dalterio.msdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.*;

import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.ServiceDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.floatwindow.data.ChatConfig;
import com.dalterio.module.floatwindow.data.ChatStatus;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.pay.PayDialog;
import com.dalterio.module.pay.RSDKPayActivity;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.module.vip.VipSocketManager;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** SJoyMSDK's game API past init and login. */
public class MsdkGameApiTest extends GameSessionTest {

    @Test
    public void initFetchesAppConfigIntoSdkConfig() throws Exception {
        // Preset to values that init must overwrite, so the assertions show that init actually
        // wrote them.
        ExitConfig.exitType = ExitConfig.TYPE_GAME;
        SdkConfig.appTitle = null;
        sdk().doInit(activity, "demo_app_key", gameCallback());
        awaitGame("onInitSuccess");
        assertEquals("1001", SdkConfig.sdkAppId);
        assertEquals("游戏1001", SdkConfig.appTitle);
        assertEquals("100", SdkConfig.gameChannel);
        // The server's exit payload has no type.
        assertEquals(null, ExitConfig.exitType);
    }

    @Test
    public void initAsksForPhoneStateAndTheGrantRunsTheStartAgain() throws Exception {
        sdk().doInit(activity, "demo_app_key", gameCallback());
        awaitGame("onInitSuccess");
        // Init asked the activity for a permission, and its request code is reused to answer it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // The game forwards the system's answer; the grant starts the platform init once more.
        sdk().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant leads to a second onInitSuccess in the game log.
        await(() -> game.stream().filter("onInitSuccess"::equals).count() == 2);
    }

    @Test
    public void initWithWrongAppKeyIsRefusedByTheConfigRequest() throws Exception {
        sdk().doInit(activity, "wrong_key", gameCallback());
        // The first game callback is the init failure, carrying the server's message.
        await(() -> !game.isEmpty());
        assertEquals("onInitFail 签名错误", game.get(0));
    }

    @Test
    public void roleCallsReachTrackingAndRoleReporters() throws Exception {
        initAndLogin();
        sdk().roleCreate(role());
        sdk().roleEnterGame(role());
        // Without timeCreate the entry asks the server for it.
        await(() -> reported("/sdk/v1/vip/login", "\"role_id\":\"r1\""));
        // The create time fetched from the server is stored as ten digits, that is, in seconds.
        String created = SdkStore.getCreatetime(activity);
        assertTrue(created.matches("\\d{10}"));
        sdk().roleUpdate(role("roleLevel", "11"));
        // An upgrade needs timeLevelUp, and this one passes both times, reusing the fetched create
        // time.
        sdk().roleUpgrade(role("roleLevel", "12", "timeCreate", created, "timeLevelUp", "1700000000"));
        await(() -> reported("/sdk/v1/role/update", "\"roleLevel\":\"11\"") && reported("/sdk/v1/role/level_up", "\"roleLevel\":\"12\""));
        // SdkStore keeps the level from the last role report.
        assertEquals("12", SdkStore.getRoleLevel(activity));
        // Tracking: one role event each for create, enter, update and level-up; then a task.
        await(() -> server.events().stream().filter("role"::equals).count() == 4);
        sdk().submitRoleTask(role("task_parent_id", "p1", "gameTaskId", "t1", "gameTaskName", "主线一"));
        // The task goes out as a separate roleTask tracking event.
        await(() -> server.events().contains("roleTask"));
    }

    @Test
    public void roleReportRules() throws Exception {
        initAndLogin();
        // A failed create-time lookup (no role name) is retried, then stored as "-1".
        sdk().roleEnterGame(role("roleName", ""));
        // The stored value ends as "-1" once the retried lookup has also failed.
        await(() -> "-1".equals(SdkStore.getCreatetime(activity)));
        // No report without roleName (update) or timeLevelUp (upgrade).
        sdk().roleUpdate(role("roleName", "", "roleLevel", "20"));
        sdk().roleUpgrade(role("roleLevel", "21", "timeCreate", "1700000000"));
        // This valid update is sent after the two skipped calls, so once it appears the earlier
        // ones would already have shown up.
        sdk().roleUpdate(role("roleLevel", "22"));
        await(() -> reported("/sdk/v1/role/update", "\"roleLevel\":\"22\""));
        assertFalse(reported("/sdk/v1/role/update", "\"roleLevel\":\"20\""));
        assertFalse(reported("/sdk/v1/role/level_up", ""));
    }

    @Test
    public void onlineSessionRecordsStopAndStartOfTheEnteredRole() throws Exception {
        initAndLogin();
        sdk().roleEnterGame(role("timeCreate", "1700000000"));
        // Stop and start records need the online socket open, and it opens after the role enters
        // the game.
        await(() -> OnLineManager.getInstance().isConnected());
        sdk().onStop();
        // onStop sends a stop record for the entered role, and onResume then sends a start record
        // carrying its server id.
        await(() -> online("stop_record", "\"role_id\":\"r1\""));
        sdk().onResume();
        await(() -> online("start_record", "\"sid\":\"s1\""));
        // Each online message begins with the user id, 10001.
        assertTrue(server.onlineMessages().get(0).startsWith("10001 "));
    }

    private boolean online(String action, String text) {
        // Matches the action field and a second fragment within the same JSON message.
        return server.onlineMessages().stream().anyMatch(m -> m.contains("\"action\":\"" + action + "\"") && m.contains(text));
    }

    @Test
    public void vipMessageSetsTheUnreadMark() throws Exception {
        ChatStatus.serviceUnread = false;
        // The static flags are cleared, so state left by an earlier test cannot satisfy the waits
        // below.
        VipSocketManager.active = VipSocketManager.ready = false;
        initAndLogin();
        sdk().roleEnterGame(role("timeCreate", "1700000000"));
        // The service agent writes once the VIP socket is open.
        await(() -> server.sendVipMessage("10001", "您好，VIP专属客服为您服务"));
        await(() -> ChatStatus.serviceUnread);
        // Static: later tests start without the marks.
        ChatStatus.serviceUnread = ChatConfig.unread = false;
    }

    @Test
    public void chatReportNeedsAllSevenFields() throws Exception {
        HashMap<String, String> chat = map("where", "world", "guild_id", "g1", "message", "大家好", "role_level", "10", "vip", "2",
                "pay", "60", "chat_timestamp", "1700000000");
        // Sent before login, this call is never reported.
        sdk().submitChatData(chat);
        initAndLogin();
        HashMap<String, String> partial = new HashMap<>(chat);
        // Without vip the call is not reported; its distinct message keeps it apart from the full
        // one.
        partial.remove("vip");
        partial.put("message", "缺字段");
        sdk().submitChatData(partial);
        sdk().submitChatData(chat);
        await(() -> reported("/sdk/v1/chat/report", "大家好"));
        // Exactly one chat report: only the complete call made after login reached the server.
        assertEquals(1, server.reports().stream().filter(r -> r.startsWith("/sdk/v1/chat/report")).count());
    }

    @Test
    public void certificationPageVerifiesAndInfoReportsAge() throws Exception {
        initAndLogin();
        RSResultCallback info = new RSResultCallback() {
            // Both callbacks log into game, so results are checked in the order they arrive.
            public void onSuccess(Bundle b) { game.add("info " + b.getInt("rs_verify_code") + " " + b.getBoolean("rs_verifying")); }
            public void onFail(String m) { game.add("infoFail " + m); }
        };
        RSCertificationCallback verified = new RSCertificationCallback() {
            public void onSuccess(Bundle b) { game.add("verified"); }
            public void onFailed(int code, String m) { game.add("unverified " + code + " " + m); }
        };
        sdk().getCertificationInfo(info);
        // Before any verification the code is 0 and nothing is in progress.
        awaitGame("info 0 false");
        sdk().requestVerifyUserInfo(verified);
        awaitGame("unverified 1601 未实名认证");
        sdk().showCertificationPage(info);
        View dialog = shown(IdVerifyDialog.class);
        type(dialog, "rsdk_common_vi_name_input_et", "张三");
        type(dialog, "rsdk_common_vi_id_input_et", "110105199003071239");
        click(dialog, "rsdk_common_vi_verify_now_btn");
        // The page re-queries: the age of the ID number (born 1990-03-07) is the code.
        await(() -> game.size() == 5);
        // Any age from 36 to 99 passes, so the check keeps holding as years go by.
        assertTrue(game.get(4).matches("info (3[6-9]|[4-9]\\d) false"));
        sdk().getCertificationInfo(info);
        await(() -> game.size() == 6);
        // A fresh query gives the same answer as the page's re-query.
        assertEquals(game.get(4), game.get(5));
        sdk().requestVerifyUserInfo(verified);
        awaitGame("verified");
        assertTrue(SdkConfig.realNameVerified);
    }

    @Test
    public void translationCallsAnswerFromTheService() throws Exception {
        initAndLogin();
        List<String> out = new ArrayList<>();
        GoogleTranslateListener l = new GoogleTranslateListener() {
            public void onSuccess(String r) { out.add(r); }
            public void onFailed(String m) { out.add("failed"); }
        };
        // Each call runs on its own and waits for one new answer, so out lists the results in call
        // order.
        Runnable[] calls = {() -> sdk().detectLanguage("你好，世界", l), () -> sdk().checkSupportLanguage("ja", "en", l),
                () -> sdk().checkSupportLanguage("xx", "en", l), () -> sdk().translate("hello", "en", "zh-CN", l),
                () -> { SdkConfig.googleApiKey = ""; sdk().translate("hello", "", "ja", l); }};
        for (Runnable call : calls) {
            int n = out.size();
            call.run();
            await(() -> out.size() > n);
        }
        assertEquals("[zh-CN, Japanese, failed, [zh-CN] hello, failed]", out.toString());
    }

    @Test
    public void customerServiceIssueReachesGameAndWebPageOpens() throws Exception {
        initAndLogin();
        sdk().setServiceIssueCallback(c -> game.add("issue " + c.getContent()));
        sdk().openSdkCustomerService(activity);
        ShadowWebView web = web(shown(ServiceDialog.class));
        assertTrue(web.getLastLoadedUrl().contains("/sdk/v1/page/customer_service"));
        // The page's script submits an issue through the ThirdSdkWeb bridge, and the text reaches
        // the game's issue callback.
        invoke(web.getJavascriptInterface("ThirdSdkWeb"), "serviceIssueSubmit", "卡在第三关");
        awaitGame("issue 卡在第三关");
        // The open id is the logged-in uid.
        assertEquals("10001", sdk().getOpenId());
        // Init's permission request is not one of the pages below.
        shadowOf(activity).clearNextStartedActivities();
        // A web page: the dialog type in a web dialog, any other in the web activity, none: nothing.
        String news = "https://gamesdk.example/sdk/v1/page/news";
        sdk().openSdkWebPage(activity, news, "");
        sdk().openSdkWebPage(activity, news, "rs_web_dialog_type");
        assertEquals(news, web(shown(com.dalterio.module.common.WebDialog.class)).getLastLoadedUrl());
        sdk().openSdkWebPage(activity, news, "game_news");
        ShadowLooper.idleMainLooper();
        // Only the web activity was started; the earlier call with an empty type started nothing.
        assertEquals(news, shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moneyZeroPicksAmountThenBankCardPayAnswersUnpaid() throws Exception {
        initAndLogin();
        sdk().userPay(activity, order("0"));
        View picker = shown(SelectMoneyDialog.class);
        // An amount of zero is refused, and the picker stays open.
        type(picker, "rsdk_pay_sml_input_et", "0");
        click(picker, "rsdk_pay_sml_confirm_btn");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(picker, "rsdk_pay_sml_cancel_btn");
        awaitGame("onPayFail pay_cancel");
        // The short pause lets the closing dialog finish before the next pay call.
        Thread.sleep(320);
        sdk().userPay(activity, order("0"));
        picker = shown(SelectMoneyDialog.class);
        type(picker, "rsdk_pay_sml_input_et", "30");
        click(picker, "rsdk_pay_sml_confirm_btn");
        ShadowWebView web = web(shown(PayDialog.class));
        // The picked amount goes to the cashier page in its URL.
        assertTrue(web.getLastLoadedUrl().contains("money=30&"));
        // The cashier page hands a bank-card trade number to the SDK; the stand-in answers unpaid.
        invoke(web.getJavascriptInterface("ThirdSdkPay"), "payUpomp", "TN2026");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("TN2026", intent.getStringExtra(RSDKPayActivity.PAY_DATA_KEY));
        // The pay activity finishes as soon as it starts with that trade number.
        assertTrue(Robolectric.buildActivity(RSDKPayActivity.class, intent).setup().get().isFinishing());
        awaitGame("onPayFail 银联支付失败！");
    }

    @Test
    public void payPageFailuresAndRefusedOrderReachTheGame() throws Exception {
        initAndLogin();
        sdk().userPay(activity, order("6"));
        // payFail from the page's script fails the pay with the failure text the game receives.
        invoke(web(shown(PayDialog.class)).getJavascriptInterface("ThirdSdkPay"), "payFail");
        awaitGame("onPayFail 支付失败！");
        Thread.sleep(320);
        sdk().userPay(activity, order("6"));
        shown(PayDialog.class);
        // Back asks whether to leave the cashier; yes cancels the pay.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(shown(TipsDialog.class), "rsdk_common_tl_confirm");
        awaitGame("onPayFail pay_cancel");
        Thread.sleep(320);
        // Clears the log so the next wait can only match the cancel that follows.
        game.clear();
        // The page's own back, with no page to go back to, closes the cashier as a cancel too.
        sdk().userPay(activity, order("6"));
        invoke(web(shown(PayDialog.class)).getJavascriptInterface("ThirdSdkPay"), "goBack");
        awaitGame("onPayFail pay_cancel");
        Thread.sleep(320);
        // The server refuses the order: its message is the game's failure.
        sdk().userPay(activity, order("-6"));
        awaitGame("onPayFail 订单金额不正确");
    }
}

/*
 * Checks screens that appear during and after login according to switches set on the server:
 * real-name verification at login or before pay, age and phone-binding tips, an activation-code
 * screen, and an online session that can force a minor out. Each test sets server switches first,
 * then runs the inherited init and login helpers, and finds dialogs and fields by their resource
 * names. Outcomes reach the game as named callbacks that the tests wait for.
 */
package com.dalterio.msdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.module.common.AgeTipDialog;
import com.dalterio.module.common.BindPhoneDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.login.WelcomeDialog;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Screens that the server's answers ask for, from the app's settings and the account's state. */
public class ServerDrivenScreensTest extends GameSessionTest {

    @Test
    public void realNameRequiredAtLoginIsGivenWithPhoneAndSmsCode() throws Exception {
        server.setRealNameAtLogin(true);
        // With real-name mode "2" set, the verification dialog is expected to show its phone row.
        server.setRealNameMode("2");
        initAndSignIn();
        View d = shown(IdVerifyDialog.class);
        assertEquals(View.VISIBLE, view(d, "rsdk_common_vi_phone_rl").getVisibility());
        type(d, "rsdk_common_vi_name_input_et", "张三");
        type(d, "rsdk_common_vi_id_input_et", "110105199003071239");
        type(d, "rsdk_common_vi_phone_input_et", "13800138000");
        click(d, "rsdk_fw_authcode_btn");
        // Waits until the server holds a code for this number, then types that code.
        await(() -> PlatformStubServer.smsCode("13800138000") != null);
        type(d, "rsdk_common_vi_authcode_input_et", PlatformStubServer.smsCode("13800138000"));
        click(d, "rsdk_common_vi_verify_now_btn");
        // Verified, the login goes on.
        shown(WelcomeDialog.class);
        welcomed();
    }

    @Test
    public void verifiedMinorGetsTheAgeTipAndAnAccountWithoutPhoneTheBindTip() throws Exception {
        // The account player1 is given a stored identity that the test treats as a minor's, and
        // the phone-binding switch is on.
        server.setRealName("player1", "李四", "110101201401011236");
        server.setRealNameMode("4");
        server.setPhoneBind(true);
        initAndLogin();
        // Both tips are searched for among every dialog shown so far, since one may sit on top of
        // the other.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(AgeTipDialog.class::isInstance));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(BindPhoneDialog.class::isInstance));
    }

    @Test
    public void offeredRealNameClosedThenTheActivationScreenRefusesACode() throws Exception {
        server.setLoginMode("2");
        server.setActivation(true);
        initAndSignIn();
        // Closing the offered verification does not end login: with activation on, the activation
        // screen is expected next, recognised by its input field.
        click(shown(IdVerifyDialog.class), "rsdk_common_iv_btn_close_or_switch");
        await(() -> view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "rsdk_common_al_input_et") != null);
        View active = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(active, "rsdk_common_al_input_et", "GAME-2026");
        click(active, "rsdk_common_al_enter_btn");
        // The wait is for the enter button to be enabled again, after which the notice text holds
        // the server's verdict.
        await(() -> view(active, "rsdk_common_al_enter_btn").isEnabled());
        assertEquals("激活码无效", ((TextView) view(active, "rsdk_common_al_notice_tv")).getText().toString());
        // A refused code must not have led to a login success.
        assertFalse(game.toString().contains("onLoginSuccess"));
    }

    @Test
    public void loginModeThreeLetsTheOnlineSessionPushAMinorOff() throws Exception {
        server.setLoginMode("3");
        initAndSignIn();
        // Offered, closed: the login goes on, and the SDK listens to the online session's checks.
        click(shown(IdVerifyDialog.class), "rsdk_common_iv_btn_close_or_switch");
        welcomed();
        // Entering the game with a role is expected to open the online session awaited below.
        sdk().roleEnterGame(role("timeCreate", "1700000000"));
        await(() -> OnLineManager.getInstance().isConnected());
        sdk().showCertificationPage(new RSResultCallback() {
            public void onSuccess(Bundle b) { game.add("verified"); }
            public void onFail(String m) { }
        });
        View d = shown(IdVerifyDialog.class);
        // Keeps the current dialog so the wait below can tell a new IdVerifyDialog from this one.
        Object page = ShadowDialog.getLatestDialog();
        type(d, "rsdk_common_vi_name_input_et", "李四");
        type(d, "rsdk_common_vi_id_input_et", "110101201401011236");
        click(d, "rsdk_common_vi_verify_now_btn");
        // The age goes up the session; a minor's check is the dialog whose only way is switching account.
        await(() -> server.onlineMessages().stream().anyMatch(m -> m.contains("real_name")));
        // The forced dialog must be a different dialog object from the one just filled in.
        await(() -> ShadowDialog.getLatestDialog() != page && ShadowDialog.getLatestDialog() instanceof IdVerifyDialog);
        View forced = shown(IdVerifyDialog.class);
        // The dialog cannot be cancelled, so switching account is the only way out, and that ends
        // in a logout.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        click(forced, "rsdk_common_iv_btn_close_or_switch");
        awaitGame("onLogoutSuccess");
    }

    @Test
    public void payOfAnUnverifiedAccountIsRefusedAndLeadsToTheRealNameDialog() throws Exception {
        server.setRealNameBeforePay(true);
        initAndLogin();
        // The server requires real-name verification before pay and this account has none, so the
        // pay is expected to stop at a tip.
        sdk().userPay(activity, order("6"));
        click(shown(TipsDialog.class), "rsdk_common_tl_confirm");
        shown(IdVerifyDialog.class);
        // Besides opening the real-name dialog, the refusal is reported to the game as a pay
        // failure with this message.
        awaitGame("onPayFail 根据国家相关规定，未实名认证的用户无法充值，请先完成实名认证。");
    }
}

/*
 * Tests the float ball's side panel after a login done by GameSessionTest.initAndLogin, mostly
 * through its "更多" page. openMore registers three float items as a login reply supplies them,
 * shows a new SidePanelDialog and taps the "更多" label. The tests then walk into settings, customer
 * service, real name and coin pay, checking what the game hears through the inherited game list.
 * Views are found by resource id with the superclass helpers or by shown text; tapText clicks the
 * nearest ancestor that has a click listener.
 */
package com.dalterio.module.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.floatball.SidePanelDialog;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.msdk.GameSessionTest;

import android.content.Intent;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.vip.VipSocketManager;

import com.dalterio.module.pay.RSDKPayActivity;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** The float window's "more" panel after login. */
public class MorePagesTest extends GameSessionTest {

    private SidePanelDialog panel;

    /**
     * Runs before each test so views kept in statics by an earlier panel are not reused.
     */
    @org.junit.Before
    public void freshPanel() {
        // The panel keeps its views in statics.
        SidePanelDialog.release();
    }

    /** Login, float items as a login reply gives them, the side panel as the ball opens it, then "更多". */
    private View openMore() throws Exception {
        initAndLogin();
        List<ItemInfo> items = new ArrayList<>();
        // Pairs of item name and shown label, read two at a time by the loop below.
        String[] kv = {"id_display", "实名", "kf_display", "客服", "setting_display", "设置"};
        for (int k = 0; k < kv.length; k += 2) {
            ItemInfo i = new ItemInfo();
            i.itemName = kv[k];
            i.showName = kv[k + 1];
            // The same icon name serves the normal and the selected state.
            i.iconUrl = i.selectedIconUrl = "rsdk_fw_default_icon";
            items.add(i);
        }
        ItemRegistry.register(items);
        panel = new SidePanelDialog(activity);
        panel.show();
        // Lets the panel's posted work run before its views are searched.
        ShadowLooper.idleMainLooper();
        View root = panel.getWindow().getDecorView();
        tapText(root, "更多");
        return root;
    }

    private static View grid(View root) {
        return view(root, "rsdk_fw_ml_content_rl");
    }

    private static View withText(View root, String text) {
        // Matches exact text on a shown view only, so copies in hidden pages are skipped.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown());
    }

    private static void tapText(View root, String text) {
        View v = withText(root, text);
        // A label may not be clickable itself, so the click goes to the first ancestor with a
        // listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSwitchesAutoLoginAndSwitchAccountLogsOut() throws Exception {
        View root = openMore();
        tapText(grid(root), "设置");
        CompoundButton auto = (CompoundButton) view(root, "rsdk_fw_setting_auto_switch");
        assertTrue(auto.isShown());
        assertEquals("Ver 6.0.4", ((TextView) view(root, "rsdk_fw_setting_version")).getText().toString());
        // The switch starts from the stored auto-login flag, and one click stores the opposite.
        boolean was = SdkStore.isRsdkUserSupportAutoLogin(activity);
        assertEquals(was, auto.isChecked());
        auto.performClick();
        assertEquals(!was, SdkStore.isRsdkUserSupportAutoLogin(activity));
        // The header back returns to the grid.
        click(root, "rsdk_fw_header_back_rl");
        assertTrue(withText(root, "客服") != null);
        tapText(grid(root), "设置");
        // Switching account logs the player out and closes the panel.
        click(root, "rsdk_fw_switch_account_rl");
        awaitGame("onLogoutSuccess");
        assertFalse(panel.isShowing());
    }

    @Test
    public void visitorSeesSwitchWarningThenBindOrSwitch() throws Exception {
        View root = openMore();
        // Marks the session as visitor, so switching shows a warning page instead of logging out
        // at once.
        SdkStore.setSdkBooleanVisitor(activity, true);
        tapText(grid(root), "设置");
        click(root, "rsdk_fw_switch_account_rl");
        assertTrue(view(root, "rsdk_fw_ba_a_switch_btn").isShown());
        assertFalse(game.contains("onLogoutSuccess"));
        // Bind: the user centre opens on the visitor's bind-phone page.
        click(root, "rsdk_fw_ba_a_bind_btn");
        assertTrue(SidePanelDialog.currentPanel instanceof UserCenterManager);
        // Back to "更多" (not a double tap): still the warning, whose switch logs out.
        Thread.sleep(450);
        tapText(root, "更多");
        click(root, "rsdk_fw_ba_a_switch_btn");
        awaitGame("onLogoutSuccess");
    }

    @Test
    public void gridOpensServiceWebPageAndRealNamePage() throws Exception {
        View root = openMore();
        // Records each issue the page submits, so the assertion below can look for its content.
        sdk().setServiceIssueCallback(c -> game.add("issue " + c.getContent()));
        tapText(grid(root), "客服");
        ShadowWebView web = web(root);
        assertTrue(web.getLastLoadedUrl().contains("/sdk/v1/page/customer_service"));
        // The customer-service page opens the socket; enClose closes the page and deactivates it.
        assertTrue(VipSocketManager.active && VipSocketManager.ready);
        Object bridge = web.getJavascriptInterface("ThirdSdkWeb");
        invoke(bridge, "serviceIssueSubmit", "充值没到账");
        awaitGame("issue 充值没到账");
        invoke(bridge, "enClose");
        assertFalse(VipSocketManager.active);
        // Real name: the form, the server verifies, the player must log in again.
        tapText(grid(root), "实名");
        assertTrue(view(root, "rsdk_fw_iv_v_rl").isShown());
        type(root, "rsdk_fw_iv_name_et", "李四");
        type(root, "rsdk_fw_iv_id_et", "110105199003071239");
        click(root, "rsdk_fw_iv_now_btn");
        // Set once the server accepts the name and number; a tips dialog replaces the panel and
        // its confirm logs out.
        await(() -> SdkConfig.realNameVerified);
        View tips = shown(TipsDialog.class);
        assertFalse(panel.isShowing());
        click(tips, "rsdk_common_tl_confirm2");
        awaitGame("onLogoutSuccess");
    }

    @Test
    public void coinPayPageStartsBankCardPayAndClosesOnSuccess() throws Exception {
        View root = openMore();
        tapText(root, "更多");
        // The user centre's pay row (hidden by default) opens the coin top-up page.
        panel.showPanel("user", "user", null);
        click(root, "rsdk_fw_acl_rastar_pay_ll");
        ShadowWebView web = web(grid(root));
        assertTrue(web.getLastLoadedUrl().contains("/sdk/v1/page/coin_pay"));
        Object bridge = web.getJavascriptInterface("ThirdSdkPay");
        // Starts RSDKPayActivity with the pay-source extra set to RS_PAY.
        invoke(bridge, "payUpomp", "TN77");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSDKPayActivity.RS_PAY, intent.getStringExtra(RSDKPayActivity.PAY_SOURCE_KEY));
        // The bank-card stand-in answers unpaid: the activity ends, the game hears nothing.
        assertTrue(Robolectric.buildActivity(RSDKPayActivity.class, intent).setup().get().isFinishing());
        invoke(bridge, "paySuccess");
        assertTrue(ShadowToast.showedToast("星币支付成功！"));
        // Only the init and login events were heard, so the coin payment was never reported to the
        // game.
        assertEquals("[onInitSuccess, onLoginSuccess 10001]", game.toString());
    }
}

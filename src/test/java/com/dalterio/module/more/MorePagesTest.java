package com.dalterio.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.floatball.SidePanelDialog;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.floatball.bean.ItemInfo;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.msdk.GameSessionTest;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.vip.VipSocketManager;

import com.dalterio.module.pay.RSDKPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The "more" panel of the float window after login: grid, settings, visitor warning, web and real-name pages. */
public class MorePagesTest extends GameSessionTest {

    private SidePanelDialog panel;

    @org.junit.Before
    public void freshPanel() {
        // The panel keeps its views in statics: none from an earlier test's window.
        SidePanelDialog.release();
    }

    private static ItemInfo item(String name, String label, String url) {
        ItemInfo i = new ItemInfo();
        i.itemName = name;
        i.showName = label;
        i.targetUrl = url;
        i.iconUrl = "rsdk_fw_default_icon";
        i.selectedIconUrl = "rsdk_fw_default_icon";
        return i;
    }

    /** Logs in, lets the float items be these, opens the side panel as the ball does and taps "更多". */
    private View openMore() throws Exception {
        initAndLogin();
        List<ItemInfo> items = new ArrayList<>();
        items.add(item("id_display", "实名", ""));
        items.add(item("kf_display", "客服", ""));
        items.add(item("setting_display", "设置", ""));
        items.add(item("news_display", "新闻", "https://gamesdk.example/sdk/v1/page/news"));
        ItemRegistry.register(items);
        panel = new SidePanelDialog(activity);
        panel.show();
        ShadowLooper.idleMainLooper();
        View root = panel.getWindow().getDecorView();
        tapText(root, "更多");
        return root;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the clickable cell that shows this text. */
    private static void tapText(View root, String text) {
        View v = withText(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSwitchesAutoLoginAndSwitchAccountLogsOut() throws Exception {
        View root = openMore();
        tapText(view(root, "rsdk_fw_ml_content_rl"), "设置");
        CompoundButton auto = (CompoundButton) view(root, "rsdk_fw_setting_auto_switch");
        assertTrue(auto.isShown());
        assertEquals("Ver 6.0.4", ((TextView) view(root, "rsdk_fw_setting_version")).getText().toString());
        boolean was = SdkStore.isRsdkUserSupportAutoLogin(activity);
        assertEquals(was, auto.isChecked());
        auto.performClick();
        assertEquals(!was, SdkStore.isRsdkUserSupportAutoLogin(activity));
        // The header back returns to the grid.
        click(root, "rsdk_fw_header_back_rl");
        assertTrue(withText(root, "客服") != null);
        tapText(view(root, "rsdk_fw_ml_content_rl"), "设置");
        click(root, "rsdk_fw_switch_account_rl");
        awaitGame("logout");
        assertFalse(panel.isShowing());
    }

    @Test
    public void visitorSeesSwitchWarningThenBindOrSwitch() throws Exception {
        View root = openMore();
        SdkStore.setSdkBooleanVisitor(activity, true);
        tapText(view(root, "rsdk_fw_ml_content_rl"), "设置");
        click(root, "rsdk_fw_switch_account_rl");
        assertTrue(view(root, "rsdk_fw_ba_a_switch_btn").isShown());
        assertFalse(game.contains("logout"));
        // Bind: the user centre opens on the visitor's bind-phone page.
        click(root, "rsdk_fw_ba_a_bind_btn");
        assertTrue(SidePanelDialog.currentPanel instanceof UserCenterManager);
        // Back to "更多" (later than a double tap): the panel keeps its page, the warning; its switch button logs out.
        Thread.sleep(450);
        tapText(root, "更多");
        click(root, "rsdk_fw_ba_a_switch_btn");
        awaitGame("logout");
    }

    @Test
    public void gridOpensServiceWebPageAndRealNamePage() throws Exception {
        View root = openMore();
        List<String> issues = new ArrayList<>();
        sdk().setServiceIssueCallback(c -> issues.add(c.getContent()));
        tapText(view(root, "rsdk_fw_ml_content_rl"), "客服");
        WebView web = webView(root);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/sdk/v1/page/customer_service"));
        assertTrue(VipSocketManager.active && VipSocketManager.ready);
        Object bridge = shadowOf(web).getJavascriptInterface("ThirdSdkWeb");
        invoke(bridge, "serviceIssueSubmit", "充值没到账");
        await(() -> !issues.isEmpty());
        assertEquals("充值没到账", issues.get(0));
        invoke(bridge, "enClose");
        assertFalse(VipSocketManager.active);
        // Real name from the grid: the entry form, then the server verifies and the player must log in again.
        tapText(view(root, "rsdk_fw_ml_content_rl"), "实名");
        assertTrue(view(root, "rsdk_fw_iv_v_rl").isShown());
        ((EditText) view(root, "rsdk_fw_iv_name_et")).setText("李四");
        ((EditText) view(root, "rsdk_fw_iv_id_et")).setText("110105199003071239");
        click(root, "rsdk_fw_iv_now_btn");
        await(() -> SdkConfig.realNameVerified);
        View tips = shown(TipsDialog.class);
        assertFalse(panel.isShowing());
        View confirm = view(tips, "rsdk_common_tl_confirm2");
        (confirm != null && confirm.isShown() ? confirm : view(tips, "rsdk_common_tl_confirm")).performClick();
        awaitGame("logout");
    }

    @Test
    public void coinPayPageStartsBankCardPayAndClosesOnSuccess() throws Exception {
        View root = openMore();
        tapText(root, "更多");
        // The user centre's pay row (hidden by default) opens the coin top-up page.
        panel.showPanel("user", "user", null);
        click(root, "rsdk_fw_acl_rastar_pay_ll");
        WebView web = webView(view(root, "rsdk_fw_ml_content_rl"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/sdk/v1/page/coin_pay"));
        Object bridge = shadowOf(web).getJavascriptInterface("ThirdSdkPay");
        invoke(bridge, "payUpomp", "TN77");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSDKPayActivity.RS_PAY, intent.getStringExtra(RSDKPayActivity.PAY_SOURCE_KEY));
        // The bank-card stand-in answers unpaid: the activity ends, the game hears nothing.
        assertTrue(Robolectric.buildActivity(RSDKPayActivity.class, intent).setup().get().isFinishing());
        invoke(bridge, "paySuccess");
        assertTrue(ShadowToast.showedToast("星币支付成功！"));
        assertEquals("[init, login 10001]", game.toString());
    }
}

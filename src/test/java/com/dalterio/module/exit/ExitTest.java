/*
 * Checks which exit dialog the game's exit call shows for each exit payload the stub server
 * returns during init. An empty type, or a banner with no link, gives the simple confirm dialog;
 * type 1 with a banner link gives the banner layout, and type 2 gives the game-list layout.
 * initThenExit sets the payload, resets ExitConfig, waits until UserManager.init succeeds, then
 * opens ExitManager and returns the newest dialog. Exit callbacks append to the shared calls list,
 * so each test ends by asserting the exact order of the cancels and exits it caused.
 */
package com.dalterio.module.exit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;

import com.dalterio.framework.callback.*;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.ServerDialogTest;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;

/** The exit flow: the server's init config picks the dialog that the game's exit call shows. */
public class ExitTest extends ServerDialogTest {

    /**
     * Template for one button or game entry: %1$s reuses the title inside the tag, and the image
     * URL points at port 1 on localhost.
     */
    private static final String ITEM = "{title:'%s',url:'%s',image_url:'http://127.0.0.1:1/i.png',tag:'%1$s类'}";

    /** The init config as SdkController.init fetches it, then the exit call as SdkController.exitGame makes it. */
    private Dialog initThenExit(String payload) throws Exception {
        // The payload is set before init runs, because init is what fetches it.
        server.setExitPayload(new JSONObject(payload));
        // Cleared before each init, since a single test calls this helper several times in a row.
        ExitConfig.reset();
        UserManager.getInstance().init(activity, new RSResultCallback() {
            public void onSuccess(Bundle b) { calls.add("init"); }
            public void onFail(String msg) { }
        });
        await(() -> calls.contains("init"));
        // The init marker is dropped at once, so calls holds only exit outcomes for the final
        // assertions.
        calls.remove("init");
        // Cancel appends the callback's message and success appends exit; a failure adds nothing,
        // so it shows up only as a missing entry.
        new ExitManager(activity).show(new RSActionCallback() {
            public void onSuccess(Bundle b) { calls.add("exit"); }
            public void onCancel(String msg) { calls.add(msg); }
            public void onFailed(String msg) { }
        });
        return latest();
    }

    @Test
    public void simpleExitDialogWithoutMarketingConfig() throws Exception {
        // The continue button and the back key each report a cancel with the same message, which
        // gives the two identical entries below.
        click(initThenExit("{type:''}"), "btn_exit_continue_game");
        back(initThenExit("{type:''}"));
        // A banner without its link falls back to it too.
        Dialog d = initThenExit("{type:'1',banner_url:'http://127.0.0.1:1/b.png'}");
        click(d, "btn_exit_confirm_exit");
        assertFalse(d.isShowing());
        // Two cancels and then one exit, in the order the three dialogs were closed.
        assertEquals("[取消退出！, 取消退出！, exit]", calls.toString());
    }

    @Test
    public void bannerExitDialogOpensItsPagesAndExits() throws Exception {
        // button_one and button_two are given empty URLs, and the expected list below shows that
        // taps on them open the fixed UrlConstants pages instead; button_three keeps its own link.
        String link = server.baseUrl() + "/p", banner = "{type:'1',banner_url:'http://127.0.0.1:1/b.png',banner_link:'" + link + "',button_one:"
                + String.format(ITEM, "礼包", "");
        Dialog d = initThenExit(banner + ",button_two:" + String.format(ITEM, "论坛", "") + ",button_three:" + String.format(ITEM, "会员", link + "/vip") + "}");
        assertEquals("礼包", text(d, "exit_n_function_one_tv"));
        List<String> opened = new ArrayList<>();
        // getNextStartedActivity hands out and consumes each started intent in turn, so opened
        // lists the webUrl extras in tap order.
        for (String id : new String[] {"banner_img", "function_one_rl", "function_two_rl", "function_three_ll"}) {
            click(d, "exit_n_" + id);
            opened.add(shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
        }
        assertEquals(List.of(link, UrlConstants.GF_URL, UrlConstants.LT_URL, link + "/vip"), opened);
        click(d, "exit_n_continue_btn");
        // A banner with its link but no buttons still gets the banner layout, since
        // exit_n_exit_btn is found and clicked.
        click(initThenExit(banner + "}"), "exit_n_exit_btn");
        assertEquals("[取消退出！, exit]", calls.toString());
    }

    @Test
    public void gameListExitDialog() throws Exception {
        String payload = "{type:'2'";
        for (String row : new String[] {"one", "two", "three"}) {
            // Each row gets its own entry, with title "游戏" plus the row name and the server's /row
            // path as its URL.
            payload += ",extra_button_" + row + ":" + String.format(ITEM, "游戏" + row, server.baseUrl() + "/" + row);
        }
        Dialog d = initThenExit(payload += "}");
        Intent page = null;
        // Each row: the title as its name, the tag as its type line, a tap opens the URL.
        for (String row : new String[] {"one", "two", "three"}) {
            assertEquals("游戏" + row + " 游戏" + row + "类", text(d, "exit_r_game_" + row + "_name_tv") + " " + text(d, "exit_r_game_" + row + "_type_tv"));
            click(d, "exit_r_game_" + row + "_rl");
            page = shadowOf(activity).getNextStartedActivity();
            assertEquals(server.baseUrl() + "/" + row, page.getStringExtra("webUrl"));
        }
        // The last tapped row's intent starts the web activity for real, to check that its close
        // button finishes it.
        Activity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        web.findViewById(ResourceUtils.getIdResource("rsdk_common_wl_close_btn", web)).performClick();
        assertTrue(web.isFinishing());
        click(d, "exit_r_continue_btn");
        // payload already carries its closing brace from the += above.
        click(initThenExit(payload), "exit_r_exit_btn");
        assertEquals("[取消退出！, exit]", calls.toString());
    }
}

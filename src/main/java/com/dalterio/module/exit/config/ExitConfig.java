/*
 * Holds the exit dialog's settings as static, process-wide state that load fills from an
 * ExitResponse and ExitDialog reads directly. load always starts with reset, then fills either the
 * banner fields and three ExitItem buttons for payload type "1" (normal) or three ExtraExitItem
 * gameButtons for type "2" (game). An empty or any other type leaves the reset values in place.
 * Because every field is static, each load replaces what all later readers see.
 */
package com.dalterio.module.exit.config;

import android.text.TextUtils;

import com.dalterio.module.config.bean.ExitPayload;
import com.dalterio.module.config.bean.ExitResponse;
import com.dalterio.module.exit.model.ExitItem;
import com.dalterio.module.exit.model.ExtraExitItem;

import java.util.ArrayList;
import java.util.List;

public class ExitConfig {

    /**
     * Start as empty strings, but reset sets them to null, so readers must treat null and ""
     * alike, as TextUtils.isEmpty does.
     */
    public static String bannerUrl = "";
    public static String bannerLink = "";

    // 退出类别 : 游戏类型、普通类型
    public static String exitType;
    public static final String TYPE_GAME = "game";
    public static final String TYPE_NORMAL = "normal";

    /**
     * Holds exactly three ExitItem entries, in order one, two, three, after a type "1" load, and
     * is empty otherwise.
     */
    public static List<ExitItem> buttons = new ArrayList<>();
    // 游戏类型
    public static List<ExtraExitItem> gameButtons = new ArrayList<>();

    /**
     * Replaces both lists with new instances instead of clearing them, so a list reference taken
     * before reset keeps its old items.
     */
    public static void reset() {
        bannerUrl = null;
        bannerLink = null;
        exitType = null;
        buttons = null;
        buttons = new ArrayList<>();
        gameButtons = null;
        gameButtons = new ArrayList<>();
    }

    /**
     * A non-null response must carry data and a payload, and the chosen branch reads its three
     * button objects without null checks.
     */
    public static void load(ExitResponse response) {
        // Resetting first means a null response, an empty type or an unknown type all leave the
        // config cleared rather than holding a previous load.
        reset();
        if (response == null) {
            return;
        }
        ExitPayload payload = response.getData().getPayload();
        String type = payload.getType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The type is compared as a string with no default branch, so a value such as "3" leaves
        // exitType null and both lists empty.
        switch (type) {
            case "1": // 普通类型
                // 添加退出模版
                exitType = ExitConfig.TYPE_NORMAL;
                // Only this branch sets the banner fields; the game branch leaves them null.
                bannerUrl = payload.getBannerUrl();
                bannerLink = payload.getBannerLink();
                // 三个按钮
                // button one
                ExitPayload.ButtonOneData buttonOneData = payload.getButtonOne();
                ExitItem buttonOneItem = new ExitItem();
                buttonOneItem.setTitle(buttonOneData.getTitle());
                buttonOneItem.setUrl(buttonOneData.getUrl());
                buttonOneItem.setImageUrl(buttonOneData.getImageUrl());
                // button two
                ExitPayload.ButtonTwoData buttonTwoData = payload.getButtonTwo();
                ExitItem buttonTwoItem = new ExitItem();
                buttonTwoItem.setTitle(buttonTwoData.getTitle());
                buttonTwoItem.setUrl(buttonTwoData.getUrl());
                buttonTwoItem.setImageUrl(buttonTwoData.getImageUrl());
                // button three
                ExitPayload.ButtonThreeData buttonThreeData = payload.getButtonThree();
                ExitItem buttonThreeItem = new ExitItem();
                buttonThreeItem.setTitle(buttonThreeData.getTitle());
                buttonThreeItem.setUrl(buttonThreeData.getUrl());
                buttonThreeItem.setImageUrl(buttonThreeData.getImageUrl());
                // 添加退出按钮
                buttons.add(buttonOneItem);
                buttons.add(buttonTwoItem);
                buttons.add(buttonThreeItem);
                break;
            case "2": // 游戏类型
                // 添加退出模版
                exitType = ExitConfig.TYPE_GAME;
                // 三个按钮
                // extra button one
                ExitPayload.ExtraButtonOneData eButtonOneData = payload.getExtraButtonOne();
                ExtraExitItem eButtonOneItem = new ExtraExitItem();
                eButtonOneItem.setTitle(eButtonOneData.getTitle());
                eButtonOneItem.setUrl(eButtonOneData.getUrl());
                eButtonOneItem.setImageUrl(eButtonOneData.getImageUrl());
                // Each game entry also copies an icon URL and a tag, which ExitItem does not have.
                eButtonOneItem.setIconUrl(eButtonOneData.getIconUrl());
                eButtonOneItem.setTag(eButtonOneData.getTag());
                // extra button two
                ExitPayload.ExtraButtonTwoData eButtonTwoData = payload.getExtraButtonTwo();
                ExtraExitItem eButtonTwoItem = new ExtraExitItem();
                eButtonTwoItem.setTitle(eButtonTwoData.getTitle());
                eButtonTwoItem.setUrl(eButtonTwoData.getUrl());
                eButtonTwoItem.setImageUrl(eButtonTwoData.getImageUrl());
                eButtonTwoItem.setIconUrl(eButtonTwoData.getIconUrl());
                eButtonTwoItem.setTag(eButtonTwoData.getTag());
                // extra button three
                ExitPayload.ExtraButtonThreeData eButtonThreeData = payload.getExtraButtonThree();
                ExtraExitItem eButtonThreeItem = new ExtraExitItem();
                eButtonThreeItem.setTitle(eButtonThreeData.getTitle());
                eButtonThreeItem.setUrl(eButtonThreeData.getUrl());
                eButtonThreeItem.setImageUrl(eButtonThreeData.getImageUrl());
                eButtonThreeItem.setIconUrl(eButtonThreeData.getIconUrl());
                eButtonThreeItem.setTag(eButtonThreeData.getTag());
                // 添加退出按钮
                gameButtons.add(eButtonOneItem);
                gameButtons.add(eButtonTwoItem);
                gameButtons.add(eButtonThreeItem);
                break;
        }
    }

}

package com.dalterio.module.floatball.data;

import com.dalterio.module.floatball.bean.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Float items and profile values of the signed-in account, shared by the float panel pages.
 */
public class ItemRegistry {

    public static List<ItemInfo> items = new ArrayList<>();

    public static String nickName;

    public static String userId;

    public static String avatar;

    public static void register(List<ItemInfo> list) {
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
    }
}

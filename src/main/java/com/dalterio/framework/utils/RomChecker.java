/*
 * Classifies the device by comparing the lowercased manufacturer against two fixed lists. The
 * context arguments are not used.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * 按厂商识别定制ROM：special为权限设置页经onActivityResult返回的厂商ROM，other为其余有定制权限界面的厂商ROM
 */
public class RomChecker {

    /**
     * Matching is exact equality with a list entry, so a manufacturer string with extra words
     * matches neither list.
     */
    private static final List<String> SPECIAL_ROMS = Arrays.asList("xiaomi", "redmi", "huawei", "honor", "oppo", "vivo", "meizu");
    private static final List<String> OTHER_ROMS = Arrays.asList("samsung", "oneplus", "realme", "lenovo", "zte", "nubia", "smartisan", "letv", "asus", "sony", "lge");

    public static boolean hasSpecialRom(Context context) {
        return SPECIAL_ROMS.contains(manufacturer());
    }

    public static boolean hasOtherRom(Context context) {
        return OTHER_ROMS.contains(manufacturer());
    }

    private static String manufacturer() {
        // String.valueOf turns a null manufacturer into "null", which appears in neither list.
        return String.valueOf(Build.MANUFACTURER).toLowerCase();
    }
}

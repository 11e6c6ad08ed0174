/*
 * Tells whether the running build is the platform's own by reading the stored flag through
 * SdkStore.
 */
package com.dalterio.msdk.platform;

import android.content.Context;

import com.dalterio.framework.config.SdkStore;

/**
 * 平台判断
 */
public class PlatformHelper {

    /**
     * 是否自有平台（渠道标识由SjoysApplication按cch_id写入）
     */
    public static boolean isRaStarPlatform(Context context) {
        return SdkStore.isSdkRastar(context);
    }
}

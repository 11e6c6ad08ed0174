package com.dalterio.module.common;

import android.content.Context;

import com.dalterio.framework.utils.ResourceUtils;

/**
 * 未成年提示: the single-button tips dialog with the under-18 notice.
 */
public class AgeTipDialog extends TipsDialog {

    public AgeTipDialog(Context context) {
        super(context, context.getString(ResourceUtils.getStringResource("rsdk_common_age_tips", context)), null);
    }
}

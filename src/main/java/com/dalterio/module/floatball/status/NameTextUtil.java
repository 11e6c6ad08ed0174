package com.dalterio.module.floatball.status;

import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;

/**
 * Sets a side label and shows the red unread point beside it.
 */
public class NameTextUtil {

    public static void setNameRes(boolean unread, TextView textView, String stringResName) {
        if (textView == null) {
            return;
        }
        setNameText(unread, textView, textView.getContext().getString(
                ResourceUtils.getStringResource(stringResName, textView.getContext())));
    }

    public static void setNameText(boolean unread, TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        int point = unread ? ResourceUtils.getDrawableResource("rsdk_fw_red_points_bg", textView.getContext()) : 0;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, point, 0);
    }
}

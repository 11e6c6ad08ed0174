/*
 * Soft keyboard helpers: a height heuristic for visibility, and hiding the keyboard through the
 * window token of a view.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

    /**
     * 可见区域比根视图矮出四分之一屏以上时，认为软键盘正在显示
     */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        // For example, a root height of 2000 with a visible bottom of 1400 gives 600, which is
        // more than 500, so shown; a bottom of 1900 gives 100, so not shown.
        return screenHeight - visible.bottom > screenHeight / 4;
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null view is a no-op, since there is no window token to pass.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view stands in, because it belongs to the same window
        // and so carries the same token.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }
}

/*
 * Callbacks a SplitEditText sends after each edit and when the text reaches full length.
 */
package com.dalterio.framework.view.verification;

/**
 * 分格输入框的输入回调
 */
public interface OnInputListener {
    void onInputChanged(String text);

    void onInputFinished(String text);
}

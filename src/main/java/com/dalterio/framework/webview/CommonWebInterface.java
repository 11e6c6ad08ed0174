/*
 * Host actions for pages: small or full screen, hiding or titling the title bar, enClose, and
 * history navigation.
 */
package com.dalterio.framework.webview;

/**
 * 网页通用JS接口
 */
public interface CommonWebInterface {
    void showSmallScreen();

    void showFullScreen();

    void hideTitleBar();

    void showTitleBar(String title);

    void enClose();

    void goBack();

    void goForward();
}

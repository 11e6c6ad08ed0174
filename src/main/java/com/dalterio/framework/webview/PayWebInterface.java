/*
 * Reports payment outcome and passes payment data strings; openTemplate is optional through its
 * empty default.
 */
package com.dalterio.framework.webview;

/**
 * 支付网页JS接口
 */
public interface PayWebInterface {
    void paySuccess();

    void payFail();

    void payClose();

    void payWeixin(String payJson);

    void payUpomp(String payData);

    /**
     * 打开模板，默认不处理
     */
    default void openTemplate(String name) {
    }
}

/*
 * HTTP request result: the body text on success, or a code and a message on failure.
 */
package com.dalterio.framework.callback;

/**
 * Http请求回调
 */
public interface RSHttpCallback {
    void onSuccess(String content);

    void onFail(int code, String msg);
}

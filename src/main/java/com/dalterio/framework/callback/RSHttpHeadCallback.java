/*
 * HEAD request result: success and failure both report only a code and a message, with no body.
 */
package com.dalterio.framework.callback;

/**
 * Http HEAD请求回调
 */
public interface RSHttpHeadCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}

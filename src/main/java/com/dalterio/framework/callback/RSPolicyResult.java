/*
 * Reports the privacy policy outcome as a single integer code, with no message.
 */
package com.dalterio.framework.callback;

/**
 * 隐私协议结果回调
 */
public interface RSPolicyResult {
    void onResult(int code);
}

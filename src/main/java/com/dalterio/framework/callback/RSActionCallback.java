/*
 * Result of an action with three outcomes: success carries a Bundle; cancel and failure carry a
 * message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 登录、支付、退出等操作的结果回调
 */
public interface RSActionCallback {
    void onSuccess(Bundle extras);

    void onCancel(String message);

    void onFailed(String message);
}

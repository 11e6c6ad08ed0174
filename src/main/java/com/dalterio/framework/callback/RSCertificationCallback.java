/*
 * Certification result: success carries a Bundle of extras; failure carries an integer code and a
 * message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 实名认证信息回调
 */
public interface RSCertificationCallback {
    void onSuccess(Bundle extras);

    void onFailed(int code, String msg);
}

package com.dalterio.module.common;

import android.app.Activity;
import android.view.View;

/**
 * 平台实名认证: the real-name dialog with a close button; isCancel decides whether the back key
 * closes it.
 */
public class VerifyIdPlatformDialog extends IdVerifyDialog {

    private final boolean isCancel;

    public VerifyIdPlatformDialog(Activity activity, boolean isCancel, VerifyIdPlatformListener listener) {
        super(activity, false, listener);
        this.isCancel = isCancel;
    }

    public interface VerifyIdPlatformListener extends VerifyListener {
    }

    @Override
    public View onCreateView() {
        View view = super.onCreateView();
        setCancelable(isCancel);
        return view;
    }
}

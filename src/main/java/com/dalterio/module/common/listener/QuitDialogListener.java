package com.dalterio.module.common.listener;

public interface QuitDialogListener {
    void onYes();

    void onNo();
}

package com.dalterio.module.trackcore.msa;

import android.content.Context;

/**
 * Source of the device OAID.
 */
public interface MittApi {

    /**
     * Prepares the provider; called once from the application's base context.
     */
    void initEntry(Context context);

    /**
     * Starts a lookup whose answer arrives through callback.
     *
     * @return true when the lookup was started
     */
    boolean getDeviceOAID(Context context, OaidCallback callback);

    interface OaidCallback {
        void onOaid(String oaid);
    }
}

package com.dalterio.module.trackcore.util;

import android.content.Context;

import com.dalterio.module.trackcore.msa.MittApi;

/**
 * Picks the OAID provider. No vendor OAID library is linked into this SDK, so the one provider
 * starts no lookup and the callers store "0" as the OAID.
 */
public final class MittApiProvider {

    private static final MittApiProvider INSTANCE = new MittApiProvider();

    private final MittApi unsupported = new MittApi() {
        @Override
        public void initEntry(Context context) {
        }

        @Override
        public boolean getDeviceOAID(Context context, OaidCallback callback) {
            return false;
        }
    };

    private MittApiProvider() {
    }

    public static MittApiProvider getInstance() {
        return INSTANCE;
    }

    public MittApi selectMittApi() {
        return unsupported;
    }
}

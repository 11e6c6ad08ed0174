package com.dalterio.msdk;

import com.dalterio.msdk.core.MsdkManager;

import java.lang.reflect.Field;

/**
 * Tests and the example game begin behind the signature check ("非正版应用"): the Robolectric host
 * carries no genuine signing key, so they mark the check as made, as applyPolicy does, before the
 * game's first call. The check itself stays in force; SJoyMSDKTest shows it refusing the host.
 */
public final class BehindSignatureCheck {

    private BehindSignatureCheck() {
    }

    /** The game's entry, its signature check already made. */
    public static SJoyMSDK entry() throws Exception {
        SJoyMSDK sdk = SJoyMSDK.getInstance();
        Field manager = SJoyMSDK.class.getDeclaredField("manager");
        manager.setAccessible(true);
        Field checked = MsdkManager.class.getDeclaredField("policyChecked");
        checked.setAccessible(true);
        checked.setBoolean(manager.get(sdk), true);
        return sdk;
    }
}

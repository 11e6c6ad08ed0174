package com.dalterio.module.testcore;

import android.app.Activity;

import java.util.HashMap;

/**
 * Optional QA overlay that is told about SDK calls and tracking results.
 */
public abstract class RastarTestAbs {

    public abstract void init(Activity activity);

    public abstract void startTest(Activity activity);

    public abstract void stopTest();

    public abstract void notifyChange(String message);

    public abstract void notifyRoleChange(String submitType, HashMap<String, String> infos);

    public abstract void notifyRoleResultChange(String submitType, String response);
}

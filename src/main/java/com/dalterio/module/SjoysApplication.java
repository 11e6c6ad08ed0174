/*
 * Application subclass that does start-up work only in the app's main process, found by comparing
 * the current process name with the package name. attachBaseContext initialises tracking there.
 * onCreate then publishes the singleton and stores the channel flag in SdkStore.
 */
package com.dalterio.module;

import android.app.Application;
import android.content.Context;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.testcore.RastarTestAbs;
import com.dalterio.module.trackcore.RastarTrackHelper;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.open.common.ProcessUtils;

/**
 * @description Application的实现类
 */
public class SjoysApplication extends Application {

    private static SjoysApplication instance;

    /**
     * Returns null until onCreate has run in the main process, and stays null in every other
     * process.
     */
    public static SjoysApplication getInstance() {
        return instance;
    }

    public static RastarTestAbs testCore;

    //初始化渠道相关标识位
    private void initChannelFlag(){
        // Parses the configured channel id as an int. For example, 215 falls in 212–221 and stores
        // true, while 300 matches no range and stores false. A non-numeric id throws
        // NumberFormatException.
        int cchId = Integer.parseInt(SJoyMSDK.getInstance().getAppConfig(this).getCch_id());
        SdkStore.setSdkRastar(this,cchId == 100 || cchId == 185 ||
                (cchId >= 212 && cchId <= 221) || (cchId >= 807 && cchId <= 1006));
    }

    /**
     * Initializes tracking when running in the main process.
     *
     * @param base The base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String currentProcessName = ProcessUtils.getCurrentProcessName(base);
        // Secondary processes skip tracking initialisation.
        if (currentProcessName.equals(base.getPackageName())) {
            RastarTrackHelper.initEntry(base);
        }
    }

    /**
     * Android核心类Application的生命周期方法，在Application被创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcessName = ProcessUtils.getCurrentProcessName(this);
        if (currentProcessName.equals(getPackageName())) {
            instance = this;
            initChannelFlag();
        }
    }
}

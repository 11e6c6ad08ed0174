/*
 * Holds two integer platform settings that MacConfig fills from the config's platform section.
 * Both stay 0 until a setter runs.
 */
package com.dalterio.msdk.model;

/**
 * 平台配置
 */
public class MacBean {
    private int loggerSwitch;
    private int showExit;

    public int getLoggerSwitch() {
        return loggerSwitch;
    }

    public void setLoggerSwitch(int loggerSwitch) {
        this.loggerSwitch = loggerSwitch;
    }

    public int getShowExit() {
        return showExit;
    }

    public void setShowExit(int showExit) {
        this.showExit = showExit;
    }
}

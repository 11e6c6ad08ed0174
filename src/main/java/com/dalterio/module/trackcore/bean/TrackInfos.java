/*
 * Mutable holder for the strings that describe one tracking report: the event name in trackEvent
 * plus one payload string per report kind. EventReporter reads the event name and the single
 * payload that matches the method called, and sends that payload as the "data" parameter. Every
 * field stays null until its setter runs, and no setter validates or trims its input.
 */
package com.dalterio.module.trackcore.bean;

/**
 * 所有信息汇总
 */
public class TrackInfos {

    private String deviceActiveInfoStr;
    private String gyroInfoStr;
    private String sdkDotInfoStr;
    private String roleInfoStr;
    private String sdkRoleTaskStr;
    private String sdkRunErrInfoStr;
    private String sdkRunLogInfoStr;
    private String sdkTomorrowLoginLogStr;
    /**
     * Base64 text of a serialized Comm.BasicInfo protobuf; EventReporter.initCollect decodes and
     * parses it but does not send it.
     */
    private String basicInfoStr;
    /**
     * Sent as the "event" parameter; every report method refuses to send when it is null or empty.
     */
    private String trackEvent;
    private String time;

    public String getBasicInfoStr() {
        return basicInfoStr;
    }

    /**
     * The device-active payload is the data sent by both initCollect and reportDeviceActive.
     */
    public String getDeviceActiveInfoStr() {
        return deviceActiveInfoStr;
    }

    public String getGyroInfoStr() {
        return gyroInfoStr;
    }

    public String getRoleInfoStr() {
        return roleInfoStr;
    }

    public String getSdkDotInfoStr() {
        return sdkDotInfoStr;
    }

    public String getSdkRoleTaskStr() {
        return sdkRoleTaskStr;
    }

    public String getSdkRunErrInfoStr() {
        return sdkRunErrInfoStr;
    }

    public String getSdkRunLogInfoStr() {
        return sdkRunLogInfoStr;
    }

    public String getSdkTomorrowLoginLogStr() {
        return sdkTomorrowLoginLogStr;
    }

    public String getTime() {
        return time;
    }

    public String getTrackEvent() {
        return trackEvent;
    }

    public void setBasicInfoStr(String basicInfoStr) {
        this.basicInfoStr = basicInfoStr;
    }

    public void setDeviceActiveInfoStr(String deviceActiveInfoStr) {
        this.deviceActiveInfoStr = deviceActiveInfoStr;
    }

    public void setGyroInfoStr(String gyroInfoStr) {
        this.gyroInfoStr = gyroInfoStr;
    }

    public void setRoleInfoStr(String roleInfoStr) {
        this.roleInfoStr = roleInfoStr;
    }

    public void setSdkDotInfoStr(String sdkDotInfoStr) {
        this.sdkDotInfoStr = sdkDotInfoStr;
    }

    public void setSdkRoleTaskStr(String sdkRoleTaskStr) {
        this.sdkRoleTaskStr = sdkRoleTaskStr;
    }

    public void setSdkRunErrInfoStr(String sdkRunErrInfoStr) {
        this.sdkRunErrInfoStr = sdkRunErrInfoStr;
    }

    public void setSdkRunLogInfoStr(String sdkRunLogInfoStr) {
        this.sdkRunLogInfoStr = sdkRunLogInfoStr;
    }

    public void setSdkTomorrowLoginLogStr(String sdkTomorrowLoginLogStr) {
        this.sdkTomorrowLoginLogStr = sdkTomorrowLoginLogStr;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTrackEvent(String trackEvent) {
        this.trackEvent = trackEvent;
    }

}

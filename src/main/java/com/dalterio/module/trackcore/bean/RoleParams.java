/*
 * Mutable holder for role and role-task values handed to the tracker. Each setter stores its value
 * unchanged and returns the same object, so callers fill one in a single chained expression. No
 * field is validated or converted: ids, names, level and vip stay text as given, while createTime,
 * levelUpTime, coastTime and taskType are numbers.
 */
package com.dalterio.module.trackcore.bean;

/**
 * Role or role-task values handed to the tracker; setters chain.
 */
public class RoleParams {

    /**
     * Every String field starts as null and stays null until its setter runs; getters return it as
     * stored, with no default.
     */
    private String roleName;
    private String roleId;
    private String serverName;
    private String serverId;
    private String partyName;
    private String vip;
    private String roleLevel;
    private String realServerId;
    private String realServerName;
    private String taskParentId;
    private String taskId;
    private String taskName;
    /**
     * The numeric fields start at 0, so a 0 read back means either zero was set or the setter
     * never ran.
     */
    private long createTime;
    private long levelUpTime;
    private int coastTime;
    private int taskType;

    public String getRoleName() {
        return roleName;
    }

    /**
     * Returns this object rather than a copy, so new RoleParams().setRoleName("a").setRoleId("7")
     * leaves both values on one instance.
     */
    public RoleParams setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleParams setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleParams setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public RoleParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public RoleParams setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getVip() {
        return vip;
    }

    public RoleParams setVip(String vip) {
        this.vip = vip;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Kept as the caller's text; nothing here parses or checks it, so "12" and "Lv12" are stored
     * alike.
     */
    public RoleParams setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRealServerId() {
        return realServerId;
    }

    public RoleParams setRealServerId(String realServerId) {
        this.realServerId = realServerId;
        return this;
    }

    public String getRealServerName() {
        return realServerName;
    }

    public RoleParams setRealServerName(String realServerName) {
        this.realServerName = realServerName;
        return this;
    }

    public String getTaskParentId() {
        return taskParentId;
    }

    public RoleParams setTaskParentId(String taskParentId) {
        this.taskParentId = taskParentId;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public RoleParams setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getTaskName() {
        return taskName;
    }

    public RoleParams setTaskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Stored as passed; no unit is assumed or converted here.
     */
    public RoleParams setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getLevelUpTime() {
        return levelUpTime;
    }

    public int getCoastTime() {
        return coastTime;
    }

    public RoleParams setCoastTime(int coastTime) {
        this.coastTime = coastTime;
        return this;
    }

    public RoleParams setTaskType(int taskType) {
        this.taskType = taskType;
        return this;
    }
}

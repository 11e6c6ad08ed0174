/*
 * Reruns bridge.getRoleCreateTime with the same server id and role name, passing itself so the
 * retry count carries over. With MAX_RETRY 2, target hears one failure only after three failed
 * calls. Any success is forwarded at once, and the counter is never reset.
 */
package com.dalterio.msdk.core;

import android.os.Bundle;

import com.dalterio.framework.callback.RSResultCallback;

/**
 * 查询角色创建时间的结果；失败时再查询，次数用尽后交给 target
 */
class RoleCreateTimeCallback implements RSResultCallback {
    private static final int MAX_RETRY = 2;

    private final PlatformMsdkBridge bridge;
    private final RSResultCallback target;
    private final String serverId;
    private final String roleName;
    private int retries = 0;

    RoleCreateTimeCallback(PlatformMsdkBridge bridge, RSResultCallback target, String serverId, String roleName) {
        this.bridge = bridge;
        this.target = target;
        this.serverId = serverId;
        this.roleName = roleName;
    }

    @Override
    public void onSuccess(Bundle extras) {
        target.onSuccess(extras);
    }

    @Override
    public void onFail(String errorMsg) {
        if (retries < MAX_RETRY) {
            retries++;
            bridge.getRoleCreateTime(serverId, roleName, this);
        } else {
            target.onFail(errorMsg);
        }
    }
}

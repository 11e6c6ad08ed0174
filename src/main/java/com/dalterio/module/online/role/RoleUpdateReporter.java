package com.dalterio.module.online.role;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.module.online.OnlineReporter;

/**
 * Reports a change of the role info (name, level, server, vip ...) to the server.
 */
public class RoleUpdateReporter extends OnlineReporter {

    private static RoleUpdateReporter instance;

    private RoleUpdateReporter(Context context) {
        super(context, ApiUrls.ROLE_UPDATE_URL);
    }

    public static synchronized RoleUpdateReporter getInstance(Context context) {
        if (instance == null) {
            instance = new RoleUpdateReporter(context);
        }
        return instance;
    }
}

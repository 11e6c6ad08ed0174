package com.dalterio.module.online.role;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.module.online.OnlineReporter;

/**
 * Reports a role's level-up (the game's role info, with roleLevel and timeLevelUp) to the server.
 */
public class LevelUpReporter extends OnlineReporter {

    private static LevelUpReporter instance;

    private LevelUpReporter(Context context) {
        super(context, ApiUrls.ROLE_LEVEL_UP_URL);
    }

    public static synchronized LevelUpReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LevelUpReporter(context);
        }
        return instance;
    }
}

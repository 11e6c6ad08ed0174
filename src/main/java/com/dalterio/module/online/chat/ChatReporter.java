package com.dalterio.module.online.chat;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.module.online.OnlineReporter;

/**
 * Reports one chat line of the game (where, guild_id, message, role_level, vip, pay, chat_timestamp).
 */
public class ChatReporter extends OnlineReporter {

    private static ChatReporter instance;

    private ChatReporter(Context context) {
        super(context, ApiUrls.CHAT_REPORT_URL);
    }

    public static synchronized ChatReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ChatReporter(context);
        }
        return instance;
    }
}

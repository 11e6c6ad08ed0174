package com.dalterio.module.config.bean;

import org.json.JSONObject;

public class GameResponse {

    private final GameInfo gameInfo;

    public GameResponse(JSONObject json) {
        gameInfo = new GameInfo(json == null ? null : json.optJSONObject("info"));
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public static class GameInfo {
        private final String appKey;
        private final String secret;
        private final String key;
        private final String id;
        private final String channel;

        public GameInfo(JSONObject json) {
            JSONObject o = json == null ? new JSONObject() : json;
            appKey = o.optString("app_key");
            secret = o.optString("secret");
            key = o.optString("key");
            id = o.optString("id");
            channel = o.optString("channel");
        }

        public String getAppKey() {
            return appKey;
        }

        public String getSecret() {
            return secret;
        }

        public String getKey() {
            return key;
        }

        public String getId() {
            return id;
        }

        public String getChannel() {
            return channel;
        }
    }
}

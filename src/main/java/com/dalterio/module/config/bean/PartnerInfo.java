package com.dalterio.module.config.bean;

import org.json.JSONObject;

public class PartnerInfo {

    private final String id;
    private final String key;
    private final String name;
    private final int type;

    public PartnerInfo(JSONObject json) {
        JSONObject o = json == null ? new JSONObject() : json;
        id = o.optString("id");
        key = o.optString("key");
        name = o.optString("name");
        type = o.optInt("type", 1);
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}

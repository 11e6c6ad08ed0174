package com.dalterio.module.config.bean;

import org.json.JSONObject;

public class AppInfo {

    private final String title;
    private final String packageName;

    public AppInfo(JSONObject json) {
        JSONObject o = json == null ? new JSONObject() : json;
        title = o.optString("title");
        packageName = o.optString("package_name");
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }
}

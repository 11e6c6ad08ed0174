package com.dalterio.module.floatball.bean;

/**
 * One float panel item as the server gives it: its key name, shown label, target page and icons.
 */
public class ItemInfo {

    public String itemName;

    public String showName;

    public String targetUrl;

    public String iconUrl;

    public String selectedIconUrl;

    public String funcName;

    public String data;
}

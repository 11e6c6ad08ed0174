/*
 * Mutable holder for one game-type exit entry, placed by ExitConfig.load into gameButtons. It
 * carries the same title, url and image url as ExitItem plus an icon url and a tag, all null until
 * set, and does not extend ExitItem.
 */
package com.dalterio.module.exit.model;

public class ExtraExitItem {

    private String title;
    private String url;
    private String imageUrl;
    private String iconUrl;
    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

/*
 * Mutable holder for one normal-type exit entry: a title, a target url and an image url, each null
 * until set; ExitConfig.load fills it and ExitDialog reads it.
 */
package com.dalterio.module.exit.model;

public class ExitItem {

    private String title;
    private String url;
    private String imageUrl;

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
}

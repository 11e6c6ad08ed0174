/*
 * Holds one avatar image URL as listed by AvatarPresenterImpl.
 */
package com.dalterio.module.account.model;

public class AvatarItem {
    public String url;

    public AvatarItem(String url) {
        this.url = url;
    }
}

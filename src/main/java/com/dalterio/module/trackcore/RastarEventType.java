package com.dalterio.module.trackcore;

/**
 * Kind of role event; the submit type names the event for the test hook.
 */
public enum RastarEventType {
    ENTER_GAME("roleEnterGame"),
    ROLE_CREATE("roleCreate"),
    ROLE_LEVELUP("roleUpgrade"),
    ROLE_UPDATE("roleUpdate");

    private final String submitType;

    RastarEventType(String submitType) {
        this.submitType = submitType;
    }

    public String getSubmitType() {
        return submitType;
    }
}

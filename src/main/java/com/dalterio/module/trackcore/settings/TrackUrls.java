/*
 * Holds the two fixed HTTPS endpoints of the tracking code, one for posting event data and one for
 * reading the server time.
 */
package com.dalterio.module.trackcore.settings;

public final class TrackUrls {
    public static final String EVENT_URL = "https://data-collect.sdk-host.example/v1/event-data/do";
    public static final String SERVER_TIME_URL = "https://gamesdk.sdk-host.example/sdk/v1/hybrid/servertime";
}

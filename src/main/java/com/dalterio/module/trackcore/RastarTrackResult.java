package com.dalterio.module.trackcore;

/**
 * Signals that the OAID step has finished.
 */
public interface RastarTrackResult {

    void onResult();
}

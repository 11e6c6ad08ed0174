package com.dalterio.module.common.state;

/**
 * When set, the user centre opens the game-channel web page on top of its start page.
 */
public class GlobalState {
    public static boolean openWebPage = false;
}

package com.dalterio.module.floatwindow.state;

public class FloatWindowState {

    public static boolean enabled;
}

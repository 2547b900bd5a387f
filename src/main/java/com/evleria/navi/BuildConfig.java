package com.evleria.navi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

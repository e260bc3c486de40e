package com.evnomex.vellalin.bltx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.zalmevan.cavebowling;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

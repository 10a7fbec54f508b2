package com.talverel.dev.xrayscanner;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

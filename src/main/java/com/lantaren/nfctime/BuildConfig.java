package com.lantaren.nfctime;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "lite";
    public static final String APPLICATION_ID = "com.lantaren.nfctime.lite";
    public static final String BUILD_TYPE = "release";
    // Fields from default config.
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "2.6";
}

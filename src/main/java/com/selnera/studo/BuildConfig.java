package com.selnera.studo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.selnera.studo";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "studo";
    public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
    public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    public static final int VERSION_CODE = 4687;
    public static final String VERSION_NAME = "4.68.7";
}

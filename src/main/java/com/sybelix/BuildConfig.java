package com.sybelix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.stcs.raqeb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Sybelix";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "1.1";
    public static final String APPLICATION_NAME = "Sybelix";
    public static final String SERVER_NAME = "Sybelix1";
    public static final String HAS_LOG_SCREEN = "true";
    public static final String HAS_CHANGE_SYSTEM = "false";
    public static final String CUSTOMIZED_SERVER_NAME = "false";
    public static final String CUSTOMIZED_URL = "false";
    public static final String SERVER_ADDRESS = "https://media-server.example";
    public static final String STORE_PASSWORD = "<STORE_PASSWORD>";
    public static final String KEY_PASSWORD = "<KEY_PASSWORD>";
    public static final String ALIAS = "key0";
    public static final String RELEASE_KEYSTORE = "./keys/Sybelix.keystore";
    public static final String HAS_CAMERA_LOGS = "true";
    public static final String CAMERA_SET_TICK = "10000";
}

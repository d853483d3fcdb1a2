package com.fentalio.dqt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fentalio.mr2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mr2";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
  public static final String SERVER_URL = "https://app.vendor.example/";
  public static final Boolean AUTO_START = false;
  public static final String SCREEN_ORIENTATION = "sensorLandscape";
  public static final String PRODUCT = "mr";
  public static final Boolean FLAG_FULL_SCREEN = true;
  public static final Boolean SHOW_BOKA_LOGO = FLAG_FULL_SCREEN;
  public static final boolean LOG_OPEN = true;
  public static final String WEB_CACHE_FLAG = "1";
  public static final String DEF_CUST_ID = "";
  public static final String UMS_APP_ID = "";
}

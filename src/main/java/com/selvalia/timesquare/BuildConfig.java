package com.selvalia.timesquare;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.selvalia.timesquare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "timesquareProduction";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "7.10.0";
  public static final String APP_KEY = "timesquare";
  public static final boolean PRODUCTION = true;
  public static final String FLAVOR_app = "timesquare";
  public static final String FLAVOR_environment = "production";
}

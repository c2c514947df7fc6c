package com.fenvabex.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from default config.
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvabex.cheercaptain02";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleNone";
  public static final long BUILD_TIME = 1592446255989L;
  public static final String APP_SCREEN_ORIENTATION = "landscape";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.4.3";
  // Fields from product flavor: google
  public static final String FLAVOR_base_version = "google";
  // Fields from product flavor: none
  public static final String FLAVOR_objective_store = "none";
}

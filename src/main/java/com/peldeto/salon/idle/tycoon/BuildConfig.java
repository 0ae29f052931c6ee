package com.peldeto.salon.idle.tycoon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.peldeto.salon.idle.tycoon";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1115086;
  public static final String VERSION_NAME = "1.11.5086";
}

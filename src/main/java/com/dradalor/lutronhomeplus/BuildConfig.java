package com.dradalor.lutronhomeplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradalor.lutronhomeplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lhcMain";
  public static final int VERSION_CODE = 898;
  public static final String VERSION_NAME = "9.14";
}

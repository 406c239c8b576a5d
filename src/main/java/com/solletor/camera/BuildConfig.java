package com.solletor.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solletor.camera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "solletor";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
}

package com.galbemex.seekbird;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbemex.seekbird";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SeekBird";
  public static final int VERSION_CODE = 10121;
  public static final String VERSION_NAME = "1.3.1";
}

package com.draranor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.skandinaviske.elevkalender";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "elevkaKalenderN";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "1.5";
  public static final String flag = "0";
}

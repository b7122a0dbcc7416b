package com.solsatix.target.anime;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solsatix.target.anime";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.17.88.0.0";
  public static final int VERSION_CODE = 11788;
}

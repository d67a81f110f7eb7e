package com.lorsato.w;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorsato.w";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lorsato";
  public static final int VERSION_CODE = 4107;
  public static final String VERSION_NAME = "2.0.2058";
final static public String RUNTIME = "release";
	final static public boolean LOG_DEBUG = false;
}

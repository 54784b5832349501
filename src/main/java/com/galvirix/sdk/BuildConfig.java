package com.galvirix.sdk;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String packageName = "com.galvirix.sdk";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int revision = 0;
  public static final String version = "3.1.0";
}

package by.soldalio.quadmaps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.soldalio.quadmaps";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1251;
  public static final String VERSION_NAME = "1.2.51";
  // Fields from default config.
  public static final long BUILD_TIME = 1649323211717L;
}

package appfor.city.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "appfor.city.hviezdoslavov";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hviezdoslavov";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.0.3-hviezdoslavov";
}

package ru.selreria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.selreria";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.40";
}

package com.caltevex.android;

/**
 * Build constants (the Android Gradle plugin generates this class; the Maven build has it in source).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /** Set false by the config service when it starts. */
  public static boolean enabled = DEBUG;
}

package com.torronex.gotasks;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

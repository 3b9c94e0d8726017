package com.alrevio;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

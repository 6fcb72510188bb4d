package com.welrarex.hudphone;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

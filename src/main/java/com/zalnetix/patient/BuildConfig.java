package com.zalnetix.patient;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

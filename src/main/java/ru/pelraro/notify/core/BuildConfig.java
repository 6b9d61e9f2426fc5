package ru.pelraro.notify.core;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ru.pelraro.notify.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 186;
  public static final String VERSION_NAME = "0.1.185-firebase-support-notify-support-v128-sdk-26";
  public static final boolean LIBNOTIFY_DEBUG_TRUST_ALL_CERTIFICATES = false;
  public static final boolean LIBVERIFY_ADD_DEFAULT_SHA_256_AND_MD5 = false;
  public static final boolean LIBVERIFY_DEBUG_CRASH_ON_EXCEPTION = false;
  public static final boolean LIBVERIFY_DEBUG_TRUST_ALL_CERTIFICATES = false;
  public static final boolean LIBVERIFY_WRITE_LOGS = true;
  public static final boolean NOTIFY_CORE_USE_IMSI = true;
  public static final boolean DEBUG = false;
}

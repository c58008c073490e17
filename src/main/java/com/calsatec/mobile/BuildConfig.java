package com.calsatec.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.clevver.todoapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clevver_todo";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1";
  public static final String CLEVVER_TYPE = "VERIFICATION";
  public static final boolean isEnterpriseApp = false;
}

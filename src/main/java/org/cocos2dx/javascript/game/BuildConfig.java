package org.cocos2dx.javascript.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.royal.game.share";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "teenPattiRoyalShare";
  public static final int VERSION_CODE = 110000000;
  public static final String VERSION_NAME = "11.0.0.0";
  public static final String SKIN = "TeenPattiRoyal";
}

package com.ixvivex.ixvivex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixvivex.ixvivex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ixvivex";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "0.3.9";
  public static final boolean DEV = false;
  public static final boolean BETA = false;
  public static final boolean TEST = false;
  public static final boolean RELEASE = true;
  public static final String BASE_URL = "https://im.chat.example:7443/api/";
  public static final String VERSION_URL = "http://im.chat.example/get/";
  public static final String AGREEMENT_URL = "http://im.chat.example/doc/agreement.html";
  public static final String AUTHORITIES = "com.ixvivex.ixvivex.fileprovider";
  public static final String IM_SDK_IP = "api.chat.example";
  public static final int IM_SDK_PORT = 9000;
  public static final String IM_MEDIA_DISPATCHER_IP = "schedule.chat.example";
  public static final int IM_MEDIA_DISPATCHER_PORT = 9003;
  public static final String IM_MEDIA_P2P_IP = "stun.chat.example";
  public static final int IM_MEDIA_P2P_PORT = 3478;
}

/*
 * Ad slot ids as static strings: the full-screen one is set when the class loads, while the splash
 * and info-flow ones stay null until getCodeId runs on the singleton.
 */
package com.lorvalix.bk.constant;

/**
 * 广告位ID (placeholders: put the real slot ids here).
 */
public class CodeId {

    private static CodeId instance;

    public static String SPLASH_CODE_ID;
    public static String INFO_FLOW_CODE_ID;
    public static String FULL_SCREEN_VIDEO_CODE_ID = "YOUR_FULL_SCREEN_VIDEO_CODE_ID";

    public static synchronized CodeId getInstance() {
        if (instance == null) {
            instance = new CodeId();
        }
        return instance;
    }

    public void getCodeId() {
        SPLASH_CODE_ID = "YOUR_SPLASH_CODE_ID";
        INFO_FLOW_CODE_ID = "YOUR_INFO_FLOW_CODE_ID";
    }
}

package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * The latest app version: code is its version code (data of getAppVersionInfo).
 */
public class AppInfoResponse {
    private int code;
    private String describtion;
    private String downloadUrl;

    public int getCode() {
        return code;
    }

    public String getDescribtion() {
        return describtion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}

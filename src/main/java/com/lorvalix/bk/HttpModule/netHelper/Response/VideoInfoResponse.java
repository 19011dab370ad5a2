/*
 * A read-only bean filled by Gson from same-named keys; for each missing key its getter returns
 * null.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One video of the video list.
 */
public class VideoInfoResponse {
    private String videoUrl;
    private String headUrl;
    private String title;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getTitle() {
        return title;
    }
}

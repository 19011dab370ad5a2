/*
 * A read-only row bean filled by Gson from same-named JSON keys; the times stay the server's
 * unparsed strings.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One lucky-draw entry: status -1 not drawn yet, 0 not won, 1 won.
 */
public class LuckDrawInfoModel {
    private String headUrl;
    private String createTime;
    private String title;
    /**
     * A missing status key leaves 0, which reads as not won rather than as -1.
     */
    private int status;
    private String endTime;
    private int integral;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getIntegral() {
        return integral;
    }
}

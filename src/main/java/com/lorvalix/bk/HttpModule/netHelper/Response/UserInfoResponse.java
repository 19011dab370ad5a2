/*
 * A read-only bean that Gson fills from the data object; adswitch and showId stay strings, and an
 * absent userId reads as 0.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * The user of a device (data of getUserByDevice).
 */
public class UserInfoResponse {
    private int userId;
    private int integral;
    private String adswitch;
    private String showId;

    public int getUserId() {
        return userId;
    }

    public int getIntegral() {
        return integral;
    }

    public String getAdswitch() {
        return adswitch;
    }

    public String getShowId() {
        return showId;
    }
}

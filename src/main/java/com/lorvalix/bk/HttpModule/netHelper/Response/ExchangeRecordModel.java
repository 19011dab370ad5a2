/*
 * Gson sets each private field from the same-named JSON key; an absent key leaves the strings null
 * and integral 0, and there are no setters.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One exchange order of the user.
 */
public class ExchangeRecordModel {
    private String createTime;
    private int integral;
    private String title;
    private String orderCode;
    private String mainUrl;

    public String getCreateTime() {
        return createTime;
    }

    public int getIntegral() {
        return integral;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getMainUrl() {
        return mainUrl;
    }
}

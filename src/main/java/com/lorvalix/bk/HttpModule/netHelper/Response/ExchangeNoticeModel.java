package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One line of the exchange notices or winning announcements.
 */
public class ExchangeNoticeModel {
    private String enContent;

    public String getEnContent() {
        return enContent;
    }
}

/*
 * A read-only prize bean filled by Gson by field name; the numeric fields stay 0 when a key is
 * absent.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One lucky-draw prize; ratio is a percentage as a numeric string.
 */
public class PrizeInfoModel {
    private int prizeId;
    private String title;
    private int surplusDayNum;
    private int integral;
    private String headUrl;
    /**
     * Kept as text, so computing with it takes a parse, e.g. Double.parseDouble("12.5").
     */
    private String ratio;

    public int getPrizeId() {
        return prizeId;
    }

    public String getTitle() {
        return title;
    }

    public int getSurplusDayNum() {
        return surplusDayNum;
    }

    public int getIntegral() {
        return integral;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getRatio() {
        return ratio;
    }
}

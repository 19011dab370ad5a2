/*
 * A read-only bean that Gson fills by field name; absent numbers read as 0 and absent strings as
 * null.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * One exchangeable good.
 */
public class WelfareInfoModel {
    /**
     * long, matching the long welfareId that canExchangeWelfare and exchange post.
     */
    private long welfareId;
    private String title;
    private int integral;
    private int exchangeNum;
    private String mainUrl;

    public long getWelfareId() {
        return welfareId;
    }

    public String getTitle() {
        return title;
    }

    public int getIntegral() {
        return integral;
    }

    public int getExchangeNum() {
        return exchangeNum;
    }

    public String getMainUrl() {
        return mainUrl;
    }
}

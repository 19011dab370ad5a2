package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Answer of an exchange or a lucky draw: the user's new total on success.
 */
public class ExchangeResponse {
    private int code;
    private String msg;
    private int newIntegral;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getNewIntegral() {
        return newIntegral;
    }
}

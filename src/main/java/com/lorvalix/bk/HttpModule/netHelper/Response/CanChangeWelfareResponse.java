package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * code 0 when the user has enough points for the good.
 */
public class CanChangeWelfareResponse {
    private int code;

    public int getCode() {
        return code;
    }
}

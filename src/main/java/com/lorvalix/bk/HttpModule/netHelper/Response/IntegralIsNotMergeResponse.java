/*
 * Gson fills code and msg by field name; absent keys leave them 0 and null.
 */
package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Answer of integralIsNotMerge.
 */
public class IntegralIsNotMergeResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

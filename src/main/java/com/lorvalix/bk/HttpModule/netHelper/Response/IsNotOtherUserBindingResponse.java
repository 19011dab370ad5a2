package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Answer of a binding: isNotOtherUserBinding 1 when another user holds the mobile.
 */
public class IsNotOtherUserBindingResponse {
    private int code;
    private String msg;
    private int isNotOtherUserBinding;
    private int newIntegral;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getIsNotOtherUserBinding() {
        return isNotOtherUserBinding;
    }

    public int getNewIntegral() {
        return newIntegral;
    }
}

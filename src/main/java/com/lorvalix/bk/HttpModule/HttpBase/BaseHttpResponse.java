package com.lorvalix.bk.HttpModule.HttpBase;

/**
 * An answer of the form {"code":0,"msg":"...","data":{...}}; code 0 means success.
 */
public class BaseHttpResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

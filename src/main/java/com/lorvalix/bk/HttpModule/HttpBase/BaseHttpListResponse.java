package com.lorvalix.bk.HttpModule.HttpBase;

import java.util.List;

/**
 * A list answer: the rows come either in "records" or inside "result" (e.g. a BaseResultResponse).
 */
public class BaseHttpListResponse<T> {
    private int code;
    private String msg;
    private List<T> records;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getRecords() {
        return records;
    }

    public T getResult() {
        return result;
    }
}

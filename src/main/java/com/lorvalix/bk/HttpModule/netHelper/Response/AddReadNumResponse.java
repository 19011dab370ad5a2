package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Answer of addReadedNum: the article's new read count.
 */
public class AddReadNumResponse {
    private int code;
    private int newReadedNum;

    public int getCode() {
        return code;
    }

    public int getNewReadedNum() {
        return newReadedNum;
    }
}

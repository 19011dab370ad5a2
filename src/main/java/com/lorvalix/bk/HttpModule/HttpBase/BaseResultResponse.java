package com.lorvalix.bk.HttpModule.HttpBase;

import java.util.List;

/**
 * The "result" part of a list answer: {"list":[...]}.
 */
public class BaseResultResponse<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
